package com.obdevik.connection.request;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonQueryStringRequest;
import com.obdevik.dominio.vo.BTSeedListResponseVO;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Generates a Seed Recommendation request
 *
 */
public class BTRecommendedRequest extends GsonQueryStringRequest<BTSeedListResponseVO> {

	/**
	 * Initializes the request object
	 * 
	 * @param anUrl URL
	 * @param aParameters parameters
	 * @param headers headers
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTRecommendedRequest(String anUrl, JSONObject aParameters, HashMap<String, String> headers, Response.Listener<BTSeedListResponseVO> aListener, Response.ErrorListener anErrorListener) {
		// The caller's headers replace the defaults entirely; the query-string path adds no
		// mandatory headers.
		super(Method.GET, anUrl, aParameters, headers, aListener, anErrorListener);
		// 3000 ms timeout with one retry; backoff 1.0 doubles the timeout, so the retry waits 6000
		// ms.
		setRetryPolicy(new DefaultRetryPolicy(3000, 1, 1.0F));
	}

}
