/*
 * Wraps a Facebook AppEventsLogger and turns registration, play, search, app-open and
 * listening-time milestones into Facebook app events, each also written to the Android debug log.
 * Registration and search attach one string parameter in a Bundle, while the others send only the
 * event name. The listening achievement is sent only when trackListeningTime sees a total at or
 * above its threshold.
 */
package com.obdevik.aplicacion;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsLogger;

public class SrvFacebookEvents extends SrvBase {

    public static class LocalAppEventsConstants {
        public static String LOG_REGISTER ="fb_mobile_complete_registration";
        public static String LOG_PLAY = "fb_mobile_level_achieved";
        public static String LOG_LISTENING_TIME ="fb_mobile_achievement_unlocked";
        public static String LOG_SEARCH ="fb_mobile_search";
        public static String LOG_OPENED ="fb_mobile_activate_app";

        public static String PARAM_REGISTRATION_METHOD = "fb_registration_method";
        public static final String NATIVE_LOGIN = "Native";
        public static final String FACEBOOK_LOGIN = "Facebook";

        public static String PARAM_SEARCH_STRING = "fb_search_string";

    }

    static SrvFacebookEvents instance;
    /**
     * Compared with whatever total the caller passes; SrvAnalytics passes its cumulative playlist
     * listening time.
     */
    private static long LISTENING_TIME_ACHIEVEMENT_TIME = 1200;

    // Logger to send events to Facebook analytics dashboard
    AppEventsLogger logger = AppEventsLogger.newLogger(getContext());

    public static SrvFacebookEvents getInstance() {
        if (instance == null) {
            instance = new SrvFacebookEvents();
        }
        return instance;
    }

    public void LogUserRegistered(String registrationMethod) {
        Bundle parameters = new Bundle();
        parameters.putString(LocalAppEventsConstants.PARAM_REGISTRATION_METHOD, registrationMethod);
        // The debug line joins the parameter name and value without a separator.
        Log.d("SrvFacebookEvents", LocalAppEventsConstants.PARAM_REGISTRATION_METHOD + registrationMethod);
        logger.logEvent(LocalAppEventsConstants.LOG_REGISTER, parameters);
    }

    public void LogUserPlay() {
        Log.d("SrvFacebookEvents", LocalAppEventsConstants.LOG_PLAY);
        logger.logEvent(LocalAppEventsConstants.LOG_PLAY);
    }

    public void LogUserListeningTime() {
        Log.d("SrvFacebookEvents", LocalAppEventsConstants.LOG_LISTENING_TIME);
        logger.logEvent(LocalAppEventsConstants.LOG_LISTENING_TIME);
    }

    public void LogUserSearch(String searchString) {

        Bundle parameters = new Bundle();
        parameters.putString(LocalAppEventsConstants.PARAM_SEARCH_STRING, searchString);
        Log.d("SrvFacebookEvents", LocalAppEventsConstants.PARAM_SEARCH_STRING + searchString);
        logger.logEvent(LocalAppEventsConstants.LOG_SEARCH, parameters);
    }

    public void LogUserAppOpened() {
        Log.d("SrvFacebookEvents", LocalAppEventsConstants.LOG_OPENED);
        logger.logEvent(LocalAppEventsConstants.LOG_OPENED);
    }


    /**
     * Fires on every call at or above the threshold, not just once. For example, totals of 1000,
     * 1300 and 1310 send nothing, then an event, then another event.
     */
    public void trackListeningTime(long result) {
        if (result >= LISTENING_TIME_ACHIEVEMENT_TIME) {
            LogUserListeningTime();
        }
    }
}
