/*
 * Reports a search keyword to the server as an unsatisfied result and expects nothing back.
 * doInBackground builds the tracking request with this object as both Volley callbacks. Replies
 * and errors are only logged, and nothing is handed back to a caller.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.BTSearchSatisfiedRequest;
import com.obdevik.dominio.vo.BTPodcast;
import com.obdevik.dominio.vo.BTPodcastResponseVO;
import com.obdevik.utils.Logger;

public class SearchUnsatisfiedResultAsyncTask extends AsyncTask<Void, Void, Void> implements Response.Listener<BTPodcastResponseVO>, Response.ErrorListener {

    public interface Listener {
        public void onResponse(BTPodcast result);
        public void onError();
    }

    private final String keyword;
    /**
     * This is a string, passed through unchanged as the full-screen flag.
     */
    private final String isFullScreen;
	private BTSearchSatisfiedRequest request;

    public SearchUnsatisfiedResultAsyncTask(final String keyword, final String isFullScreenSearch) {
        super();
        this.keyword = keyword;
        this.isFullScreen = isFullScreenSearch;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
	    Logger.debug("Search Unsatisfied AsyncTask - Error: " + error);
    }

    @Override
    public void onResponse(BTPodcastResponseVO response) {
        // Only a non-null response is logged; the error callback logs separately.
        if (response != null){
            Logger.debug("Search Unsatisfied AsyncTask - Status: " + response.getStatus());
        }
    }

    @Override
    protected Void doInBackground(Void... none) {
        request = ConnectionManager.getInstance().trackUnsatisfiedResult(keyword, isFullScreen, this, this);
        // Returns null because the task has no result type, and no onPostExecute is defined.
        return null;
    }
}
