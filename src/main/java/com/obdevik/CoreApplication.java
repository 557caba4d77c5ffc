/*
 * Keeps a process-wide Context and default cover bitmap in static fields, and derives environment
 * settings from resources. Most getters read a boolean resource flag and use it either to pick
 * between a prod and a qc string resource or as the result itself. setAppContext must run before
 * any other method that reads the context, since they all dereference the stored field. Logout and
 * first-session flags are kept in a private SharedPreferences file and written with synchronous
 * commits.
 */
package com.obdevik;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.github.anrwatchdog.ANRWatchDog;

import java.io.File;

public class CoreApplication {

	/**
	 * Both base URL getters put this scheme before the chosen host resource, so those host strings
	 * carry no scheme of their own.
	 */
	private static final String TARGET_PROTOCOL_PREFIX = "http://";
	private static final String PREFERENCE_FILE = "appdata";
	private static final String PREFERENCE_IS_LOGOUT = "isLogOut";
	private static final String PREFERENCE_RECENT_INSTALL = "recentinstall";
	private static final String PREFERENCE_FIRST_SESSION = "first_session";

	/**
	 * Stays null until setAppContext runs; every getter that reads resources or preferences
	 * dereferences it.
	 */
	private static Context appContext;
	
	private static Bitmap defaultCover;

	
	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context appContext) {
		CoreApplication.appContext = appContext;
		// Each call made while anr_debugging is true starts a new watchdog that reports only
		// main-thread stalls.
		if (getAppContext().getResources().getBoolean(R.bool.anr_debugging)) {
			new ANRWatchDog().setReportMainThreadOnly().start();
		}
	}

	public static String getFolderPath() {
		return appContext.getFilesDir().toString();
	}
	
	public static String getSnapshotFilePath() {
		String res = "";
		try {
			// getExternalFilesDir returns null when shared storage is unavailable; the resulting
			// NullPointerException is caught and the empty string is returned instead.
			res = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES).
					getAbsolutePath() + File.separatorChar + 
					appContext.getString(R.string.snapshot_file_name);
		} catch (NullPointerException e) {}
		return res;
	}
	
	public static boolean useTagging() {
		return getAppContext().getResources().getBoolean(R.bool.tagging_prod);
	}
	
	public static String getAnalyticsId() {
		return getAppContext().getResources().getBoolean(R.bool.analytics_prod)?
				getAppContext().getString(R.string.analytics_id_prod) :
				getAppContext().getString(R.string.analytics_id_qc);
	}
	
	/**
	 * The old_api_prod flag picks the host: true gives the prefix plus server_target_prod, and
	 * false gives the prefix plus server_target_qc.
	 */
	public static String getBaseUrl() {
		String domain = 
				(getAppContext().getResources().getBoolean(R.bool.old_api_prod))?
				getAppContext().getString(R.string.server_target_prod) :
				getAppContext().getString(R.string.server_target_qc);
		return TARGET_PROTOCOL_PREFIX + domain;
	}

	public static String getBaseRestUrl() {
		String domain =
				(getAppContext().getResources().getBoolean(R.bool.rest_api_prod))?
						getAppContext().getString(R.string.server_rest_target_prod) :
						getAppContext().getString(R.string.server_rest_target_qc);
		return TARGET_PROTOCOL_PREFIX + domain;
	}
	
	public static String getAdsSiteId() {
		return getAppContext().getResources().getBoolean(R.bool.ads_prod)?
				getAppContext().getString(R.string.site_id_prod) :
				getAppContext().getString(R.string.site_id_qc);
	}
	
	/**
	 * Obtiene los estados de desarrollo actuales en todos los flags relevantes.
	 * @return Los estados de desarrollo actuales en todos los flags relevantes
	 */
	public static String getSettingStatus() {
		// Flags are reported in a fixed order: ads, old API, analytics, with X for true and O for
		// false. For example, ads true, old API false and analytics true yields "(X, O, X)".
		String result = "(";
		boolean override;
		
		override = getAppContext().getResources().getBoolean(R.bool.ads_prod);
		result += (override? "X" : "O");
		
		override = getAppContext().getResources().getBoolean(R.bool.old_api_prod);
		result += (override? ", X" : ", O");
		
		override = getAppContext().getResources().getBoolean(R.bool.analytics_prod);
		result += (override? ", X" : ", O");
		
		return result + ")";
	}
	
	public static Bitmap getDefaultCover() {
		// A recycled bitmap can no longer be drawn, so callers get null in that case rather than
		// the dead bitmap.
		Bitmap result = defaultCover;
		if (defaultCover.isRecycled())
			result = null;
		return result;
	}
	
	public static void setDefaultCover(Bitmap defaultCover) {
		CoreApplication.defaultCover = defaultCover;
	}
	
	public static boolean showDevelopmentMessage() {
		return getAppContext().getResources().getBoolean(R.bool.show_qc_message);
	}
	
	public static String getAdsUrl(){
		return getAppContext().getString(R.string.adserver_url);
	}
	
	
	public static boolean isLoggingProd() {
		return getAppContext().getResources().getBoolean(R.bool.logging_prod);
	}

	public static boolean getSpotlightStagingValue() {
		return getAppContext().getResources().getBoolean(R.bool.spotlight_staging);
	}
	
	public static void setAfterLogout(boolean value) {
		// commit() writes synchronously, so the flag is on disk before the method returns.
		getAppContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE)
				.edit().putBoolean(PREFERENCE_IS_LOGOUT, value)
				.commit();
	}
	
	public static boolean isAfterLogout() {
		return getAppContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getBoolean(PREFERENCE_IS_LOGOUT, false);
	}
	
	
	public static boolean isFirstSession() {
		// Both keys default to true, so a fresh install counts as a first session. The result
		// turns false once either key is stored as false; setIsFirstSession writes only
		// first_session.
		return getAppContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getBoolean(PREFERENCE_FIRST_SESSION, true)
				&& getAppContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).getBoolean(PREFERENCE_RECENT_INSTALL, true);
	}
	
	public static void setIsFirstSession(boolean value) {
		getAppContext().getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE).
			edit().putBoolean(PREFERENCE_FIRST_SESSION, value)
			.commit();
	}
	
	public static String getAdColonyAppId(){
		return getAppContext().getString(R.string.adcolony_app_id);
	}
	
	public static String getAdColonyZoneId(){
		return getAppContext().getString(R.string.adcolony_zone_id);
	}

}
