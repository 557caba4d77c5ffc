package com.obdevik.connection.request.base;

import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.obdevik.aplicacion.SrvAds;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Utils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Base class for requests with JSON as body params
 *
 */
public abstract class GsonBodyParamsRequest<T> extends GsonRequest<T> {

    /**
     * Built once in the constructor, so a token or listener DJ id changed later is not reflected
     * in this request.
     */
    private Map<String,String> mMandatoryHeaders;


	private boolean mIsAuthentication;

    /**
	 * Initializes the object
	 * 
	 * @param aMethod method
	 * @param anUrl URL
	 * @param aRequestBody parameters
	 * @param aListener response listener
	 * @param anErrorListener error listener
	 * @param isAuthenticationRequest true if it is an authentication request
	 */
	public GsonBodyParamsRequest(int aMethod, String anUrl, JSONObject aRequestBody, Response.Listener<T> aListener, Response.ErrorListener anErrorListener, boolean isAuthenticationRequest) {
        super(aMethod, anUrl, aRequestBody, aListener, anErrorListener);
        mIsAuthentication = isAuthenticationRequest;
        mMandatoryHeaders = getMandatoryHeaders();
    }


    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
    	Map<String, String> finalHeaders = super.getHeaders();
        // Volley's default is an immutable empty map; replacing it keeps the put calls below from
        // throwing UnsupportedOperationException.
        if(finalHeaders == null || finalHeaders.equals(Collections.emptyMap())){
        	finalHeaders = new HashMap<String,String>();
        }
        if(mIsAuthentication && Build.VERSION.SDK_INT < 14 && Build.VERSION.SDK_INT > 10){
        	// authentication requests on API levels 11 to 13 send an explicit zero Content-Length
        	finalHeaders.put("Content-Length", "0");
        }
        // Applied last, so mandatory headers override any same-named header from the superclass.
        if(mMandatoryHeaders != null){
        	finalHeaders.putAll(mMandatoryHeaders);
        }
        return finalHeaders;
    }
    
    
    @Override
    public String getBodyContentType() {
        return "application/json";
    }
    
    
    /**
     *	Returns a HashMap with mandatory headers sent in every request
     */
    private HashMap<String,String> getMandatoryHeaders(){
    	HashMap<String,String> headers = new HashMap<String,String>();
    	headers.put("Authorization", "Token " + SrvProfile.getInstance().getUserToken());
    	headers.put("App-Version", SrvBase.getAppVersion());
    	headers.put("Device-Type", SrvBase.getDeviceType());
    	headers.put("Preferred-Language", Utils.getPreferredLanguage());
    	headers.put("Adv", SrvAds.Adv);
    	// The headers above are already stored, so a null profile value or a null current user
    	// only drops Listener-DJ-ID.
    	try{
    		if(SrvProfile.getInstance().getData("listenerdjid").equals("Value does not exists")){
            	// No stored listener DJ id
    			headers.put("Listener-DJ-ID", String.valueOf(-1));
    		}
    		else{
    			headers.put("Listener-DJ-ID", String.valueOf(SrvProfile.getInstance().getCurrentUser().getListenerDJID()));
    		}
    	}
    	catch(NullPointerException e){
    	}
    	
    	return headers; 
    	
    }
    

}
