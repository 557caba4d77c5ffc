package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.ResponseVO;

import org.json.JSONObject;

/**
 * Generates a response vo request with JSON as body params
 *
 */
public class BTRegisterVOBodyParamsRequest extends GsonBodyParamsRequest<ResponseVO>
{
	
	/**
	 * Initializes the object
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
    public BTRegisterVOBodyParamsRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<ResponseVO> aListener, Response.ErrorListener anErrorListener)
    {
        // JSON-body counterpart of BTRegisterVORequest: same ResponseVO result, but the parameters
        // travel in the body and the mandatory headers are sent.
        super(aMethod, anUrl, aRequestBody, aListener, anErrorListener, false);
    }
}
