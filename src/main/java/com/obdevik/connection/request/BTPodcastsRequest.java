package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.BTPodcastsResponseVO;

import org.json.JSONObject;

/**
 * Generates a podcasts request
 *
 */
public class BTPodcastsRequest extends GsonBodyParamsRequest<BTPodcastsResponseVO> {

	/**
	 * Initializes the object
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTPodcastsRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<BTPodcastsResponseVO> aListener, Response.ErrorListener anErrorListener) {
        // Not an authentication request, so only the mandatory headers are added; the reply is
        // parsed into BTPodcastsResponseVO by the base class.
        super(aMethod, anUrl, aRequestBody, aListener, anErrorListener, false);
    }

}
