/*
 * Fetches the information for one podcast, chosen by id, and passes it to a weakly held listener
 * as a list of previews. doInBackground builds the request with this object as both Volley
 * callbacks, and onPostExecute reports only a failure to build it. onResponse and onErrorResponse
 * report the actual outcome. cancel() sets a flag that send() checks and cancels pending requests
 * with the request's tag, so no callback reaches the listener afterwards.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.BTPodcastsRequest;
import com.obdevik.dominio.vo.BTPodcastPreview;
import com.obdevik.dominio.vo.BTPodcastsResponseVO;

import java.lang.ref.WeakReference;
import java.util.List;

public class RetrieveSinglePodcastAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTPodcastsResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onResponse(List<BTPodcastPreview> result);
        public void onError();
    }
    List<BTPodcastPreview> data;
    WeakReference<Listener> listenerRef;
    boolean cancel;
    private BTPodcastsRequest request;
	/**
	 * The id is passed unchanged to getSinglePodcastInfo.
	 */
	private final String id;
    public RetrieveSinglePodcastAsyncTask(String id,Listener l) {
        super();
	    this.id = id;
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
    public void onResponse(BTPodcastsResponseVO response) {
        // Success needs status 200 and a non-empty list, even though only one podcast is
        // requested.
        if (response != null
                && response.getStatus() == 200
                && response.getData() != null
                && response.getData().size() > 0){
            data = response.getData();
            send(true);
        } else {
            send(false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        boolean ok = true;
        request = ConnectionManager.getInstance().getSinglePodcastInfo(this, this, id);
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
