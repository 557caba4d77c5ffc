/*
 * Runs a seed search by asking ConnectionManager, on a background thread, for a request that
 * reports back to this task as both Volley success and error listener. It then turns the server's
 * seed-type list into SearchTypeResult objects for a weakly held Listener. doInBackground only
 * creates the request, and onPostExecute reports onServerError when no request was created. The
 * success or failure of a sent request arrives later through onResponse and onErrorResponse.
 * Parsed results build up in seedTypes and go to the listener as that same list.
 */
package com.obdevik.connection.search;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.ConnectionManager;
import com.obdevik.connection.request.BTSearchSeedsResponseVORequest;
import com.obdevik.dominio.vo.BTSeedListResponseVO;
import com.obdevik.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class SearchAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTSeedListResponseVO>, Response.ErrorListener {

    public interface Listener {
        void onResponse(List<SearchTypeResult> result);
        void onServerError();
        void onExternalError();
    }

    /**
     * Filled by parseData and handed to the listener by reference; each parseData call appends to
     * it.
     */
    private List<SearchTypeResult> seedTypes = new ArrayList<>();
    private final int maxResults;
    /**
     * Held weakly so the task does not keep the listener alive; once it is collected, every
     * callback is silently dropped.
     */
    WeakReference<Listener> listenerRef;
    String text;
    private BTSearchSeedsResponseVORequest request;

    public SearchAsyncTask(String newText, int newMaxResults, Listener listener) {
        maxResults = newMaxResults;
        listenerRef = new WeakReference<Listener>(listener);
        text = newText;
    }


    @Override
    protected void onPostExecute(Boolean result) {
        // A true result only means the request was created, so nothing is reported here; the
        // Volley callbacks report later.
        if (!result) {
            send(false);
        }
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        Logger.debug("API - Response error is back for " + request.getTag());
        Listener listener = listenerRef.get();
        if (null != listener) {
            listener.onExternalError();
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        boolean result = true;
        request = ConnectionManager.getInstance().getSearchSeedsList(text, maxResults, this, this);
        if (request == null) {
            result = false;
        }
        return result;
    }


    private void send(boolean manage) {
        Listener listener = listenerRef.get();
        if (null != listener) {
            if (manage) {
                listener.onResponse(seedTypes);
            } else {
                listener.onServerError();
            }
        }
    }

    @Override
    public void onResponse(BTSeedListResponseVO response) {
        parseData(response); //Parsing data
        send(true);
    }

    private void parseData(BTSeedListResponseVO response) {
        for (BTSeedListResponseVO.BTSeedTypeResponse seedType : response.body.seedtypes) {
            SearchTypeResult typeResult = new SearchTypeResult();
            typeResult.name = seedType.seedtypename;
            for (BTSeedListResponseVO.BTSeedTypeResponse.BTSeedResponse seed : seedType.seeds) {
                typeResult.seeds.add(parseSeed(seed));
            }
            seedTypes.add(typeResult);
        }
    }

    private SearchSeedResult parseSeed(BTSeedListResponseVO.BTSeedTypeResponse.BTSeedResponse seed) {
        SearchSeedResult result = new SearchSeedResult();
        result.name = seed.name;
        result.seedId = seed.seedid;
        result.description = seed.description;
        result.smallImage = seed.cover.songimageURL170;
        // For example, an empty 500-pixel URL makes bigImage the same as the 170-pixel URL.
        result.bigImage = seed.cover.songimageURL500.isEmpty() ? result.smallImage : seed.cover.songimageURL500;
        return result;
    }

}
