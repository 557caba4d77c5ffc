/*
 * Posts a like for a Facebook object through the shared callWS helper, using the access token kept
 * in the user info store. The first call to getInstance creates the single instance, and later
 * calls return that same object.
 */
package com.obdevik.estructura;

import com.obdevik.aplicacion.BTUserInfo;
import com.obdevik.dominio.vo.BTVoidResponseVO;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class DALFacebook extends DALUtils {

	private static DALFacebook myInstance;

	public static DALFacebook getInstance() {
		if (myInstance == null) {
			myInstance = new DALFacebook();
		}
		return myInstance;
	}
	
	public boolean subscribeAsFan(String objectId) throws ConnectTimeoutException, UnknownHostException, SocketException{
		String url = DALServiceUrl.getInstance().FACEBOOK_OG_LIKES;
		HashMap<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("access_token", BTUserInfo.getInstance().getData("access_token"));
		parameters.put("object", objectId);
		BTVoidResponseVO response = (BTVoidResponseVO)callWS(url, parameters, BTVoidResponseVO.class);
		// The response's status flag becomes the result.
		return response.status;
	}

}
