/*
 * Shows genre stations as a grid of tiles and starts playback from the tile the user taps. On
 * create it fills the adapter from the genre list persisted in SrvProfile and, when the
 * application asks for it, requests a fresh list from SrvStation. SrvStation reports back through
 * the Observer update method with string messages, which persist the new list and close the
 * loading circle. A tap either opens the now-playing screen, when that genre already seeds the
 * current playlist, or starts asynchronous playlist creation, whose outcome also arrives through
 * update.
 */
package com.dratezo.vista;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.vista.adapter.BTSimpleListItemAdapter;
import com.dratezo.vista.adapter.IAdapterListener;
import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTGenre;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;
import com.obdevik.vista.IBTTrackedView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UIGeneros extends BTFragment implements Observer, IAdapterListener {

    // Cache it for multiple accesses
    BTSimpleListItemAdapter adapter;
    GridView grid;

    /**
     * Set in onCreate but consumed in onResume, because the progress view is only attached in
     * onCreateView, which runs after onCreate; it is cleared after the first use.
     */
    boolean mustShowLoadingCircle;

    /**
     * Once true, update saves fresh genre lists without swapping them into the grid; onResume
     * later reloads the grid from the persisted list.
     */
    boolean hasPersisted;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        adapter = new BTSimpleListItemAdapter(getActivity(), new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                showLoading();

                // Each tile's tag carries its BTListItem; the id is a string, so Integer.valueOf
                // needs it to be numeric.
                BTListItem data = (BTListItem) view.getTag();
                if (SrvPlayer.getInstance().isCurrentPlaylistSeed(Integer.valueOf(data.getId()))) {
                    // No request is made on this path and no notification will come, so the circle
                    // is closed here.
                    closeLoading();
                    ((NavigationFragmentInterface) getActivity()).selectNowPlayingFragment();
                } else {
                    SrvProfile.getInstance().setNewPlaylist(data);
                    // The loading circle shown above stays until update receives playlistCreatedOk
                    // or playlistCreatedFailed.
                    SrvProfile.getInstance().createPlaylistFromSeedsAsync(new PlaylistInfo(data.getId(), "genres"));
                    SrvAnalytics.getInstance().trackInitStation("genres", String.valueOf(data.getId()));
                }
            }
        }, this);

        // Registered before the genre request below is started and removed again in onDestroy.
        SrvStation.getInstance().addObserver(this);

        hasPersisted = SrvProfile.getInstance().getPersistedGenresStations().size() > 0;

        adapter.setSource(SrvProfile.getInstance().getPersistedGenresStations());
        adapter.notifyDataSetChanged();

        // The circle is only needed when there is no persisted list to show while the request
        // runs.
        if (((MyApplication) MyApplication.getAppContext()).mustLoadGenres()) {
            // If there are no persisted, display loading
            mustShowLoadingCircle = !hasPersisted;
            SrvStation.getInstance().getAllGenresFromApiAsync();
        } else {
            mustShowLoadingCircle = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.grid_layout, container, false);

        View progressDialog = view.findViewById(R.id.progress_dialog);
        // Attach the popup to the fragment...
        setEmbeddedProgressDialog(progressDialog);

        grid = (GridView) view.findViewById(R.id.gridviewListas);
        // set adapter to gridview
        grid.setAdapter(adapter);

        return view;
    }

    @Override
    protected boolean isStandAlone() {
        return true;
    }

    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.GENRES;
    }

    @Override
    public void getMoreData() {
        // For now, no more data can be loaded here
    }

    @Override
    public void onDestroy() {
        SrvStation.getInstance().deleteObserver(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mustShowLoadingCircle) {
            showLoading();
            mustShowLoadingCircle = false;
        } else {
            closeLoading();
        }

        // Picks up a list that update saved while the grid already showed older persisted data.
        if (SrvProfile.getInstance().getPersistedGenresStations().size() > 0) {
            adapter.setSource(SrvProfile.getInstance().getPersistedGenresStations());
            adapter.notifyDataSetChanged();
        }
    }

    public void update(Observable obj, Object arg) {
        // Messages are matched by the text of arg, so arg must not be null.
        if (arg.toString().equals("hasMoreGenreList")) {

            ArrayList<BTListItem> receivedData = parseData(SrvStation.getInstance().getGenreList());

            // An empty result is neither saved nor shown, but the circle still closes.
            if (receivedData.size() > 0) {
                // Set it as persisted
                SrvProfile.getInstance().savePersistedGenresStations(receivedData);

                if (!hasPersisted) {
                    hasPersisted = true;
                    adapter.setSource(receivedData);
                    adapter.notifyDataSetChanged();
                }
            }

            closeLoading();
        } else if (arg.toString().equals("genreListFailed")) {
            // We still have the data that we might had, so we do not need to replace this with loading_error, just show the exception
            closeLoading();
            MyApplication.getErrorMessageToast().show();
            // Force to retry load genres
            ((MyApplication) MyApplication.getAppContext()).forceReloadGenres();
        } else if(arg.toString().equals("playlistCreatedOk") || arg.toString().equals("playlistCreatedFailed")) {
            closeLoading();
        }
    }

    @Override
    public void closeLoading() {
        // Before onCreateView there is no grid, so loading closes at once; otherwise the close is
        // posted to the grid and runs 100 ms later on the UI thread.
        if (grid == null) {
            super.closeLoading();
        } else {
            grid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    UIGeneros.super.closeLoading();
                }
            }, 100L);
        }
    }

    /**
     * Maps each genre to a tile in the same order, taking covers from the first song preview and
     * using the seed id as the tile id. Example: a genre with seed id 42 and no previews becomes
     * an item with null cover URLs and id "42".
     */
    public ArrayList<BTListItem> parseData(BTGenre[] datosGeneros) {
        ArrayList<BTListItem> datos = new ArrayList<BTListItem>();

        for (BTGenre s : datosGeneros) {
            String coverUrlBig = null, coverUrlSmall = null;

            if (s.getSongsPreviews() != null && s.getSongsPreviews().length > 0) {
                coverUrlBig = s.getSongsPreviews()[0].getBiggestImageUrl();
                coverUrlSmall = s.getSongsPreviews()[0].getSmallestImageUrl();
            }

            BTListItem station = new BTListItem(s.getGenrename(), coverUrlBig, coverUrlSmall, String.valueOf(s.getSeedid()));
            datos.add(station);
        }

        return datos;
    }
}
