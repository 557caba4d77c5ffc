/*
 * Fragment that shows a grid of recommended "hot" stations and starts playback from a tapped one.
 * onCreate first fills the adapter from the stations persisted in SrvProfile, then, when the
 * application says hot radios must be loaded, requests fresh recommendations from SrvStation
 * asynchronously. update() receives the result as a string notification, converts the
 * recommendations to BTStation objects and persists them, but only swaps the grid's content when
 * nothing had been persisted before. Tapping a station makes it the new playlist and starts
 * building a playlist from its seed.
 */
package com.dratezo.vista;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.extra.BTStationListAdapter;
import com.dratezo.vista.extra.IAdapterListener;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTStation;
import com.obdevik.vista.BTFragment;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class HotRadiosFragment extends BTFragment implements Observer, IAdapterListener
{
	GridView grid;
	public BTStationListAdapter adapter;
	/**
	 * showLoading carries onCreate's decision to onCreateView, where the progress view first
	 * exists; hasPersisted tells whether the adapter already shows a saved list.
	 */
	boolean showLoading, hasPersisted;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		adapter = new BTStationListAdapter(getActivity(), new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showLoading();
				// Each cell's tag holds its position as a String, which is parsed back to index
				// the adapter.
				BTStation data = adapter.getItem(Integer.parseInt((String) v.getTag()));

				SrvProfile.getInstance().setNewPlaylist(data);

				SrvProfile.getInstance().createPlaylistFromSeedsAsync(String.valueOf(data.seedId));
				SrvAnalytics.getInstance().trackInitStation("hot", String.valueOf(data.seedId));
			}
		}, this);

		// java.util.Observable skips an observer that is already registered, so the same
		// registration in onCreateView does not cause duplicate updates.
		SrvStation.getInstance().addObserver(this);
		SrvPlayer.getInstance().addObserver(this);

		hasPersisted = SrvProfile.getInstance().getPersistedHotStations().size() > 0;

		// show the persisted radios
		adapter.setSource(SrvProfile.getInstance().getPersistedHotStations());
		adapter.notifyDataSetChanged();

		if (((MyApplication) MyApplication.getAppContext()).mustLoadHotRadios())
		{
			// The spinner is shown only when nothing is cached; with cached stations the grid
			// stays usable while the refresh runs.
			showLoading = !hasPersisted;
			// get the radios from the webservice; they are persisted in update()
			SrvStation.getInstance().getPlaylistRecommendationsFromAPIAsync();
		}
		else
		{
			showLoading = false;
		}

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.home_search_layout, container, false);
		View dialog = view.findViewById(R.id.progress_dialog);
		setEmbeddedProgressDialog(dialog);

		grid = (GridView) view.findViewById(R.id.gridviewListas);
		grid.setAdapter(adapter);
		if (showLoading) showLoading();
		// Cleared after first use, so a recreated view does not show the spinner again.
		showLoading = false;

		SrvStation.getInstance().addObserver(this);
		SrvPlayer.getInstance().addObserver(this);

		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// refresh radios on resume
		if (SrvProfile.getInstance().getPersistedHotStations().size() > 0)
		{
			// The persisted list holds whatever update() saved last, so stations fetched while a
			// cached list was on screen appear on the next resume.
			adapter.setSource(SrvProfile.getInstance().getPersistedHotStations());
			adapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		SrvStation.getInstance().deleteObserver(this);
		// Removed together with the view, because update() uses grid; onCreateView registers them
		// again.
		SrvPlayer.getInstance().deleteObserver(this);

	}

	@Override
	public String getNameForPageView()
	{
		return "hotradios";
	}

	@Override
	public void update(Observable observable, Object data)
	{
		// Notifications from both observed services arrive here; strings other than these two
		// results are ignored.
		if (data.toString().equals("GetPlaylistRecommendationsOK"))
		{
			ArrayList<BTStation> receivedData = parseData(SrvStation.getInstance().getPlaylistRecommendations());

			// if we got new radios, persist them and update adapter if not updated yet
			if (receivedData.size() > 0)
			{
				// Saved even when hasPersisted is true, so the newest list replaces the cache
				// without changing what is on screen now.
				SrvProfile.getInstance().savePersistedHotStations(receivedData);

				if (!hasPersisted)
				{
					hasPersisted = true;
					adapter.setSource(receivedData);
					adapter.notifyDataSetChanged();
				}
			}
			
			// close the loading after a short delay
			grid.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					closeLoading();
				}
			}, 100);
		}
		else if (data.toString().equals("GetPlaylistRecommendationsFailed"))
		{
			closeLoading();
		}
	}

	@Override
	public void getMoreData()
	{}

	@Override
	protected boolean isStandAlone()
	{
		return true;
	}

	public ArrayList<BTStation> parseData(BTPlaylistRecommended[] hotRadios)
	{
		// begin response transformation
		ArrayList<BTStation> data = new ArrayList<BTStation>();

		for (BTPlaylistRecommended original : hotRadios)
		{
			String coverUrlBig = null;
			String coverUrlSmall = null;
			// Cover URLs come from the first preview song and stay null when there are no
			// previews.
			if (original.getSongspreview() != null && original.getSongspreview().length > 0)
			{
				coverUrlBig = original.getSongspreview()[0].getBiggestImageUrl();
				coverUrlSmall = original.getSongspreview()[0].getSmallestImageUrl();
			}
			// Only the first seed is used; a non-numeric first seed throws NumberFormatException
			// out of parseData.
			int parsed = Integer.parseInt(original.getSeeds()[0]);
			BTStation station = new BTStation(original.getName(), coverUrlBig, coverUrlSmall, 0, parsed, original.isSponsor());
			data.add(station);
		}

		return data;
	}
}
