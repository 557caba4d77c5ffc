/*
 * Loads recommended seeds grouped by type and reports them as SearchTypeResult lists.
 * doInBackground asks ConnectionManager for the recommended request and registers this object for
 * both Volley callbacks. onPostExecute reports only a failure to create that request; the normal
 * outcome arrives through onResponse or onErrorResponse. A usable response is converted seed by
 * seed into seedTypes and handed to the listener. cancel() sets a flag that send() checks, so no
 * callback reaches the listener after cancelling, and it also drops pending requests carrying this
 * task's tag.
 */
package com.obdevik.connection;

import android.os.AsyncTask;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdevik.connection.request.BTRecommendedRequest;
import com.obdevik.connection.search.SearchSeedResult;
import com.obdevik.connection.search.SearchTypeResult;
import com.obdevik.dominio.vo.BTSeedListResponseVO;
import com.obdevik.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class RecommendationsAsyncTask extends AsyncTask<Void, Void, Boolean> implements Response.Listener<BTSeedListResponseVO>,
        Response.ErrorListener {

    public interface Listener {
        void onResponse(List<SearchTypeResult> result);
        void onError();
    }

    boolean cancel;
    Listener listener;
    private BTRecommendedRequest request;
    /**
     * parseData fills this list, and it is handed to the listener as is; it starts empty and only
     * grows.
     */
    private List<SearchTypeResult> seedTypes = new ArrayList<SearchTypeResult>();

    public RecommendationsAsyncTask(Listener l) {
        super();
        listener = l;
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
        Logger.debug("API - Response error is back for " + request.getTag());
        send(false);
    }

    @Override
    protected Boolean doInBackground(Void... none) {
        // If cancel() ran before the background step, no request is made, request stays null and
        // false is returned. The send(false) that follows is then silenced by the cancel flag.
        if (!cancel) {
            request = ConnectionManager.getInstance().getRecommended(this, this);
            // cancel() passes this tag to cancelPendingRequests, and the debug logs print it.
            request.setTag("get recommended");
        }
        return request != null;
    }

    public void cancel(){
        cancel = true;
        if (request != null) {
            Logger.debug("API - Cancel request " + request.getTag());
            ConnectionManager.getInstance().cancelPendingRequests(request.getTag());
        }
    }

    private void send(boolean ok){
        if (listener != null && !cancel){
            if (ok){
                listener.onResponse(seedTypes);
            } else {
                listener.onError();
            }
        }
    }

    @Override
    public void onResponse(BTSeedListResponseVO response) {
        if (isDataUsable(response)){
            parseData(response);
            send(true);
        } else {
            send(false);
        }
    }

    private boolean isDataUsable(BTSeedListResponseVO data){
        // A response is usable only if it is non-null, its message equals "OK" exactly and its
        // body lists at least one seed type. Anything else is reported as an error.
        return data != null
                && "OK".equals(data.message)
                && data.body.seedtypes.length > 0;
    }

    private void parseData(BTSeedListResponseVO data){
        for (BTSeedListResponseVO.BTSeedTypeResponse type : data.body.seedtypes) {
            SearchTypeResult resultType = new SearchTypeResult();
            resultType.name = type.seedtypename;
            for (BTSeedListResponseVO.BTSeedTypeResponse.BTSeedResponse seed : type.seeds) {
                resultType.seeds.add(parseSeed(seed));
            }
            seedTypes.add(resultType);
        }
    }

    private SearchSeedResult parseSeed(BTSeedListResponseVO.BTSeedTypeResponse.BTSeedResponse seed){
        SearchSeedResult resultSeed = new SearchSeedResult();
        resultSeed.name = seed.name;
        resultSeed.seedId = seed.seedid;
        resultSeed.description = seed.description;
        resultSeed.smallImage = seed.cover.songimageURL170;
        // An empty songimageURL500 makes bigImage equal to smallImage, the 170 URL.
        resultSeed.bigImage = seed.cover.songimageURL500.isEmpty()
                ? resultSeed.smallImage
                : seed.cover.songimageURL500;
        return resultSeed;
    }
}
