package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.BTPodcastResponseVO;

import org.json.JSONObject;

/**
 * Generates a podcast request
 *
 */
public class BTPodcastRequest extends GsonBodyParamsRequest<BTPodcastResponseVO> {

	/**
	 * Initializes the request
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTPodcastRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<BTPodcastResponseVO> aListener, Response.ErrorListener anErrorListener) {
        // Sends the parameters as a JSON body with the mandatory headers; false keeps the zero
        // Content-Length header off on every API level.
        super(aMethod, anUrl, aRequestBody, aListener, anErrorListener, false);
    }

}
