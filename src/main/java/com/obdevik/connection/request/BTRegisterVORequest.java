/*
 * Sends the given JSON values as URL query parameters, with no body, and has the reply parsed into
 * ResponseVO.
 */
package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonQueryStringRequest;
import com.obdevik.dominio.vo.ResponseVO;

import org.json.JSONObject;

public class BTRegisterVORequest extends GsonQueryStringRequest<ResponseVO>
{

	public BTRegisterVORequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<ResponseVO> aListener, Response.ErrorListener anErrorListener)
    {
        // Null headers leave the inherited default headers in use.
        super(aMethod, anUrl, aRequestBody, null, aListener, anErrorListener);
    }
}
