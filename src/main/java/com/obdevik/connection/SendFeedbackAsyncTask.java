/*
 * Sends a BTFeedbackData payload to the server and tells a weakly held listener whether it
 * succeeded. doInBackground creates the request with this object as both Volley callbacks.
 * onPostExecute reports only a failure to create it, and onResponse or onErrorResponse report the
 * rest. cancel() sets a flag that silences send() and cancels pending requests carrying the
 * request's tag.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.dominio.BTFeedbackData;
import com.obdevik.dominio.vo.ResponseVO;

import java.lang.ref.WeakReference;

public class SendFeedbackAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<ResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onSuccess();
        public void onError();
    }

    WeakReference<Listener> listenerRef;
    boolean cancel;
    BTFeedbackData parameters;
    private Request<ResponseVO> request;

    public SendFeedbackAsyncTask(Listener l, BTFeedbackData data) {
        super();
        listenerRef = new WeakReference<Listener>(l);
        parameters = data;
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
        // A null response or a false status flag is reported as an error.
        if (response != null && response.status){
            send(true);
        } else {
            send(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        boolean ok = true;
        request = ConnectionManager.getInstance().sendFeedback(parameters, this, this);
        if (request == null){
            ok = false;
        }
        return ok;
    }

    public void cancel(){
        cancel = true;
        // request is null until doInBackground has run; in that case only the flag is set.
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
