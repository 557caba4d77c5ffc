package com.obdevik.aplicacion;

import com.android.volley.Response;
import com.obdevik.connection.GsonRequest;
import com.obdevik.dominio.vo.BaseVO;

import java.util.Map;

/**
 * A subclass of {@link GsonRequest} that specifies the type of request (POST/GET) along with
 * the url and a request body (por the parameters in case of a POST).
 * Its type is set to be {@link BaseVO}.
 * */
public class BaseVORequest extends GsonRequest<BaseVO>{
	
	/**
	 * Passes every argument to GsonRequest, with BaseVO as the parsed response type.
	 */
	public BaseVORequest(int aMethod, String anUrl, Map<String, String> aRequestBody, Response.Listener<BaseVO> aListener, Response.ErrorListener anErrorListener) {
		super(aMethod, anUrl, aRequestBody, aListener, anErrorListener);
	}
	
}
