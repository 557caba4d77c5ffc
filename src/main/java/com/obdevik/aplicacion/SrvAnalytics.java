/*
 * Sends the app's tracking calls to several analytics back ends: Google Analytics events and
 * screen views through one shared Tracker, and Facebook app events, Firebase user properties and
 * Fiksu registration uploads through other singletons. Callers reach it through the lazily created
 * singleton. The public track methods build a category, action and label from the nested constant
 * classes and pass them to trackEventAnalytics, which logs and sends one GA event hit. Two values
 * carry across calls: the retention entry point, which supplies the action of every retention
 * event, and a running listening total that playlist timing adds to and the session summary
 * reports.
 */
package com.obdevik.aplicacion;

import com.obdevik.CoreApplication;
import com.obdevik.utils.Logger;
import com.obdevik.vista.IBTTrackedView;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * <p>Helper para la instancia que maneja el tracking global de Google Analytics.</p>
 */
public class SrvAnalytics extends SrvBase {

    /**
     * Goes between the lowercased radio name and the episode label in the two-argument
     * trackInitPodcast, e.g. "radio x@podcast@Ep1".
     */
    public static final String PODCAST_LABEL_SEPARATOR = "@podcast@";

    public class TrackingLabel {
        public static final String LOG_IN = "login";
        public static final String AUTO_LOGIN = "auto";
        public static final String MAIL = "mail";
        public static final String FACEBOOK = "facebook";
        public static final String INCLUDE = "include";
        public static final String EXCLUDE = "exclude";
        public static final String SKIP = "skip";
        public static final String SONG_COMPLETED = "song completed";
        public static final String SONG_UNCOMPLETED = "song uncompleted";
        public static final String NO_CONNECTION = "noconnection";
        public static final String LOW_QUALITY = "lowquality";
    }

    public class TrackingCategory {
        public static final String SIGN_IN = "signin";
        public static final String SIGN_UP = "signup";
        public static final String STATION = "station";
        public static final String SONGS = "songs";
        public static final String ALERTS = "alerts";
        public static final String STATIONS = "stations";
        public static final String CHROMECAST = "chromecast";
        public static final String PLAYSOURCE = "playsource";
        public static final String SEARCH_RESULT = "searchresult";
        public static final String SHARE = "share";
        public static final String RETENTION = "newretention";

    }


    public class TrackingAction {
        public static final String SEARCH = "search" ;
        public static final String RECOMMENDED = "search-recommended" ;
        public static final String EDITSTATION ="editstation";
        public static final String DEEP_LINK = "deeplink" ;
        public static final String NEXTSONG = "nextsong";
        public static final String SIGN_IN = "signin";
        public static final String CONNECT = "connect";
        public static final String LISTENING_TIME = "listeningtime";
        public static final String NO_CONNECTION = "noconnection";
        public static final String LOW_QUALITY = "lowquality";
        public static final String DISLIKE = "dislike";
        public static final String LIKE = "like";
        public static final String PUSH_NOTIFICATION = "push";
        public static final String FOUND = "found";
        public static final String NOT_FOUND = "notfound";
        public static final String PODCAST = "podcast";
        public static final String NOW_PLAYING ="nowplaying";
        public static final String GENRES ="genres";
        public static final String ARTISTS ="artists";
        public static final String HOT_STATIONS ="hot";
        public static final String MY_STATIONS ="myradios";
        public static final String DEEPLINK = "deeplink";
        public static final String VIDEO = "video";
        public static final String CHROMECAST_ERROR = "error";
    }

    /**
     * Popup names that become the action of "newretention" events once passed to
     * setRetentionEntryPoint.
     */
    public  class RetentionTrackingAction {
        public static final String SKIPLIGHT = "popup:guest_skiplight";
        public static final String SKIPFULL = "popup:guest_skipfull";
        public static final String STATIONCREATED = "popup:guest_2stations";
        public static final String DAILY = "popup:guest_daily";
        public static final String EDITSTATION = "popup:guest_guest_edit";
        public static final String WELCOME = "popup:guest_welcome";
        public static final String MENU = "popup:guest_signup_menu";
        public static final String MYRADIOS_SIGNUP = "popup:guest_signup_myradios";
        public static final String MYRADIOS_RENAME = "popup:guest_myradios_rename";
        public static final String MYRADIOS_ADDPHOTO = "popup:guest_addphoto";
        public static final String NOWPLAYING_RENAME = "popup:guest_nowplaying_rename";
    }

    public class RetentionTrackingLabel {
        public static final String LOGIN ="login";
        public static final String MAYBELATER = "maybelater";
        public static final String FACEBOOK = "facebook";
        public static final String CREATEACCOUNT = "createaccount";
    }

    public class ScreenName {
        public static final String SCREEN_TRENDING_PAGE = "trending";
        public static final String SCREEN_ARTIST_PAGE = "artists";
        public static final String SCREEN_GENRE_PAGE = "genres";
        public static final String SCREEN_MY_STATION_PAGE = "mystations";
        public static final String SCREEN_FEATURED_PAGE ="featured";
        public static final String SCREEN_NOW_PLAYING_PAGE="nowplaying";
        public static final String SCREEN_SETTINGS_PAGE="settings";
        public static final String SCREEN_SEARCH_PAGE="search";
        public static final String SCREEN_VIDEOS_PAGE="videos";
    }

    /**
     * Created once in the constructor and used for every GA hit from this class. A screen name set
     * on it stays on all later hits until another one is set.
     */
    Tracker tracker;
    /**
     * Becomes the action of every retention event. It stays null until setRetentionEntryPoint is
     * called.
     */
    private String retentionEntryPoint;
    static SrvAnalytics myInstance;
    /**
     * Static, so it is overwritten whenever an instance is constructed.
     */
    private static String analyticsId;
    public static final String FLURRY_KEY_NAME = "Name";
    /**
     * Running total of the durations passed to trackPlaylistTime on this instance. Only that
     * method adds to it, and no method here resets it.
     */
    private long sessionListeningTime = 0;

    /**
     * These prefixes and separators build event labels, e.g. "seed:" + "Rock" gives "seed:Rock",
     * and "video" + "@" + "clip" gives "video@clip".
     */
    public static final String STATION_TYPE_SEED_PREFIX = "seed:";
    public static final String STATION_TYPE_PLAYLIST_PREFIX = "playlist:";
    public static final String LABEL_SEPARATOR = "@";
    public static final String SCREEN_LABEL_PREFIX = "screen:";
    public static final String STATION_TYPE_PODCAST_PREFIX = "podcast";
    public static final String STATION_TYPE_VIDEO_PREFIX = "video";

    /**
     * Builds the instance on the first call, which also creates the GA tracker. Later calls return
     * the same object.
     */
    public static SrvAnalytics getInstance() {
        if (myInstance == null) {
            myInstance = new SrvAnalytics();
        }
        return myInstance;
    }

    /**
     * Needs the application context to be available, because the GoogleAnalytics singleton is
     * obtained from it. Advertising-id collection is turned on and automatic exception reporting
     * is turned off.
     */
    private SrvAnalytics() {
        analyticsId = CoreApplication.getAnalyticsId();
        // Create the tracker for the configured analytics id.
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(CoreApplication.getAppContext());
        tracker = analytics.newTracker(analyticsId);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(false);
    }

    /**
     * Trackea el estado de visualización de una página o view.
     * @param viewToTrack La vista que se está empezando a visualizar.
     */
    public void trackPageViewBegin(IBTTrackedView viewToTrack) {
        // Takes the view's page-view name and reuses the name-based overload.
        trackPageViewBegin(viewToTrack.getNameForPageView());
    }

    public void trackPageViewBegin(IBTTrackedView.PageViewName viewNameToTrack) {
        final String pageViewName = viewNameToTrack.toString();
        // A null or empty name sends nothing, neither the GA screen view nor the second call.
        if (pageViewName != null && pageViewName.length() > 0) {
            trackPageAnalytics(pageViewName);
            trackPageFlurry(pageViewName);
        }
    }

    private void trackPageAnalytics(final String pageViewName) {
        Logger.debug("trackPageAnalytics(" + pageViewName + ")");
        // The screen name stays on the tracker, so event hits sent afterwards also carry it.
        tracker.setScreenName(pageViewName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    private void trackPageFlurry(final String pageViewName) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(FLURRY_KEY_NAME, pageViewName);
    }

    /**
     * Every GA event in this class passes through here. The value field is 1 for plain counts, and
     * otherwise a duration, a seed id or an error code, depending on the caller.
     */
    private void trackEventAnalytics(String category, String action, String label, long value) {
        Logger.debug("trackEventAnalytics(" + category + ", " + action + ", " + label + ", " + value + ")");
        // Build and send an Event.
        tracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public void trackLogin() {
        trackEventAnalytics(TrackingCategory.SIGN_IN, TrackingAction.SIGN_IN, TrackingLabel.LOG_IN, 1);
        // Reports the registration to Fiksu with an empty string as the second argument. The same
        // call is also made by sign-up and Facebook connect.
        FiksuTrackingManager.uploadRegistrationEvent(getContext(), "");

        // Reads the current user from SrvProfile at call time, so it should be called after the
        // profile holds the logged-in user.
        SrvFirebase.getInstance().setBasicUserTags(SrvProfile.getInstance().getCurrentUser());
    }

    public void trackAutoLogin() {
        trackEventAnalytics(TrackingCategory.SIGN_IN, TrackingAction.SIGN_IN, TrackingLabel.AUTO_LOGIN, 1);
    }

    /**
     * Runs six steps in order: the GA event, a Facebook registration with the native method, the
     * playlist count to Firebase, the account creation date, the user tags, and the Fiksu upload.
     */
    public void trackSignUp() {
        trackEventAnalytics(TrackingCategory.SIGN_UP, TrackingAction.CONNECT, TrackingLabel.MAIL, 1);

        SrvFacebookEvents.getInstance().LogUserRegistered(SrvFacebookEvents.LocalAppEventsConstants.NATIVE_LOGIN);
        // Calls getNumberOfPlaylists directly on the current user, so a user must already be set
        // in SrvProfile.
        int playlists = SrvProfile.getInstance().getCurrentUser().getNumberOfPlaylists();

        SrvFirebase.getInstance().setStations(String.valueOf(playlists));
        // Formats today's date as day/month/four-digit year under the device's default locale
        // before sending it to Firebase.
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        String currentDateAsString = df.format(new Date());
        SrvFirebase.getInstance().accountCreated(currentDateAsString);

        SrvFirebase.getInstance().setBasicUserTags(SrvProfile.getInstance().getCurrentUser());

        FiksuTrackingManager.uploadRegistrationEvent(getContext(), "");
    }

    /**
     * Does the same as trackSignUp, but with the "facebook" label and the Facebook registration
     * method. It sends no playlist count and no creation date.
     */
    public void trackFacebookConnect() {
        trackEventAnalytics(TrackingCategory.SIGN_UP, TrackingAction.CONNECT, TrackingLabel.FACEBOOK, 1);

        SrvFirebase.getInstance().setBasicUserTags(SrvProfile.getInstance().getCurrentUser());
        SrvFacebookEvents.getInstance().LogUserRegistered(SrvFacebookEvents.LocalAppEventsConstants.FACEBOOK_LOGIN);
        FiksuTrackingManager.uploadRegistrationEvent(getContext(), "");
    }

    /**
     * The label is the source prefix followed by the label, with no separator. For example, prefix
     * "seed:" and label "Rock" give "seed:Rock" under category "playsource".
     */
    private void trackInit(String action, String caseSensitiveLabel,
                           String seedsource) {
        trackEventAnalytics(TrackingCategory.PLAYSOURCE, action, seedsource
                + caseSensitiveLabel, 1);
    }

    /**
     * Sends the "seed:"-prefixed playsource event and then logs a Facebook play event.
     */
    public void trackInitStation(String action, String caseSensitiveLabel) {
        trackInit(action, caseSensitiveLabel, STATION_TYPE_SEED_PREFIX);

        SrvFacebookEvents.getInstance().LogUserPlay();
    }

    /**
     * Goes through trackInitStation, so the label gets the "seed:" prefix and a Facebook play is
     * also logged. For example, "Ep1" sends action "podcast" with label "seed:Ep1".
     */
    public void trackInitPodcast(final String caseSensitiveLabel) {
        getInstance().trackInitStation(SrvAnalytics.TrackingAction.PODCAST, caseSensitiveLabel);
    }

    public void trackInitPodcast(String radioNameCaseSensitive, String caseSensitiveLabel) {
        String category = TrackingCategory.PLAYSOURCE;
        String action = SrvAnalytics.TrackingAction.PODCAST;
        // Only the radio name is lowercased. For example, "Radio X" and "Ep1" give "radio
        // x@podcast@Ep1". No Facebook event is sent.
        String powerLabel = radioNameCaseSensitive.toLowerCase(Locale.getDefault())
                + PODCAST_LABEL_SEPARATOR + caseSensitiveLabel;

        trackEventAnalytics(category, action, powerLabel, 1);
    }

    public void trackInitDeepLinkPodcast(String caseSensitiveLabel) {
        String category = TrackingCategory.PLAYSOURCE;
        String action = TrackingAction.DEEPLINK;
        // For example, "Ep1" gives label "podcast@Ep1" under action "deeplink".
        String powerLabel = SrvAnalytics.STATION_TYPE_PODCAST_PREFIX + LABEL_SEPARATOR + caseSensitiveLabel;
        trackEventAnalytics(category, action, powerLabel, 1);
    }

    public void trackInitPlaylist(String action, String caseSensitiveLabel) {
        // Uses the "playlist:" prefix. Unlike stations, it sends no Facebook play event.
        trackInit(action, caseSensitiveLabel, STATION_TYPE_PLAYLIST_PREFIX);
    }

    /**
     * Only Firebase is told; no GA event is sent.
     */
    public void playListStarted(String seedNameCaseSensitive) {
       SrvFirebase.getInstance().playlistStarted(seedNameCaseSensitive);
    }

        public void trackDeepLinkToScreen(String screenNameCaseSensitive) {
        // For example, "Settings" gives label "screen:Settings". The screen name keeps its case.
        trackEventAnalytics(TrackingCategory.PLAYSOURCE, TrackingAction.DEEPLINK, SCREEN_LABEL_PREFIX + screenNameCaseSensitive, 1);
    }

    public void trackLikeSong(String seedNameCaseSensitive, String songName,
                              String[] seedArtists,int seedId) {
        // The GA label is the song name lowercased with the default locale. The seed name goes
        // only to Firebase.
        trackEventAnalytics(TrackingCategory.SONGS, TrackingAction.LIKE, songName
                .toLowerCase(Locale.getDefault()), 1);

        SrvFirebase.getInstance().songLiked(seedNameCaseSensitive);
    }

    public void trackDislikeSong(String seedNameCaseSensitive,
                                 String songName, String[] seedArtists) {
        // Mirrors trackLikeSong, with action "dislike" and the matching Firebase call.
        trackEventAnalytics(TrackingCategory.SONGS, TrackingAction.DISLIKE, songName
                .toLowerCase(Locale.getDefault()), 1);

        SrvFirebase.getInstance().songDisliked(seedNameCaseSensitive);
    }

    public void trackChromecast(final String label, final long duration) {
        // The duration is sent as the event value, and the label is passed through unchanged.
        trackEventAnalytics(TrackingCategory.CHROMECAST, TrackingAction.LISTENING_TIME, label, duration);
    }

    public void trackChromecastError(final String label, final int error) {
        // The int error code is widened to the long event value.
        trackEventAnalytics(TrackingCategory.CHROMECAST, TrackingAction.CHROMECAST_ERROR, label, error);
    }

    public void trackIncludeSeed(int seedId) {
        // The seed id travels as the event value. Include and exclude events for different seeds
        // therefore share a label and differ only by value.
        trackEventAnalytics(TrackingCategory.STATION, TrackingAction.EDITSTATION, TrackingLabel.INCLUDE, seedId);
    }

    public void trackExcludeSeed(int seedId) {
        trackEventAnalytics(TrackingCategory.STATION, TrackingAction.EDITSTATION, TrackingLabel.EXCLUDE, seedId);
    }

    /**
     * The three next-song outcomes share category and action and differ only by label.
     */
    public void trackSongSkipped() {
        trackEventAnalytics(TrackingCategory.SONGS, TrackingAction.NEXTSONG, TrackingLabel.SKIP, 1);
    }

    public void trackSongCompleted() {
        trackEventAnalytics(TrackingCategory.SONGS, TrackingAction.NEXTSONG, TrackingLabel.SONG_COMPLETED, 1);
    }

    public void trackSongUncompleted() {
        trackEventAnalytics(TrackingCategory.SONGS, TrackingAction.NEXTSONG, TrackingLabel.SONG_UNCOMPLETED, 1);
    }

    public void trackAlertNOConnection() {
        // The label repeats the action string.
        trackEventAnalytics(TrackingCategory.ALERTS, TrackingAction.NO_CONNECTION, TrackingAction.NO_CONNECTION, 1);
    }

    public void trackAlertLowQuality() {
        trackEventAnalytics(TrackingCategory.ALERTS, TrackingAction.LOW_QUALITY, TrackingAction.LOW_QUALITY, 1);
    }


    public void trackFullSearch() {
        // Goes through the page-view path, so it produces a GA screen view, not an event.
        this.trackPageViewBegin(IBTTrackedView.PageViewName.FULL_SEARCH);
    }

    public void trackSearch(final String label) {
        // Sends only a Facebook search event with the search string; no GA hit is sent.
        SrvFacebookEvents.getInstance().LogUserSearch(label);
    }

    public void trackSearchResult(String searchResult, boolean found) {
        if (searchResult != null) {
            // A null result sends nothing. The found flag chooses action "found" or "notfound",
            // and the label is the lowercased result.
            trackEventAnalytics(TrackingCategory.SEARCH_RESULT, found? TrackingAction.FOUND : TrackingAction.NOT_FOUND, searchResult
                    .toLowerCase(Locale.getDefault()), 1);
        }
    }

    private void trackRetention(String action, String label) {
        // Every retention event uses category "newretention" and value 1.
        trackEventAnalytics(SrvAnalytics.TrackingCategory.RETENTION,
                action, label, 1);
    }

    public void trackRetentionUserSignUp() {
        // The action is the stored entry point. For example, after
        // setRetentionEntryPoint(RetentionTrackingAction.WELCOME), it sends action
        // "popup:guest_welcome" with label "createaccount".
        trackRetention(this.retentionEntryPoint, SrvAnalytics.RetentionTrackingLabel.CREATEACCOUNT);
    }

    public void trackRetentionUserLogin() {
        trackRetention(this.retentionEntryPoint, SrvAnalytics.RetentionTrackingLabel.LOGIN);
    }

    public void trackRetentionUserExternal() {
        trackRetention(this.retentionEntryPoint, SrvAnalytics.RetentionTrackingLabel.FACEBOOK);
    }

    public void trackRetentionMaybeLater() {
        trackRetention(this.retentionEntryPoint, SrvAnalytics.RetentionTrackingLabel.MAYBELATER);
    }

    public void setRetentionEntryPoint(String retentionTrackingAction) {
        // Should be called before any trackRetention* method; otherwise their action is null or
        // left over from an earlier popup.
        this.retentionEntryPoint = retentionTrackingAction;
    }

    public void trackInitVideo(final String caseSensitiveLabel) {
        // For example, "Clip" gives label "video@Clip" under action "video".
        String label = STATION_TYPE_VIDEO_PREFIX + LABEL_SEPARATOR + caseSensitiveLabel;
        trackEventAnalytics(TrackingCategory.PLAYSOURCE, TrackingAction.VIDEO, label, 1);
    }

    public void trackPodcastTime(String radioNameCaseSensitive, String capituloName, String capituloId, long duration) {
        // The label begins with a separator. For example, "Radio X", "Chapter 1", "77" give
        // "@podcast@radio x@chapter 1@77", and the duration is the event value.
        String label = LABEL_SEPARATOR + "podcast" + LABEL_SEPARATOR + radioNameCaseSensitive.toLowerCase(Locale.getDefault())
                + LABEL_SEPARATOR + capituloName.toLowerCase(Locale.getDefault()) + LABEL_SEPARATOR + capituloId;
        trackListeningTime(label, duration);
    }

    public void trackPlaylistTime(String seedname, String seedId, long duration) {
        // For example, "Rock", "42", 300 give label "rock@42" with value 300. Only this method
        // adds to the session total; podcast and video time do not.
        trackListeningTime(seedname.toLowerCase(Locale.getDefault()) + LABEL_SEPARATOR + seedId, duration);

        // For Facebook Analytics
        sessionListeningTime += duration;
        // Facebook receives the cumulative total, not this single duration.
        SrvFacebookEvents.getInstance().trackListeningTime(this.sessionListeningTime);
    }

    public void trackViewingTime(String videoName, long duration) {
        // Goes through the singleton to the same instance. The label "video@" + name is not
        // lowercased.
        SrvAnalytics.getInstance().trackListeningTime(SrvAnalytics.STATION_TYPE_VIDEO_PREFIX + SrvAnalytics.LABEL_SEPARATOR + videoName, duration);
    }

    private void trackListeningTime(String label, long duration) {
        // Sends the duration both as the GA event value and as a string to Firebase.
        trackEventAnalytics(TrackingCategory.STATIONS, TrackingAction.LISTENING_TIME, label, duration);

        SrvFirebase.getInstance().trackListeningTime(String.valueOf(duration));
    }

    public void trackSeedShare(String seedname, String seedid) {
        // The label is the lowercased seed name, then "@", then the id unchanged.
        trackEventAnalytics(TrackingCategory.SHARE, TrackingAction.NOW_PLAYING,
                seedname.toLowerCase(Locale.getDefault()) + LABEL_SEPARATOR + seedid, 1);
    }


    public void trackAppOpened() {
        SrvFacebookEvents.getInstance().LogUserAppOpened();
    }

    public void updateGender(String gender) {
        SrvFirebase.getInstance().setGender(gender);
    }

    public void updateLanguage(String language) {
        SrvFirebase.getInstance().updateLanguage(language);
    }

    public void trackNewStationCreated(String stationName) {
        SrvFirebase.getInstance().stationCreated(stationName);
    }

    public void trackSessionSummary() {
        // Sends the cumulative playlist total through the same Firebase method used for per-item
        // durations, and does not reset the total.
        SrvFirebase.getInstance().trackListeningTime(String.valueOf(sessionListeningTime));
    }

}
