package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonQueryStringRequest;
import com.obdevik.dominio.vo.ResponseVO;

import org.json.JSONObject;

/**
 * Generates a services Void request
 *
 */
public class BTVoidRequest extends GsonQueryStringRequest<ResponseVO>
{
	/**
	 * Initializes the request object
	 * 
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTVoidRequest(String anUrl, JSONObject aRequestBody, Response.Listener<ResponseVO> aListener, Response.ErrorListener anErrorListener)
    {
        // POST with an empty body: the parameters are appended to the URL query string instead.
        super(Method.POST, anUrl, aRequestBody, null, aListener, anErrorListener);
    }
}
