package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonBodyParamsRequest;
import com.obdevik.dominio.vo.BTVideoPlaylistResponseVO;

import org.json.JSONObject;

/**
 * Generates a model request of the video playlists
 *
 */
public class BTVideoPlaylistRequest extends GsonBodyParamsRequest<BTVideoPlaylistResponseVO> {

	/**
	 * Initializes the request object
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 */
	public BTVideoPlaylistRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<BTVideoPlaylistResponseVO> aListener, Response.ErrorListener anErrorListener) {
		// The method is left to the caller; the parameters are serialized as the JSON body, and
		// the mandatory headers are captured at construction.
		super(aMethod, anUrl, aRequestBody, aListener, anErrorListener, false);
	}
}
