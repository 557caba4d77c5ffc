/*
 * Sends its parameters in the URL query string, with no body, and has the reply parsed into
 * BTCreatePlaylistFromSeedResponseVO.
 */
package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonQueryStringRequest;
import com.obdevik.dominio.vo.BTCreatePlaylistFromSeedResponseVO;

import org.json.JSONObject;

public class BTCreatePlaylistFromSeedRequest extends GsonQueryStringRequest<BTCreatePlaylistFromSeedResponseVO> {

    public BTCreatePlaylistFromSeedRequest(int aMethod, String anUrl, JSONObject standardRequestBody, Response.Listener<BTCreatePlaylistFromSeedResponseVO> aListener, Response.ErrorListener anErrorListener) {


        // Null headers make getHeaders fall back to the inherited default headers instead of a
        // custom map.
        super(aMethod, anUrl, standardRequestBody, null, aListener, anErrorListener);


    }
}
