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
import com.obdevik.dominio.BTArtist;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.BTListItem;
import com.obdevik.vista.IBTTrackedView;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

/**
 * Grid of artist stations, loaded in pages. Persisted pages are shown until the service holds more
 * pages than were persisted.
 */
public class UIArtistas extends BTFragment implements Observer, IAdapterListener {

	/**
	 * Member that contains the number of persisted pages of artists stations.
	 */
	int persistedPages;

	/**
	 * Member for represent whether it should show a loading circle while
	 * downloading or not.
	 */
	boolean mustShowLoadingCircle;

	/**
	 * Flag that indicates whether it already has persisted artists stations or
	 * not.
	 */
	boolean hasPersisted;

	// UI members
	BTSimpleListItemAdapter adapter;
	GridView grid;

	/**
	 * Called on creation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// click listener
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				showLoading();
				BTListItem item = (BTListItem) v.getTag();
				// The check is against the current playlist's seed, not a playlist id.
				if (SrvPlayer.getInstance().isCurrentPlaylistSeed(Integer.valueOf(item.getId()))) {
					closeLoading();
					((NavigationFragmentInterface) getActivity()).selectNowPlayingFragment();
				} else {
					SrvProfile.getInstance().setNewPlaylist(item);
					SrvProfile.getInstance().createPlaylistFromSeedsAsync(new PlaylistInfo(item.getId(), "artists"));
					// tracking estaciones iniciadas: destacadas o iniciada por
					// tag
					SrvAnalytics.getInstance().trackInitStation("artists", String.valueOf(item.getId()));
				}
			}
		};

		adapter = new BTSimpleListItemAdapter(getActivity(), listener, this);
		SrvStation.getInstance().addObserver(this);

		hasPersisted = SrvProfile.getInstance().getPersistedArtistsStations().size() > 0;
		// Integer division counts only whole pages. For example, 45 items with a page size of 20
		// give 2. The page size must not be zero when stations are persisted.
		persistedPages = hasPersisted ? SrvProfile.getInstance().getPersistedArtistsStations().size() / SrvStation.getInstance().getArtistListPageSize() : 0;

		// The service's in-memory list wins only when it holds more pages than were persisted.
		if (persistedPages < SrvStation.getInstance().getArtistListPageNumber()) {
			adapter.setSource(parseData(SrvStation.getInstance().getArtistList()));
		} else {
			adapter.setSource(SrvProfile.getInstance().getPersistedArtistsStations());
		}

		// Records to be refreshed?
		if (((MyApplication) MyApplication.getAppContext()).mustLoadArtists()) {
			// Only the first page is requested, and only when the service has none yet. Otherwise
			// nothing is fetched and no circle is shown.
			if (SrvStation.getInstance().getArtistListPageNumber() == 0) {
				mustShowLoadingCircle = !hasPersisted;
				SrvStation.getInstance().getArtistListFirstPageAsync();
			} else {
				mustShowLoadingCircle = false;
			}
		} else
			mustShowLoadingCircle = false;
	}

	/**
	 * Called when it's the first time to draw the UI.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.grid_layout, container, false);

		// UI assignation and initialization
		grid = (GridView) v.findViewById(R.id.gridviewListas);
		View mProgressDialog = v.findViewById(R.id.progress_dialog);
		
		setEmbeddedProgressDialog(mProgressDialog);
		grid.setAdapter(adapter);

		// The source was set in onCreate before the grid existed, so the newly attached grid is
		// refreshed.
		adapter.notifyDataSetChanged();

		return v;
	}

	/**
	 * Called when the fragment resumes.
	 */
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

	/**
	 * Called when the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {
		SrvStation.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.ARTISTS;
	}

	@Override
	public void closeLoading() {
		if (grid == null)
			super.closeLoading();
		else
			grid.postDelayed(new Runnable() {
				@Override
				public void run() {
					UIArtistas.super.closeLoading();
				}
			}, 100);
	}

	/**
	 * Observer update method: handles the results of the Artists list requests.
	 */
	public void update(Observable observable, Object data) {
		if (data.toString().equals("hasMoreArtistList")) {
			ArrayList<BTListItem> apiStations = parseData(SrvStation.getInstance().getArtistList());
			boolean updateView = false;
			int apiPages = SrvStation.getInstance().getArtistListPageNumber();

			// Pages 1 and 2 are persisted, and they replace the grid only when they cover at least
			// the persisted pages. Page 3 and later are always shown and never persisted.
			switch (apiPages) {
				case 2:
				case 1:
					if (apiPages >= persistedPages) {
						updateView = true;
						persistedPages = apiPages;
					} else if (apiPages == persistedPages)
						closeLoading();

					SrvProfile.getInstance().savePersistedArtistsStations(apiStations);
					break;
				default:
					updateView = true;
			}
			if (updateView) {
				adapter.setSource(apiStations);
			}
			// Notifies even when the source was kept, and the loading from getMoreData or the
			// first request ends here.
			adapter.notifyDataSetChanged();
			closeLoading();
		} else if (data.toString().equals("artistListFailed")) {
			closeLoading();
			MyApplication.getErrorMessageToast().show();
			((MyApplication) MyApplication.getAppContext()).forceReloadArtists();

		} else if (data.toString().equals("playlistCreatedOk") || data.toString().equals("playlistCreatedFailed")) {
			closeLoading();
		}
	}

	/**
	 * Data parser from list of {@link BTArtist} to list of {@link BTListItem}.
	 * 
	 * @param artists artists to convert
	 * @return the list items for the given artists
	 */
	public ArrayList<BTListItem> parseData(BTArtist[] artists) {
		ArrayList<BTListItem> data = new ArrayList<BTListItem>();

		for (BTArtist origin : artists) {
			String coverUrlBig = null;
			String coverUrlSmall = null;
			// Artists without previews get null for both cover URLs.
			if (origin.getSongsPreviews() != null && origin.getSongsPreviews().length > 0) {
				coverUrlBig = origin.getSongsPreviews()[0].getBiggestImageUrl();
				coverUrlSmall = origin.getSongsPreviews()[0].getSmallestImageUrl();
			}
			BTListItem station = new BTListItem(origin.getArtistname(), coverUrlBig, coverUrlSmall, String.valueOf(origin.getSeedid()));
			data.add(station);
		}
		return data;
	}

	/**
	 * Requests more pages of artists to backend service.
	 */
	@Override
	public void getMoreData() {
		// The loading closes when update receives hasMoreArtistList or artistListFailed.
		showLoading();
		SrvStation.getInstance().getArtistListMorePages();
	}

	@Override
	protected boolean isStandAlone() {
		return true;
	}

}
