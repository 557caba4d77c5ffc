/*
 * Shows app screens in a single container view through support FragmentManager transactions,
 * building each page fragment on first request and reusing it from a SparseArray keyed by index.
 * The edit-radio and lost-connection fragments are created once, up front. Callers record the
 * current and previous screen through setCurrentFragmentIndex; the change methods do not update
 * them. A separate list holds weak references to registered fragments so their loading indicators
 * can be toggled together. A flag set by callers makes the next switch to now playing ask that
 * fragment to show its login screen.
 */
package com.dratezo.extra;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;

import com.dratezo.vista.EditRadioFragment;
import com.dratezo.vista.FeaturedFragment;
import com.dratezo.vista.LostConnectionFragment;
import com.dratezo.vista.UIArtistas;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UIGeneros;
import com.dratezo.vista.login.WelcomeUserFragment;
import com.dratezo.vista.mystations.MyStationsFragment;
import com.dratezo.vista.search.SearchFragment;
import com.dratezo.vista.settings_fragment.SettingsFragment;
import com.dratezo.vista.video.VideosFragment;
import com.obdevik.vista.BTFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Handles the navigation between the fragments in the App.
 */
public class AppNavigator {

    //region Constants
    public static final String FRAGMENT_BACKSTACK_NAME = "content_backstack";

    /**
     * 499 lies outside the page range 0 to 9, so it cannot collide with a page index. The two
     * negative values mark "automatic" and "no screen".
     */
    public static final int INDEX_EDIT_RADIO = 499;
    public static final int INDEX_AUTO = -1;
    public static final int INDEX_NONE = -3;

    /**
     * createFragment builds indices 0 to 8. INDEX_FEEDBACK (9) has no case, so getFragment returns
     * null for it.
     */
    public static final int INDEX_SEARCH = 0;
    public static final int INDEX_MY_STATIONS = 1;
    public static final int INDEX_HOT_RADIOS = 2;
    public static final int INDEX_ARTISTS = 3;
    public static final int INDEX_GENRES = 4;
    public static final int INDEX_NOW_PLAYING = 5;
    public static final int INDEX_VIDEOS = 6;
    public static final int INDEX_SETTINGS = 7;
    public static final int INDEX_SIGN_UP = 8;
    public static final int INDEX_FEEDBACK = 9;
    //endregion

    //region Fields
    private int currentFragmentIndex = AppNavigator.INDEX_AUTO;
    /**
     * After construction the current index is INDEX_NONE and the previous index is INDEX_AUTO.
     */
    private int previousFragmentIndex = AppNavigator.INDEX_AUTO;
    private int contentLayout;

    private SparseArray<BTFragment> fragments;
    private EditRadioFragment editRadioFragment;
    private LostConnectionFragment lostConnectionFragment = null;
    /**
     * This is only stored and returned here. Until it is set it is 0, which equals INDEX_SEARCH.
     */
    private int fragmentBeforeNowPlayingIndex;

    private boolean mustShowLoginScreen;

    /**
     * Entries are removed only when setLoadingVisibility finds one whose fragment has been
     * collected.
     */
    List<WeakReference<Fragment>> currentFragments = new ArrayList<>();
    //endregion


    //region Initial setup
    public AppNavigator(int fragmentContainerId) {
        // This overrides the field initializer, so a new navigator reports INDEX_NONE as current.
        currentFragmentIndex = INDEX_NONE;
        contentLayout = fragmentContainerId;
        initFragments();
    }

    /**
     * Creates the edit radio and lost connection fragments and the cache of the other fragments.
     */
    private void initFragments() {
        editRadioFragment = new EditRadioFragment();
        lostConnectionFragment = new LostConnectionFragment();

        fragments = new SparseArray<>();
    }

    //endregion

    //region Helper Methods

    public int getCurrentFragmentIndex() {
        return currentFragmentIndex;
    }

    public int getPreviousFragmentIndex() {
        return previousFragmentIndex;
    }

    /**
     * The shift always happens, even when the new index equals the current one. For example,
     * current 2 then setCurrentFragmentIndex(5) gives previous 2 and current 5. Calling it again
     * with 5 makes previous 5 as well.
     */
    public void setCurrentFragmentIndex(int currentFragmentIndex) {
        previousFragmentIndex = this.currentFragmentIndex;
        this.currentFragmentIndex = currentFragmentIndex;
    }

    public void addFragment(Fragment newFragment) {
        currentFragments.add(new WeakReference<Fragment>(newFragment));
    }

    public int getFragmentBeforeNowPlayingIndex() {
        return fragmentBeforeNowPlayingIndex;
    }

    public void setFragmentBeforeNowPlayingIndex(int index) {
        this.fragmentBeforeNowPlayingIndex = index;
    }

    /**
     * The first call for an index creates and caches the fragment, and later calls return that
     * same instance. An index with no fragment yields null and is not cached, so every call tries
     * again.
     */
    public BTFragment getFragment(int indexInArrays) {
        BTFragment loadedPage = fragments.get(indexInArrays);

        if (loadedPage == null) {
            loadedPage = createFragment(indexInArrays);
            if (loadedPage != null) {
                fragments.append(indexInArrays, loadedPage);
            }
        }

        return loadedPage;
    }

    private BTFragment createFragment(int position) {
        BTFragment fragment;

        switch (position) {
            case INDEX_SEARCH:
                fragment = new SearchFragment();
                break;
            case INDEX_MY_STATIONS:
                fragment = new MyStationsFragment();
                break;
            case INDEX_HOT_RADIOS:
                fragment = new FeaturedFragment();
                break;
            case INDEX_ARTISTS:
                fragment = new UIArtistas();
                break;
            case INDEX_GENRES:
                fragment = new UIGeneros();
                break;
            case INDEX_NOW_PLAYING:
                fragment = new UIFullPlayer();
                break;
            case INDEX_VIDEOS:
                fragment = new VideosFragment();
                break;
            case INDEX_SETTINGS:
                fragment = new SettingsFragment();
                break;
            case INDEX_SIGN_UP:
                fragment = new WelcomeUserFragment();
                break;
            default:
                fragment = null;
        }

        return fragment;
    }

    public void setLoadingVisibility(boolean visible) {
        // Pruning goes through Iterator.remove because removing from the list directly during the
        // loop would throw ConcurrentModificationException.
        Iterator<WeakReference<Fragment>> iterator = currentFragments.iterator();
        while (iterator.hasNext()) {
            WeakReference<Fragment> weakReference = iterator.next();
            Fragment fragment = weakReference.get();
            if (fragment == null) {
                iterator.remove();
            } else if (fragment instanceof BTFragment && fragment.isVisible()) {
                if (visible) {
                    ((BTFragment) fragment).showLoading();
                } else {
                    ((BTFragment) fragment).closeLoading();
                }
            }
        }
    }

    public void markCurrentFragmentsAsUntracked(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // getFragments can return null and can contain null entries, so both are checked. Only
        // fragments that are visible have tracking turned off.
        List<Fragment> currentAddedFragments = fm.getFragments();
        if (currentAddedFragments != null) {
            Iterator<Fragment> iterator = currentAddedFragments.iterator();
            boolean hasNext = iterator.hasNext();
            while (hasNext) {
                Fragment nextFragment = iterator.next();
                hasNext = iterator.hasNext();
                if (nextFragment != null && nextFragment.isVisible()) {
                    allowFragmentTracking(nextFragment, false);
                }
            }
        }
    }
    //endregion

    //region Fragment Navigation

    private FragmentTransaction replaceFragment(FragmentActivity activity, BTFragment switchTo, int stub) {
        FragmentTransaction ft;
        // The lookup tag is the fragment's page-view name. A fragment already in the manager under
        // that tag is only shown. Otherwise replace removes whatever is in the container and adds
        // the fragment under that tag, so the next lookup finds it.
        if (activity.getSupportFragmentManager().findFragmentByTag(switchTo.getNameForPageView().toString()) != null) {
            ft = activity.getSupportFragmentManager().beginTransaction().show(switchTo);
        } else {
            ft = activity.getSupportFragmentManager().beginTransaction()
                    .replace(stub, switchTo, switchTo.getNameForPageView().toString());
        }
        return ft;
    }

    public void changeToFragment(FragmentActivity activity, int indexToChange) {

        if (activity != null) {

            BTFragment newFragment;

            newFragment = getFragment(indexToChange);

            // If we need to show the "Welcome Page" or the "Login Page" of the Now Playing,
            // we check and change it here.
            if (indexToChange == INDEX_NOW_PLAYING && mustShowLoginScreen) {
                // Remove it
                FragmentManager fm = activity.getSupportFragmentManager();
                // commitNow removes the fragment synchronously, so the tag lookup in
                // replaceFragment fails and the fragment is added again by replace, now carrying
                // the login argument set below.
                fm.beginTransaction().remove(newFragment).commitNow();

                // Tell the fragment to show the login screen
                Bundle bundle = new Bundle();
                bundle.putBoolean("mustShowLogin", true);
                newFragment.setArguments(bundle);
            }
            // Tracking is switched on before the transaction is committed.
            allowFragmentTracking(newFragment, true);
            final FragmentTransaction ft = replaceFragment(activity, newFragment, contentLayout);
            // commitAllowingStateLoss lets the switch go ahead even after the activity has saved
            // its state, at the cost of that change possibly being lost on restore.
            ft.commitAllowingStateLoss();
        }
    }

    public void changeToEditRadioFragment(FragmentActivity activity) {
        FragmentTransaction ft = replaceFragment(activity, editRadioFragment, contentLayout);
        // Unlike the other switches this uses plain commit, which throws IllegalStateException if
        // the activity has already saved its state.
        ft.commit();
    }
    //endregion

    //region Other Fragment Navigation

    public void changeToLostConnectionFragment(FragmentActivity activity) {

        FragmentTransaction ft = replaceFragment(activity, lostConnectionFragment, contentLayout);
        // Adding to the back stack lets a back press undo the switch to the lost-connection
        // screen.
        ft.addToBackStack(FRAGMENT_BACKSTACK_NAME);
        ft.commitAllowingStateLoss();
    }

    //endregion

    //region Other Helper Methods
    public boolean isInEditRadioFragment() {
        // Both checks compare only the index callers last stored, not the fragment actually on
        // screen.
        return currentFragmentIndex == INDEX_EDIT_RADIO;
    }
    //endregion

    //region Auxiliary Methods
    public boolean isInSearchFragment() {

        return currentFragmentIndex == INDEX_SEARCH;
    }
    //endregion

    //region Private Methods
    private void allowFragmentTracking(Fragment fragment, boolean mustTrack) {
        // Fragments that are not BTFragment instances are ignored.
        if (fragment instanceof BTFragment) {
            ((BTFragment) fragment).setMustTrack(mustTrack);
        }
    }
    //endregion

    public void setMustShowLoginScreen(boolean mustShowLoginScreen) {
        this.mustShowLoginScreen = mustShowLoginScreen;
    }
}
