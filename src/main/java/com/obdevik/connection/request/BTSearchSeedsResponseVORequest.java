package com.obdevik.connection.request;

import com.android.volley.Response;
import com.obdevik.connection.request.base.GsonQueryStringRequest;
import com.obdevik.dominio.vo.BTSeedListResponseVO;

import java.util.Map;

import org.json.JSONObject;

/**
 * Generates a seeds search request
 *
 */
public class BTSearchSeedsResponseVORequest extends GsonQueryStringRequest<BTSeedListResponseVO>{


   /**
    * Initializes the object
    * 
    * @param aMethod method
    * @param anUrl URL
    * @param standardRequestBody parameters
    * @param extraHeaders extra headers
    * @param aListener response listener
    * @param anErrorListener error listener
    */
   public BTSearchSeedsResponseVORequest(int aMethod, String anUrl, JSONObject standardRequestBody, Map<String, String> extraHeaders, Response.Listener<BTSeedListResponseVO> aListener, Response.ErrorListener anErrorListener){
      // extraHeaders replace Volley's default headers rather than adding to them, and null keeps
      // the defaults. No mandatory headers are sent on this path.
      super(aMethod, anUrl, standardRequestBody, extraHeaders, aListener, anErrorListener);
   }

}
