/*
 * Base request that sends an optional JSON body and has Gson turn the reply into the type argument
 * T, which is found by reflection from the subclass's generic superclass. After
 * parseNetworkResponse, Volley calls deliverResponse or deliverError, and both end by marking the
 * request delivered. A 503 reply for the skip-next-song type flags the service as down instead of
 * being parsed.
 */
package com.obdevik.connection.request.base;

import android.support.annotation.NonNull;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.vo.BTGetSkipNextSongForPlaylistResponseVO;
import com.obdevik.down_service.DownServiceManager;
import com.obdevik.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import org.json.JSONObject;

public abstract class GsonRequest<T> extends JsonRequest<T> {

    private Response.Listener<T> listener;
    private Class<T> classOfT;

    protected JSONObject parameters;

    public GsonRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<T> aListener, Response.ErrorListener anErrorListener) {
        // A null body is passed as a null string, so no body is sent; otherwise the JSON text is
        // the body.
        super(aMethod, anUrl, aRequestBody == null ? null : aRequestBody.toString(), aListener, anErrorListener);
        setup(aRequestBody, aListener);
    }


    @Override
    protected void deliverResponse(T response) {
        // A null result, as Gson returns for an empty reply body, is delivered as a parse error.
        if(response != null){
            listener.onResponse(response);
            markDelivered();
        } else {
            deliverError(new ParseError());
        }
    }
    
    
    @Override
    public void deliverError(VolleyError error) {
    	super.deliverError(error);
    	Logger.debug("API - Error retrieving: " + classOfT.getSimpleName() + " - " + error.getMessage());
    	markDelivered();
    }


    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        Logger.debug("Parsing network response");
        String json;
        Response<T> parsedRes = null;
        try {
        	json = new String( response.data, HttpHeaderParser.parseCharset(response.headers));
            Logger.debug("API - REST* " + (classOfT.getSimpleName().equals("BTRegisterVO") ? "- Register* " : "") + "- Request: "+ this.getTag() + " (" + this.classOfT.getSimpleName() + ") - Result: " + json);
            // isInstance on a fresh instance matches when classOfT is that class or a supertype of
            // it; then the body is not parsed and null is returned.
            if(response.statusCode == 503 && this.classOfT.isInstance(new BTGetSkipNextSongForPlaylistResponseVO())){
                SrvProfile.getInstance().setMustShowServiceDown(true);
                DownServiceManager.onServiceDown();
            }
            else{
                parsedRes = parseResponse(json);
            }
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            // The error is returned to the dispatcher, which delivers it, so no success follows.
            parsedRes = Response.error(new ParseError(e));
        } 
        return parsedRes;
    }


	@NonNull
	private Response<T> parseResponse(String json) {
		Gson jsonReader = new Gson();
		// Reuses the cache entry already attached to the request rather than one built from the
		// response headers.
		return Response.success(jsonReader.fromJson(json, classOfT), getCacheEntry());
	}


    protected void setup(JSONObject aRequestBody, Response.Listener<T> aListener) {
        this.listener = aListener;
        this.parameters = aRequestBody;
        Type superClass = getClass().getGenericSuperclass();
        // The runtime class's direct superclass must be parameterized with a concrete class: for
        // BTRegisterVORequest it is GsonQueryStringRequest<ResponseVO>, giving ResponseVO. A
        // subclass of such a class would fail this cast with ClassCastException.
        classOfT = (Class<T>) ((ParameterizedType)superClass).getActualTypeArguments()[0];
    }

}
