/*
 * Runs a seed search screen from the action-bar SearchView. Typing schedules a quick search 400 ms
 * after the last change, and its results appear as the SearchView's suggestions. Submitting sends
 * a full search, and its results fill the list below. Both requests report back to this fragment
 * through Volley, and the shared searchType field decides which adapter receives a response.
 * Results become a cursor of header rows and seed rows, and tapping a seed row asks the profile
 * service to build a playlist from that seed.
 */
package com.dratezo.vista;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.SearchView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dratezo.R;
import com.dratezo.vista.extra.IAdapterListener;
import com.obdevik.aplicacion.BTSearchSeedsResponseVORequest;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.connection.ConnectionManager;
import com.obdevik.dominio.vo.BTSearchArtistSeedsResponse;
import com.obdevik.dominio.vo.BTSearchGenreSeedsResponse;
import com.obdevik.dominio.vo.BTSearchSeedsResponseVO;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTFragment;

import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

public class SearchFragment extends BTFragment implements Observer, IAdapterListener, Response.Listener<BTSearchSeedsResponseVO>, Response.ErrorListener {
	/**
	 * Last submitted full-search text, trimmed; being static, it is shared by every instance of
	 * this fragment.
	 */
	static String searchKey = "";
	protected static final String SEARCH_ANALYTIC = "search";
	/**
	 * Passed as the type argument of the search request; QUICK marks as-you-type searches, FULL
	 * marks submitted ones, and the same values route responses in onResponse and onErrorResponse.
	 */
	private final static int SEARCH_TYPE_QUICK = 4;
	private final static int SEARCH_TYPE_FULL = 100;

	private Handler handler;
	private Runnable searchRunnable;
	private long lastChangeTime;
	private boolean searchViewIsOpen;
	/**
	 * Never assigned here, so both adapters start with a null cursor and show nothing until
	 * changeCursor is called.
	 */
	private MatrixCursor matrixCursor;
	private CustomSearchAdapter adapterFull;
	private CustomSearchAdapter adapterQuick;
	private ListView searchListView;
	private TextView searchMessage;
	private TextView loginButton;
	private View layout;
	private SearchView searchView;
	private MenuItem searchItem;
	/**
	 * Last query sent or scheduled; it is also the key used to cancel that query's pending
	 * requests.
	 */
	private String searchKeyword;
	/**
	 * Type of the most recent search; responses are routed by this current value, not by the type
	 * of the request they answer.
	 */
	private int searchType;
	private boolean isShowingResult;

	/**
	 * Debounce delay in milliseconds between the last keystroke and the quick request.
	 */
	private static final long SEARCH_TIME = 400;
	/**
	 * Queries must be longer than this after trimming: "a" only resets the message, while "ab"
	 * schedules a search.
	 */
	private static final int MINIMUM_QUERY_STRING_LENGTH = 1;
	private boolean isSearching;
	private BTSearchSeedsResponseVORequest request;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowingResult = false;
		isSearching = false;
		handler = new Handler();
		searchViewIsOpen = false;
		// The runnable reads searchKeyword and searchType when it fires, not when it is posted, so
		// it always searches the latest text.
		searchRunnable = new Runnable() {

			@Override
			public void run() {
				Logger.debug("SEARCH - SUBMIT QUICK *" + searchKeyword + "*");
				callGetSearchSeedsList(searchKeyword, searchType);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		setHasOptionsMenu(true);

		layout = inflater.inflate(R.layout.ui_search, container, false);

		// Pans the window instead of resizing it when the keyboard opens.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		searchMessage = (TextView) layout.findViewById(R.id.message);
		searchMessage.setOnClickListener(messageListener);

		loginButton = (TextView) layout.findViewById(R.id.login_search_button);
		final String tempString = getString(R.string.account_already);
		final SpannableString spanString = new SpannableString(tempString);
		spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
		loginButton.setText(spanString);

		SrvProfile.getInstance().addObserver(this);
		SrvPlayer.getInstance().addObserver(this);

		// Clears the player's seeds each time the view is built, before any new selection.
		SrvPlayer.getInstance().deleteAllSeeds();

		searchListView = (ListView) layout.findViewById(R.id.list_view_search);
		adapterQuick = new CustomSearchAdapter(getActivity(), matrixCursor, 0);
		adapterFull = new CustomSearchAdapter(getActivity(), matrixCursor, 0);
		// The list shows full results only; adapterQuick is attached to the SearchView's
		// suggestions in onCreateOptionsMenu.
		searchListView.setAdapter(adapterFull);

		setupSearchMessage(true);
		showMessage(true);

		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Intent intent = new Intent(getActivity(), UIPreAppNavigation.class);
				intent.putExtra("advanceToPosition", 0);
				startActivity(intent);
			}
		});

		return layout;
	}

	@Override
	public String getNameForPageView() {
		return "newstation";
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login prompt is visible only to guest users while no full results are showing.
		if(SrvProfile.getInstance().isGuestUser() && !isShowingResult){
			loginButton.setVisibility(View.VISIBLE);
		}
		else{
			loginButton.setVisibility(View.GONE);
		}
		if(isSearching){
			showLoading();
		}
	}

	@Override
	protected boolean isStandAlone() {
		return true;
	}

	@Override
	public void onDestroy() {
		// Unregisters observers, drops a pending debounce and cancels the in-flight request, so no
		// callback reaches this fragment after it is destroyed.
		SrvProfile.getInstance().deleteObserver(this);
		SrvPlayer.getInstance().deleteObserver(this);
		handler.removeCallbacks(searchRunnable);
		if(request!=null){
			request.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void update(Observable observable, Object data) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu,inflater);
		inflater.inflate(R.menu.search, menu);
		searchItem = menu.findItem(R.id.search);
		searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setSuggestionsAdapter(adapterQuick);
		searchView.setQueryHint(getActivity().getString(R.string.search));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String s) {
				((UINavigationManager)getActivity()).closeMenu();
				// The type is set even when the text is too short, so a quick response still in
				// flight is then routed to the full-result branch.
				searchType = SEARCH_TYPE_FULL;
				s = s.trim();
				if(s.length()>MINIMUM_QUERY_STRING_LENGTH){
					SrvAnalytics.getInstance().trackFullSearch();
					// Drops requests still pending for the previous keyword before the full search
					// replaces it.
					cancelCallGetSearchSeedsList(searchKeyword);
					searchKey = s.trim();
					searchKeyword = searchKey;
					Logger.debug("SEARCH - SUBMIT FULL *"+searchKey+"*");
					callGetSearchSeedsList(searchKey, searchType);
					showLoading();
				}
				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String s) {
				((UINavigationManager)getActivity()).closeMenu();
				showMessage(true);
				final long now = System.currentTimeMillis();
				s = s.trim();
				// A changed query replaces the pending quick search
				if(!s.equals(searchKeyword)){
					handler.removeCallbacks(searchRunnable);
					cancelCallGetSearchSeedsList(searchKeyword);
				}

				// A keystroke on unchanged text does not remove the runnable already posted, so a
				// second post of the same runnable can be queued.
				if(s.length() > MINIMUM_QUERY_STRING_LENGTH){
					searchType = SEARCH_TYPE_QUICK;
					searchKeyword = s;
					// The previous runnable is only removed when the query changed.
					handler.postDelayed(searchRunnable, SEARCH_TIME);
				}
				else{
					// Too short a query clears the suggestions and restores the initial hint.
					adapterQuick.changeCursor(null);
					setupSearchMessage(true);
				}
				lastChangeTime = now;
				return false;
			}
		});

		MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				((UINavigationManager)getActivity()).setupForSearch();
				searchViewIsOpen = true;
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				// Collapsing restores the initial message but leaves the full adapter's cursor in
				// place.
				cleanFullSearch();
				searchViewIsOpen = false;
				return true;
			}
		});
		searchView.clearFocus();
	}

	public class CustomSearchAdapter extends CursorAdapter {

		/**
		 * Attached only to seed rows by bindView, so the content tag it reads always holds a seed
		 * id.
		 */
		private View.OnClickListener listenerItemSearch = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLoading();
				final ViewHolder holder = (ViewHolder) v.getTag();
				// String.valueOf turns the tag set in bindView into the seed id sent to the
				// profile and analytics services.
				final String seedId = String.valueOf(holder.content.getTag());
				SrvProfile.getInstance().createPlaylistFromSeedsAsync(seedId);
				SrvAnalytics.getInstance().trackInitStation(SEARCH_ANALYTIC, seedId);
			}
		};

		private LayoutInflater mInflater;

		public CustomSearchAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		private class ViewHolder {

			TextView content;
			TextView header;
		}

		@Override
		public void bindView(final View view, Context context, Cursor cursor) {

			final ViewHolder holder = (ViewHolder) view.getTag();

			// Header rows get no click listener; seed rows do.
			view.setOnClickListener(cursor.getInt(cursor.getColumnIndex("type")) == 0 ? null : listenerItemSearch);

			// Type 0 is a header row from parseData, showing the group title in the header view on
			// a header-colored background.
			if(cursor.getInt(cursor.getColumnIndex("type")) == 0){
				holder.content.setVisibility(View.GONE);
				holder.header.setVisibility(View.VISIBLE);
				view.setBackgroundColor(getResources().getColor(R.color.search_header));
				holder.header.setText(cursor.getString(cursor.getColumnIndex("seedName")));
				holder.header.setPadding(0, 0, 10, 0);
				holder.header.setTextColor(getResources().getColor(R.color.search_text));

			}
			else{
				holder.header.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);

				// parseData only produces types 1 (genre) and 2 (artist) here, each mapped to its
				// icon.
				Drawable img = null;
				if(cursor.getInt(cursor.getColumnIndex("type")) == 1){
					img = getActivity().getResources().getDrawable(R.drawable.generos_flat);
				}
				if(cursor.getInt(cursor.getColumnIndex("type")) == 2){
					img = getActivity().getResources().getDrawable(R.drawable.artistas_flat);
				}

				view.setBackgroundColor(Color.WHITE);

				if(img != null){
					// setCompoundDrawables uses the drawable's bounds, so they are set explicitly
					// to a square of the dimension's pixel size.
					final int img_size = (int) SearchFragment.this.getResources().getDimension(R.dimen.search_icon);
					img.setBounds(0, 0, img_size, img_size);
					holder.content.setCompoundDrawables(img, null, null, null);
				}

				holder.content.setTextColor(getResources().getColor(R.color.search_text));
				holder.content.setText(cursor.getString(cursor.getColumnIndex("seedName")));
				// The seed id stored here is what listenerItemSearch reads on tap.
				holder.content.setTag(cursor.getString(cursor.getColumnIndex("seedId")));
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			// bindView relies on the ViewHolder tag set here; rows are reused across both header
			// and seed types.
			final View v = mInflater.inflate(R.layout.item_search, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.content = (TextView) v.findViewById(R.id.name);
			holder.header = (TextView) v.findViewById(R.id.header);
			v.setTag(holder);
			return v;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an open search view; only when it is closed is the press handed to
		// the activity.
		if(searchViewIsOpen){
			MenuItemCompat.collapseActionView(searchItem);
		}
		else{
			getActivity().onBackPressed();
		}
	}

	@Override
	public void getMoreData() {

	}

	private void callGetSearchSeedsList(final String searchInput, final int type) {

		// The fragment is both the success and the error listener; the request is kept so
		// onDestroy can cancel it.
		request = ConnectionManager.getInstance().getSearchSeedsList(searchInput, type, this, this);
	}

	private void cancelCallGetSearchSeedsList(final String searchString) {
		// Nothing is cancelled when no keyword has been searched yet, as on the first keystroke.
		if(!TextUtils.isEmpty(searchString)){
			ConnectionManager.getInstance().cancelPendingRequests(searchString);
		}
	}

	private void setupSearchMessage(final boolean isInitialMessage) {
		// true gives the initial hint and image, false gives the no-results text and image.
		searchMessage.setText(isInitialMessage ? R.string.search_init_text : R.string.search_no_result_message);
		searchMessage.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.search_hint, 0, isInitialMessage ? R.drawable.monster : R.drawable.monster2);
		searchMessage.invalidate();
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// Errors are handled as empty results of whichever search type is current.
		if(searchType == SEARCH_TYPE_QUICK){
			reactToEmptyQuickSearch();
		}
		else{
			reactToEmptyFullSearch();
		}
	}

	@Override
	public void onResponse(final BTSearchSeedsResponseVO response) {

		// Quick results replace the suggestion cursor and keep the list hidden behind the initial
		// message.
		if(searchType == SEARCH_TYPE_QUICK){
			if(isDataUsable(response)){
				adapterQuick.changeCursor(parseData(response));
				SrvAnalytics.getInstance().trackSearchResult(searchKeyword, true);
				setupSearchMessage(true);
			}
			else{
				adapterQuick.changeCursor(null);
				reactToEmptyQuickSearch();
			}
			adapterQuick.notifyDataSetChanged();
		}
		else{
			if(isDataUsable(response)){
				// Full results fill the list, clear the suggestions, hide the message and close
				// the loading indicator.
				adapterFull.changeCursor(parseData(response));
				adapterQuick.changeCursor(null);
				SrvAnalytics.getInstance().trackSearchResult(searchKeyword, true);
				adapterFull.notifyDataSetChanged();
				showMessage(false);

				searchView.clearFocus();
				closeLoading();
			}
			else{
				reactToEmptyFullSearch();
			}
		}
	}

	private boolean isDataUsable(final BTSearchSeedsResponseVO response) {

		boolean result = false;
		// Usable means the message is "OK" and at least one group has seeds; for example, 0 genres
		// and 3 artists is usable.
		if(response.message.toString().equals("OK") && (response.body.genreSeeds.numberofseeds > 0 || response.body.artistSeeds.numberofseeds > 0)){
			result = true;
		}

		return result;
	}

	private MatrixCursor parseData(final BTSearchSeedsResponseVO response) {

		int index = -1;
		// CursorAdapter requires the "_id" column. Artists come first, then genres, and each
		// non-empty group starts with a type 0 header whose seedId is -1. With 2 artists and 1
		// genre, the ids run 0 to 4: header, artist, artist, header, genre.
		final MatrixCursor data = new MatrixCursor(new String[] { "_id", "seedName", "type", "seedId" });
		final BTSearchGenreSeedsResponse bodyGenre = response.body.genreSeeds;
		final BTSearchArtistSeedsResponse bodyArtist = response.body.artistSeeds;

		if(bodyArtist.numberofseeds > 0){
			data.addRow(new Object[] { ++index, getResources().getString(R.string.artist).toUpperCase(Locale.getDefault()), 0, -1 });
			// Rows are added from the seeds array length; numberofseeds only decides whether the
			// group and its header appear.
			for(int i = 0, len = bodyArtist.seeds.length; i < len; i++){
				data.addRow(new Object[] { ++index, bodyArtist.seeds[i].seedname, 2, bodyArtist.seeds[i].seedid });
			}
		}

		if(bodyGenre.numberofseeds > 0){
			data.addRow(new Object[] { ++index, getResources().getString(R.string.genres).toUpperCase(Locale.getDefault()), 0, -1 });
			for(int i = 0, len = bodyGenre.seeds.length; i < len; i++){
				data.addRow(new Object[] { ++index, bodyGenre.seeds[i].seedname, 1, bodyGenre.seeds[i].seedid });
			}
		}

		return data;
	}

	private View.OnClickListener messageListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {

		}
	};

	private void cleanFullSearch() {
		setupSearchMessage(true);
		showMessage(true);
		searchView.clearFocus();
	}

	private void reactToEmptyFullSearch() {

		// Unlike the quick case, a failed full search also takes focus off the SearchView.
		setupSearchMessage(false);
		showMessage(true);
		searchView.clearFocus();
		SrvAnalytics.getInstance().trackSearchResult(searchKeyword, false);
		closeLoading();
	}

	private void reactToEmptyQuickSearch() {

		setupSearchMessage(false);
		showMessage(true);
		SrvAnalytics.getInstance().trackSearchResult(searchKeyword, false);
		closeLoading();
	}

	/**
	 * true shows the message over the list; INVISIBLE keeps both views' layout space.
	 */
	private void showMessage(final boolean msg) {

		if(msg){
			searchListView.setVisibility(View.INVISIBLE);
			searchMessage.setVisibility(View.VISIBLE);
		}
		else{
			searchListView.setVisibility(View.VISIBLE);
			searchMessage.setVisibility(View.INVISIBLE);
		}
	}
}
