/*
 * Shows a sign-up prompt that lets a guest register, log in with email and password, log in with
 * Facebook, or dismiss it. The title, message and analytics entry point come from the
 * RetentionEventSource passed in the arguments. onCreate builds the Facebook CallbackManager
 * before onCreateView hands it to FacebookLoginButton, and onActivityResult forwards activity
 * results to that manager. The fragment observes SrvProfile from onCreateView until onDestroy.
 * When settings load with a user, it makes that user current, tracks an auto-login and opens the
 * navigation manager unless a service-down notice is pending. Subclasses supply the layout through
 * getLayoutId.
 */
package com.dratezo.vista.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.facebook.CallbackManager;

import java.util.Observable;
import java.util.Observer;

/**
 * This fragment allows to choose which log method to use (Log in using Facebook
 * or log in using user & password)
 */
public abstract class ChooseLogMethodFragment extends BTFragment implements Observer {

	protected Button registerBtn;
	protected Button logInBtn;
	protected  View facebookBtn;
	protected Button maybeLaterBtn;
	protected TextView messageView;
	protected TextView titleView;
	/**
	 * Created in onCreate and shared with FacebookLoginButton and onActivityResult, so it must
	 * exist before onCreateView runs.
	 */
	private CallbackManager callbackManager; // for facebook login

	/**
	 * Enum that contains the ids of the points that leads to the user to the
	 * signup overlay
	 */
	public enum RetentionEventSource {
		/**
		 * UNKNOWN has no case in setPopupData and falls to its default branch, which leaves the
		 * title, message and tracking action empty.
		 */
		UNKNOWN,
		EDITSTATION, // guest_guest_edit
		NOWPLAYING_RENAME, // guest_nowplaying_rename
		MYRADIOS_SIGNUP, // guest_signup_myradios
		MYRADIOS_RENAME, // guest_myradios_rename
		MYRADIOS_ADDPHOTO, // guest_addphoto
		DAILY, // guest_daily
		STATIONCREATED, // guest_2stations
		SKIPFULL_LOGGED, // guest_skiplight
		SKIPFULL_GUEST, // guest_skipfull
		MENU, //guest_signup_menu
		WELCOME //guest_welcome
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Callback manager for facebook login
		createFacebookStatusListener();

		// The callback manager is created before the superclass onCreate runs, so it is ready when
		// onCreateView passes it on.
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
							 final ViewGroup container, Bundle savedInstanceState) {
		// Paired with deleteObserver in onDestroy. java.util.Observable does not add the same
		// observer twice, so a recreated view does not register this fragment again.
		SrvProfile.getInstance().addObserver(this);
		final View view = inflater.inflate(getLayoutId(), container, false);
		registerBtn = (Button) view.findViewById(R.id.sign_up_button);
		logInBtn = (Button) view.findViewById(R.id.login_button);
		maybeLaterBtn = (Button) view.findViewById(R.id.sign_up_maybe_later_button);
		titleView= (TextView) view.findViewById(R.id.sign_up_title);
		messageView=(TextView) view.findViewById(R.id.sign_up_message);
		
		// The arguments Bundle is read without a null check here, in both button listeners and in
		// getEventSource, so it must be set. A missing key reads as false, which leaves the button
		// shown.
		final boolean mustHideMaybeLater = getArguments().getBoolean("mustHideMaybeLater");
		if (mustHideMaybeLater) {
			// INVISIBLE rather than GONE keeps the button's space in the layout.
			maybeLaterBtn.setVisibility(View.INVISIBLE);
		} else {
			maybeLaterBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SrvAnalytics.getInstance().trackRetentionMaybeLater();
					// Dismissing goes through the activity's back handling, the same path as the
					// system back button.
					getActivity().onBackPressed();
				}
			});
		}
		
		facebookBtn = view.findViewById(R.id.facebook_lgn);
		// Wires this layout's custom view to the SDK login button in the same layout and registers
		// callbacks on the shared callback manager.
		new FacebookLoginButton(facebookBtn, this, view, callbackManager).setupButton();
	
		logInBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same arguments Bundle, including sourceId and mustHideMaybeLater, is handed
				// on unchanged to the login screen.
				Bundle data = getArguments();
				((UIPreAppNavigation) getActivity()).setCurrentFragment(UIPreAppNavigation.LOGIN_POSITION, data);

			}

		});

		registerBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the same arguments on to the register screen, so it sees the same
				// sourceId.
				Bundle data = getArguments();
				((UIPreAppNavigation) getActivity()).setCurrentFragment(UIPreAppNavigation.REGISTER_POSITION, data);
			}

		});
		// Runs after the views are looked up, because it writes to titleView and messageView.
		setPopupData();

		return view;
	}

	/**
	 * Maps the event source to a tracking action and a title and message. DAILY, STATIONCREATED,
	 * MYRADIOS_RENAME, MYRADIOS_ADDPHOTO, EDITSTATION and NOWPLAYING_RENAME share the unlock
	 * texts. MYRADIOS_SIGNUP, MENU and WELCOME share the logout texts, and the two skip sources
	 * have their own.
	 */
	private void setPopupData() {
		String trackingAction;
		String title, message;
		// A sourceId must be present, since switching on a null enum throws a
		// NullPointerException.
		switch (getEventSource()) {
			case DAILY:
				trackingAction = "popup:guest_daily";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;
			case STATIONCREATED:
				trackingAction = "popup:guest_2stations";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;
			case SKIPFULL_GUEST:
				trackingAction = "popup:guest_skipfull";
				title = getResources().getString(R.string.signup_popup_skip_full_title);
				message = getResources().getString(R.string.signup_popup_skip_full_msg);
				break;
			case SKIPFULL_LOGGED:
				trackingAction = "popup:guest_skiplight";
				title = getResources().getString(R.string.signup_popup_skip_light_title);
				message = getResources().getString(R.string.signup_popup_skip_light_msg);
				break;

			case MYRADIOS_SIGNUP:
				trackingAction = "popup:guest_signup_myradios";
				title = getResources().getString(R.string.signup_popup_logout_title);
				message = getResources().getString(R.string.signup_popup_logout_msg);
				break;
			case MYRADIOS_RENAME:
				trackingAction = "popup:guest_myradios_rename";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;
			case MYRADIOS_ADDPHOTO:
				trackingAction = "popup:guest_addphoto";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;
			case EDITSTATION:
				trackingAction = "popup:guest_guest_edit";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;
			case NOWPLAYING_RENAME:
				trackingAction = "popup:guest_nowplaying_rename";
				title = getResources().getString(R.string.signup_popup_unlock_title);
				message = getResources().getString(R.string.signup_popup_unlock_msg);
				break;

		case MENU:
			trackingAction = "popup:guest_signup_menu";
			title = getResources().getString(R.string.signup_popup_logout_title);
			message = getResources().getString(R.string.signup_popup_logout_msg);
			break;
		case WELCOME:
			trackingAction = "popup:guest_welcome";
			title = getResources().getString(R.string.signup_popup_logout_title);
			message = getResources().getString(R.string.signup_popup_logout_msg);
			break;

			// Reached by UNKNOWN. An empty tracking action is still handed to SrvAnalytics, and
			// both text views are cleared.
			default:
				trackingAction = "";
				title = "";
				message = "";
				break;
		}

		SrvAnalytics.getInstance().setRetentionEntryPoint(trackingAction);
		titleView.setText(title);
		messageView.setText(message);
	}
	protected RetentionEventSource getEventSource() {
		Bundle data = getArguments();
		// The value is cast directly, so sourceId must be stored as a RetentionEventSource; any
		// other type throws ClassCastException, and an absent key yields null.
		return (RetentionEventSource)data.getSerializable("sourceId");
	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.WELCOME;
	}

	@Override
	public void onDestroy() {
		SrvProfile.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	protected boolean isStandAlone() {
		return false;
	}

	@Override
	public void update(Observable observable, Object data) {
		SrvProfile profile = SrvProfile.getInstance();
		if (data.equals("GetOnLoadSettingsOK")) {
			if (profile.getLoadSettings() != null) {
				CoreApplication.setIsFirstSession(false);
				((MyApplication) MyApplication.getAppContext())
						.saveSplashScreenInfo(profile.getLoadSettings()
								.getSplashInfo());

				// If the settings carry no user, the splash info is still saved, but the fragment
				// stays on screen.
				BTUser user = profile.getLoadSettings().getUser();
				if (user != null) {
					profile.setCurrentUser(user);
					((MyApplication) MyApplication.getAppContext())
							.resetStationsListsLoad();

					SrvAnalytics.getInstance().trackAutoLogin();
					Utils.changeLanguage(user.getPreferredlanguage());

					// A pending service-down notice is consumed here instead of navigating, so it
					// is cleared once. Stations data is loaded in both cases.
					if (profile.mustShowServiceDown()) {
						profile.setMustShowServiceDown(false);
					} else {
						((UIPreAppNavigation) getActivity()).goToNavigationManager();
					}
					profile.loadStationsData();
				}
			}
		} else if (data.equals("GetOnLoadSettingsFailed")) {
			// Only the loading indicator is closed; no message is shown.
			closeLoading();
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK finish a login started from the LoginButton, whose result then
		// reaches the callbacks registered on this manager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	// creates the callback manager for facebook login
	private void createFacebookStatusListener() {
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Supplies the layout inflated in onCreateView. It must contain every id looked up there, plus
	 * authButton, which FacebookLoginButton looks up.
	 */
	protected abstract int getLayoutId();

}
