/*
 * Connects a custom Facebook view to the Facebook SDK LoginButton in the same layout: a click on
 * the custom view shows loading and clicks the SDK button. The constructor builds one login
 * callback and registers it with LoginManager on the given CallbackManager. setupButton registers
 * the same callback on the SDK button and sets its fragment, permissions and padding. A successful
 * login passes the access token to the hosting UIPreAppNavigation activity, while cancel and error
 * close the loading indicator.
 */
package com.dratezo.vista.login;

import android.view.View;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.vista.BTFragment;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

class FacebookLoginButton {

	private BTFragment fragment;
	private View facebookBtn;
	private View layout;
	private CallbackManager callbackManager;
	private FacebookCallback<LoginResult> callback;

	/**
	 * The fragment's activity must be a UIPreAppNavigation, because onSuccess casts it.
	 */
	public FacebookLoginButton(View facebookBtn, BTFragment fragment, View layout, CallbackManager callbackManager) {
		this.facebookBtn = facebookBtn;
		this.fragment = fragment;
		this.layout = layout;
		this.callbackManager = callbackManager;
		callback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String token = loginResult.getAccessToken().getToken();
				((UIPreAppNavigation)fragment.getActivity()).loginOrSignUpExternal(token);
			}
			@Override
			public void onCancel() {
				fragment.closeLoading();
			}
			@Override
			public void onError(FacebookException exception) {
				fragment.closeLoading();
				MyApplication.getErrorMessageToast().show();
			}
		};
		LoginManager.getInstance().registerCallback(this.callbackManager, callback);
	}

	public void setupButton() {
		
		// Click listener for facebook button
		final LoginButton facebookLoginButton = (LoginButton) layout.findViewById(R.id.authButton);
		// Ties the SDK login to the fragment, so its result arrives through the fragment's
		// onActivityResult, which forwards it to the callback manager.
		facebookLoginButton.setFragment(fragment);
		facebookLoginButton.setReadPermissions(UIPreAppNavigation.FACEBOOK_PERMISSIONS);
		facebookLoginButton.registerCallback(callbackManager, callback);
		
		//Fixing padding of facebook button
		int padding =  (int) fragment.getResources().getDimension(R.dimen.tour_button_height)/2 + (int) fragment.getResources().getDimension(R.dimen.tour_button_head_padding)/2;
		// Each cast applies before its division. With a height of 48 and head padding of 8 pixels:
		// 24 + 4 = 28, halved to 14 for top and bottom.
		padding = padding/2;
		int padding2 = (int) fragment.getResources().getDimension(R.dimen.tour_skip_padding);
		facebookLoginButton.setPadding(padding2, padding, padding2, padding);
		
		facebookLoginButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				fragment.showLoading();
				SrvProfile profile = SrvProfile.getInstance();
				// Before a new login wipes the stations data, a guest's state and station list are
				// stored through setWasLastUserGuest.
				if (profile.isGuestUser()) {
					profile.setWasLastUserGuest(
							profile.isGuestUser(),
							profile.getListMyStations());
				}
				profile.deleteStationsData();
				SrvStation.getInstance().reset();
			}
		});
		facebookBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				/*
				 *when logging in using facebook, it is impossible to customize
				 *facebook button, so here we must explicitly perform a click
				 *on the facebook button created by facebook's sdk
				 */
				fragment.showLoading();
				// Clicking the SDK button starts its login flow with the fragment and permissions
				// set above.
				facebookLoginButton.performClick();
			}
		});
	}
}
