/*
 * Common base for the app's singleton services. It extends Observable so that services can notify
 * observers, gives them the application context, and holds the device type and app version as
 * static values shared by every subclass.
 */
package com.obdevik.aplicacion;

import android.content.Context;
import android.widget.Toast;

import com.obdevik.CoreApplication;
import com.obdevik.R;

import java.util.Observable;

public abstract class SrvBase extends Observable {

    public Context getContext() {
        return CoreApplication.getAppContext();
    }

    /**
     * Defaults to "android". The version stays null until setAppVersion is called.
     */
    static String deviceType = "android";

    static String appVersion = null;

    public static void showEnvironment(Context mContext) {
        // The toast appears only when CoreApplication reports that development messages are on.
        if (CoreApplication.showDevelopmentMessage()) {
            String message =  CoreApplication.getAppContext().getString(R.string.development) + " "
                    + CoreApplication.getSettingStatus() + " <.(O_O).>";
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void setAppVersion(String version) {
        appVersion = version;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getDeviceType() {
        return deviceType;
    }

    public static void setDeviceType(String dType) {
        deviceType = dType;
    }
}
