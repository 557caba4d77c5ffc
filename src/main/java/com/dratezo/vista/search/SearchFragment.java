/*
 * Runs a station search screen: while no query is active it lists recommendations, as the user
 * types it shows quick suggestions after a 400 ms pause, and on submit it runs a full search.
 * Keystrokes go through onQueryTextChange, which debounces with a Timer and later calls
 * executeSearchTask; replies come back through onResponse, onServerError or onExternalError.
 * searchType, set when a search or recommendation load starts, decides which panel each reply
 * fills, and searchKeyword carries the query between these steps until an abandoned query is
 * reported. Picking a result ends in gotToNowPlaying.
 */
package com.dratezo.vista.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.vista.adapter.IAdapterListener;
import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.connection.RecommendationsAsyncTask;
import com.obdevik.connection.SearchUnsatisfiedResultAsyncTask;
import com.obdevik.connection.search.SearchAsyncTask;
import com.obdevik.connection.search.SearchTypeResult;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

public class SearchFragment extends BTFragment implements Observer, IAdapterListener, SearchAsyncTask.Listener {

    /**
     * Debounce delay in milliseconds, and also the gap under which a new keystroke cancels the
     * pending search.
     */
    private final static long SEARCH_TIME = 400;
    private final static int SEARCH_TYPE_FULL = 30;
    private final static int SEARCH_TYPE_QUICK = 4;
    /**
     * Marks the results panel as showing recommendations; gotToNowPlaying and getSearchSource
     * label station starts by it.
     */
    private static final int SEARCH_TYPE_RECOMMENDED = 0;
    /**
     * Queries need a trimmed length greater than this, so at least two characters: "a" hides the
     * suggestions, while "ab" schedules a search.
     */
    private final static int MINIMUM_QUERY_STRING_LENGTH = 1;

    private SearchAsyncTask searcher;
    private RecommendationsAsyncTask recommender;

    private View layout;

    private Timer timer;

    private MenuItem searchItem;
    private SearchView searchView;

    /**
     * Static, so the last submitted query is shared by every instance of this fragment.
     */
    static String searchKey = "";

    /**
     * Holds the kind of the search started last; replies that arrive later are routed by its value
     * at that moment, not by the kind of request that produced them.
     */
    private int searchType;

    private SectionedSearchView resultsView;
    private SectionedSearchView suggestionsView;

    private View recommendedTitle;

    private ViewGroup searchCanvas;
    private ViewGroup suggestionsCanvas;
    private ImageView byDratezoImage;

    /**
     * Null when no query is pending; executeUnsatisfiedSearchTask clears it, and the
     * recommendations reply shows its title only while it is null.
     */
    private String searchKeyword;
    /**
     * Time of the previous keystroke, compared with the next one to decide whether to reset the
     * timer.
     */
    private long lastChangeTime;

    /**
     * Indicates if the application is currently performing a full search task.
     */
    private boolean isSearching;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSearching = false;
        searchKeyword = null;
        // One Timer is kept and replaced each time it is cancelled, because a cancelled Timer
        // cannot schedule new tasks.
        timer = new Timer();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layout = inflater.inflate(R.layout.ui_search, container, false);
        // Pan mode moves the window instead of resizing it when the keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        recommendedTitle = layout.findViewById(R.id.recommended_title);
        // These registrations are paired with the removals in onDestroy.
        SrvProfile.getInstance().addObserver(this);
        SrvPlayer.getInstance().addObserver(this);

        searchCanvas = (ViewGroup) layout.findViewById(R.id.search_container);
        resultsView = new SectionedSearchView(getContext(), searchCanvas, this);

        suggestionsCanvas = (ViewGroup) layout.findViewById(R.id.suggestions_view);
        ViewGroup suggestionsContainer = (ViewGroup) layout.findViewById(R.id.suggestions_search_container);
        suggestionsView = new SectionedSearchView(getContext(), suggestionsContainer, this);
        addToolbarListener();

        return layout;
    }

    private void getRecommendations() {
        // Set before the task starts, so a result tapped in the recommendations list is labelled
        // as recommended.
        searchType = SEARCH_TYPE_RECOMMENDED;
        recommender = new RecommendationsAsyncTask(new RecommendationsAsyncTask.Listener() {

            @Override
            public void onResponse(List<SearchTypeResult> results) {
                // Keeps the recommended title hidden while a typed query is pending.
                if (searchKeyword == null) {
                    recommendedTitle.setVisibility(View.VISIBLE);
                }
                updateResultsList(results);
                closeLoading();
            }

            @Override
            public void onError() {
                // closeLoading shows the results container and hides the failure panel, so it runs
                // first and the connection-failure views are set after it.
                closeLoading();
                recommendedTitle.setVisibility(View.GONE);
                layout.findViewById(R.id.search_failed).setVisibility(View.VISIBLE);
                suggestionsCanvas.setVisibility(View.GONE);
                searchCanvas.setVisibility(View.GONE);
                layout.findViewById(R.id.txt_search_failed).setVisibility(View.GONE);
                layout.findViewById(R.id.img_search_failed).setVisibility(View.GONE);
                layout.findViewById(R.id.txt_search_connection_failed).setVisibility(View.VISIBLE);
                layout.findViewById(R.id.img_search_connection_failed).setVisibility(View.VISIBLE);
            }
        });
        recommender.execute();
        showLoading();
    }

    @Override
    public void closeLoading() {
        // Besides hiding the indicator this resets the panels, hiding the failure panel and
        // showing the results container; a caller that wants a failure message must set it after
        // this call.
        super.closeLoading();
        layout.findViewById(R.id.search_failed).setVisibility(View.GONE);
        layout.findViewById(R.id.search_container).setVisibility(View.VISIBLE);
    }

    private void addToolbarListener() {
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the toolbar opens the search field.
                MenuItemCompat.expandActionView(searchItem);
            }
        });
    }

    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.NEW_STATION;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recommendations reload on every resume, which also resets searchType to recommended.
        getRecommendations();
        if (isSearching) {
            showLoading();
        } else {
            closeLoading();
        }
    }

    @Override
    public void onDestroy() {
        SrvProfile.getInstance().deleteObserver(this);
        SrvPlayer.getInstance().deleteObserver(this);
        // Cancelling the timer drops any quick search still waiting to start.
        timer.cancel();
        stopTasks();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTasks();
    }

    /**
     * cancel(true) allows the running search to be interrupted; isSearching is reset only when a
     * search task exists.
     */
    private void stopTasks () {
        if(searcher != null) {
            searcher.cancel(true);
            isSearching = false;
        }

        if(recommender != null) {
            recommender.cancel();
        }
    }

    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.search, menu);
        searchItem = menu.findItem(R.id.search);

        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // The close button gets its own listener so that clearing the field also reports the
        // abandoned query.
        ImageView closeButton = (ImageView) searchView.findViewById(R.id.search_close_btn);
        AutoCompleteTextView view = (AutoCompleteTextView) searchView.findViewById(R.id.search_src_text);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText et = (EditText) searchView.findViewById(R.id.search_src_text);
                et.setText(getString(R.string.empty_string));
                executeUnsatisfiedSearchTask();
            }
        });
        searchView.setQueryHint(MyApplication.getAppContext().getString(R.string.search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(final String newText) {
                long currentTime = System.currentTimeMillis();
                final String s = newText.trim();
                // Skips keystrokes that leave the trimmed quick query unchanged, such as a
                // trailing space, unless a too-short query has hidden its suggestions.
                if (searchType != SEARCH_TYPE_QUICK || !s.equals(searchKeyword) || suggestionsCanvas.getVisibility() != View.VISIBLE) {
                    // Debounce: drop the pending search if typing continues quickly
                    if (currentTime - lastChangeTime < SEARCH_TIME) {
                        timer.cancel();
                        // A fresh Timer takes the next schedule; with keystrokes 250 ms apart it
                        // keeps being reset, and only the last keystroke's search runs, 400 ms
                        // after it.
                        timer = new Timer();
                    }
                    // A search still running is cancelled so its late reply cannot overwrite the
                    // panel for the new query.
                    cancelSearchTask();
                    if (s.length() > MINIMUM_QUERY_STRING_LENGTH) {
                        searchType = SEARCH_TYPE_QUICK;
                        searchKeyword = s;
                        // The task runs on the Timer's background thread after SEARCH_TIME ms and
                        // reads searchKeyword only then, so it searches whatever query is stored
                        // at that moment.
                        timer.schedule (new TimerTask() {

                            @Override
                            public void run() {
                                executeSearchTask();
                            }
                        }, SEARCH_TIME);
                    } else {
                        // A too-short query shows the results canvas instead of suggestions.
                        hideSuggestions(true);
                    }
                }
                lastChangeTime = currentTime;
                // Returning false leaves the SearchView's default handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String searchText) {
                // Set before the length check, so even a too-short submit switches later reply
                // routing to full mode.
                searchType = SEARCH_TYPE_FULL;
                String s = searchText.trim();
                if (s.length() > MINIMUM_QUERY_STRING_LENGTH) {
                    SrvAnalytics.getInstance().trackFullSearch();
                    // A quick search still waiting on the timer would replace this one.
                    timer.cancel();
                    timer = new Timer();
                    cancelSearchTask();
                    searchKey = s.trim();
                    searchKeyword = SearchFragment.searchKey;
                    executeSearchTask();
                    // Only full searches show the loading indicator; quick ones do not.
                    showLoading();
                }
                return false;
            }

        });
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem arg0)
            {
                // Reports the abandoned query first; that clears searchKeyword, which lets the
                // recommendations reply show its title again.
                executeUnsatisfiedSearchTask();
                layout.findViewById(R.id.search_parent).setVisibility(View.VISIBLE);
                getRecommendations();
                // Shows the suggestions canvas for now; the recommendations reply switches back to
                // the results canvas through updateResultsList.
                hideSuggestions(false);
                cleanFullSearch();
                // Returning true lets the action view collapse.
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem arg0)
            {
                return true;
            }
        });
        minimizeKeyboard();
    }

    @Override
    public void getMoreData() {

    }

    @Override
    protected boolean isStandAlone() {
        return true;
    }

    private void cleanFullSearch() {
        minimizeKeyboard();
    }

    /**
     * Shows the not-found message with the current keyword filled into the search_failed format
     * and hides the results; closeLoading comes before the failure views because it would hide
     * them.
     */
    private void reactToEmptyFullSearch() {
        isSearching = false;
        minimizeKeyboard();
        SrvAnalytics.getInstance().trackSearchResult(searchKeyword, false);
        closeLoading();
        layout.findViewById(R.id.search_failed).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.txt_search_failed).setVisibility(View.VISIBLE);
        TextView txtSearchFailed = (TextView) layout.findViewById(R.id.txt_search_failed);
        txtSearchFailed.setText(String.format(getString(R.string.search_failed),searchKeyword));
        layout.findViewById(R.id.txt_search_connection_failed).setVisibility(View.GONE);
        layout.findViewById(R.id.search_container).setVisibility(View.GONE);
    }

    private void reactToEmptyQuickSearch() {
        // A quick-search failure is only tracked and the loading indicator closed; the visible
        // panels stay as they are.
        SrvAnalytics.getInstance().trackSearchResult(searchKeyword, false);
        closeLoading();
    }

    private void cancelSearchTask() {
        // isSearching tracks only full searches, so cancelling a quick search leaves it unchanged.
        if (searchType == SEARCH_TYPE_FULL) {
            isSearching = false;
        }
        if (searcher != null) {
            searcher.cancel(true);
        }
    }

    private void executeSearchTask() {
        if (searchType == SEARCH_TYPE_FULL) {
            isSearching = true;
        }
        // Reads searchKeyword and searchType when it runs, not when the timer was scheduled.
        searcher = new SearchAsyncTask(searchKeyword, searchType, this);
        searcher.execute();
    }

    public void executeUnsatisfiedSearchTask() {
        // Does nothing when no query is pending, so each query is reported at most once.
        if (searchKeyword != null) {
            String isFullScreen = "true";
            // Quick queries are reported with "false"; full and recommended modes send "true".
            if (searchType == SEARCH_TYPE_QUICK) {
                isFullScreen = "false";
            }
            SearchUnsatisfiedResultAsyncTask searchUnsatisfiedResultAsyncTask = new SearchUnsatisfiedResultAsyncTask(searchKeyword, isFullScreen);
            searchUnsatisfiedResultAsyncTask.execute();
            searchKeyword = null;
        }
    }

    @Override
    public void onResponse(List<SearchTypeResult> data) {
        // Any type other than quick fills the full results view.
        if (searchType == SEARCH_TYPE_QUICK) {
            updateSuggestionsList(data);
        } else {
            updateFullResults(data);
        }
        // An empty reply of either kind replaces the shown panel with the not-found message for
        // searchKeyword and is tracked as a search.
        if (data.size() <= 0) {
            recommendedTitle.setVisibility(View.GONE);
            layout.findViewById(R.id.search_parent).setVisibility(View.GONE);
            layout.findViewById(R.id.search_failed).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.txt_search_failed).setVisibility(View.VISIBLE);
            TextView txtSearchFailed = (TextView) layout.findViewById(R.id.txt_search_failed);
            txtSearchFailed.setText(String.format(getString(R.string.search_failed), searchKeyword));
            layout.findViewById(R.id.txt_search_connection_failed).setVisibility(View.GONE);
            layout.findViewById(R.id.img_search_failed).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.img_search_connection_failed).setVisibility(View.GONE);
            searchCanvas.setVisibility(View.GONE);
            SrvAnalytics.getInstance().trackSearch(searchKeyword);
        }

    }

    private void updateFullResults(List<SearchTypeResult> result) {
        recommendedTitle.setVisibility(View.GONE);
        layout.findViewById(R.id.search_parent).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.search_failed).setVisibility(View.GONE);
        updateResultsList(result);
        SrvAnalytics.getInstance().trackSearchResult(searchKeyword, true);
    }

    @Override
    public void onServerError() {
        recommendedTitle.setVisibility(View.GONE);
        // Server errors are handled like empty replies of the same kind.
        if (searchType == SEARCH_TYPE_QUICK) {
            reactToEmptyQuickSearch();
        } else {
            reactToEmptyFullSearch();
        }
    }

    @Override
    public void onExternalError() {
        // On a connection failure the full-search flag is cleared and the connection message and
        // image are shown instead of the not-found ones.
        isSearching = false;
        minimizeKeyboard();
        closeLoading();
        recommendedTitle.setVisibility(View.GONE);
        layout.findViewById(R.id.search_failed).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.txt_search_failed).setVisibility(View.GONE);
        layout.findViewById(R.id.txt_search_connection_failed).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.img_search_failed).setVisibility(View.GONE);
        layout.findViewById(R.id.img_search_connection_failed).setVisibility(View.VISIBLE);
        layout.findViewById(R.id.search_container).setVisibility(View.GONE);
    }

    private void updateResultsList(final List<SearchTypeResult> results) {
        // Skipped once the fragment is detached, when getActivity returns null.
        if (getActivity() != null) {
            layout.findViewById(R.id.scroll_view).scrollTo(0, 0);
            // The list rebuild and the switch to the results canvas are posted to the UI thread,
            // while the scroll reset and closeLoading around them are called directly.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    resultsView.updateLists(results);
                    hideSuggestions(true);
                }
            });
            minimizeKeyboard();
            closeLoading();
        }
    }

    private void updateSuggestionsList(List<SearchTypeResult> result) {
        refreshSuggestionsAdapter(result);
        SrvAnalytics.getInstance().trackSearchResult(searchKeyword, true);
    }

    private void refreshSuggestionsAdapter(List<SearchTypeResult> result) {
        // Shows the suggestions canvas before filling it.
        hideSuggestions(false);
        suggestionsView.updateLists(result);
    }

    private void hideSuggestions(boolean hidden) {
        // true shows results and hides suggestions, false does the reverse; either way the failure
        // panel is hidden.
        suggestionsCanvas.setVisibility(hidden ? View.GONE : View.VISIBLE);
        searchCanvas.setVisibility(hidden ? View.VISIBLE : View.GONE);
        layout.findViewById(R.id.search_failed).setVisibility(View.GONE);
    }

    private void minimizeKeyboard() {
        final FragmentActivity activity = getActivity();
        if (getActivity() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    View focused = activity.getCurrentFocus();
                    if (focused != null) {
                        focused.clearFocus();
                        imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
                    }
                    // Focus moves to the root layout so the search field does not keep it.
                    layout.requestFocus();
                }
            });
        }
    }

    /**
     * seedId must parse as an int, or Integer.valueOf throws. If it already seeds the current
     * playlist, the indicator closes and the now-playing screen opens, which requires the activity
     * to implement NavigationFragmentInterface; otherwise a playlist is created asynchronously and
     * the indicator stays shown.
     */
    public void gotToNowPlaying(String seedId) {
        showLoading();

        int i = Integer.valueOf(seedId);
        if (SrvPlayer.getInstance().isCurrentPlaylistSeed(i)) {
            closeLoading();
            ((NavigationFragmentInterface) getActivity()).selectNowPlayingFragment ();
        } else {
            // Analytics label, coarser than getSearchSource: recommended gives
            // "search-recommended", while quick and full both give "search".
            String s = searchType == SEARCH_TYPE_RECOMMENDED ? "search-recommended" : "search";

            SrvProfile.getInstance().createPlaylistFromSeedsAsync(
                    new PlaylistInfo(
                            seedId,
                            getSearchSource()
                    )
            );
            SrvAnalytics.getInstance().trackInitStation(s, seedId);
        }
    }

    /**
     * Maps searchType to the playlist source: recommended becomes "homerecommended", quick becomes
     * "predictedsearch", and full or any other value becomes "fullsearch".
     */
    private String getSearchSource() {
        String s;
        switch (searchType) {
            case SEARCH_TYPE_RECOMMENDED:
                s = "homerecommended";
                break;
            case SEARCH_TYPE_QUICK:
                s = "predictedsearch";
                break;
            default:
                s = "fullsearch";
        }
        return s;
    }
}
