package com.obdevik.estructura;

import android.text.TextUtils;

import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.vo.BTGetFirstSongForPlaylistResponseVO;
import com.obdevik.dominio.vo.BTGetSkipNextSongForPlaylistResponseVO;
import com.obdevik.dominio.vo.BTOnLoadSettingsResponseVO;
import com.obdevik.dominio.vo.ResponseVO;
import com.obdevik.down_service.DownServiceManager;
import com.obdevik.utils.Logger;
import com.obdevik.utils.LoggerUtils;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base for data-access classes. The callWS variants differ in which parameters they add, how they
 * encode them, and whether a failure is thrown, logged, or turned into null or an empty
 * ResponseVO.
 */
public abstract class DALUtils {
	// tiempo maximo en milisegundos que esperaremos por una respuesta de un recurso remoto
	public static final int DEFAULT_TIMEOUT = 10000;
	
	protected static final String SECRET_KEY = "YOUR_SECRET_KEY";
	
	// respuesta vacia del servidor
	private static final String EMPTY_JSON = "{}";
	
	public static String ADS_CLIENT_IP;
	
	//esquema de conexion global de httpconnection
	public final static HttpParams httpConnectionParams = new BasicHttpParams();

	/**
	 * The timeouts live on the shared static params, so they are set only once some subclass is
	 * constructed. Every call goes through an instance, so construction always comes first. Each
	 * new instance writes the same values again.
	 */
	protected DALUtils()
	{
		// Allows 10000 ms to connect and 10000 ms between reads, so a stalled server fails after
		// about 10 s in either phase.
		HttpConnectionParams.setConnectionTimeout(httpConnectionParams, DEFAULT_TIMEOUT);
		HttpConnectionParams.setSoTimeout(httpConnectionParams, DEFAULT_TIMEOUT);
		HttpConnectionParams.setStaleCheckingEnabled(httpConnectionParams, true);
	}
	

	/**
	 * Procedimiento para llamar a un webservice remoto por POST.
	 * Devuelve un objeto que es descendiente de ResponseVO, en base al parametro classToParse
	 * Por ejemplo: callWS(url, params, BTCreateNewUserResponseVO.class)
	 */
	protected ResponseVO callWS(String method, HashMap<String, Object> parameters, Class<?> classToParse) throws ConnectTimeoutException, SocketException, UnknownHostException {
		// Agrego los parametros que siempre deben enviarse:
		parameters = addMandatoryParams(parameters);

		// Stays an empty ResponseVO when a 503 is handled below, when the body cannot be parsed,
		// or when it parses to another type. This method never returns null.
		ResponseVO result = new ResponseVO();
		HttpClient cliente = null;
		try {
			// Definimos los elementos de interes para el HTTP Post:
			cliente = new DefaultHttpClient(httpConnectionParams);
			HttpPost post = new HttpPost(method);
			
			// Agregamos los parametros para el metodo:
			List<NameValuePair> parametersList = new ArrayList<NameValuePair>();
			// addMandatoryParams fills the caller's map in place. Null values and any type other
			// than String, Integer or Boolean are sent as an empty string: a Long 5 becomes ""
			// while an Integer 5 becomes "5". HashMap order leaves the field order unspecified.
			for (String key : parameters.keySet())
			{
				String value = "";
				Object valueFromHash = parameters.get(key);
				if (valueFromHash != null && (valueFromHash instanceof String || valueFromHash instanceof Integer || valueFromHash instanceof Boolean))
				{
					value = String.valueOf(valueFromHash);
				}
				parametersList.add(new BasicNameValuePair(key, value));
			}

			// Consulto el servidor:
			post.setEntity(new UrlEncodedFormEntity(parametersList, "UTF-8"));

			// print the API caller, making sure we don't log any parameters that may contain sensitive information
			Logger.debug("API - post (1): " + (classToParse.getSimpleName()) + ": *" + LoggerUtils.safeParametersToString(classToParse, parametersList) + "*");
			HttpResponse response = cliente.execute(post);
			
			int httpStatusCode = response.getStatusLine().getStatusCode();
			// Only the first-song and skip-next calls turn a 503 into the service-down screen. Any
			// other 503 falls through and its body is parsed like a normal reply.
			if ( (httpStatusCode == 503) && mustShowDownService(classToParse) ){
				SrvProfile.getInstance().setMustShowServiceDown(true);
				
				DownServiceManager.onServiceDown();
			}else{
				HttpEntity entity = response.getEntity();
				String xml = EntityUtils.toString(entity);
				Gson gson = new Gson();
				// print the API response
				Logger.debug("API - post (1): " + classToParse.getSimpleName() + ": *" + xml + "*");
				
				// An empty body makes Gson return null, and malformed JSON throws
				// JsonParseException, which the generic catch logs. Both leave result empty.
				ResponseVO resultVO = (ResponseVO) gson.fromJson(xml, classToParse);
				
				//Copy result to a variable so we'll be sure that we'll return the object which we expect.
				if (classToParse.isInstance(resultVO)){
					result = resultVO;
				}
			}
		} catch (SocketException e) {
			Logger.logException(e);
			throw e;
		} catch (UnknownHostException e) {
			Logger.logException(e);
			throw e;
		} catch (ConnectTimeoutException e) {
			Logger.logException(e);
			throw e;
		} catch (ClientProtocolException e) {
			// Protocol errors become UnknownHostException and read timeouts become
			// ConnectTimeoutException, so callers only handle the three declared network types.
			Logger.logException(e);
			throw new UnknownHostException (e.getMessage());
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
			throw new ConnectTimeoutException (e.getMessage());
		} catch (Exception e){
			Logger.logException(e);
		} finally {
			if (cliente != null) {
				cliente.getConnectionManager().shutdown();
			}
		}
		
		return result;		
	}
	
	/*
	 * Indicates, depending of the call, whether the app must show the 'service is down'
	 * screen instead of displaying an error message.
	 */
	private boolean mustShowDownService(Class<?> classToParse){
		// isInstance on a new object is true when classToParse is one of these two classes or any
		// supertype of them. Two throwaway objects are built per call.
		return classToParse.isInstance(new BTGetFirstSongForPlaylistResponseVO()) 
				|| classToParse.isInstance(new BTGetSkipNextSongForPlaylistResponseVO());
	}
	
	/**
	 * Agregar a los parametros aquellos que siempre deben enviarse:
	 */
	private HashMap<String, Object> addMandatoryParams(HashMap<String, Object> parameters){
		
		// A NullPointerException from any lookup is swallowed and skips the remaining puts, so
		// listenerdjid can be missing while appversion and devicetype are set. A null map also
		// lands here, and null is returned.
		try{
			parameters.put("appversion", SrvBase.getAppVersion());
			parameters.put("devicetype", SrvBase.getDeviceType());
			
			// For an unset key the profile returns the text "Value does not exists"; in that case
			// -1 is sent instead of the current user's id.
			if (SrvProfile.getInstance().getData(Parameters.KEY_LISTENERDJID).equals("Value does not exists")){
				parameters.put("listenerdjid", -1);
			}else{
				parameters.put("listenerdjid", SrvProfile.getInstance().getCurrentUser().getListenerDJID());
			}
		}catch(NullPointerException e){
			
		}
		return parameters;
	}
	
	/**
	 * Procedimiento para llamar a un webservice remoto por POST.
	 * Devuelve un objeto que es descendiente de ResponseVO, en base al parametro classToParse
	 * Por ejemplo: callWSPostWithStringParameters(url, params, BTCreateNewUserResponseVO.class)
	 */	
	protected ResponseVO callWSPostWithStringParameters(String method, HashMap<String, Object> parameters, Class<?> classToParse) throws ConnectTimeoutException, SocketException 
	{
		// Mandatory params are not added here. Network failures are thrown as the declared
		// exceptions; any other failure ends in the empty ResponseVO.
		ResponseVO result = new ResponseVO();
		String methodWithParameters = method;
		
		int indice = 0;
		HttpClient httpclient = null;
		
	    try 
	    {
			// Agregamos los parametros para el metodo:
			for (String key : parameters.keySet())
			{
				String value = ""; 
				Object valueFromHash = parameters.get(key);
				// Values are URL-encoded as UTF-8 and no "?" is inserted, so method must already end
				// where the query begins. {a=1, b=null} appends "a=1&b=null", in HashMap order.
				value = value + key + "=" + URLEncoder.encode(String.valueOf(valueFromHash), "UTF-8"); 
				if (indice > 0) {methodWithParameters = methodWithParameters + "&";}
				methodWithParameters = methodWithParameters + value;
				indice = indice + 1;
			}			
					
	    	httpclient = new DefaultHttpClient(httpConnectionParams);
	        HttpPost httpPost = new HttpPost(methodWithParameters);
	        
	        String xML = null;
	        InputStream instream = null;
        	HttpEntity httpentity;
	            
	        //Getting response
	        HttpResponse response = httpclient.execute(httpPost);
	        int httpStatusCode = response.getStatusLine().getStatusCode();
	        
	        httpentity = response.getEntity();
	        if (httpentity != null) 
	        {
	            instream = httpentity.getContent();
	            xML = convertStreamToString(instream);
	            instream.close();
	        }
	
	        Logger.debug("API - post with string parameters: " + (classToParse.getSimpleName()) + ": *" + xML + "*");
	    	
	        // Here only the on-load settings call maps a 503 to the service-down screen.
	        if ( (httpStatusCode == 503) && classToParse.isInstance(new BTOnLoadSettingsResponseVO()) ){
				SrvProfile.getInstance().setMustShowServiceDown(true);
				
				DownServiceManager.onServiceDown();
			}else{
			
		        Gson gson = new Gson();
		        // A missing entity leaves xML null, Gson returns null for it, and result stays
		        // empty.
		        ResponseVO resultVO = (ResponseVO) gson.fromJson(xML, classToParse);
		
		        //Copy result to a variable so we'll be sure that we'll return the object which we expect.
				if (classToParse.isInstance(resultVO)){
					result = resultVO;
				}
			}
		}
	    catch (ConnectTimeoutException e)
	    {
	    	Logger.logException(e);
	    	throw e;
	    }
	    catch (SocketException e)
	    {
	    	Logger.logException(e);
	    	throw e;
	    }
	    catch (SocketTimeoutException e)
	    {
	    	Logger.logException(e);
	    	throw new ConnectTimeoutException(e.getMessage());
	    }
	    catch (UnknownHostException e)
	    {
	    	Logger.logException(e);
	    	throw new SocketException(e.getMessage());
	    }
	    catch (Exception e)
	    {
	    	Logger.debug("Error on callWSPostWithStringParameters: "+ method + "params: " + parameters.toString());
	    	Logger.logException(e);
	    }
	    finally
	    {
	    	if (httpclient != null) {
	    		httpclient.getConnectionManager().shutdown();
	    	}
	    }
		
		return result;
	}
		
	/**
	 * Hacer el llamado a la URL provista, como si fuera un pixel para activar lo programado en dicha URL
	 * No se devuelve nada.
	 * @param _url: URL a llamar (por HTTP GET) para activar el pixel.
	 */
	protected void callPixelUrlGet(String _url)
	{
		try 
		{
			String encodedURL = _url;  
			
			// Only square brackets are percent-encoded; every other character must already be
			// valid in the URL.
			encodedURL = encodedURL.replace("[", "%5B");
			encodedURL = encodedURL.replace("]", "%5D");
			URL u = new URL(encodedURL);
			
			// HTTP GET simple:
			HttpURLConnection conection = (HttpURLConnection) u.openConnection();
			try {
				// Opening the input stream is what sends the GET; the body is never read. An error
				// status makes getInputStream throw an IOException, which is only logged.
				InputStream in = new BufferedInputStream(conection.getInputStream());
				// Cerramos las conexiones:
				in.close();
			} finally {
				conection.disconnect();
			}
			
		} catch (IOException e) {
			Logger.logException(e);
		}
	}
	
	/**
	 * Esta es otra version para llamar los webservices con GET.
	 */
	protected ResponseVO callWSGet(String method, HashMap<String, Object> parameters, Class<?> classToParse) throws ConnectTimeoutException, SocketException, UnknownHostException {
		// Agrego los parametros que siempre deben enviarse:
		parameters = addMandatoryParams(parameters);

		// Unlike callWS, a 503 gets no special handling, and network errors are rethrown without
		// being logged.
		ResponseVO result = new ResponseVO();
		HttpClient cliente = null;
		try {
			
			// HTTP Objetos y conexion
			cliente = new DefaultHttpClient(httpConnectionParams);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			// Parametros para GET
			for (String key : parameters.keySet()) {
				String value = "";
				Object valueFromHash = parameters.get(key);
				if (valueFromHash != null
						&& (valueFromHash instanceof String
								|| valueFromHash instanceof Integer || valueFromHash instanceof Boolean)) {
					value = String.valueOf(valueFromHash);
				}
				nameValuePairs.add(new BasicNameValuePair(key, value));
			}
			
			// Formatear el metodo y parametros
			String methodWithParameters = method;
			// A "?" is added only when method lacks a trailing one: both "m" and "m?" become
			// "m?a=1".
			if (!method.endsWith("?")) {
				methodWithParameters += "?";
			}
			// Values are URL-encoded as UTF-8 here, as in callWSPostWithStringParameters.
			methodWithParameters += URLEncodedUtils.format(nameValuePairs, "utf-8");

			Logger.debug("API - get (1) - llama a: "+methodWithParameters);
			HttpGet getRequest = new HttpGet(methodWithParameters);

			// Consultar el servidor
			HttpResponse response = cliente.execute(getRequest);
			
			HttpEntity entity = response.getEntity();
			String xml = EntityUtils.toString(entity);
			Gson gson = new Gson();
			

			// print the API response
			Logger.debug("API - get (1): " + classToParse.getSimpleName() + ": *" + xml
					+ "*");
			ResponseVO resultVO = (ResponseVO) gson.fromJson(xml, classToParse);
			
			//Copy result variable so we'll be sure that we'll return the object which we expect.
			if (classToParse.isInstance(resultVO)){
				result = resultVO;
			}
		}
		catch (SocketException e) {
			throw e;
		} catch (UnknownHostException e) {
			throw e;
		} catch (ConnectTimeoutException e) {
			throw e;
		} catch (ClientProtocolException e) {
			throw new UnknownHostException(e.getMessage());
		} catch (SocketTimeoutException e) {
			throw new ConnectTimeoutException(e.getMessage());
		} catch (ClassCastException e) {
			Logger.logException(e);
		} catch (JsonParseException e) {
			Logger.logException(e);
		} catch (IOException e) {
			Logger.logException(e);
		} catch (ParseException e) {
			Logger.logException(e);
		} finally {
			if (cliente != null) {
				cliente.getConnectionManager().shutdown();
			}
		}
		return result;
	}

	/**
	 * Esta es otra version para llamar los webservices con Post.
	 * Devuelve null si la respuesta esta vacia o no es de la clase esperada.
	 */
	protected ResponseVO callWSPost(String method, List<NameValuePair> nameValuePairs, Class<?> classToParse) throws ConnectTimeoutException, SocketException, UnknownHostException {
		// There are three outcomes. An empty or "{}" body, or a wrong class, gives null. A good
		// reply gives the parsed object. Network errors are thrown as the declared exceptions;
		// any other failure gives an empty ResponseVO.
		ResponseVO result = null;
		HttpClient cliente = null;
		
		try {
			
			// HTTP Objetos y conexion
			cliente = new DefaultHttpClient(httpConnectionParams);
			HttpPost post = new HttpPost(method);

			// Consulto el servidor:
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			
			String xML = null;
			HttpResponse response = cliente.execute(post);            
            HttpEntity httpentity = response.getEntity();
            InputStream instream = null;
            if (httpentity != null) 
            {
                instream = httpentity.getContent();
                xML = convertStreamToString(instream);
                instream.close();
            }
            Gson gson = new Gson();

			
			// Checked before parsing so that "{}" yields null instead of an object with default
			// fields.
			if((TextUtils.isEmpty(xML)) || xML.equals(EMPTY_JSON)) 
			{
				Logger.debug("API - AdMarvel - post (2): null!");				
			}
			else
			{
				Logger.debug("API - AdMarvel - post (2): " + classToParse.getSimpleName() + ": *" + xML + "*");
				result = (ResponseVO) gson.fromJson(xML, classToParse);
			}	
			
			
		}
		catch (ClassCastException e) {
			// Raised by the cast when classToParse is not a ResponseVO type; result stays null.
			Logger.debug("API - AdMarvel - post (2): class is wrong!");
		} catch (SocketException e) {
			Logger.logException(e);
			throw e;
		} catch (UnknownHostException e) {
			Logger.logException(e);
			throw e;
		} catch (ConnectTimeoutException e) {
			Logger.logException(e);
			throw e;
		} catch (SocketTimeoutException e) {
			Logger.logException(e);
			throw new ConnectTimeoutException(e.getMessage());
		} catch (Exception e) {
			Logger.logException(e);
			Logger.debug("API - AdMarvel - post (2): just wrong!");
			result = new ResponseVO();
		} finally {
			if (cliente != null) {
				cliente.getConnectionManager().shutdown();
			}
		}
		return result;
	}
	

    /**
     * Line breaks are dropped, so a body of "a\nb" comes back as "ab". Reads with the platform
     * default charset and closes is in every case. On a read error, the text read so far is
     * returned.
     */
    private String convertStreamToString(InputStream is)
    {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is), 8192);
        StringBuilder sb = new StringBuilder();

        try
        {
            String line = null;
            while ((line = reader.readLine()) != null)
            {
                sb.append(line);
            }
        }
        catch (IOException e)
        { 
        	Logger.logException(e);
        }
        finally
        {
            try
            {
                is.close();
            }
            catch (IOException e)
            { 
            	Logger.logException(e);
            }
        }

        return sb.toString();

    }
}
