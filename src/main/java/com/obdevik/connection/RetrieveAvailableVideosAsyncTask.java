/*
 * Fetches the video playlist as BTListItem entries and passes it to a weakly held listener.
 * doInBackground only creates the request, with this object as both Volley callbacks.
 * onPostExecute reports a failure to create it, and the Volley callbacks report everything else.
 * cancel() sets a flag that send() checks and cancels pending requests with the request's tag, so
 * no listener callback follows a cancel.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.BTVideoPlaylistRequest;
import com.obdevik.dominio.vo.BTVideoPlaylistResponseVO;
import com.obdevik.vista.BTListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class RetrieveAvailableVideosAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTVideoPlaylistResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onResponse(ArrayList<BTListItem> result);
        public void onError();
    }

    WeakReference<Listener> listenerRef;
    boolean cancel;
    ArrayList<BTListItem> data;
    private BTVideoPlaylistRequest request;

    public RetrieveAvailableVideosAsyncTask(Listener l) {
        super();
        listenerRef = new WeakReference<Listener>(l);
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
    public void onResponse(BTVideoPlaylistResponseVO response) {
        // Success is judged by the boolean status flag rather than a numeric code, and the body
        // must be non-null and non-empty.
        if (response != null
                && response.status
                && response.getBody() != null
                && !response.getBody().isEmpty()){
            // The list from the response body is handed to the listener directly.
            data = response.getBody();
            send(true);
        } else {
            send(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        boolean ok = true;
        request = ConnectionManager.getInstance().getVideosList(this, this);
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
        // Nothing is delivered if the listener has been garbage-collected or cancel() has run.
        if (l != null && !cancel){
            if (ok){
                l.onResponse(data);
            } else {
                l.onError();
            }
        }
    }
}
