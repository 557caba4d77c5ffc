/*
 * Sends the device's basic music data to the server and reports success or error to a weakly held
 * listener. The payload is built in the constructor, on the calling thread, so doInBackground only
 * creates the request, with this object as both Volley callbacks. onPostExecute reports a failure
 * to create the request, and the Volley callbacks report the rest. cancel() sets a flag that
 * send() checks and cancels pending requests with the request's tag.
 */
package com.obdevik.connection;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.R;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTDeviceMusicData;
import com.obdevik.dominio.vo.ResponseVO;

import java.lang.ref.WeakReference;

public class SendDeviceMusicAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<ResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onSuccess();
        public void onError();
    }

    WeakReference<Listener> listenerRef;
    boolean cancel;
    BTDeviceMusicData parameters;
    private Request<ResponseVO> request;

    public SendDeviceMusicAsyncTask(Listener l, Context context) {
        super();
        listenerRef = new WeakReference<Listener>(l);
        // Needs a Context for the app name and the data. An app name of "Foo", for example, is
        // sent as "foo".
        parameters = BTDeviceMusicData.getBasicData(SrvProfile.getInstance(), context.getString(R.string.app_name).toLowerCase(), context);
        cancel = false;
    }

    @Override
    protected void onPostExecute(Boolean ok) {
        if (!ok) {
            send(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        send(false);
    }

    @Override
    public void onResponse(ResponseVO response) {
        // Success requires a non-null response whose status is true.
        send(response != null && response.status);
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        boolean ok = true;
        request = ConnectionManager.getInstance().sendDeviceMusic(parameters, this, this);
        if (request == null){
            ok = false;
        }
        return ok;
    }

    public void cancel(){
        cancel = true;
        if (request != null) {
            ConnectionManager.getInstance().cancelPendingRequests(request.getTag());
        }
    }

    private void send(boolean ok){
        Listener l = listenerRef.get();
        if (l != null && !cancel){
            if (ok){
                l.onSuccess();
            } else {
                l.onError();
            }
        }
    }
}
