// Stand-in for the comScore audience measurement SDK, which no registry serves: it measures nothing and keeps the last values set.
package com.comscore.analytics;

import android.content.Context;

public class comScore {

	/** What the app set, for a caller to look at. */
	public static volatile Context appContext;
	public static volatile String customerC2;
	public static volatile String publisherSecret;
	public static volatile int autoUpdateInterval;
	public static volatile boolean autoUpdateForegroundOnly;
	public static volatile boolean foreground;
	public static volatile boolean uxActive;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void setCustomerC2(String c2) {
		customerC2 = c2;
	}

	public static void setPublisherSecret(String secret) {
		publisherSecret = secret;
	}

	public static void enableAutoUpdate(int intervalInSeconds, boolean foregroundOnly) {
		autoUpdateInterval = intervalInSeconds;
		autoUpdateForegroundOnly = foregroundOnly;
	}

	public static void onEnterForeground() {
		foreground = true;
	}

	public static void onExitForeground() {
		foreground = false;
	}

	public static void onUxActive() {
		uxActive = true;
	}

	public static void onUxInactive() {
		uxActive = false;
	}
}
