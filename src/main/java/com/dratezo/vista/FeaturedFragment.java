/*
 * Shows a grid of recommended playlists, plus sponsored entries, and starts a station when one is
 * tapped. onCreate fills the adapter from the persisted hot stations and requests fresh
 * recommendations when the application asks for it. Results arrive as string events in update:
 * recommendations are persisted, failures flag a reload, and sponsored results are merged into the
 * adapter. The loading circle is decided in onCreate, shown once in onResume, and closed by update
 * or by the click handler.
 */
package com.dratezo.vista;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.ImageDuo;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.vista.adapter.BTSponsoredListItemAdapter;
import com.dratezo.vista.adapter.IAdapterListener;
import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTPlaylistRecommended;
import com.obdevik.dominio.BTSponsoredPlaylistRecommended;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;
import com.obdevik.vista.BTSponsoredListItem;
import com.obdevik.vista.IBTTrackedView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FeaturedFragment extends BTFragment implements Observer, IAdapterListener {

	/**
	 * Member for represent whether it should show a loading circle while
	 * downloading or not.
	 */
	boolean mustShowLoadingCircle;

	/**
	 * Flag that indicates whether it already has persisted playlists or not.
	 */
	boolean hasPersisted;

	// UI members
	public BTSponsoredListItemAdapter adapter;
	GridView grid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// click listener
		View.OnClickListener listener = new View.OnClickListener() {
			// A tap shows loading first; it is closed either right here when the station is
			// already playing, or later in update when a playlistCreated event arrives.
			public void onClick(View v) {
				showLoading();
				BTListItem item = (BTListItem) v.getTag();
				// The item id must parse as an integer; a tap on the current seed opens the
				// now-playing screen instead of creating a duplicate playlist.
				if (SrvPlayer.getInstance().isCurrentPlaylistSeed(Integer.valueOf(item.getId()))) {
					closeLoading();
					((NavigationFragmentInterface) getActivity()).selectNowPlayingFragment();
				} else {
					// The chosen item is stored as the new playlist before the asynchronous
					// creation starts.
					SrvProfile.getInstance().setNewPlaylist(item);
					SrvProfile.getInstance().createPlaylistFromSeedsAsync(new PlaylistInfo(item.getId(), "featured"));
					// tracking estaciones iniciadas: destacadas o iniciada por
					// tag
					SrvAnalytics.getInstance().trackInitStation("hot", String.valueOf(item.getId()));
				}
			}
		};

		// Adapter
		adapter = new BTSponsoredListItemAdapter(getActivity(), listener, this);

		SrvStation.getInstance().addObserver(this);

		// Remembers whether anything persisted was shown, so that update knows if the first API
		// result must replace the grid.
		hasPersisted = SrvProfile.getInstance().getPersistedHotStations().size() > 0;
		adapter.setSource(SrvProfile.getInstance().getPersistedHotStations());

		// Reload the featured playlists if required
		if (((MyApplication) MyApplication.getAppContext()).mustLoadFeatured()) {
			// The circle is shown only when the grid would otherwise be empty while the request
			// runs.
			mustShowLoadingCircle = !hasPersisted;
			SrvStation.getInstance().getPlaylistRecommendationsFromAPIAsync();

		} else {
			mustShowLoadingCircle = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grid_layout, container, false);

		// UI
		View mProgressDialog = v.findViewById(R.id.progress_dialog);
		setEmbeddedProgressDialog(mProgressDialog);
		grid = (GridView) v.findViewById(R.id.gridviewListas);
		grid.setAdapter(adapter);
		return v;
	}

	@Override
	public void onResume() {
		super.onResume();

		if (mustShowLoadingCircle) {
			showLoading();
			// Cleared so the circle appears at most once, not on every later resume.
			mustShowLoadingCircle = false;
		} else {
			closeLoading();
		}

		// Reloads persisted stations saved by update while the grid kept showing older data; with
		// none persisted the current source stays.
		if (SrvProfile.getInstance().getPersistedHotStations().size() > 0) {
			adapter.setSource(SrvProfile.getInstance().getPersistedHotStations());
			adapter.notifyDataSetChanged();
		}

		// sponsored playlists
		SrvStation.getInstance().getSponsoredPlaylistsFromApiAsync(SrvProfile.getInstance().getLoadSettings().getSpotlightUrl(), SrvProfile.getInstance().getCurrentUser().getCountry());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, so a destroyed fragment gets no more events.
		SrvStation.getInstance().deleteObserver(this);
	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.HOT_STATIONS;
	}

	public void getMoreData() {
		// nothing here
	}

	public void closeLoading() {
		// Before onCreateView the grid is null and loading closes at once; otherwise closing is
		// posted on the grid with a 100 ms delay.
		if (grid == null)
			super.closeLoading();
		else 
			grid.postDelayed(new Runnable() {
				@Override
				public void run() {
					FeaturedFragment.super.closeLoading();
				}
			}, 100);	
	}

	public void update(Observable observable, Object data) {

		if (data.equals("GetPlaylistRecommendationsOK")) {
			ArrayList<BTListItem> receivedData;

			receivedData = (parseData(SrvStation.getInstance().getPlaylistRecommendations()));
			if (receivedData.size() > 0) {
				// Results are always persisted, but they replace the visible list only when
				// nothing was persisted before; otherwise they appear on the next onResume.
				SrvProfile.getInstance().savePersistedHotStations(receivedData);
				if (!hasPersisted) {
					hasPersisted = true;
					adapter.setSource(receivedData);
					adapter.notifyDataSetChanged();
				}
			}
			
			closeLoading();

		} else if (data.equals("GetPlaylistSponsorRecommendationsOK")) {

			ArrayList<BTSponsoredListItem> receivedSponsorsData;

			receivedSponsorsData = (parseData(SrvStation.getInstance().getPlaylistSponsorRecommendations()));

			updateSponsored(receivedSponsorsData);

		} else if (data.equals("GetPlaylistRecommendationsFailed")) {
			// After a failure the application is flagged to reload featured playlists, and the
			// persisted list stays on screen.
			MyApplication.getErrorMessageToast().show();
			closeLoading();
			((MyApplication) MyApplication.getAppContext()).forceReloadFeatured();

		} else if (data.equals("GetPlaylistSponsorRecommendationsFailed")) {
			// A failed sponsor request clears the sponsored entries by passing an empty list.
			updateSponsored(new ArrayList<BTSponsoredListItem>());

		} else if (data.equals("playlistCreatedOk") || data.equals("playlistCreatedFailed")) {
			closeLoading();
		}
	}
	
	protected void updateSponsored(ArrayList<BTSponsoredListItem> receivedSponsorsData) {
		adapter.setSponsored(receivedSponsorsData);
		// The adapter is refreshed only if it has items to show.
		if (adapter.getCount() > 0)
			adapter.notifyDataSetChanged();		
	}

	// Data parsers
	public ArrayList<BTListItem> parseData(BTPlaylistRecommended[] featured) {
		ArrayList<BTListItem> data = new ArrayList<BTListItem>();

		for (BTPlaylistRecommended origin : featured) {
			ImageDuo duo = getImageUrls(origin);
			// Both image slots get the big URL. Each playlist needs at least one seed, and the
			// first seed becomes the item id.
			BTListItem station = new BTListItem(origin.getName(), duo.bigImageUrl, duo.bigImageUrl, origin.getSeeds()[0]);
			data.add(station);
		}
		return data;
	}

	public ArrayList<BTSponsoredListItem> parseData(BTSponsoredPlaylistRecommended[] sponsoredStations) {
		ArrayList<BTSponsoredListItem> data = new ArrayList<BTSponsoredListItem>();

		for (BTSponsoredPlaylistRecommended origin : sponsoredStations) {
			ImageDuo duo = getImageUrls(origin);
			// Position is one-based in the data and zero-based in the item, so position 3 becomes
			// index 2.
			BTSponsoredListItem station = new BTSponsoredListItem(origin.getName(), duo.bigImageUrl, duo.smallImageUrl, origin.getSeeds()[0], origin.getUrlLogo(), origin.getBrandName(), origin.getPosition() - 1);
			data.add(station);
		}
		return data;
	}

	/**
	 * Accepts sponsored playlists too. With no song preview, the ImageDuo is returned with its
	 * default URLs.
	 */
	private ImageDuo getImageUrls(BTPlaylistRecommended original) {
		ImageDuo result = new ImageDuo();
		if (original.getSongspreview() != null && original.getSongspreview().length > 0) {
			result.set(original.getSongspreview()[0]);
		}
		return result;
	}

	@Override
	protected boolean isStandAlone() {
		return true;
	}

}
