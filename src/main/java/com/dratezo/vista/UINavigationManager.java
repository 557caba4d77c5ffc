/*
 * Runs the app's main screen: a toolbar with a navigation drawer over a content frame whose
 * fragments are switched through an AppNavigator, plus banner, interstitial and companion ads,
 * push-notification dialogs, deep-link playback, Chromecast route discovery and call-driven pause
 * and resume. Startup either sends the user to UISplash or, when there is no user token,
 * authenticates first, with onResponse and onError both ending in init(), which sets up the
 * toolbar, ads and navigation. Player and profile events reach the activity through two observers:
 * onResume registers the foreground one, which acts at once, and onPause swaps in the background
 * one, which mostly raises flags. onPostResume consumes those flags and any pending forced
 * destination held in fragmentToGo.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.deeplink.DeepLinkAction;
import com.dratezo.extra.AppNavigator;
import com.dratezo.extra.NavigationFragmentInterface;
import com.dratezo.push.PushNotification;
import com.dratezo.util.GoogleUtils;
import com.dratezo.util.StoreDialog;
import com.dratezo.vista.adapter.DrawerAdapter;
import com.dratezo.vista.ads.AdMarvelBannerActivity;
import com.dratezo.vista.chromecast.Chromecast;
import com.dratezo.vista.chromecast.ChromecastDisconnectsDF;
import com.dratezo.vista.feedback.FeedbackActivity;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.CoreApplication;
import com.obdevik.TaggingManager;
import com.obdevik.aplicacion.BTPlayerHandler;
import com.obdevik.aplicacion.PlaylistInfo;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.connection.AsyncProcedure;
import com.obdevik.connection.AuthenticateAsyncTask;
import com.obdevik.dominio.BTNotification;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.dominio.vo.BTAuthenticationResponseVO;
import com.obdevik.utils.CreateSnapshotAsyncTask;
import com.obdevik.utils.ImageUtils;
import com.obdevik.utils.Logger;
import com.obdevik.utils.LoggerUtils;
import com.obdevik.utils.Utils;
import com.obdevik.vista.UIAudioAdCompanion;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Activity that manages the main layout and its options.
 * <br>
 * Includes Navigation Drawer and Action Bar.
 *
 * Capa : Vista
 */
public class UINavigationManager extends AdMarvelBannerActivity implements AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, NavigationFragmentInterface, AsyncProcedure.Listener<BTAuthenticationResponseVO> {

    private static final String TAP_JOY_SDK_KEY = "YOUR_TAPJOY_SDK_KEY";

    /**
     * Extra naming the fragment index to open; checkForcedNavigation honours it only when a user
     * token exists.
     */
    public static final String INTENT_EXTRA_DATA_FRAGMENT_TO_GO = "fragmentToGo";
    /**
     * Boolean extra read by isNormalStart; when true, goToFirstFragment skips auto-playing the
     * last station.
     */
    public static final String INTENT_EXTRA_DATA_COME_FROM_DEEP = "comeFromDeepLink";
    /**
     * String id to play, read by tryPlayFromExternalLink and removed from the intent once handled
     * so a later initNavigation does not start it again.
     */
    public static final String INTENT_EXTRA_DATA_ID_TO_PLAY = "trendingPageId";
    /**
     * Int choosing how the id is played: playlist, seed or podcast, as matched against
     * DeepLinkAction constants.
     */
    public static final String INTENT_EXTRA_DATA_TYPE_TO_PLAY = "typeToPlay";

    /**
     * Reset in onCreate and cleared by the first onStart after registering dateChangeReceiver, so
     * each instance registers that receiver once.
     */
    private boolean isFirstRun = true;
    /**
     * Guard against stacking store dialogs; showStoreDialog sets it and, within this class, only
     * setIsShowingStoreMessage clears it.
     */
    private boolean isShowingStoreMessage = false;
    /**
     * Guard for the update dialog; set when it is shown and cleared by either of its buttons.
     */
    private boolean isShowingUpdateMessage = false;
    /**
     * The activity the ad SDK launched for an interstitial; closeInterstitialAd finishes it and
     * onStop drops the reference.
     */
    private AdMarvelActivity adMarvelActivity = null;

    /**
     * True only when the call listener itself paused playback, so an idle call state resumes only
     * what the listener paused.
     */
    private boolean autoPause = false;
    /**
     * Raised by the background observer or by checkNotifications; onPostResume clears it and then
     * runs processNotifications.
     */
    private boolean processNotifications = false;
    /**
     * Raised while in the background for NoMorePlayables, playlistNotStarted and
     * playlistCreatedFailed; onPostResume shows the error once.
     */
    private boolean mustShowErrorMessage = false;
    /**
     * Raised in the background by showHeadphonesOffMessage; onPostResume shows the long toast and
     * clears it.
     */
    private boolean mustShowHeadphonesOffMessage = false;
    /**
     * Set when closeLostConnection cannot pop the back stack because the state is already saved;
     * onPostResume performs the pop.
     */
    private boolean mustCloseLostConnection = false;

    /**
     * Pending forced destination; INDEX_AUTO means none. onPostResume navigates to it once and
     * resets it to INDEX_AUTO.
     */
    private int fragmentToGo = AppNavigator.INDEX_AUTO;
    /**
     * True while the retry screen may be shown; showLostConnection clears it so repeated
     * no-connection events open the screen only once.
     */
    private boolean tapToRetryNotShowing = true;
    /**
     * Set by readDeepLink so the next initNavigation keeps the fragmentToGo already read from the
     * new intent instead of reading getIntent() again.
     */
    private boolean isDeepLink = false;

    // Chromecast
    private Chromecast chromecast;
    /**
     * Built in createChromecast for the cast control category of
     * Chromecast.getRemoteDisplayAppId(); used to register the discovery callback.
     */
    private MediaRouteSelector chromecastSelector;
    private MediaRouter mediaRouter;
    /**
     * Registered with mediaRouter in onStart and removed in onStop, so discovery runs only while
     * the activity is started.
     */
    private Chromecast.MyMediaRouterCallback mediaRouterCallback;

    public void setIsShowingStoreMessage(boolean isShowingStoreMessage) {
        this.isShowingStoreMessage = isShowingStoreMessage;
    }

    public Chromecast getChromecast() {
        return chromecast;
    }

    public MediaRouteSelector getChromecastSelector() {
        return chromecastSelector;
    }

    //Set Listener for changing date.
    private BroadcastReceiver dateChangeReceiver = new BroadcastReceiver() {
        // The filter in setDateChangeReceiver matches both date and time changes;
        // showDailySignupPopup itself asks SrvProfile whether the popup is due, so a broadcast
        // does not by itself show anything.
        @Override
        public void onReceive(Context context, Intent intent) {
            showDailySignupPopup();
        }
    };
    /**
     * Non-null from authenticate() until onResponse clears it; onStop cancels it if still set.
     */
    AuthenticateAsyncTask authenticationTask;
    /**
     * Fetched in onStart and dropped in onStop.
     */
    TelephonyManager telManager;
    private CharSequence mTitle;
    private DrawerLayout mDrawerLayout;
    private ListView mLeftDrawerList;
    /**
     * Rebuilt by every setupToolbar call; updateDrawer is fed from whether a token exists and
     * whether the user is a guest.
     */
    DrawerAdapter mDrawerAdapter;
    private ActionBarDrawerToggle mDrawerToggle;
    private LinearLayout mMenuContainer;
    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    /**
     * Created lazily by createFragmentNavigator because onAttachFragment can run during state
     * restoration inside super.onCreate, before onCreate's own body.
     */
    AppNavigator fragmentNavigator;
    /**
     * Built in setupToolbar; selectEditRadioFragment installs it so the toolbar icon acts as back.
     */
    View.OnClickListener backNavigationListener;
    /**
     * Built in setupToolbar; toggles the drawer and is reinstalled by selectFragment for ordinary
     * screens.
     */
    View.OnClickListener defaultNavigationListener;
    AdMarvelView adMarvelView;
    private AdMarvelInterstitialAds adMarvelInterstitialAds;
    /**
     * Queue of pending push notifications; getNewNotification appends without duplicates and
     * processNotifications takes from the head.
     */
    private ArrayList<PushNotification> currentNotifications;

    //Opens the feedback screen once the snapshot task has finished
    private CreateSnapshotAsyncTask.Listener snapshotListener = new CreateSnapshotAsyncTask.Listener() {

        // Starts FeedbackActivity with ImageIsReady set to true once the snapshot task succeeds;
        // startFeedback has already started one with MUST_SHOW_SNAPSHOT.
        @Override
        public void onSuccess() {
            Intent intent = getFeedbackIntent();
            intent.putExtra("ImageIsReady", true);
            startActivity(intent);
        }

        // Same launch with ImageIsReady set to false when the snapshot fails.
        @Override
        public void onError() {
            Intent intent = getFeedbackIntent();
            intent.putExtra("ImageIsReady", false);
            startActivity(intent);
        }
    };
    /**
     * Registered while the activity is paused; events that change fragments or show UI only raise
     * flags that onPostResume consumes, because fragment transactions after the state is saved
     * throw. Cast control and playListStarted still run at once.
     */
    private Observer backgroundObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            // Events are matched on the string form of data; unlisted ones go to
            // commonUpdateChecks, which both observers share.
            String dataString = data.toString();

            switch (dataString) {
                case "playlistStarted":
                    // Runs even in the background: closes the retry screen and spinner and may
                    // switch to now playing.
                    playListStarted();
                    break;
                case "NoMorePlayables":
                    mustShowErrorMessage = true;
                    break;
                case "playlistNotStarted":
                    mustShowErrorMessage = true;
                    break;
                case "playlistCreatedFailed":
                    mustShowErrorMessage = true;
                    break;
                case "ShowPushAlertDialog":
                    processNotifications = true;
                    break;
                case "showHeadphonesOffMessage":
                    mustShowHeadphonesOffMessage = true;
                    break;
                case "playerBegining":
                    // When the player starts while casting, the cast session is started to follow
                    // it.
                    if (SrvPlayer.getInstance().isCasting()) {
                        chromecast.startChromecast();
                    }
                    break;
                // While casting, this event pauses the cast and calls addVolume; the next case
                // does the reverse with play and muteVolume.
                case "Se pauso la reproduccion de la radio para reproducir un video":
                    if (SrvPlayer.getInstance().isCasting()) {
                        chromecast.pause();
                        chromecast.addVolume();
                    }
                    break;
                case "Se reinicio la reproduccion de la radio para reproducir un video":
                    if (SrvPlayer.getInstance().isCasting()) {
                        chromecast.play();
                        chromecast.muteVolume();
                    }
                    break;
                case "LoginOK":
                    // Restarts the activity after a login unless the profile reports the service
                    // is down.
                    if (!SrvProfile.getInstance().mustShowServiceDown())
                        reloadActivity();
                    break;
                default:
                    commonUpdateChecks(data);
                    break;
            }
        }

        // finish() then startActivity with the current intent, so a fresh instance runs onCreate
        // again with the same extras.
        private void reloadActivity() {
            Intent intent = getIntent();
            finish();
            startActivity(intent);
        }
    };
    /**
     * Registered while resumed; acts on each event immediately.
     */
    private Observer foregroundObserver = new Observer() {

        @Override
        public void update(Observable observable, Object data) {
            String dataString = data.toString();

            switch (dataString) {
                case "audioAdImg":
                    // The payload must be a BTNotification carrying a BTAudioAdVO; getAudioAdVO
                    // casts without checks.
                    showCompanion(getAudioAdVO((BTNotification) data));
                    break;
                case "RichMediaAudioAd":
                    showInterstitialAd(getAudioAdVO((BTNotification) data));
                    break;
                case "RichMediaMain":
                    // Requests an interstitial whose site id comes from
                    // SrvPlayer.obtenerVideoOHtml().
                    showInterstitialAd();
                    break;
                case "showDialogReview":
                    showStoreDialog();
                    break;
                case "NoInternetConnection":
                    showLostConnection();
                    break;
                case "TenesBajaConexion":
                    showLowConnection();
                    break;
                case "playerBegining":
                    // Playback began, so the retry screen and loading spinner are closed before
                    // cast handling.
                    closeLostConnection();
                    closeLoading();
                    if (SrvPlayer.getInstance().isCasting())
                        chromecast.startChromecast();
                    break;
                case "playlistStarted":
                    playListStarted();
                    break;
                case "NoMorePlayables":
                    // Unlike the two failures below, this case leaves the loading spinner as it
                    // is.
                    showErrorMessage();
                    break;
                case "playlistNotStarted":
                // Both failures fall into the same branch: spinner closed, then error toast and
                // fallback navigation.
                case "playlistCreatedFailed":
                    closeLoading();
                    showErrorMessage();
                    break;
                case "ShowPushAlertDialog":
                    processNotifications();
                    break;
                case "UserTriesNewRadio":
                    // Flag for the navigator; onResumeFragments resets it to false on the next
                    // resume.
                    fragmentNavigator.setMustShowLoginScreen(true);
                    break;
                default:
                    commonUpdateChecks(data);
                    break;
            }
        }

        private BTAudioAdVO getAudioAdVO(BTNotification data) {
            return (BTAudioAdVO) data.getObject();
        }
    };

    /**
     * Pauses playback when a call rings or is answered, and resumes on idle only if autoPause
     * shows the pause was made here. Example: playing, phone rings, togglePlaying pauses and
     * autoPause becomes true; call ends, state IDLE, player not stopped and not playing, so
     * togglePlaying resumes and autoPause goes false. If the user had paused before the call,
     * autoPause stays false and nothing resumes.
     */
    public PhoneStateListener mPhoneListener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Both RINGING and OFFHOOK land here, so a ring followed by answering pauses
                    // only once: the second event sees isPlaying false.
                    if (!(SrvPlayer.getInstance() == null) && SrvPlayer.getInstance().isPlaying()) {
                        SrvPlayer.getInstance().togglePlaying();
                        autoPause = true;
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    // A stopped player is left alone even when autoPause is set, and autoPause
                    // then stays true until a later idle can resume.
                    if (!(SrvPlayer.getInstance() == null) && !SrvPlayer.getInstance().isStopped()) {
                        if (!SrvPlayer.getInstance().isPlaying() && autoPause) {
                            SrvPlayer.getInstance().togglePlaying();
                            autoPause = false;
                        }
                    }
                    break;
                default:
                    Logger.debug("Unknown phone state: " + state);
            }
        }
    };

    /**
     * Closes retry and loading UI, moves to now playing unless the retry screen is up, and logs
     * analytics only if the player is actually playing.
     */
    private void playListStarted() {
        closeLostConnection();
        closeLoading();

        if (!SrvPlayer.getInstance().isInTryToRetryScreen()) {
            selectNowPlayingFragment();
        }

        if (SrvPlayer.getInstance().isPlaying()) {
            analyticsNewStationCreated();
        }
    }

    /**
     * Counts a new station only when the user came from the search fragment.
     */
    private void analyticsNewStationCreated() {
        if (fragmentNavigator.getPreviousFragmentIndex() == AppNavigator.INDEX_SEARCH) {
            trackPlaylistStarted(SrvPlayer.getInstance().getTitle());
        }
    }

    private void trackPlaylistStarted(String label) {
        SrvAnalytics.getInstance().playListStarted(label);
    }

    /**
     * Deletes the foreground observer before adding the background one on each singleton, so no
     * event is handled by both while the activity is paused.
     */
    @Override
    protected void onPause() {
        Logger.debug("UINavigationManager - On Pause");
        SrvPlayer.getInstance().deleteObserver(foregroundObserver);
        SrvPlayer.getInstance().addObserver(backgroundObserver);
        SrvProfile.getInstance().deleteObserver(foregroundObserver);
        SrvProfile.getInstance().addObserver(backgroundObserver);
        SrvPlayer.getInstance().setForeground(false);
        super.onPause();
        TaggingManager.tagForeground(false);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator with the drawer's restored open or closed state, which is
        // only known after onCreate.
        mDrawerToggle.syncState();
    }


    @Override
    protected void onStop() {
        // mediaRouter is null when onCreate redirected to the splash before createChromecast ran,
        // hence the check.
        if (mediaRouter != null) {
            mediaRouter.removeCallback(mediaRouterCallback);
        }
        super.onStop();
        Logger.debug("UINavigationManager - On Stop");
        SrvPlayer.getInstance().setForeground(false);
        // Stops a pending authentication whose result would otherwise arrive after the activity
        // stopped.
        cancelAuthentication();
        adMarvelActivity = null;
        mPhoneListener = null;
        telManager = null;
    }

    /**
     * Volume keys are forwarded to the player on ACTION_DOWN, then the event is still passed to
     * super, so the default key handling also runs; held keys repeat ACTION_DOWN and send one
     * message per repeat.
     */
    @Override
    public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
        int action = event.getAction();
        if (action == KeyEvent.ACTION_DOWN) {
            dispatchKeyDown(event);
        }
        return super.dispatchKeyEvent(event);
    }

    private void dispatchKeyDown(@NonNull KeyEvent event) {
        // A fresh handler is made per key press around the player singleton.
        BTPlayerHandler playerHandler = new BTPlayerHandler(SrvPlayer.getInstance());
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.VOLUME_UP);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                playerHandler.sendEmptyMessage(BTPlayerHandler.PlayerAsyncEnum.VOLUME_DOWN);
                break;
            default:
                break;
        }
    }

    /**
     * The service singletons outlive the activity, so both observers are removed from both to stop
     * them referencing a destroyed instance.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.debug("UINavigationManager - On Destroy");
        SrvPlayer.getInstance().deleteObserver(foregroundObserver);
        SrvProfile.getInstance().deleteObserver(foregroundObserver);
        SrvPlayer.getInstance().deleteObserver(backgroundObserver);
        SrvProfile.getInstance().deleteObserver(backgroundObserver);
    }

    /**
     * setIntent comes first so every later getIntent() call, such as in isNormalStart,
     * tryPlayFromExternalLink and processNotifications, reads the new intent.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        Logger.debug("UINavigationManager - On New Intent");
        setIntent(newIntent);
        checkNotifications(newIntent);
        // A STARTED_SESSION intent picks the first screen from scratch; any other intent is
        // treated as a deep link and goes through forced navigation.
        if (newIntent.getBooleanExtra("STARTED_SESSION", false)) {
            goToFirstFragment();
        } else {
            readDeepLink(newIntent);
            initNavigation();
        }
    }

    /**
     * Example: an intent with fragmentToGo set and a user token gives fragmentToGo that index, the
     * current fragments are marked untracked, and isDeepLink makes initNavigation keep that value.
     */
    private void readDeepLink(Intent newIntent) {
        isDeepLink = true;
        fragmentToGo = checkForcedNavigation(newIntent);
        if (fragmentToGo != AppNavigator.INDEX_AUTO) {
            fragmentNavigator.markCurrentFragmentsAsUntracked(this);
        }
    }

    /**
     * Mirrors onPause, swapping the background observer for the foreground one, and refreshes the
     * drawer for token present and non-guest status.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Logger.debug("UINavigationManager - On Resume");
        SrvPlayer.getInstance().deleteObserver(backgroundObserver);
        SrvPlayer.getInstance().addObserver(foregroundObserver);
        SrvProfile.getInstance().deleteObserver(backgroundObserver);
        SrvProfile.getInstance().addObserver(foregroundObserver);
        mDrawerAdapter.updateDrawer(SrvProfile.getInstance().getUserToken() == null ? false : true, (!SrvProfile.getInstance().isGuestUser()));
        SrvPlayer.getInstance().setForeground(true);
    }

    /**
     * Reset before super so fragments resuming in super.onResumeFragments see the flag already
     * cleared.
     */
    @Override
    protected void onResumeFragments() {
        fragmentNavigator.setMustShowLoginScreen(false);
        super.onResumeFragments();
        Logger.debug("UINavigationManager - On Resume fragments");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        //this is to avoid a strange 'known bug' in Android.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected int getLayout() {
        return R.layout.ui_main_navigation;
    }

    /**
     * Every attached fragment is registered with the navigator; createFragmentNavigator runs first
     * because attachment can precede onCreate's body.
     */
    @Override
    public void onAttachFragment(Fragment fragment) {
        createFragmentNavigator();
        fragmentNavigator.addFragment(fragment);
    }

    /**
     * Ignored while the retry screen is up. Now playing returns to the fragment recorded before
     * it, edit radio returns to now playing, and other screens send the user to the home screen,
     * leaving this activity alive instead of finishing it.
     */
    @Override
    public void onBackPressed() {
        if (!SrvPlayer.getInstance().isInTryToRetryScreen()) {
            switch (fragmentNavigator.getCurrentFragmentIndex()) {
                case AppNavigator.INDEX_NOW_PLAYING:
                    onBackFromNowPlaying();
                    break;
                case AppNavigator.INDEX_EDIT_RADIO:
                    onBackFromEditRadio();
                    break;
                case AppNavigator.INDEX_SEARCH:
                    // If a search action view was expanded, collapsing it consumes the back press;
                    // otherwise control falls through to the home-screen default.
                    if (getSupportActionBar().collapseActionView()) {
                        return;
                    }
                default:
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(setIntent);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The navigator and toolbar are set up before the redirect check, so the views exist even on
     * the path that returns early.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstRun = true;
        createFragmentNavigator();
        setupToolbar();

        Logger.debug("UINavigationManager - On Create");
        CoreApplication.setAfterLogout(false);
        // A launch from recent history or missing load settings sends the user to UISplash and
        // finishes here; the rest of onCreate is skipped, so ads, notifications and Chromecast
        // stay uninitialised.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) > 0 || SrvProfile.getInstance().getLoadSettings() == null) {
            ((MyApplication) getApplication()).setComesFromHistory(true);
            Intent intent = new Intent(this, UISplash.class);
            startActivity(intent);
            finish();
            return;
        }

        // When the player is not running as a service, Resume() is called on it.
        if (!SrvPlayer.getInstance().isService()) {
            SrvPlayer.getInstance().Resume();
        }

        setupMainAdLayout();

        // The queue must exist before checkNotifications, which may add the launching intent's
        // notification to it.
        currentNotifications = new ArrayList<>();
        checkNotifications(getIntent());

        adMarvelInterstitialAds = new AdMarvelInterstitialAds(
                this,
                getResources().getColor(R.color.black),
                getResources().getColor(R.color.ad_text_background_color),
                getResources().getColor(R.color.ad_text_color),
                getResources().getColor(R.color.black)
        );

        // Authentication and init run only on a fresh start; when recreated from saved state they
        // are skipped here.
        if (savedInstanceState == null) {
            beginOnResumeInitialization();
        }

        // Created last; onStart, which follows onCreate, then registers the discovery callback
        // built here.
        createChromecast();
    }

    /**
     * Called from onCreate and again from init, finding the banner views and handing them to the
     * base class.
     */
    private void setupMainAdLayout() {
        Logger.debug("AdMarvel - setupMainAdLayout@UINavigationManager");
        adMarvelView = findViewById(R.id.ad);

        addAdBanner(adMarvelView, findViewById(R.id.bannerPopUp), findViewById(R.id.popupButton));
    }

    /**
     * The popup banner view is made visible only when the current screen is now playing.
     */
    @Override
    public void onReceiveAd(AdMarvelView view) {
        super.onReceiveAd(view);
        if (fragmentNavigator.getCurrentFragmentIndex() == AppNavigator.INDEX_NOW_PLAYING) {
            findViewById(R.id.bannerPopUp).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered once per instance through isFirstRun in onStart.
     */
    private void setDateChangeReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        registerReceiver(dateChangeReceiver, filter);
    }

    /**
     * Idempotent, so onAttachFragment and onCreate can both call it; the loading spinner starts
     * visible until closeLoading.
     */
    private void createFragmentNavigator() {
        if (fragmentNavigator == null) {
            fragmentNavigator = new AppNavigator(R.id.content_frame);
            fragmentNavigator.setLoadingVisibility(true);
        }
    }

    /**
     * Builds the cast helper, the router, the selector for the cast category and the router
     * callback the helper supplies.
     */
    public void createChromecast() {
        chromecast = new Chromecast(UINavigationManager.this);

        mediaRouter = MediaRouter.getInstance(this);
        chromecastSelector = new MediaRouteSelector.Builder().addControlCategory(
                CastMediaControlIntent.categoryForCast(Chromecast.getRemoteDisplayAppId())).build();

        mediaRouterCallback = chromecast.getMyMediaRouterCallback();
    }

    /**
     * Registers with active discovery requested; skipped when onCreate never created the router.
     */
    public void addCallbackToMediaRouter() {
        if (mediaRouter != null) {
            mediaRouter.addCallback(chromecastSelector, mediaRouterCallback, MediaRouter.CALLBACK_FLAG_REQUEST_DISCOVERY);
        }
    }

    /**
     * The discovery callback is added before super.onStart, and the phone listener is attached to
     * the newly fetched TelephonyManager.
     */
    @Override
    protected void onStart() {
        addCallbackToMediaRouter();
        super.onStart();

        telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The listener is cleared in onStop but stays registered from the first start
        if (mPhoneListener != null) {
            telManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        // Any exception here, such as missing load settings, is swallowed and no update dialog is
        // shown.
        try {
            if (!SrvProfile.getInstance().getLoadSettings().isIsActiveVersion())
                showUpdateDialog();
        } catch (Exception e) {
        }

        if (isFirstRun) {
            setDateChangeReceiver();
            isFirstRun = false;
        }
    }

    /**
     * The drawer toggle gets the first look; home acts as back, exit runs
     * ExitApplicationAsyncTask, and anything else goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (!mDrawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case android.R.id.home:
                    onBackPressed();
                    break;
                case R.id.exit:
                    new ExitApplicationAsyncTask().execute();
                    break;
                default:
                    handled = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return handled;
    }

    /**
     * Applies what happened while the activity was not resumed: deferred notifications, error
     * toast, headphones toast and retry-screen pop, then either the retry screen or one pending
     * forced destination.
     */
    @Override
    public void onPostResume() {
        super.onPostResume();

        if (processNotifications) {
            processNotifications = false;
            processNotifications();
        }

        if (mustShowErrorMessage) {
            mustShowErrorMessage = false;
            showErrorMessage();
        }

        if (mustShowHeadphonesOffMessage) {
            mustShowHeadphonesOffMessage = false;
            MyApplication.getLongMessageToast(R.string.toast_headphones_off).show();
        }

        if (mustCloseLostConnection) {
            mustCloseLostConnection = false;
            // Completes the pop that closeLostConnection could not do once the state was saved.
            getSupportFragmentManager().popBackStack();
        }

        if (SrvPlayer.getInstance().isInTryToRetryScreen()) {
            showLostConnection();
        } else if (fragmentToGo != AppNavigator.INDEX_AUTO) {
            if (fragmentNavigator.getCurrentFragmentIndex() == AppNavigator.INDEX_NOW_PLAYING) {
                onBackPressed();
            }
            if (fragmentToGo == AppNavigator.INDEX_VIDEOS) {
                selectVideo();
            } else {
                selectItem(fragmentToGo);
            }
            fragmentToGo = AppNavigator.INDEX_AUTO;
        }
    }

    @Override
    public void onClickInterstitialAd(String s, AdMarvelInterstitialAds adMarvelInterstitialAds) {
        if (s != null) Logger.debug("AdMarvel - onClickInterstitialAd@UINavigationManager: " + s);
    }

    @Override
    public void onInterstitialDisplayed(AdMarvelInterstitialAds adMarvelInterstitialAds) {
        Logger.debug("AdMarvel - onInterstitialDisplayed@UINavigationManager");
    }

    /**
     * Closes the SDK's interstitial activity and tells the player the ad slot is over.
     */
    @Override
    public void onCloseInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
        Logger.debug("AdMarvel - onCloseInterstitialAd@UINavigationManager");
        closeInterstitialAd();
        SrvPlayer.getInstance().adFinished();
    }

    /**
     * When the ad fails during an audio ad, the companion image is shown instead; the player is
     * told the ad finished either way.
     */
    @Override
    public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
        Logger.debug("AdMarvel - onFailedToReceiveInterstitialAd@UINavigationManager; publisherId: " + adMarvelInterstitialAds.interstitialPublisherID + " - errorCode: " + errorCode + " - errorReason: " + errorReason.toString());
        if (SrvPlayer.getInstance().isPlayingAudioAd()) {
            showCompanion(SrvPlayer.getInstance().audioAd);
        }
        SrvPlayer.getInstance().adFinished();
    }

    /**
     * Displays only when the SDK reports an ad is available and keeps the instance that delivered
     * it.
     */
    @Override
    public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkAdNetwork, AdMarvelInterstitialAds adMarvelInterstitialAds, AdMarvelAd adMarvelAd) {
        Logger.debug("AdMarvel - onReceiveInterstitialAd@UINavigationManager - for publisher " + adMarvelInterstitialAds.interstitialPublisherID + " - on " + sdkAdNetwork.name());
        if (adMarvelInterstitialAds.isInterstitialAdAvailable()) {
            Logger.debug("AdMarvel - close function es " + adMarvelAd.getCloseFunction());
            this.adMarvelInterstitialAds = adMarvelInterstitialAds;
            adMarvelInterstitialAds.displayInterstitial(this, sdkAdNetwork, adMarvelAd);
        }
    }

    @Override
    public void onRequestInterstitialAd(AdMarvelInterstitialAds adMarvelInterstitialAds) {
        Logger.debug("AdMarvel - onRequestInterstitialAd@UINavigationManager");
    }

    @Override
    public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity, AdMarvelInterstitialAds adMarvelInterstitialAds) {
        Logger.debug("AdMarvel - onAdmarvelActivityLaunched@UINavigationManager");
        this.adMarvelActivity = adMarvelActivity;
    }

    /**
     * Writes into the custom toolbar title view, since setupToolbar blanks the action bar's own
     * title.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
        mToolbarTitle.setText(mTitle);
    }

    /**
     * My Stations gets the primary colour, centred; any other title gets the header colour, left
     * aligned. The match compares the title with the drawer's My Stations string.
     */
    private void setupTitleBar(String title) {
        setTitle(title);
        int myStationColor = getResources().getColor(R.color.color_primary);
        int defaultColor = getResources().getColor(R.color.menu_header_text);
        String myStationsTitle = getResources().getString(R.string.drawer_option_my_stations);

        if (title.equals(myStationsTitle)) {
            mToolbarTitle.setTextColor(myStationColor);
            mToolbarTitle.setGravity(Gravity.CENTER);
        } else {
            mToolbarTitle.setTextColor(defaultColor);
            mToolbarTitle.setGravity(Gravity.LEFT);
        }
    }

    /**
     * Leaving search first runs the search fragment's unsatisfied-search task, and the toolbar
     * click listener is cleared on every selection. The default branch looks up
     * mDrawerAdapter.getItem(position), so position must be a valid drawer index.
     */
    private void selectItem(final int position) {
        if (position != AppNavigator.INDEX_SEARCH && fragmentNavigator.isInSearchFragment()) {
            callUnsatisfiedTask();
        }
        mToolbar.setOnClickListener(null);
        switch (position) {
            case AppNavigator.INDEX_SEARCH:
                selectSearchFragment();
                break;
            case AppNavigator.INDEX_NOW_PLAYING:
                // Example: nothing loaded and three stations sends the user to My Stations;
                // nothing loaded and no stations opens search instead.
                if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
                    selectNowPlayingFragment();
                } else if (getStationsCount() > 0) {
                    // The index is stored before recursing; the recursive call then takes the
                    // default branch for My Stations.
                    fragmentNavigator.setCurrentFragmentIndex(AppNavigator.INDEX_MY_STATIONS);
                    selectItem(AppNavigator.INDEX_MY_STATIONS);
                } else {
                    selectSearchFragment();
                }
                break;
            case AppNavigator.INDEX_EDIT_RADIO:
                selectEditRadioFragment();
                break;
            case AppNavigator.INDEX_SIGN_UP:
                Intent intent = new Intent(this, UIPreAppNavigation.class);
                intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
                intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.MENU);
                startActivity(intent);
                break;
            case AppNavigator.INDEX_FEEDBACK:
                startFeedback();
                break;

            case AppNavigator.INDEX_AUTO:
                break;
            default:
                // Both indexes are recorded so that back from now playing returns to this screen.
                fragmentNavigator.setCurrentFragmentIndex(position);
                fragmentNavigator.setFragmentBeforeNowPlayingIndex(position);

                lockSwipeDrawer(false);

                selectFragment(position);
                // Title set after selectFragment, so its colour and gravity replace the colour
                // selectFragment just applied.
                setupTitleBar(mDrawerAdapter.getItem(position).name);
                break;
        }
    }

    private void callUnsatisfiedTask() {
        SearchFragment searchFragment = (SearchFragment) fragmentNavigator.getFragment(AppNavigator.INDEX_SEARCH);
        if (searchFragment != null)
            searchFragment.executeUnsatisfiedSearchTask();
    }

    /**
     * Falls back to the drawer item's name when the player has no title. The flag set below must
     * be in place before selectFragment, which picks the notification icon from it.
     */
    @Override
    public void selectNowPlayingFragment() {
        fragmentNavigator.setCurrentFragmentIndex(AppNavigator.INDEX_NOW_PLAYING);
        setupTitleBar((SrvPlayer.getInstance().getTitle() == null) ? mDrawerAdapter.getItem(AppNavigator.INDEX_NOW_PLAYING).name : SrvPlayer.getInstance().getTitle());
        // Detect if User has at least 1 station and set the flag to show the first run tutorial if have'nt watch it.
        if (getStationsCount() >= 1 && MyApplication.showTooltipMyStation) {
            MyApplication.firstRunMyStation = true;
        }
        selectFragment(AppNavigator.INDEX_NOW_PLAYING);
    }

    /**
     * Search is also recorded as the screen before now playing, so back from now playing returns
     * here.
     */
    private void selectSearchFragment() {
        fragmentNavigator.setCurrentFragmentIndex(AppNavigator.INDEX_SEARCH);
        fragmentNavigator.setFragmentBeforeNowPlayingIndex(AppNavigator.INDEX_SEARCH);
        selectFragment(AppNavigator.INDEX_SEARCH);
        setupTitleBar(mDrawerAdapter.getItem(AppNavigator.INDEX_SEARCH).name);
    }

    /**
     * Only changes visuals and the shown fragment; callers set the current index. Example:
     * INDEX_MY_STATIONS gets the white menu icon, primary-coloured title and green toolbar; any
     * other index gets the notification icon if firstRunMyStation is set, else the grey menu icon,
     * with the white toolbar.
     */
    private void selectFragment(int position) {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        //Update Custom Toggle with Icon according selected fragment
        if (position == AppNavigator.INDEX_MY_STATIONS) {
            mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_white);
        } else {
            if (MyApplication.firstRunMyStation) {
                mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_notification);
            } else {
                mDrawerToggle.setHomeAsUpIndicator(R.drawable.ic_menu_gris);
            }

        }
        // Update the title Text color and toolbar background according selected fragment
        mToolbarTitle.setTextColor(getResources().getColor((position == AppNavigator.INDEX_MY_STATIONS) ? R.color.color_primary : R.color.menu_header_text));
        mToolbar.setBackgroundDrawable(getResources().getDrawable((position == AppNavigator.INDEX_MY_STATIONS) ? R.drawable.toolbar_background_green : R.drawable.toolbar_background_white));

        mToolbar.setNavigationOnClickListener(defaultNavigationListener);
        lockSwipeDrawer(false);
        fragmentNavigator.changeToFragment(this, position);
        mDrawerAdapter.setSelectedItem(position);
        mDrawerAdapter.notifyDataSetChanged();
    }

    /**
     * With a non-empty snapshot path, the snapshot task starts and feedback opens at once with
     * MUST_SHOW_SNAPSHOT true; snapshotListener then opens feedback again once the image task
     * ends.
     */
    private void startFeedback() {
        View view = findViewById(R.id.main_container);
        String snapShotFile = CoreApplication.getSnapshotFilePath();
        Intent intent = getFeedbackIntent();
        if (!snapShotFile.equals("")) {
            new CreateSnapshotAsyncTask(view, snapShotFile, snapshotListener).execute();
            intent.putExtra("MUST_SHOW_SNAPSHOT", true);
        } else {
            intent.putExtra("MUST_SHOW_SNAPSHOT", false);
        }

        startActivity(intent);
    }

    /**
     * The toolbar icon becomes back and drawer swipes are locked closed, so leaving goes through
     * onBackPressed, which returns to now playing.
     */
    @Override
    public void selectEditRadioFragment() {
        mToolbar.setNavigationOnClickListener(backNavigationListener);

        fragmentNavigator.setCurrentFragmentIndex(AppNavigator.INDEX_EDIT_RADIO);
        setupTitleBar(getResources().getString(R.string.editRadio));
        lockSwipeDrawer(true);
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        fragmentNavigator.changeToEditRadioFragment(this);
    }

    @NonNull
    private Intent getFeedbackIntent() {
        return new Intent(this, FeedbackActivity.class);
    }

    /**
     * Requests an interstitial only when something is playable; the partner id is cut from the ad
     * server string with '/' and ';' as bounds. Any exception, for example a missing ad info, is
     * swallowed and no ad is requested.
     */
    private void showMarvelInterstitial(String interstitialSiteId) {

        if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
            try {
                String partnerId = Utils.getSubstringBoundedBy(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString(), '/', ';');
                Map<String, Object> targetParams = new HashMap<>();
                adMarvelInterstitialAds.setListener(this);
                adMarvelInterstitialAds.setEnableClickRedirect(true);

                targetParams.put("site_id", interstitialSiteId);
                targetParams.put("devicetype", SrvBase.getDeviceType());
                targetParams.put("partner_id", partnerId);
                targetParams.put("timeout", "5000");
                targetParams.put("version", "1.5");
                targetParams.put("language", "jsp");
                targetParams.put("format", "wap");

                Logger.debug("AdMarvel - showMarvelInterstitial@UINavigationManager - " +
                                " - targetParams: " + LoggerUtils.mapToString(targetParams) +
                                " - partner id: " + partnerId +
                                " - instertitial site id: " + interstitialSiteId
                );

                adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams, partnerId, interstitialSiteId);
            } catch (Exception e) {
            }
        }
    }

    private void closeLoading() {
        fragmentNavigator.setLoadingVisibility(false);
    }

    /**
     * Resets the guard so showLostConnection can show the retry screen again. The back stack is
     * popped only while that screen is up, and once the state is saved the pop waits for
     * onPostResume.
     */
    private void closeLostConnection() {
        tapToRetryNotShowing = true;
        if (SrvPlayer.getInstance().isInTryToRetryScreen()) {
            if (getSupportFragmentManager().isStateSaved())
                mustCloseLostConnection = true;
            else
                getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds a notification from the intent extras, with page -1 when absent. indexOf relies on
     * PushNotification's equality: a duplicate returns the existing index, a new one is appended
     * and its index returned.
     */
    private int getNewNotification(Intent intent) {

        PushNotification push = new PushNotification();

        push.setTitle(intent.getStringExtra("title"));
        push.setMessage(intent.getStringExtra("message"));
        push.setOkButtonText(intent.getStringExtra("okBtn"));
        push.setSeedId(intent.getStringExtra("sId"));
        push.setImageUrl(intent.getStringExtra("imageUrl"));
        push.setPage(intent.getIntExtra("pageToGo", -1));


        int result = currentNotifications.indexOf(push);
        if (result == -1) {
            currentNotifications.add(push);
            result = currentNotifications.indexOf(push);
        }

        return result;

    }

    /**
     * During an audio ad, an ad with no adid shows the companion and one with an adid requests an
     * interstitial.
     */
    private void initThirdParty() {

        if (SrvPlayer.getInstance().isPlayingAudioAd() && SrvPlayer.getInstance().audioAd != null) {
            if (SrvPlayer.getInstance().audioAd.adid == null) {
                showCompanion(SrvPlayer.getInstance().audioAd);
            } else {
                showInterstitialAd(SrvPlayer.getInstance().audioAd);
            }
        }

        TaggingManager.tagForeground(true);
    }

    /**
     * Example: a plain start with no fragmentToGo extra leaves INDEX_AUTO, so with no current
     * fragment goToFirstFragment chooses; with a current fragment it is reselected. A deep link
     * keeps the index readDeepLink stored.
     */
    private void initNavigation() {
        if (isDeepLink) {
            isDeepLink = false;
        } else {
            fragmentToGo = checkForcedNavigation(getIntent());
        }

        tryPlayFromExternalLink(getIntent());

        if (fragmentToGo == AppNavigator.INDEX_AUTO) {
            if (fragmentNavigator.getCurrentFragmentIndex() == AppNavigator.INDEX_NONE) {
                goToFirstFragment();
            } else {
                selectItem(fragmentNavigator.getCurrentFragmentIndex());
            }
        } else {
            selectItem(fragmentToGo);
        }
    }

    /**
     * Priority: auto-play the last station on a normal start, else show now playing if audio is
     * playing, else My Stations if any, else search. Any exception, such as a null current user in
     * getStationsCount, falls back to search.
     */
    private void goToFirstFragment() {
        try {
            Integer lastPlaylistId = getLastPlaylistId();

            if (isReadyForAutoPlay(lastPlaylistId) && isNormalStart()) {
                goToNowPlayingWithPlaylist(lastPlaylistId);
            } else if (SrvPlayer.getInstance().isPlaying()) {
                selectFragment(AppNavigator.INDEX_NOW_PLAYING);
            } else if (getStationsCount() > 0) {
                selectItem(AppNavigator.INDEX_MY_STATIONS);
            } else {
                selectItem(AppNavigator.INDEX_SEARCH);
            }
        } catch (Exception ex) {
            selectItem(AppNavigator.INDEX_SEARCH);
        }
    }

    /**
     * Starts a playlist built from the stored id and name, then shows now playing.
     */
    private void goToNowPlayingWithPlaylist(Integer lastPlaylistId) {
        BTPlaylist playlist = new BTPlaylist();
        playlist.setPlaylistid(lastPlaylistId);
        playlist.setPlaylistname(getUserInfo("lastplayingstationname"));
        SrvPlayer.getInstance().start(playlist);
        selectNowPlayingFragment();
    }

    /**
     * Null when the stored id is missing or not a number, since the parse failure is caught.
     */
    private Integer getLastPlaylistId() {
        Integer lastPlaylistId = null;
        try {
            lastPlaylistId = Integer.parseInt(getUserInfo("lastplayingstationid"));
        } catch (Exception e) {
        }
        return lastPlaylistId;
    }

    /**
     * Auto-launch defaults to "true" when unset; also requires a stored id and no playlist already
     * loaded in the player.
     */
    private boolean isReadyForAutoPlay(Integer lastPlaylistId) {
        return SrvProfile.getInstance().getData("autolaunchlaststation", "true").equals(Boolean.toString(true)) && lastPlaylistId != null && SrvPlayer.getInstance().getCurrentPlaylist() == null;
    }

    private String getUserInfo(String key) {
        return SrvProfile.getInstance().getData(key);
    }

    private void onBackFromNowPlaying() {
        selectItem(fragmentNavigator.getFragmentBeforeNowPlayingIndex());
    }

    private void onBackFromEditRadio() {
        selectNowPlayingFragment();
    }

    /**
     * Plays the seed, and playWithSeedIdFromPushNotification then shows the next queued
     * notification, so dialogs appear one at a time.
     */
    public class AlertOnClickListener implements DialogInterface.OnClickListener {

        String seedId = null;

        public AlertOnClickListener(String seed) {
            this.seedId = seed;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {

            playWithSeedIdFromPushNotification(this.seedId);
            dialog.cancel();
        }
    }

    /**
     * Dismisses and moves on to the next queued notification without playing.
     */
    public class AlertOnCancelLickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            dialog.cancel();
            processNotifications();
        }

    }

    /**
     * Ignores a null ad; picks the companion image key for the screen width and passes image,
     * click URL and background colour to UIAudioAdCompanion.
     */
    private void showCompanion(BTAudioAdVO audioAdVO) {
        if (audioAdVO != null) {
            Intent oneIntent = new Intent(this, UIAudioAdCompanion.class);
            int width = ImageUtils.getWidth(this);
            HashMap<String, String> mapeoCover = audioAdVO.companionimages;
            String coverResolution = ImageUtils.getCoverResolution(mapeoCover, width);
            oneIntent.putExtra("cover", mapeoCover.get(coverResolution));
            oneIntent.putExtra("click", audioAdVO.click_url);
            oneIntent.putExtra("back", audioAdVO.bgcolor);
            startActivity(oneIntent);
        }
    }

    private void showInterstitialAd() {
        showMarvelInterstitial(SrvPlayer.getInstance().obtenerVideoOHtml());
    }

    /**
     * Targets the interstitial by the ad's ADID and site id; unlike showMarvelInterstitial there
     * is no exception handling around the request.
     */
    private void showInterstitialAd(BTAudioAdVO audioAdVO) {
        if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
            String partnerId = Utils.getSubstringBoundedBy(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString(), '/', ';');
            String interstitialSiteId = audioAdVO.siteid;
            Map<String, Object> targetParams = new HashMap<>();
            targetParams.put("ADID", audioAdVO.adid);
            adMarvelInterstitialAds.setListener(this);
            adMarvelInterstitialAds.setEnableClickRedirect(true);
            adMarvelInterstitialAds.requestNewInterstitialAd(this, targetParams, partnerId, interstitialSiteId, this);
        }
    }

    /**
     * One-shot until closeLostConnection resets the guard: the first no-connection event opens the
     * retry fragment, closes the drawer and logs the alert, and later ones do nothing.
     */
    private void showLostConnection() {
        if (tapToRetryNotShowing) {
            tapToRetryNotShowing = false;
            fragmentNavigator.changeToLostConnectionFragment(this);
            closeMenu();
            SrvAnalytics.getInstance().trackAlertNOConnection();
        }
    }

    /**
     * Yes skips the current track; the analytics event is logged even when the activity is
     * finishing and the dialog is not shown.
     */
    private void showLowConnection() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        String texto = getString(R.string.bajaConexion);
        alert.setMessage(texto).setPositiveButton(getString(R.string.yes), onClickDialog()).setNegativeButton(R.string.no, null);
        if (!isFinishing())
            alert.show();
        SrvAnalytics.getInstance().trackAlertLowQuality();
    }

    private DialogInterface.OnClickListener onClickDialog() {
        return new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                SrvPlayer.getInstance().skip();
            }
        };
    }

    /**
     * Takes the head of the queue, if any. With fromPage in the intent it either shows a page
     * dialog or navigates to fragmentToGo directly; otherwise a notification without an image gets
     * a seed dialog and one with an image starts its seed at once.
     */
    private void processNotifications() {

        if (currentNotifications.size() > 0) {
            PushNotification nextToShow = currentNotifications.get(0);
            currentNotifications.remove(0);

            if (getIntent().getBooleanExtra("fromPage", false)) {
                if (getIntent().getBooleanExtra("mustShowDialog", false)) {
                    showPushAlertDialog(nextToShow, false);
                } else {
                    selectItem(fragmentToGo);
                }
            } else {
                if (TextUtils.isEmpty(nextToShow.getImageUrl())) {
                    showPushAlertDialog(nextToShow, true);
                } else {
                    playWithSeedIdFromPushNotification(nextToShow.getSeedId());
                }
            }
        }

    }

    /**
     * An empty button text falls back to the OK string. Seed dialogs chain to the next
     * notification through their listeners; page dialogs do not.
     */
    private void showPushAlertDialog(PushNotification nextToShow, boolean fromSeed) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

        alertDialog.setTitle(nextToShow.getTitle()).setMessage(nextToShow.getMessage());
        String button = nextToShow.getOkButtonText();

        if (TextUtils.isEmpty(button)) {
            button = getString(R.string.ok);
        }
        if (fromSeed) {
            final String seed = nextToShow.getSeedId();

            // Without a seed there is one button, which only dismisses and continues the queue;
            // with a seed, OK plays it and Cancel continues the queue.
            if (TextUtils.isEmpty(seed)) {
                alertDialog.setPositiveButton(button, new AlertOnCancelLickListener());
            } else {
                alertDialog.setPositiveButton(button, new AlertOnClickListener(seed)).setNegativeButton(R.string.cancel, new AlertOnCancelLickListener());
            }

        } else {

            // Shadows the field; the page comes from the notification and is -1 when the push had
            // none.
            final int fragmentToGo = nextToShow.getPage();

            alertDialog.setPositiveButton(button, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    selectItem(fragmentToGo);
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        alertDialog.show();

    }

    /**
     * Skipped while finishing or while a store dialog is already up.
     */
    private void showStoreDialog() {
        if (!isFinishing()) {
            if (!isShowingStoreMessage) {
                isShowingStoreMessage = true;
                StoreDialog dialog = new StoreDialog(this);
                dialog.showStoreDialog();
            }
        }
    }

    /**
     * Not cancelable, so the flag is reset only through one of the two buttons; OK opens the app's
     * store page.
     */
    private void showUpdateDialog() {
        if (!isFinishing()) {
            if (!isShowingUpdateMessage) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                isShowingUpdateMessage = true;

                builder.setMessage(getString(R.string.dialogUpdate))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.dialogUpdateOK), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                isShowingUpdateMessage = false;
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("https://play.google.com/store/apps/details?id=com.dratezo"));
                                startActivity(intent);

                            }
                        })
                        .setNegativeButton(R.string.dialogUpdateCancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                isShowingUpdateMessage = false;
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    /**
     * Parses targeting parameters and the partner id from the current playable's ad server string;
     * any failure is swallowed and no banner is requested.
     */
    protected void showAdBanner(String siteId) {

        if (SrvPlayer.getInstance().getCurrentPlayable() != null) {
            try {

                Map<String, Object> targetParams = Utils.parseTargetParams(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString());
                String partnerId = Utils.getSubstringBoundedBy(SrvPlayer.getInstance().getCurrentPlayable().getAdInfo().getAdServerString(), '/', ';');
                Logger.debug("AdMarvel - requestAdBanner@UINavigationManager -  - targetParams: " + LoggerUtils.mapToString(targetParams) + " - partner id: " + partnerId + " - site id: " + siteId);
                requestAdBanner(adMarvelView, targetParams, partnerId, siteId);

            } catch (Exception e) {
            }
        }
    }

    /**
     * Example: no user token gives INDEX_AUTO whatever the extra says; with a token, an extra
     * naming a fragment returns that index and a missing extra returns INDEX_AUTO.
     */
    private int checkForcedNavigation(Intent intent) {
        int result = AppNavigator.INDEX_AUTO;

        int fromExternal = intent.getIntExtra(INTENT_EXTRA_DATA_FRAGMENT_TO_GO, AppNavigator.INDEX_AUTO);

        if (SrvProfile.getInstance().getUserToken() == null) {
            result = AppNavigator.INDEX_AUTO;
        } else {
            result = fromExternal;
        }

        return result;
    }

    private boolean isNormalStart() {
        return !getIntent().getBooleanExtra(INTENT_EXTRA_DATA_COME_FROM_DEEP, false);
    }

    /**
     * Only intents flagged fromNotification are queued; processNotifications then runs on the next
     * onPostResume.
     */
    private void checkNotifications(Intent intent) {
        boolean fromNotification = intent.getBooleanExtra("fromNotification", false);

        if (fromNotification) {
            getNewNotification(intent);
            processNotifications = true;
        }
    }

    private void closeMenu() {
        mDrawerLayout.closeDrawer(mMenuContainer);
    }

    private void openMenu() {
        mDrawerLayout.openDrawer(mMenuContainer);
    }

    private boolean isMenuOpen() {
        return mDrawerLayout.isDrawerOpen(mMenuContainer);
    }

    /**
     * Locked closed blocks swipe opening of the menu container; unlocked restores it.
     */
    private void lockSwipeDrawer(boolean lock) {
        if (lock) {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, mMenuContainer);
        } else {
            mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, mMenuContainer);
        }
    }

    /**
     * Stores the token the task returned, clears the task reference, refreshes the drawer and
     * continues with init.
     */
    @Override
    public void onResponse(AsyncProcedure<BTAuthenticationResponseVO> procedure) {
        AuthenticateAsyncTask task = (AuthenticateAsyncTask) procedure;
        SrvProfile.getInstance().setUserToken(task.data);
        authenticationTask = null;
        mDrawerAdapter.updateDrawer(SrvProfile.getInstance().getUserToken() == null ? false : true, (!SrvProfile.getInstance().isGuestUser()));
        init();
    }

    /**
     * A failed authentication still runs init, so navigation proceeds without a token and
     * checkForcedNavigation ignores forced destinations.
     */
    @Override
    public void onError() {
        init();
    }

    /**
     * Any Throwable from finishing the SDK activity is logged and swallowed.
     */
    private void closeInterstitialAd() {
        try {
            if (adMarvelActivity != null) {
                adMarvelActivity.finish();
                adMarvelActivity = null;
            }
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Guests are counted from the profile's stored station number; registered users from the
     * current user's playlist count.
     */
    private int getStationsCount() {
        return SrvProfile.getInstance().isGuestUser() ? SrvProfile.getInstance().getUserStationsNumber() : SrvProfile.getInstance().getCurrentUser().getNumberOfPlaylists();
    }

    /**
     * Shows the error toast and, unless the retry screen is up, leaves edit radio and lands on My
     * Stations or, with no stations, search.
     */
    private void showErrorMessage() {
        mustShowErrorMessage = false;
        MyApplication.getErrorMessageToast().show();
        if (!SrvPlayer.getInstance().isInTryToRetryScreen()) {
            if (fragmentNavigator.isInEditRadioFragment()) {
                onBackFromEditRadio();
            }
            if (getStationsCount() > 0) {
                selectItem(AppNavigator.INDEX_MY_STATIONS);
            } else {
                selectSearchFragment();
            }
        }
    }

    /**
     * Events both observers handle the same way, in the foreground or not.
     */
    private void commonUpdateChecks(Object data) {
        String dataString = data.toString();
        if (dataString.equals("playlistCreatedOk")) {
            if (((MyApplication) getApplicationContext()).isFirstStartPlaylist()) {
                // Reported only for the first playlist start the application records.
                FiksuTrackingManager.uploadPurchaseEvent(getApplicationContext(), "", 1.00d, "USD");
            }
            SrvProfile.getInstance().savePersistedCurrentUserStations();
        } else if (dataString.equals("LogMediaPlayerError")) {
            // These two events carry their detail in the notification payload, a String for player
            // errors and a Throwable for external tool errors.
            BTNotification notif = (BTNotification) data;
            Logger.logException((String) notif.getObject());
        } else if (dataString.equals("LogErrorInExternalTool")) {
            BTNotification notif = (BTNotification) data;
            Logger.logException((Throwable) notif.getObject());
        } else if (dataString.equals("RichMediaMainClose")) {
            closeInterstitialAd();
        }
    }

    /**
     * Shows the spinner, finishes the activity from the worker thread and posts the player logout
     * to the UI thread.
     */
    private class ExitApplicationAsyncTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            fragmentNavigator.setLoadingVisibility(true);
        }

        @Override
        protected Void doInBackground(Void... param) {
            finish();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SrvPlayer.getInstance().logout();
                }
            });
            return null;
        }
    }

    /**
     * This activity is the listener, so completion arrives in onResponse or onError.
     */
    private void authenticate() {
        authenticationTask = new AuthenticateAsyncTask(this);
        authenticationTask.execute();
    }

    /**
     * Toolbar and ad views first, then audio-ad UI and foreground tagging, the daily signup popup,
     * and navigation last.
     */
    private void init() {
        setupToolbar();
        setupMainAdLayout();

        initThirdParty();

        showDailySignupPopup();
        initNavigation();
    }

    /**
     * The drawer is closed first; videos go through the YouTube availability check instead of
     * straight to selectItem.
     */
    private void onMenuItemSelection(final int position) {
        closeMenu();
        switch (position) {
            case AppNavigator.INDEX_VIDEOS:
                selectVideo();
                break;
            default:
                selectItem(position);
                break;
        }
    }

    /**
     * Opens the videos screen only when the YouTube API check passes; a blocking error shows a
     * toast and a recoverable one shows an alert.
     */
    private void selectVideo() {
        GoogleUtils.YouTubeResult result = GoogleUtils.checkYouTubeApi(this);
        switch (result) {
            case YOU_TUBE_RESULT_OK:
                selectItem(AppNavigator.INDEX_VIDEOS);
                break;
            case YOU_TUBE_RESULT_BLOCKING_ERROR:
                GoogleUtils.getYouTubeErrorToast().show();
                break;
            case YOU_TUBE_RESULT_RECOVERABLE_ERROR:
                GoogleUtils.getYouTubeAlertDialog(this).show();
                break;
            default:
                break;
        }
    }

    private void cancelAuthentication() {
        if (authenticationTask != null) {
            authenticationTask.cancel();
        }
    }

    /**
     * Called from onCreate and again from init, each call rebuilding the listeners, drawer adapter
     * and drawer toggle.
     */
    private void setupToolbar() {
        defaultNavigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        };

        backNavigationListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        };
        mToolbar = findViewById(R.id.toolbar);
        mToolbarTitle = mToolbar.findViewById(R.id.toolbar_title);

        if (defaultNavigationListener != null) {
            mToolbar.setNavigationOnClickListener(defaultNavigationListener);
        } else mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isMenuOpen()) {
                    closeMenu();
                } else {
                    openMenu();
                }
            }
        });
        // The action bar title is blanked because setTitle writes to the custom toolbar_title
        // view.
        setSupportActionBar(mToolbar);
        //Set custom title
        getSupportActionBar().setTitle("");
        //enable ActionBar app icon to behave as action to toggle nav drawer
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mLeftDrawerList = findViewById(R.id.left_drawer);
        mMenuContainer = findViewById(R.id.menu_container);

        //Set the adapter for the list view
        mDrawerAdapter = new DrawerAdapter(this);
        mLeftDrawerList.setAdapter(mDrawerAdapter);

        //Set the list's click listener
        mLeftDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onMenuItemSelection(position);
            }
        });

        mTitle = getResources().getString(R.string.empty_string);
        // Ties the drawer to the toolbar icon; the overrides only delegate to super.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, /* DrawerLayout object */ mToolbar, R.string.drawer_open, /* "open drawer" description for accessibility */ R.string.drawer_close /* "close drawer" description for accessibility */) {
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }


            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        mDrawerLayout.setDrawerListener(mDrawerToggle);

    }

    /**
     * Without a token, init runs only after authentication answers; with a token it runs at once.
     */
    private void beginOnResumeInitialization() {
        if (SrvProfile.getInstance().getUserToken() == null) {
            authenticate();
        } else {
            init();
        }
    }

    /**
     * idToPlay must be numeric; parseInt throws otherwise. The playlist is stored in the profile
     * and started.
     */
    private void playWithPlaylistIdFromDeepLink(String idToPlay) {
        Logger.debug("Play list");
        SrvProfile.getInstance().setMustUpdateView(true);
        BTPlaylist receivedList = new BTPlaylist();
        receivedList.setPlaylistid(Integer.parseInt(idToPlay));
        SrvProfile.getInstance().setNewPlaylist(receivedList);
        SrvPlayer.getInstance().start(receivedList);
        SrvAnalytics.getInstance().trackInitPlaylist("deeplink", idToPlay);
    }

    /**
     * The podcast is created asynchronously by the profile.
     */
    private void playWithPodcastIdFromDeepLink(String idToPlay) {
        Logger.debug("Play podcast");
        SrvProfile.getInstance().createPodcastFromIdAsync(idToPlay);
        SrvAnalytics.getInstance().trackInitDeepLinkPodcast(idToPlay);
    }

    private void playWithSeedIdFromDeepLink(String seedId) {
        Logger.debug("Play seed - deep linking");
        playWithSeedId(new PlaylistInfo(seedId, "deeplink"));
        SrvAnalytics.getInstance().trackInitStation("deeplink", seedId);
    }

    /**
     * After starting the seed, shows the next queued notification.
     */
    protected void playWithSeedIdFromPushNotification(String seedId) {
        Logger.debug("Play seed - push");
        playWithSeedId(new PlaylistInfo(seedId, "push"));
        SrvAnalytics.getInstance().trackInitStation("push", String.valueOf(seedId));
        processNotifications();
    }

    /**
     * Playlist creation is asynchronous; its result arrives later as observer events such as
     * playlistCreatedOk.
     */
    private void playWithSeedId(PlaylistInfo playlistInfo) {
        SrvProfile.getInstance().setMustUpdateView(true);
        SrvProfile.getInstance().createPlaylistFromSeedsAsync(playlistInfo);
    }

    /**
     * Does nothing without an id; an unknown type is ignored, but the id extra is still removed
     * and the player's deep-link intent cleared.
     */
    private void tryPlayFromExternalLink(Intent newIntent) {
        String idToPlay = newIntent.getStringExtra(INTENT_EXTRA_DATA_ID_TO_PLAY);

        if (idToPlay != null) {
            int typeToPlay = newIntent.getIntExtra(INTENT_EXTRA_DATA_TYPE_TO_PLAY, DeepLinkAction.DEEP_LINKING_ACTION_NONE);
            switch (typeToPlay) {
                case DeepLinkAction.DEEP_LINKING_ACTION_PLAY_LIST:
                    playWithPlaylistIdFromDeepLink(idToPlay);
                    break;
                case DeepLinkAction.DEEP_LINKING_ACTION_PLAY_SEED:
                    playWithSeedIdFromDeepLink(idToPlay);
                    break;
                case DeepLinkAction.DEEP_LINKING_ACTION_PODCAST:
                    playWithPodcastIdFromDeepLink(idToPlay);
                    break;
                default:
                    break;
            }
            getIntent().removeExtra(INTENT_EXTRA_DATA_ID_TO_PLAY);
            SrvPlayer.getInstance().deepLinkIntent = null;
        }
    }

    /**
     * Opens UIPreAppNavigation at its welcome position with the daily source only when the profile
     * says the popup is due.
     */
    private void showDailySignupPopup() {
        if (SrvProfile.getInstance().mustShowDailySignupPopup()) {
            Intent intent = new Intent(this, UIPreAppNavigation.class);
            intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.DAILY);
            intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
            startActivity(intent);
        }
    }

    /**
     * The error string is passed as the fragment tag of show(), not as dialog text.
     */
    public void showNoConnectionMessage() {
        String message = getResources().getString(R.string.error_connect);
        ChromecastDisconnectsDF fragment = ChromecastDisconnectsDF.newInstance();
        fragment.show(getSupportFragmentManager(), message);
    }
}
