package com.obdevik.aplicacion;

import com.android.volley.Response;
import com.obdevik.connection.GsonRequest;
import com.obdevik.dominio.vo.BTSearchSeedsResponseVO;

import java.util.Map;

/**
 * A subclass of {@link GsonRequest} that specifies the type of request (POST/GET) along with
 * the url and a request body (por the parameters in case of a POST).
 * Its type is set to be {@link BTSearchSeedsResponseVO}.
 * */
public class BTSearchSeedsResponseVORequest extends GsonRequest<BTSearchSeedsResponseVO>{
	
	/**
	 * Passes every argument to GsonRequest. Responses are parsed as BTSearchSeedsResponseVO and go
	 * to aListener, failures to anErrorListener.
	 */
	public BTSearchSeedsResponseVORequest(int aMethod, String anUrl, Map<String, String> aRequestBody, Response.Listener<BTSearchSeedsResponseVO> aListener, Response.ErrorListener anErrorListener) {
		super(aMethod, anUrl, aRequestBody, aListener, anErrorListener);
	}
	
}
