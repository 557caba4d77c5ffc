/*
 * Posts a JSON body and has the reply parsed into BTAuthenticationResponseVO.
 */
package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.BTAuthenticationResponseVO;

import org.json.JSONObject;

public class BTAuthenticationRequest extends GsonBodyParamsRequest<BTAuthenticationResponseVO> {

	public BTAuthenticationRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<BTAuthenticationResponseVO> aListener, Response.ErrorListener anErrorListener) {
		// Passing true marks it as an authentication request, so on API levels 11 to 13 the
		// headers gain a zero Content-Length.
		super(aMethod, anUrl, aRequestBody, aListener, anErrorListener, true);
	}

}
