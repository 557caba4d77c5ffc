package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.BTPodcastResponseVO;

import org.json.JSONObject;

/**
 * Generates a satisfied search request
 *
 */
public class BTSearchSatisfiedRequest extends GsonBodyParamsRequest<BTPodcastResponseVO> {

	/**
	 * Initializes the object
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param standardRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTSearchSatisfiedRequest(int aMethod, String anUrl, JSONObject standardRequestBody, Response.Listener<BTPodcastResponseVO> aListener, Response.ErrorListener anErrorListener) {
		// The reply is parsed as BTPodcastResponseVO, the same model used by BTPodcastRequest; the
		// parameters are sent as the JSON body.
		super(aMethod, anUrl, standardRequestBody, aListener, anErrorListener, false);
	}

}
