/*
 * Fetches the full data for one podcast by its id and merges it into the BTPodcast given at
 * construction. doInBackground asks ConnectionManager for the request with this object as both
 * Volley callbacks. onPostExecute reports only a failure to create that request; the real outcome
 * comes from onResponse or onErrorResponse. send() drops the callback once the weakly held
 * listener has been collected or cancel() has run.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.BTPodcastRequest;
import com.obdevik.dominio.vo.BTPodcast;
import com.obdevik.dominio.vo.BTPodcastResponseVO;

import java.lang.ref.WeakReference;

public class RegisterPodcastAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTPodcastResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onResponse(BTPodcast result);
        public void onError();
    }

    /**
     * The reference is weak so that a pending task does not keep the listener alive.
     */
    WeakReference<Listener> listenerRef;
    boolean cancel;
    BTPodcast data;
    private BTPodcastRequest request;

    public RegisterPodcastAsyncTask(RegisterPodcastAsyncTask.Listener l, BTPodcast podcast) {
        super();
        listenerRef = new WeakReference<Listener>(l);
        data = podcast;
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
    public void onResponse(BTPodcastResponseVO response) {
        // Success needs status 200, non-null data and at least one audio. An empty audio list is
        // reported as an error.
        if (response != null
                && response.getStatus() == 200
                && response.getData() != null
                && response.getData().getAudios() != null
	            && response.getData().getAudios().size() > 0){
            // Updates the podcast object in place, so the caller's reference sees the new data,
            // and the same object is sent to the listener.
            data.update(response.getData());
            send(true);
        } else {
            send(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        boolean ok = true;
        request = ConnectionManager.getInstance().getPodcast(data.getId(), this, this);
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
                l.onResponse(data);
            } else {
                l.onError();
            }
        }
    }
}
