package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.ResponseVO;

import org.json.JSONObject;

/**
 * Generates a services void body request
 *
 */
public class BTVoidBodyRequest extends GsonBodyParamsRequest<ResponseVO>
{

	
	/**
	 * Initializes the request object
	 * 
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTVoidBodyRequest(String anUrl, JSONObject aRequestBody, Response.Listener<ResponseVO> aListener, Response.ErrorListener anErrorListener)
    {
        // Always POST with the parameters as a JSON body. BTVoidRequest instead posts them in the
        // URL.
        super(Method.POST, anUrl, aRequestBody, aListener, anErrorListener, false);
    }
}
