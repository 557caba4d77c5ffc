/*
 * Grid screen listing available videos, fetched once per fragment instance by an async task
 * started in onCreate. Results arrive in onResponse, are appended to the list and pushed to the
 * adapter, and the loading indicator is closed; a failure closes it and shows a toast. Tapping an
 * item first checks YouTube availability, then either opens the player activity with the item's id
 * or shows an error toast or recovery dialog. A flag makes the loading indicator show on the first
 * resume only, and closing it is delayed once the grid exists.
 */
package com.dratezo.vista.video;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratezo.R;
import com.dratezo.util.GoogleUtils;
import com.dratezo.vista.adapter.BTVideoListItemAdapter;
import com.dratezo.vista.adapter.IAdapterListener;
import com.obdevik.connection.RetrieveAvailableVideosAsyncTask;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;
import com.obdevik.vista.IBTTrackedView;

import java.util.ArrayList;

public class VideosFragment extends BTFragment implements IAdapterListener, RetrieveAvailableVideosAsyncTask.Listener {

    // Widget
    GridView grid;

    // Adaptador de los datos

    BTVideoListItemAdapter adapter;

    /**
     * True until the first onResume shows the loading indicator; every later resume closes it
     * instead.
     */
    boolean mustShowLoadingCircle;

    /**
     * Accumulates every batch from onResponse; the adapter's source is this same list.
     */
    ArrayList<BTListItem> playlistItemList = new ArrayList<>();

    RetrieveAvailableVideosAsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Each clicked view's tag must hold the BTListItem whose id is played.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (GoogleUtils.checkYouTubeApi(getActivity())) {
                    case YOU_TUBE_RESULT_OK:
                        BTListItem data = (BTListItem) view.getTag();
                        launchVideoActivity(data.getId());
                        break;
                    case YOU_TUBE_RESULT_BLOCKING_ERROR:
                        GoogleUtils.getYouTubeErrorToast().show();
                        break;
                    case YOU_TUBE_RESULT_RECOVERABLE_ERROR:
                        GoogleUtils.getYouTubeAlertDialog(getActivity()).show();
                        break;

                }
            }
        };


        // Built here, before onCreateView, so the grid gets the adapter as soon as it is inflated
        // and results arriving early still reach it.
        adapter = new BTVideoListItemAdapter(getActivity(), listener, this);
        mustShowLoadingCircle = true;

        // Started once per fragment creation; a recreated fragment starts a new fetch.
        task = new RetrieveAvailableVideosAsyncTask(this);
        task.execute();

    }

    private void launchVideoActivity(String id) {
        // The indicator stays up until this fragment resumes again, where onResume closes it
        // because the first-resume flag is already cleared.
        showLoading();
        Intent i = new Intent(getActivity(), YoutubeVideoActivity.class);
        i.putExtra(YoutubeVideoActivity.EXTRA_VIDEO_ID, id);
        getActivity().startActivity(i);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.grid_layout, container, false);

        // Veo si hay un progres dialog
        View progressDialog = mainView.findViewById(R.id.progress_dialog);

        // Si lo hay seteo el progressDialog para mostrarlo en las descargas
        setEmbeddedProgressDialog(progressDialog);

        // Recupero la grilla
        grid = (GridView) mainView.findViewById(R.id.gridviewListas);
        // Adapter
        grid.setAdapter(adapter);

        return mainView;
    }


    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.VIDEO;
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
    }

    @Override
    public void closeLoading() {
        // Without a grid the indicator closes at once; otherwise closing is posted to run 100 ms
        // later on the grid's message queue.
        if (grid == null) {
            super.closeLoading();
        } else {
            grid.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The qualified super call reaches the base implementation, bypassing this
                    // override's delay.
                    VideosFragment.super.closeLoading();
                }
            }, 100);
        }
    }

    @Override
    public void getMoreData() {

    }


    @Override
    protected boolean isStandAlone() {
        return true;
    }

    @Override
    public void onResponse(ArrayList<BTListItem> data) {
        // Appends rather than replaces, so repeated responses add to the items already shown.
        playlistItemList.addAll(data);
        adapter.setSource(playlistItemList);
        adapter.notifyDataSetChanged();
        closeLoading();
    }

    @Override
    public void onError() {
        closeLoading();
        GoogleUtils.getYouTubeErrorToast().show();
    }
}
