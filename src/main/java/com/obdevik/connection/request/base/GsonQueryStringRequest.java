/*
 * Encodes a JSON object's values into the URL query string, so the request sends no body, and lets
 * a caller-supplied header map replace the default headers.
 */
package com.obdevik.connection.request.base;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GsonQueryStringRequest<T> extends GsonRequest<T>{
   private final Map<String, String> headers;

   public GsonQueryStringRequest(int aMethod, String anUrl, JSONObject queryParams, Map<String, String> aHeaders, Response.Listener<T> aListener, Response.ErrorListener anErrorListener){
      // The helper is static so it can run inside the superclass constructor call; the body passed
      // up is null.
      super(aMethod, addQueryStringParamsToUrl(anUrl, queryParams), null, aListener, anErrorListener);
      headers = aHeaders;
   }

   protected static String addQueryStringParamsToUrl(String url, JSONObject params){
      // Always adds '?' and a trailing '&': {"q":"a b"} on "/s" gives "/s?q=a+b&". A null params
      // object throws NullPointerException.
      StringBuilder urlBuilder = new StringBuilder(url).append("?");
      String key, valueEnc;
      String value;
      JSONArray paramKeys = params.names();

      // names() is null when there are no parameters
      for(int keyPos = 0; paramKeys != null && keyPos < paramKeys.length(); keyPos++)
         try{
            key = URLEncoder.encode(paramKeys.getString(keyPos), "UTF-8");
            value = params.getString(paramKeys.getString(keyPos));
            valueEnc = URLEncoder.encode(value, "UTF-8");
            urlBuilder.append(key).append("=").append(valueEnc).append("&");
         }
         catch(UnsupportedEncodingException | JSONException e){
            e.printStackTrace();
         }

      return urlBuilder.toString();
   }

   @Override
   public Map<String, String> getHeaders() throws AuthFailureError{
      // Non-null headers replace the defaults instead of merging with them.
      if(headers == null)
         return super.getHeaders();

      return headers;
   }
}
