/*
 * Holds the string keys under which user profile and preference values are stored and looked up.
 * The playback-event manager, for example, reads the listener id from the current profile with
 * LISTENER_DJ_ID.
 */
package com.obdevik.aplicacion;

public class BTUserInfoItem {
    
    public static final String FREE_ACCESS_ALERT_COUNT = "freeaccessalertcount";
    public static final String FREE_ACCESS_ALERT_DATE = "freeaccessalertdate";
    public static final String ZIP_CODE           = "zipcode";
    public static final String YEAR_OF_BIRTH      = "yearofbirth";
    public static final String GENDER             = "gender";
    public static final String FIRST_NAME         = "firstname";
    public static final String LAST_NAME          = "lastname";
    public static final String PASSWORD           = "password";
    public static final String PREFERRED_LANGUAGE = "preferredlanguage";
    public static final String HI_QUALITY         = "hiquality";
    public static final String AVATAR_50          = "avatar50";
    public static final String AVATAR_200         = "avatar200";
    public static final String EMAIL              = "email";
    public static final String SCREEN_NAME        = "screenname";
    public static final String BATTERY_MANAGEMENT = "batterymanagement";
    public static final String NOTIFICATIONS_ENABLED = "notifications_enabled";
    /**
     * Read by BTRegisterPlayableManager.buildBasicRecord to stamp each event record with the
     * listener id, which is then sent as the listenerdjid parameter.
     */
    public static final String LISTENER_DJ_ID     = "listenerdjid";
    public static final String AUTO_PLAY          = "autolaunchlaststation";
    public static final String SAVED_LOCAL_PREFERENCES = "savedlocalpreferences";
    public static final String LAST_PLAYING_STATION_ID = "lastplayingstationid";
    public static final String LAST_PLAYING_STATION_NAME = "lastplayingstationname";

    public static final String SKIP_CONTROL_COUNT = "skipcontrolcount";
    public static final String SKIP_CONTROL_DATE = "skipcontroldate";
    
    public static final String FB_ACCESS_TOKEN = "access_token";
    public static final String FB_ACCESS_EXPIRES = "access_expires";
}
