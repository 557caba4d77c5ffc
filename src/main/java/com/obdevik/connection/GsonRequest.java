package com.obdevik.connection;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.obdevik.utils.Logger;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.ParameterizedType;
import java.util.Map;

/**
 * Make a volley request using Gson marshalling
 * 
 * 
 */
public abstract class GsonRequest<T> extends Request<T>
{

    private final Gson                mGson;

    private Class<T>                  mClassOfT;

    private final Response.Listener<T> mListener;

    private Map<String, String>       mMap;

    /**
     * Make a request and return a parsed object from JSON.
     * 
     * @param aMethod
     *            HTTP method of the request
     * @param anUrl
     *            URL of the request to make
     * @param mapP
     *            Request parameters, or null to use the default ones
     * @param aListener
     *            Listener for the parsed response
     * @param anErrorListener
     *            Listener for errors
     */
    public GsonRequest(final int aMethod,
                       final String anUrl,
                       final Map<String, String> mapP,
                       final Response.Listener<T> aListener,
                       final Response.ErrorListener anErrorListener)
    {
        super(aMethod, anUrl, anErrorListener);

        Logger.debug("URL" + anUrl);
        mListener = aListener;
        mMap = mapP;
        // The type argument is read from the direct superclass's generic signature, so a subclass
        // must extend GsonRequest with a concrete type such as GsonRequest<Foo>; otherwise the
        // cast to ParameterizedType throws ClassCastException.
        mClassOfT = (Class<T>) ( (ParameterizedType) getClass().getGenericSuperclass())
            .getActualTypeArguments()[ 0 ];

        mGson = new Gson();

    }

    @Override
    protected void deliverResponse(T response)
    {

        // A null response is passed to the error listener as a parse error.
        if (response != null)
        {
            Logger.debug("Response deliver not null " + response.toString());
            mListener.onResponse(response);
            markDelivered();
        }
        else
        {
            deliverError(new ParseError());
        }

    }

    @Override
    public void deliverError(VolleyError error)
    {
        super.deliverError(error);
        markDelivered();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {

        Response<T> resursy = null;
        Logger.debug("Parsing network response");

        try
        {
            // The body is decoded with the charset named in the response headers before Gson
            // parses it.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            resursy = Response.success(mGson.fromJson(json, mClassOfT), getCacheEntry());
        }
        catch (UnsupportedEncodingException e)
        {
            resursy = Response.error(new ParseError(e));
        }
        catch (JsonSyntaxException e)
        {
            resursy = Response.error(new ParseError(e));
        }

        // When either catch ran, this is an error response that the dispatcher delivers to
        // deliverError.
        return resursy;

    }

    @Override
    protected Map<String, String> getParams()
    {

        // A map given to the constructor always wins. Only a null map falls back to Request's
        // defaults; if that throws AuthFailureError, it is logged and null is returned.
        Map<String, String> retorno = mMap;
        if (retorno == null)
        {
            try
            {
                retorno = super.getParams();
            }
            catch (AuthFailureError e)
            {
                Logger.logException(e);
            }
        }
        return retorno;
    }

}
