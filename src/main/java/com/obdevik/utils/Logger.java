/*
 * Sends log output to Crashlytics or to logcat, depending on CoreApplication.isLoggingProd(), and
 * sets Crashlytics custom keys. init must run first: it starts Fabric and fills the keys table
 * that maps each Key's ordinal to its label. The setKey overloads pick the Crashlytics call by
 * value type, and setAdData records an ad request's parameters through them.
 */
package com.obdevik.utils;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.obdevik.CoreApplication;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.Map;

public class Logger {

    private static final String TAG = "Dratezo - Logger";

    public enum Key {
        USER_ID,
        USER_EMAIL,
        ADMARVEL_REQUEST_PARAMS,
        ADMARVEL_REQUEST_SITE_ID,
        ADMARVEL_REQUEST_PARTNER_ID,
        MEDIAPLAYER_SOURCE,
        WIFI_IS_ON
    }

    /**
     * Indexed by Key.ordinal(). USER_ID and USER_EMAIL have no label because setKey sends them to
     * dedicated user fields.
     */
    public static final SparseArray<String> keys = new SparseArray<String>();

    public static void init(Context context) {
        Fabric.with(context, new Crashlytics());

        keys.append(Logger.Key.ADMARVEL_REQUEST_PARAMS.ordinal(), "AdMarvel Request Params");
        keys.append(Logger.Key.ADMARVEL_REQUEST_SITE_ID.ordinal(), "AdMarvel Request Site ID");
        keys.append(Logger.Key.ADMARVEL_REQUEST_PARTNER_ID.ordinal(), "AdMarvel Request Partner ID");
        keys.append(Logger.Key.MEDIAPLAYER_SOURCE.ordinal(), "MediaPlayer Source");
        keys.append(Logger.Key.WIFI_IS_ON.ordinal(), "WiFi Is On?");
    }

    public static void logException(Throwable t) {
        // In production the exception goes only to Crashlytics; otherwise it is logged and its
        // stack trace printed.
        if (CoreApplication.isLoggingProd()) {
            Crashlytics.logException(t);
        } else {
            Log.e(TAG, "Exception: ", t);
            t.printStackTrace();
        }
    }

    public static void logException(String s) {
        if (CoreApplication.isLoggingProd()) {
            // Wrapped in an Exception because Crashlytics.logException takes a Throwable.
            Crashlytics.logException(new Exception(s));
        } else {
            Log.e(TAG, s);
        }
    }

    public static void setKey(Key key, String value) {
        switch (key) {
            case USER_EMAIL:
                Crashlytics.setUserEmail(value);
                break;
            default:
                Crashlytics.setString(keys.get(key.ordinal()), value);
        }
    }

    public static void setKey(Key key, int value) {
        switch (key) {
            case USER_ID:
                Crashlytics.setUserIdentifier(String.valueOf(value));
                break;
            default:
                Crashlytics.setInt(keys.get(key.ordinal()), value);
        }
    }

    public static void setKey(Key key, boolean value) {
        // Uses the label table for every key, so it fits labelled keys such as WIFI_IS_ON.
        Crashlytics.setBool(keys.get(key.ordinal()), value);
    }

    public static void setAdData(Map<String, Object> targetParams, String partnerId, String siteId) {
        setKey(Key.ADMARVEL_REQUEST_PARAMS, LoggerUtils.mapToString(targetParams));
        setKey(Key.ADMARVEL_REQUEST_SITE_ID, siteId);
        setKey(Key.ADMARVEL_REQUEST_PARTNER_ID, partnerId);
    }

    public static void debug(String msg) {
        if (CoreApplication.isLoggingProd()) {
            // In production, messages become Crashlytics log lines attached to later reports
            // instead of logcat output.
            Crashlytics.log(msg);
        } else {
            Log.d(TAG, msg);
        }
    }
}
