/*
 * Loads the user's stations one page at a time. Each task fetches one page through the profile
 * service and then either starts a new task for the next page, or clears the profile's loading
 * flag and notifies the presenter. The stations are persisted once the fetched page is at or past
 * the reported page count.
 */
package com.dratezo.vista.mystations;

import android.os.AsyncTask;

import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.utils.Logger;

import org.apache.commons.lang3.ArrayUtils;

public class StationsLoaderAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private final SrvProfile profile = SrvProfile.getInstance();
    private StationsPresenter stationsFragment;
    private int currentPage;
    /**
     * -1 until the first response gives the page count.
     */
    private int pagesToLoad = -1;

    public StationsLoaderAsyncTask(final StationsPresenter stationsFragment, final int page) {
        this.stationsFragment = stationsFragment;
        currentPage = page;
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        boolean result = false;
        // The fetch is skipped only when an earlier call in this task reported zero pages.
        if (pagesToLoad != 0) {
            try {
                // The returned value is the page count; for example, fetching page 3 of 3 triggers
                // the save below.
                pagesToLoad = profile.getMyStationsFromApi(currentPage);
                if (currentPage >= pagesToLoad) {
                    profile.savePersistedCurrentUserStations();
                }

                result = true;
            } catch (final Exception e) {
                Logger.logException(e);
            }
        }
        return result;
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        boolean mustLoadMore = false;
        final BTPlaylist[] playlists = profile.getListMyStations();

        // After a failed first call, pagesToLoad is still -1, so for page 1, 1 >= -1 makes this
        // true and no retry follows.
        final boolean isInLastPage = currentPage >= pagesToLoad;

        // On success, the next page is requested while stations exist and pages remain. On
        // failure, it is requested only if pages are known to remain.
        if (result && ArrayUtils.isNotEmpty(playlists) && !isInLastPage) {
            mustLoadMore = true;
        } else if (!result && !isInLastPage) {
            mustLoadMore = true;
        }


        // The was-guest flag is cleared after every page, whether the fetch succeeded or failed.
        if (profile.wasGuestUser()) {
            profile.setWasGuestUser(false);
        }

        if (mustLoadMore) {
            SrvProfile.getInstance().setLoadingStations(true);
            // Each page gets its own task because an AsyncTask can be executed only once.
            final StationsLoaderAsyncTask loader = new StationsLoaderAsyncTask(stationsFragment, currentPage + 1);
            loader.execute();
        } else {
            SrvProfile.getInstance().setLoadingStations(false);
            // The presenter is notified only when loading stops.
            stationsFragment.finishedLoadingStations();
        }

    }

    public interface StationsPresenter {
        void finishedLoadingStations();
    }

}
