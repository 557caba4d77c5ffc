/*
 * Acts as the app's Application object: onCreate wires up the analytics, logging, download-service
 * and crash-handling libraries, publishes a static application context, and prepares the default
 * cover art and the media notification layouts. Most other members are small one-shot flags: some
 * are persisted in the "DratezoAppInfo" SharedPreferences file and cleared on first read, others
 * live only in memory for the current process. Splash-screen data is cached as JSON plus
 * downloaded image files. saveSplashScreenInfo starts bitmap downloads, and their results come
 * back through update(), which rewrites the cached JSON. The crash handler and the
 * activity-destroyed callback report to the player and analytics services before the process dies
 * or goes to the background.
 */
package com.dratezo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.dratezo.down_service.DownServiceHandler;
import com.dratezo.vista.UISplash;
import com.obdevik.CoreApplication;
import com.obdevik.TaggingManager;
import com.obdevik.android.NotificationBuilder;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.connection.DownloadBitmapAsyncTask;
import com.obdevik.dominio.vo.BTSplashInfo;
import com.obdevik.down_service.DownServiceManager;
import com.obdevik.utils.ImageUtils;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.fiksu.asotracking.FiksuTrackingManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.List;

public class MyApplication extends MultiDexApplication implements DownloadBitmapAsyncTask.DownloadAsyncTaskListener, Application.ActivityLifecycleCallbacks {

	private static final String INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";
	private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

	public static boolean firstRun;
	public static boolean showTooltipMyStation;
	public static boolean firstRunMyStation;

	/**
	 * Set in onCreate before setupNotifications runs; setupNotifications, the static toast helpers
	 * and isBackgroundRunning read it, so calling them before onCreate sees null.
	 */
	private static Context context;
	public static Context getAppContext() {
        return MyApplication.context;
    }

	public static final String SHARED_PREFERENCES_FILE_NAME = "DratezoAppInfo";
	private static final String PREF_VERSION_CODE_KEY = "VersionCode";

	private static final String SHARED_PREFERENCES_FIRST_RUN = "FirstRun";
	private static final String SHARED_PREFERENCES_COMES_FROM_CRASH = "ComesFromCrash";
	private static final String SHARED_PREFERENCES_FIRST_START_PLAYLIST = "FirstPlay";
	private static final String SHARED_PREFERENCES_FIRST_TIME_ON_HOME = "FirstTimeOnHome";

	private static final String SHARED_PREFERENCES_SPLASH_INFO = "SplashInfo";
	private static final String SHARED_PREFERENCES_SPLASH_BACKGROUND_URL = "BackgroundURL";
	/**
	 * Serves both as the key under which update() stores the downloaded file's reference and as
	 * the file name handed to the download task; update() compares against it to tell background
	 * from foreground results.
	 */
	private static final String SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL = "BackgroundLocal.png";
	private static final String SHARED_PREFERENCES_SPLASH_FOREGROUND_URL = "ForegroundURL";
	private static final String SHARED_PREFERENCES_SPLASH_FOREGROUND_LOCAL = "ForegroundLocal.png";
	private static final String SHARED_PREFERENCES_SPLASH_SHOW_LONG = "SplashShowLong";

    private RefWatcher refWatcher;

	private boolean comesFromCrash;
	private boolean comesFromHistory;
	private boolean isFirstStartPlaylist;

	@Override
	public void onCreate() {
		super.onCreate();

        registerActivityLifecycleCallbacks(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);
        refWatcher = LeakCanary.install(this);

		CoreApplication.setAppContext(getApplicationContext());
		SrvAnalytics.getInstance().trackAppOpened();
		Logger.init(this);
		DownServiceManager.init(this, new DownServiceHandler());
		// The previous default handler is captured and chained, so its crash handling still runs
		// after this app records the crash.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(Thread
				.getDefaultUncaughtExceptionHandler()));
		SrvBase.setDeviceType("android");
		FiksuTrackingManager.initialize(this);

		// for android tagging purpose
		context = getApplicationContext();
		TaggingManager.init(getApplicationContext());

		// Reads and clears the persisted flag once per process; the in-memory copy is then
		// consumed by isFirstStartPlaylist().
		this.isFirstStartPlaylist = retrieveFirstStartPlaylist();
		alreadyStarted = false;
		this.resetStationsListsLoad();
		this.setupDefaultCoverImage();
		this.setupNotifications();
		// The crash flag is held in memory for this launch and reset on disk right away, so only
		// the first launch after a crash sees true.
		this.comesFromCrash = this.retrieveComesFromCrash();
		if(this.comesFromCrash)
			this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE).edit().putBoolean(SHARED_PREFERENCES_COMES_FROM_CRASH, false).commit();
	}

	private int getSmallIcon() {
		int builtVersion = Build.VERSION.SDK_INT;
		// On API 21 and later the dedicated notification icon is chosen, otherwise the launcher
		// icon; for example SDK_INT 19 gives R.drawable.icon.
		return (builtVersion >= 21) ? R.drawable.notification_icon : R.drawable.icon;
	}

	private void setupNotifications() {

		// Both views share the title, content, play/pause and next ids and differ only in layout
		// and cover view, so the builder can drive either one the same way.
		RemoteViews normalRemoteViews = new RemoteViews(this.getPackageName(), R.layout.normal_notification_layout);
		NotificationBuilder.CustomView normalView = new NotificationBuilder.CustomView(
				normalRemoteViews,
				R.id.notification_title,
				R.id.notification_content,
				R.id.normal_notification_cover,
				R.id.notification_play_pause,
				R.id.notification_next);

		RemoteViews expandedRemoteViews = new RemoteViews(this.getPackageName(), R.layout.expanded_notification_layout);
		NotificationBuilder.CustomView expandedView = new NotificationBuilder.CustomView(
				expandedRemoteViews,
				R.id.notification_title,
				R.id.notification_content,
				R.id.expanded_notification_cover,
				R.id.notification_play_pause,
				R.id.notification_next);

		NotificationBuilder.setupNotifications(
				R.drawable.notification_icon,
				this.getString(R.string.tapToRetryTitle),
				this.getString(R.string.tapToRetryMessage),
				UISplash.class,
				normalView,
				expandedView,
                this.getAppContext().getResources().getDimensionPixelSize(R.dimen.notification_normal_cover_size),
                this.getAppContext().getResources().getDimensionPixelSize(R.dimen.notification_big_cover_size));
	}

	// ********************************************************************************************************
	// DownloadAsyncTaskListener
	// ********************************************************************************************************

	@Override
	public void update(boolean newVersion, String fileName, String fileURL) {
		// Called when a DownloadBitmapAsyncTask started by saveSplashScreenInfo finishes; fileName
		// is the local-file key that was passed to that task. It writes into this.splashInfo,
		// which getSplashScreenInfo or saveSplashScreenInfo assign.
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		if(newVersion) {
			if(fileName.equals(SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL))
				this.splashInfo.setBackgroundUrl(fileURL);
			else
				this.splashInfo.setForegroundUrl(fileURL);

			// On success the downloaded URL is stored under the local-file key, which
			// removeBackgroundCache/removeForegroundCache later read to find the file to delete.
			editor.putString(fileName, fileURL);
		}
		else {
			editor.remove(fileName);
			// On failure the URL key saved before the download is dropped too, so the next
			// saveSplashScreenInfo sees a changed URL and retries; for example
			// "BackgroundLocal.png" clears "BackgroundURL", any other name clears "ForegroundURL".
			editor.remove(fileName.equals(SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL) ? SHARED_PREFERENCES_SPLASH_BACKGROUND_URL : SHARED_PREFERENCES_SPLASH_FOREGROUND_URL);
		}

		// The JSON copy is rewritten on both branches, so a later getSplashScreenInfo sees the
		// updated URLs.
		editor.putString(SHARED_PREFERENCES_SPLASH_INFO, Utils.toJsonString(this.splashInfo, BTSplashInfo.class));
		editor.commit();
	}

	// ********************************************************************************************************
	// FIRST RUN
	// ********************************************************************************************************

	public boolean checkFirstRun() {

		// A fixed value compared with the one saved by the previous call; the default -1 makes the
		// first call after install return true, and each call overwrites the stored value, so a
		// second call returns false.
		int currentVersionCode = 61680;
		// get shared prefs
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		int savedVersionCode = prefs.getInt(PREF_VERSION_CODE_KEY, -1);
		// save current version code in shared prefs
		prefs.edit().putInt(PREF_VERSION_CODE_KEY, currentVersionCode).commit();
		// return true if the stored version code differs from the current one
		return currentVersionCode != savedVersionCode;
	}

	/**
	 * Check if is first run in app run
	 */
	public boolean isFirstRun() {
		SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		// Defaults to true until setFirstRun() stores false.
		return preferences.getBoolean(SHARED_PREFERENCES_FIRST_RUN, true);
	}

	public void setFirstRun() {
		SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		preferences.edit().putBoolean(SHARED_PREFERENCES_FIRST_RUN, false).commit();
	}

	public void setComesFromCrash(boolean status) {
		// Commits synchronously so the flag reaches disk even when this is called from the crash
		// handler just before the process is killed.
		this.comesFromCrash = status;
		SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		preferences.edit().putBoolean(SHARED_PREFERENCES_COMES_FROM_CRASH, status).commit();
	}

	public boolean retrieveFirstStartPlaylist() {
		SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		// Returns true once per install: the first read stores false, so every later read returns
		// false.
		boolean result = preferences.getBoolean(SHARED_PREFERENCES_FIRST_START_PLAYLIST, true);

		if(result)
			preferences.edit().putBoolean(SHARED_PREFERENCES_FIRST_START_PLAYLIST, false).commit();

		return result;
	}

	public boolean isFirstStartPlaylist() {
		boolean result = false;

		// In-memory one-shot: the value loaded in onCreate is returned once and then cleared, so
		// only the first caller in this process gets true.
		if(this.isFirstStartPlaylist) {
			result = true;
			this.isFirstStartPlaylist = false;
		}

		return result;
	}

    public boolean comesFromHistory() {
        return comesFromHistory;
    }

    public void setComesFromHistory(boolean comesFromHistory) {
        this.comesFromHistory = comesFromHistory;
    }

	public boolean retrieveFirstTimeOnHome() {
		SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		// Same one-shot pattern as retrieveFirstStartPlaylist, using its own key.
		boolean result = preferences.getBoolean(SHARED_PREFERENCES_FIRST_TIME_ON_HOME, true);

		if(result)
			preferences.edit().putBoolean(SHARED_PREFERENCES_FIRST_TIME_ON_HOME, false).commit();

		return result;
	}

	public boolean retrieveComesFromCrash() {
		SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		return preferences.getBoolean(SHARED_PREFERENCES_COMES_FROM_CRASH, false);
	}

	public boolean comesFromCrash() {
		return comesFromCrash;
	}

	// ********************************************************************************************************
	// SINGLETON TOAST
	// ********************************************************************************************************
    
    public static Toast getLongMessageToast(int resId) {
		// Each helper builds a new Toast on the application context and does not show it; the
		// caller must call show().
		return Toast.makeText(getAppContext(), resId, Toast.LENGTH_LONG);
	}

    public static Toast getLongMessageToast(String text) {
		return Toast.makeText(getAppContext(), text, Toast.LENGTH_LONG);
	}

    public static Toast getShortMessageToast(int resId) {
		return Toast.makeText(getAppContext(), resId, Toast.LENGTH_SHORT);
	}

    public static Toast getErrorMessageToast() {
    	return MyApplication.getLongMessageToast(R.string.toast_oops_message);
    }

    /**
     * Installed as the default handler in onCreate; it persists the crash flag, runs the previous
     * handler, then shuts down tagging and the player and kills the process.
     */
    private static class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    	Thread.UncaughtExceptionHandler originalHandler;

		public ExceptionHandler(Thread.UncaughtExceptionHandler originalHandler) {
			this.originalHandler = originalHandler;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Logger.debug("Unhandled Exception " + ex.getMessage());
			((MyApplication) CoreApplication.getAppContext()).setComesFromCrash(true);

			if (this.originalHandler != null)
				this.originalHandler.uncaughtException(thread, ex);

			TaggingManager.terminate();
			SrvPlayer.getInstance().stopAndFinish();
			// Ends the process explicitly so nothing keeps running after a crash, even if the
			// previous handler returned.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
    }

    private boolean alreadyStarted;
	public boolean checkAlreadyStarted() {
		// Returns false on the first call after onCreate and true afterwards; onCreate resets the
		// field to false.
		boolean result = this.alreadyStarted;

		if(!alreadyStarted)
			this.alreadyStarted = true;

		return result;
	}

    //Splash Screen
    BTSplashInfo splashInfo;


	public BTSplashInfo getSplashScreenInfo() {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		// Fallback order: stored JSON, then a blank BTSplashInfo if nothing is stored or the JSON
		// fails to parse.
		String jsonSplashInfo = prefs.getString(SHARED_PREFERENCES_SPLASH_INFO, null);
		BTSplashInfo result = null;

		if(jsonSplashInfo != null)
			result = Utils.toPojo(jsonSplashInfo, BTSplashInfo.class);

		if(result == null)
			result = new BTSplashInfo();

		if(!result.isTodayOnRange()) {
			// Outside the display range the images are dropped and the background falls back to a
			// resource colour, stored as hex text; for example 0xFF112233 becomes "ff112233".
			result.setBackgroundColor(Integer.toHexString(this.getResources().getColor(R.color.home_search_background)));
			result.setBackgroundUrl(null);
			result.setForegroundUrl(null);
		}

		// Kept so update() can amend the same object when a download completes.
		this.splashInfo = result;

		return result;
	}

	public void saveSplashScreenInfo(BTSplashInfo splashInfo) {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		boolean newImages = false;
		boolean mustCache = false;
		String background;
		String foreground;


		// Null input means no splash campaign: both image caches are cleared, an empty record is
		// stored, and the next splash is shown long.
		if (splashInfo == null) {
			splashInfo = new BTSplashInfo();
			this.removeBackgroundCache();
			this.removeForegroundCache();

			editor.putString(SHARED_PREFERENCES_SPLASH_INFO, Utils.toJsonString(splashInfo, BTSplashInfo.class));
			editor.putBoolean(SHARED_PREFERENCES_SPLASH_SHOW_LONG, true);
		} else {
			// Downloads start only when today falls inside the cache range; outside it a new URL
			// is neither stored nor downloaded.
			mustCache = splashInfo.isTodayInCacheRange();

			background = splashInfo.getBackgroundUrl();
			String savedBackground = prefs.getString(SHARED_PREFERENCES_SPLASH_BACKGROUND_URL, "");

			// The saved URL defaults to "", so a new non-empty URL always counts as changed. For
			// an unchanged URL the cache is only cleared once today is past the range.
			if (background.equals(savedBackground)) {
				if(splashInfo.isTodayOverRange())
					this.removeBackgroundCache();
			} else {

				// A changed URL that is now empty clears the old cache instead of downloading.
				if (TextUtils.isEmpty(background))
					this.removeBackgroundCache();
				else if (mustCache) {
					newImages = true;
					// The new URL is stored before the download finishes. If the download fails,
					// update() removes both the local-file key and the stored URL.
					editor.putString(SHARED_PREFERENCES_SPLASH_BACKGROUND_URL, background);
					new DownloadBitmapAsyncTask(this, SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL).start(background, null);
				}
			}

			foreground = splashInfo.getForegroundUrl();
			String savedForeground = prefs.getString(SHARED_PREFERENCES_SPLASH_FOREGROUND_URL, "");

			// The same decision as for the background, applied to the foreground keys and file.
			if (foreground.equals(savedForeground)) {
				if(splashInfo.isTodayOverRange())
					this.removeForegroundCache();
			} else {
				if (TextUtils.isEmpty(foreground))
					this.removeForegroundCache();
				else if (mustCache) {
					newImages = true;
					editor.putString(SHARED_PREFERENCES_SPLASH_FOREGROUND_URL, foreground);
					new DownloadBitmapAsyncTask(this, SHARED_PREFERENCES_SPLASH_FOREGROUND_LOCAL).start(foreground, null);
				}
			}

			// newImages is only set inside the mustCache branches, so this always stores true and
			// the next splash is shown long.
			if(newImages)
				editor.putBoolean(SHARED_PREFERENCES_SPLASH_SHOW_LONG, mustCache);
		}

		this.splashInfo = splashInfo;
		// Cache removals above commit through their own editors; this commit writes the JSON, URL
		// and show-long entries gathered here.
		editor.commit();
	}

	public boolean showLongSplashOnce() {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		// Defaults to true, so the first splash after install is long; reading the flag clears it
		// until saveSplashScreenInfo sets it again.
		boolean result = prefs.getBoolean(SHARED_PREFERENCES_SPLASH_SHOW_LONG, true);

		if(result) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(SHARED_PREFERENCES_SPLASH_SHOW_LONG, false);
			editor.commit();
		}

		return result;
	}

	private boolean loadArtists;
	private boolean loadGenres;
	private boolean loadFeatured;

	/**
	 * Called from onCreate so each list loads once per process.
	 */
	public void resetStationsListsLoad() {
		this.loadArtists = true;
		this.loadGenres = true;
		this.loadFeatured = true;
	}

	public boolean mustLoadArtists() {
		// Each mustLoad method returns true once and then false until resetStationsListsLoad or
		// its forceReload method sets the flag again.
		boolean result = this.loadArtists;

		if(result)
			this.loadArtists = false;

		return result;
	}

	public void forceReloadArtists() {
		this.loadArtists = true;
	}

	public void forceReloadGenres() {
		this.loadGenres = true;
	}

	public void forceReloadFeatured() {
		this.loadFeatured = true;
	}

	public boolean mustLoadGenres() {
		boolean result = this.loadGenres;

		if(result)
			this.loadGenres = false;

		return result;
	}

	public boolean mustLoadFeatured() {
		boolean result = this.loadFeatured;

		if(result)
			this.loadFeatured = false;

		return result;
	}

	private void removeBackgroundCache() {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(SHARED_PREFERENCES_SPLASH_BACKGROUND_URL);
		editor.remove(SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL);
		// The editor's removals are not applied until commit, so this read still returns the
		// stored file reference, or "" when none exists.
		Utils.removeLocalFile(prefs.getString(SHARED_PREFERENCES_SPLASH_BACKGROUND_LOCAL, ""));

		editor.commit();
	}

	private void removeForegroundCache() {
		SharedPreferences prefs = this.getSharedPreferences(SHARED_PREFERENCES_FILE_NAME, Application.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(SHARED_PREFERENCES_SPLASH_FOREGROUND_URL);
		editor.remove(SHARED_PREFERENCES_SPLASH_FOREGROUND_LOCAL);
		// Same ordering as the background case: the file reference is read before commit removes
		// it.
		Utils.removeLocalFile(prefs.getString(SHARED_PREFERENCES_SPLASH_FOREGROUND_LOCAL, ""));

		editor.commit();
	}

	// ********************************************************************************************************
	// DEFAULT COVER
	// ********************************************************************************************************

	private void setupDefaultCoverImage() {
		// Decodes the bundled cover and stores it in CoreApplication, where getDefaultCover reads
		// it.
		Bitmap defaultCover = ImageUtils.getImageBitmap(R.drawable.cover);
		CoreApplication.setDefaultCover(defaultCover);
	}

	public Bitmap getDefaultCover() {
		Bitmap result = CoreApplication.getDefaultCover();

		// Rebuilds the cover when CoreApplication has none, then reads it again so the caller gets
		// the new bitmap.
		if(result == null)
			this.setupDefaultCoverImage();

		return CoreApplication.getDefaultCover();
	}

	// ********************************************************************************************************
	// ACTIVITY LIFECYCLE CALLBACKS
	// ********************************************************************************************************

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

	}

	@Override
	public void onActivityStarted(Activity activity) {

	}

	@Override
	public void onActivityResumed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {

	}

	@Override
	public void onActivityStopped(Activity activity) {

	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		// Runs on every activity destroy and scans running processes for this package's entry.
		ActivityManager am = (ActivityManager) this.getSystemService(ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> procInfos = am.getRunningAppProcesses();
		for (int i = 0; i < procInfos.size(); i++) {
			if (procInfos.get(i).processName.equals(getPackageName())) {
				// Tracking is sent only when the process is ranked as a service, not when other
				// activities are still visible.
				if (procInfos.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					// Our process is only kept alive as a service: report the session
					SrvPlayer.getInstance().trackListeningTime();
					SrvAnalytics.getInstance().trackSessionSummary();
				}
			}
		}
	}

	public static boolean isBackgroundRunning(){

		boolean isInBackground = false;
		// Uses the static context, so it needs onCreate to have run.
		ActivityManager am = (ActivityManager) MyApplication.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
			// Sets the result to true when a foreground-importance process lists this package in
			// its pkgList, and false otherwise.
			if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				for (String activeProcess : processInfo.pkgList) {
					if (activeProcess.equals(context.getPackageName())) {
						isInBackground = true;
						break;
					}
				}
			}
		}

		return isInBackground;
	}

}
