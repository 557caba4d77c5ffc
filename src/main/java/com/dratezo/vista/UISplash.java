/*
 * Launch screen activity that checks the app version, fetches on-load settings from the profile
 * service, restores the user and then opens either the navigation screen or the welcome flow. It
 * observes the profile and player services: update() handles settings results and persistence-load
 * notifications, and decideNextStep() (run on every resume and after settings arrive) picks the
 * route. A branded splash made of a background and a foreground image is loaded with Picasso.
 * startActivity is overridden so every launch from here waits until the configured splash time has
 * passed since initApplication, unless the branded splash failed or the activity came from
 * history.
 */
package com.dratezo.vista;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.deeplink.DeepLinkAction;
import com.dratezo.extra.AppNavigator;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.dratezo.vista.mystations.StationsLoaderAsyncTask;
import com.obdevik.CoreApplication;
import com.obdevik.TaggingManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.connection.SendDeviceMusicAsyncTask;
import com.obdevik.dominio.BTNotification;
import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.BTUser;
import com.obdevik.dominio.vo.BTSplashInfo;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.IBTTrackedView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Observable;
import java.util.Observer;

@SuppressLint("UseSparseArrays")
public class UISplash extends Activity implements Observer, IBTTrackedView, StationsLoaderAsyncTask.StationsPresenter{
	
	/**
	 * Marker stored as the app version when the package lookup fails; checkAppVersionString
	 * compares against it to decide whether the app can continue.
	 */
	private static final String INVALID_VERSION_CODE = "Invalid version code";
	
	/**
	 * Read from the application in setupLayout and cleared there, so it applies to this launch
	 * only; when true calculateExtraTime returns 0 and launches are not delayed.
	 */
	boolean comesFromHistory;
	/**
	 * Set false when a launch is posted to launchHandler and true once that delayed launch has
	 * run.
	 */
	boolean alreadyCalledStart;
	
	// Special Splash Screen
	// RelativeLayout - General container (including foreground)
	RelativeLayout container;
	// ImageView - Background
	ImageView background;
	// ImageView - Foreground (touches boundaries)
	ImageView foreground;
	// boolean - If special Splash fails at digging it, it is disabled
	private boolean disableSpecialSplash;
	// long - Base time to hide splash (in milliseconds)
	private long baseTime;
	// long - Start of Splash Screen
	private long splashStartTime;
	// BTSplashInfo - The info to dig the images out
	BTSplashInfo splashInfo;
	// Empty callbacks to respond to changes in loading
	private Callback.EmptyCallback backgroundCallback;
	private Callback.EmptyCallback foregroundCallback;
	
	LinearLayout retryGetOnLoadSetting;
    Button retryButton;
    /**
     * Holds the delayed launches posted by startActivity; onBackPressed clears it so backing out
     * does not open the next screen later.
     */
    private final Handler launchHandler = new Handler();
    
	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.SPLASH;
	}

	@Override
	public boolean mustTrack(){
		// The splash page view is tracked only while the application reports it has not already
		// started.
		return !((MyApplication) getApplication()).checkAlreadyStarted();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before the version check, so the views exist and image loading has begun even if
		// the close dialog is shown afterwards.
		setupLayout();
		
		// Get firstRun flag
		MyApplication.firstRun = ((MyApplication) getApplication()).checkFirstRun();
		// We set the "notifications_enabled" data if it's not set yet
		if(SrvProfile.getInstance().getData("notifications_enabled").equals("Value does not exists")){
			SrvProfile.getInstance().setData("notifications_enabled", "true");
		}
		
		MyApplication.firstRunMyStation = false;
		// The My Station tooltip is shown only on the first run of the app.
		MyApplication.showTooltipMyStation = MyApplication.firstRun;
		
		// Current app version
		if (checkAppVersionString()){
			// initApplication wires the retry button, registers the observers and starts the
			// splash timer; if the version name could not be read, the non-cancelable close dialog
			// is the only way out.
			initApplication();
		} else {
			getCloseAlertDialog(UISplash.this).show();
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {		
		// Only delegates, so getIntent() keeps returning the intent that created the activity.
		super.onNewIntent(intent);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters from both services so their notifications no longer reach this activity once
		// it is destroyed.
		SrvProfile.getInstance().deleteObserver(this);
		SrvPlayer.getInstance().deleteObserver(this);
		
		super.onDestroy();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
		TaggingManager.tagForeground(false);
		// Image requests are cancelled only when the activity is really finishing, not on an
		// ordinary pause.
		if(isFinishing()){
			Picasso.with(this).cancelRequest(background);
			Picasso.with(this).cancelRequest(foreground);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen evaluates the route again and may
		// request settings again.
		decideNextStep();
		TaggingManager.tagForeground(true);
	}
	
	@Override
	public void onBackPressed() {
		launchHandler.removeCallbacksAndMessages(null);
		super.onBackPressed();
	}
	
	@Override
    public void startActivity(final Intent intent){
    	// Example: baseTime 3000 ms and 1200 ms elapsed since splashStartTime gives a launch
    	// posted 1800 ms later; with no delay due it is still posted, with 0 ms.
    	alreadyCalledStart = false;
    	launchHandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                // Calls the superclass directly; calling this override again would only post
                // another delayed launch.
                UISplash.super.startActivity(intent);
                alreadyCalledStart=true;
            }
        }, calculateExtraTime());
    }
	
	/**
	 * Three routes: after a logout; no current user, which fetches settings as guest or registered
	 * user; or a known user, whose stations data is loaded while navigation waits for a
	 * persistence notification with id 0 in update().
	 */
	private void decideNextStep(){
		if(CoreApplication.isAfterLogout()){
			onUserReturningAfterLogout();
		}else if(SrvProfile.getInstance().getCurrentUser() == null){
			startGetOnLoadSetting(SrvProfile.getInstance().isRegisteredUserAGuest());
		}else{
			SrvProfile.getInstance().loadStationsData();
		}
	}	
	
	private void onUserReturningAfterLogout(){
		// Without cached settings they are fetched as a non-guest; with settings the welcome flow
		// opens directly.
		if(SrvProfile.getInstance().getLoadSettings() == null){
			startGetOnLoadSetting(false);
		}else{
			startWelcome();
		}			
	}
	
	private void startApplication(){
		SrvBase.showEnvironment(UISplash.this);
		SrvPlayer.getInstance().addObserver(this);
		SrvProfile.getInstance().addObserver(this);
	}

	private void startGetOnLoadSetting(boolean isGuest){
		SrvProfile.getInstance().addObserver(this);
		SrvProfile.getInstance().getOnLoadSettingsAsync(SrvBase.getAppVersion(), isGuest);
	}

	private void startNavigation() {	
		Intent intentNavigationManager = new Intent(UISplash.this, UINavigationManager.class);
		
		// Notification launches copy every extra of the incoming intent into the navigation
		// intent.
		boolean openedFromNotification = getIntent().getBooleanExtra("fromNotification",false);
		if (openedFromNotification) 
			intentNavigationManager.putExtras( getIntent() );
		
		intentNavigationManager.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		DeepLinkAction deepLinkAction = new DeepLinkAction(getIntent());		
		// Any recognised deep-link action marks the navigation intent as coming from a deep link.
		if(deepLinkAction.getActionType() != DeepLinkAction.DEEP_LINKING_ACTION_NONE)
			intentNavigationManager.putExtra("comeFromDeepLink", true);

		Logger.debug("Fragment to go: "+deepLinkAction.getFragmentToStart());
		intentNavigationManager.putExtra("fragmentToGo", deepLinkAction.getFragmentToStart());
		Logger.debug("Id to play: "+deepLinkAction.getIdToPlay());
		intentNavigationManager.putExtra("trendingPageId", deepLinkAction.getIdToPlay());
		Logger.debug("Type to play: "+deepLinkAction.getActionType());
		intentNavigationManager.putExtra("typeToPlay", deepLinkAction.getActionType());

		// "-1" means no id to play; only a real id stores the intent in the player, and otherwise
		// any older one is cleared.
		if(!deepLinkAction.getIdToPlay().equals("-1")){
			SrvPlayer.getInstance().deepLinkIntent = intentNavigationManager;
		}else{
			SrvPlayer.getInstance().deepLinkIntent = null;
		}

		// mustShowDialog defaults to true; when false, pageToGo (default -1) replaces the
		// deep-link fragment.
		boolean mustShowDialog = getIntent().getBooleanExtra("mustShowDialog",true);
		if(!mustShowDialog) { 
			intentNavigationManager.putExtra("fragmentToGo", getIntent().getIntExtra("pageToGo", -1));
		}

		String goToSettings = getString(R.string.go_to_settings_fragment);
		// Applied last, so the settings request wins over both the deep-link fragment and
		// pageToGo.
		boolean showSettings = getIntent().getExtras() != null && getIntent().getExtras().getBoolean(goToSettings);

		if(showSettings) {
			intentNavigationManager.putExtra("fragmentToGo", AppNavigator.INDEX_SETTINGS);
		}
		// Goes through the delayed override, while the push dialog below is requested at once.
		startActivity(intentNavigationManager);
		if(openedFromNotification){
			SrvPlayer.getInstance().showPushAlertDialog();
		}
	}
	
	private void startWelcome(){
		Intent intent = new Intent(UISplash.this , UIPreAppNavigation.class);
		intent.putExtra("advanceToPosition", UIPreAppNavigation.WELCOME_POSITION);
		intent.putExtra("sourceId", ChooseLogMethodFragment.RetentionEventSource.WELCOME);		
		intent.putExtra("mustHideMaybeLater", true);
		startActivity(intent);
		// finish() is called right away, while the launch itself still waits on the handler.
		finish();
	}
	
	@Override
	public void update(Observable observable, Object data) {
		// Persistence notifications are matched by their string form and carry an Integer id; only
		// id 0 starts navigation.
		if(data.toString().equals("PersistenceFileLoaded") || data.toString().equals("PersistenceFileLoadFailed")){
			int msgId = (Integer)((BTNotification)data).getObject();
			if(msgId == 0){
				startNavigation();
			}
		} else{
			final BTSettingsSplash onLoadSettings = SrvProfile.getInstance().getLoadSettings();
			// On success the session is marked as not first, retry is disabled, the splash info is
			// saved for the next launch, the user is restored, and decideNextStep runs again with
			// the new state.
			if(data.equals("GetOnLoadSettingsOK") && onLoadSettings != null){
				CoreApplication.setIsFirstSession(false);
				retryButton.setEnabled(false);
				BTSplashInfo info = onLoadSettings.getSplashInfo();
				((MyApplication) MyApplication.getAppContext()).saveSplashScreenInfo(info);
				
				initUser(onLoadSettings);
				sendArtistsData(onLoadSettings);
				decideNextStep();
			}else if(data.equals("GetOnLoadSettingsFailed") || onLoadSettings == null){
				retryButton.setEnabled(true);
				retryGetOnLoadSetting.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void sendArtistsData(final BTSettingsSplash onLoadSettings) {
		// The upload runs only when the settings ask for it; both listener callbacks are empty, so
		// its result is ignored.
		if(onLoadSettings.getSendArtistsData()){
			SendDeviceMusicAsyncTask sendDeviceMusicAsyncTask = new SendDeviceMusicAsyncTask(new SendDeviceMusicAsyncTask.Listener() {

				@Override
				public void onSuccess() {

				}
				@Override
				public void onError() {
					
				}

			}, MyApplication.getAppContext());
			sendDeviceMusicAsyncTask.execute();
			
		}
	}

	private void initUser(BTSettingsSplash onLoadSettings) {
		BTUser userOfSettings = onLoadSettings.getUser();
		// With no user in the settings, only the language from the settings is applied.
		if(userOfSettings == null){
			Utils.changeLanguage(onLoadSettings.getPreferredLanguage());
		}else{
			SrvProfile.getInstance().setCurrentUser(userOfSettings);
			
			// Stations are loaded in the background only for users with at least one playlist.
			if (userOfSettings.getNumberOfPlaylists() > 0)
				loadStations();
				
			((MyApplication) MyApplication.getAppContext()).resetStationsListsLoad();
			SrvAnalytics.getInstance().trackAutoLogin();
			
			String language = userOfSettings.getPreferredlanguage();
			// The user's own language wins; the settings language is the fallback when the user
			// has none.
			if(language == null){
				language = onLoadSettings.getPreferredLanguage();
			}
			Utils.changeLanguage(language);
		}
	}
	private void loadStations() {
		StationsLoaderAsyncTask t = new StationsLoaderAsyncTask(this, 1);
		t.execute();
	}

	@Override
	public void finishedLoadingStations() {}

	@SuppressWarnings("deprecation")
	private void loadSplashScreen(){
		// Uses the splash info saved by an earlier settings fetch. The background loads first and
		// the foreground only after it succeeds; an error in either, or an exception here, falls
		// back to the standard splash. An empty background URL loads nothing and keeps the delay
		// enabled.
		disableSpecialSplash = false;
		splashInfo = ((MyApplication) getApplication()).getSplashScreenInfo();
		calculateBaseTime();
		
		foregroundCallback = new Callback.EmptyCallback() {
            @Override
            public void onSuccess() { }
            
            @Override
            public void onError() {
                fallbackToStandardSplash();
            }
        };
        
        backgroundCallback = new Callback.EmptyCallback() {
			@Override
			public void onSuccess() {
				loadSplashForeground();
			}
			
			@Override
            public void onError() {
                fallbackToStandardSplash();
            }
        };
        
		try {
			if (!TextUtils.isEmpty(splashInfo.getBackgroundUrl())){
				Picasso.with(this)
					   .load(splashInfo.getBackgroundUrl())
					   .into(background, backgroundCallback);
				
			}
		} catch (Throwable x) {
			fallbackToStandardSplash();
		}
	}	
	
	@SuppressWarnings("deprecation")
	private void loadSplashForeground(){
		try{
			Picasso.with(getApplicationContext())
				   .load(splashInfo.getForegroundUrl())
				   .into(foreground, foregroundCallback);			
			// The fade starts when the foreground request is issued, not when that image has
			// arrived.
			fadeInSplash();
		}catch(Throwable x){
			Logger.logException(x);
		}
	}
	
	private void calculateBaseTime(){
		// Example: getFirstTimeInSeconds() of 5 gives a baseTime of 5000 ms for the long splash;
		// later launches use getTimeInSeconds().
		boolean firstTime = ((MyApplication) getApplication()).showLongSplashOnce();
		if(firstTime){
			baseTime = splashInfo.getFirstTimeInSeconds() * 1000L;
		}else{
			baseTime = splashInfo.getTimeInSeconds() * 1000L;
		}
	}
	
	private long calculateExtraTime(){
		long extraTime = 0;
		// No delay when the branded splash was disabled by a load failure or the activity came
		// from history.
		if (!disableSpecialSplash && !comesFromHistory){
			long currentTime = System.currentTimeMillis()-splashStartTime;
			if (currentTime < baseTime){
				extraTime = baseTime-currentTime;
			} else {
				extraTime = 0;
			}
		}
		return extraTime;
	}
	
	private void fallbackToStandardSplash(){
		// The container is still faded in for the standard splash, and disabling removes the
		// launch delay.
		fadeInSplash();
		disableSpecialSplash = true;
	}
	
	private void fadeInSplash(){
		AlphaAnimation fade = new AlphaAnimation(0, 1);
		fade.setDuration(400);
		container.startAnimation(fade);
	}
	
	/**
	 * Static so any activity can build it; it cannot be cancelled, and Close finishes the given
	 * activity.
	 */
	public static AlertDialog getCloseAlertDialog(final Activity parentActivity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);

        builder.setTitle(R.string.app_name)
        .setMessage(R.string.toast_oops_message)
               .setPositiveButton(parentActivity.getString(R.string.close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                         parentActivity.finish();
                         dialog.dismiss();
                    }
               })
               .setCancelable(false);
        
        return builder.create();
   }
	

	private boolean checkAppVersionString(){

		String versionCode = INVALID_VERSION_CODE;
		try {
			// Reads versionName despite the variable's name; any failure leaves the marker, which
			// is still handed to SrvBase.
			PackageInfo pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
			versionCode = pInfo.versionName;
		} catch (Exception ex) {
		}		

		SrvBase.setAppVersion(versionCode);
		
        return !versionCode.equals(INVALID_VERSION_CODE);
	}
	
	private void setupLayout(){
		setContentView(R.layout.ui_splash);
		// Read then cleared, so the history flag never carries over to a later launch.
		comesFromHistory = ((MyApplication) getApplication()).comesFromHistory();
		((MyApplication) getApplication()).setComesFromHistory(false);
		container = (RelativeLayout) findViewById(R.id.container);
		foreground = (ImageView) findViewById(R.id.foreground);
		foreground.setAdjustViewBounds(true);
		foreground.setScaleType(ImageView.ScaleType.FIT_CENTER);
		background = (ImageView) findViewById(R.id.background);
		background.setScaleType(ImageView.ScaleType.CENTER_CROP);
		loadSplashScreen();
	}

	private void initApplication(){
	    retryGetOnLoadSetting = (LinearLayout) findViewById(R.id.splashLostConnection);
        retryButton = (Button) findViewById(R.id.btnSplash);

        retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View button){
				retryButton.setEnabled(false);
				startGetOnLoadSetting(SrvProfile.getInstance().isRegisteredUserAGuest());				
			}
		});
		startApplication();
		// The splash timer starts here, after image loading has already begun in setupLayout; if
		// this never runs, splashStartTime stays 0.
		splashStartTime = System.currentTimeMillis();
	}

}
