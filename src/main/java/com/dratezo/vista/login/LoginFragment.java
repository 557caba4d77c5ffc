/*
 * Runs the email and password login screen. It validates the fields, asks SrvProfile to log in
 * asynchronously, and reacts to the result as an Observer. On LoginOK it tracks the login, resets
 * the stored skip counter, and loads settings on a background task that then opens the navigation
 * manager. On failure or no connection it closes loading and shows an alert. The Enter key and IME
 * actions move between the fields or submit the form, and the forgot-password button carries a
 * valid typed email to the retrieve screen. Facebook login goes through FacebookLoginButton, using
 * a callback manager created in onCreate.
 */
package com.dratezo.vista.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTUser;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Observable;
import java.util.Observer;

/**
 * This fragment allows the user to log by inserting his user & password
 *
 */
public class LoginFragment extends BTFragment implements Observer, View.OnFocusChangeListener {

	private EditText txtUsername;
	private EditText txtPassword;
	private Button btnForgot;
	private Button btnLogIn;
	private ImageButton btnCancelar;
	private String loginError;
	private String defUser;
	/**
	 * Returned by both editor-action listeners. While it is true, the IME action counts as
	 * consumed, so the default next or done handling does not also run.
	 */
	boolean focusOnWholeActivity = true;
	
	/**
	 * 66 is Android's KEYCODE_ENTER.
	 */
	private static final int ENTER_KEY_PRESSED_CODE = 66;
	private CallbackManager callbackManager; //for facebook login
	private FacebookCallback<LoginResult> callback;

	/**
	 * validateLogin runs its checks in order: empty field, invalid email, short password. It
	 * returns TO_LOG_USER only when all three pass.
	 */
	private final static int TO_LOG_USER = 1;
	private final static int WRONG_USER = 2;
	private final static int WRONG_PASSWORD = 3;
	private final static int LACKS_INFO = 4;

	private boolean isChecked = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);		
		// Registered in onCreate, so the fragment stays an observer across view recreation until
		// onDestroy.
		SrvProfile.getInstance().addObserver(this);
		createFacebookStatusListener();

	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {		
		return IBTTrackedView.PageViewName.LOGIN;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		final String DEFAULT_USER_EMPTY = getResources().getString(R.string.empty_string);

		// A missing DefaultUserId falls back to the empty_string resource, so the field is not
		// filled with null here.
		defUser = getArguments().getString("DefaultUserId");
		defUser = defUser != null ? defUser : DEFAULT_USER_EMPTY;

		View view = inflater.inflate(R.layout.login, container, false);

		txtPassword = (EditText)view.findViewById(R.id.password_edittext);
		txtUsername = (EditText)view.findViewById(R.id.email_edittext);
		txtUsername.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter moves focus to the password field. Returning false lets the key event
				// continue to normal handling.
				if(keyCode==ENTER_KEY_PRESSED_CODE)
					txtPassword.requestFocus();
				return false;
			}
		});
		
		txtPassword.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only drops focus here; submitting is done through the IME done action in
				// setListeners.
				if(keyCode==ENTER_KEY_PRESSED_CODE)
					txtPassword.clearFocus();

				return false;
			}
		});

		btnLogIn = (Button)view.findViewById(R.id.go_to_music);
		btnCancelar = (ImageButton)view.findViewById(R.id.back_arrow);
		btnForgot = (Button)view.findViewById(R.id.forgot_password);
		
		txtUsername.setText(defUser);
		// Leaving the username field calls onFocusChange, which checks the email.
		txtUsername.setOnFocusChangeListener(this);
		btnLogIn.setOnClickListener(loginButtonListener);

		btnCancelar.setOnClickListener(cancelActionClickListener);
		btnForgot.setOnClickListener(retrievePasswordClickListener);
		
		// Click listener for facebook button
		final Button facebookLgn = (Button) view.findViewById(R.id.facebook_lgn);
		// The view is cast to Button, so the layout's facebook_lgn must be a Button.
		new FacebookLoginButton(facebookLgn, this, view, callbackManager).setupButton();
		
		setListeners();

		return view;
	}

	private void setListeners() {
		txtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)  {
				
				if(actionId==EditorInfo.IME_ACTION_NEXT){
					// An empty or invalid email keeps focus on the username field and shows an
					// alert instead.
					if(!txtUsername.getText().toString().equals("") && Utils.isValidEmail(txtUsername.getText().toString()))
						txtPassword.requestFocus();
					else
						showError(getString(R.string.invalidMail));
				}
				return focusOnWholeActivity;
			}
		});

		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event)  {
				
				if(actionId==EditorInfo.IME_ACTION_DONE){				
					// Hides the keyboard, then takes the same path as tapping the login button.
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
					loginButtonListener.onClick(txtPassword);
				}
				return focusOnWholeActivity;
			}
		});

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

	View.OnClickListener loginButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String username = txtUsername.getText().toString();
			String password = txtPassword.getText().toString();			

			int validated = validateLogin(username, password);
			switch (validated) {
			case TO_LOG_USER:
				showLoading();
				SrvProfile profile = SrvProfile.getInstance();
				// Saves a guest's state and station list, then clears stations data and resets
				// SrvStation before logging in. The Facebook button click does the same.
				if (profile.isGuestUser()) {
					profile.setWasLastUserGuest(
							profile.isGuestUser(),
							profile.getListMyStations());
				}
				profile.deleteStationsData();
				SrvStation.getInstance().reset();
				// The result arrives later through update, as LoginOK, LoginFAILED or
				// LoginNOINTERNET.
				SrvProfile.getInstance().loginAsync(username, password);
				break;
			case WRONG_USER:
				showError(getString(R.string.invalidMail));
				break;
			case WRONG_PASSWORD:
				showError(getString(R.string.password_fail));
				break;
			case LACKS_INFO:
				showError(getString(R.string.complete_info));
				break;
			default:
				break;

			}

		}
	};
	
	View.OnClickListener userErrorClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Shows loginError, which showError sets just before calling this listener.
			showValidationAlert(loginError);
		}
	};
	
	View.OnClickListener retrievePasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String userEntered = txtUsername.getText().toString();
			Bundle data = getArguments();
			if (!Utils.isValidEmail(userEntered))
				userEntered = getResources().getString(R.string.empty_string);
			// Writes into the arguments Bundle itself, so the value stays in it. A typed text that
			// isValidEmail rejects is replaced by the empty string.
			data.putString("DefaultUserId", userEntered);
			((UIPreAppNavigation) getActivity()).setCurrentFragment(UIPreAppNavigation.RETRIEVE_POSITION, data);
		}
	};
	
	View.OnClickListener cancelActionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};	

	/**
	 * An empty field gives LACKS_INFO. Otherwise, with a valid email, a password shorter than 5
	 * characters gives WRONG_PASSWORD, including a 4-character one.
	 */
	private int validateLogin(String username, String password) {
		// Starts as TO_LOG_USER and takes the result of the first failing check. An empty password
		// gives LACKS_INFO even when the email is also invalid.
		int answer = TO_LOG_USER;

		if (username.length() == 0 || password.length() == 0)
			answer = LACKS_INFO;
		else if (!Utils.isValidEmail(username))
			answer = WRONG_USER;
		else if (password.length() < 5)
			answer = WRONG_PASSWORD;
		return answer;
	}

	private void showValidationAlert(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(error)
		.setPositiveButton(getString(R.string.textOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});
		builder.show();
	}

	/**
	 * Validation, focus checks and login results all report errors here, through one alert dialog
	 * with an OK button.
	 */
	public void showError(String error) {
		loginError = error;
		userErrorClickListener.onClick(txtUsername);
	}

	/**
	 * Safe to call before the view exists, since defUser keeps the value. Note that onCreateView
	 * then replaces defUser from the arguments.
	 */
	public void setUserEmail(String email) {
		defUser = email;
		if (txtUsername != null)
			txtUsername.setText(defUser);
	}

	/**
	 * Loads settings on a worker thread after a login, then navigates from onPostExecute on the
	 * main thread.
	 */
	private class LoadSettingsAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... param) {
			SrvProfile profile = SrvProfile.getInstance();
			profile.getOnLoadSettings(SrvBase.getAppVersion(), false);
			BTUser user = profile.getLoadSettings().getUser();

			if (user != null) {
				((MyApplication) MyApplication.getAppContext())
					.resetStationsListsLoad();
				// Only the playlist count is copied from the loaded user onto the current user.
				profile.getCurrentUser().setNumberOfPlaylists(user.getNumberOfPlaylists());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// With no service-down notice pending, it navigates if the fragment is still attached.
			// The flag reset runs only in this branch.
			if(!SrvProfile.getInstance().mustShowServiceDown()){
				if (getActivity() != null)
					((UIPreAppNavigation) getActivity()).goToNavigationManager();
				SrvProfile.getInstance().setMustShowServiceDown(false);				
			}
			closeLoading();
		}
	}

	@Override
	public void update(Observable observable, Object data) {

		// data is compared through toString(), so it must be non-null. Any other key is ignored.
		if (data.toString().equals("LoginOK")) {
			SrvAnalytics.getInstance().trackRetentionUserLogin();
			SrvAnalytics.getInstance().trackLogin();
			// The settings load runs in the background, while the skip counter reset runs right
			// away on this thread.
			new LoadSettingsAsyncTask().execute(new Void[0]);
			SkipCounter counter = SrvProfile.getInstance().getSkipCounter();
			SkipCounterPersister p = new SkipCounterPersister(getContext());
			p.resetSkips(counter);
		} else if (data.toString().equals("LoginFAILED")) {
			closeLoading();
			showError(getString(R.string.wrong_email_password));
		} else if (data.toString().equals("LoginNOINTERNET")) {
			closeLoading();
			showError(getString(R.string.error_connect));
		}
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		String username = txtUsername.getText().toString().trim();
		// Checks only when the username field loses focus with text in it. An empty password gives
		// LACKS_INFO, so the email is then checked on its own; WRONG_PASSWORD is not reported
		// here.
		if (   view.equals(txtUsername) 
			&& !hasFocus
			&& username.length() > 0) {
			String password = txtPassword.getText().toString().trim();
			int validated = validateLogin(username, password);
			switch (validated) {
			case WRONG_USER:
				showError(getString(R.string.invalidMail));
				break;
			case LACKS_INFO:
				if (!Utils.isValidEmail(username))
					showError(getString(R.string.invalidMail));
				break;
			}
		}
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Lets the Facebook SDK finish a login started from the LoginButton, which reports through
		// the callbacks on this manager.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	// creates facebook login listener
	private void createFacebookStatusListener() {
		callbackManager = CallbackManager.Factory.create();
		// This callback is also registered with LoginManager on the same manager. Unlike the one
		// in FacebookLoginButton, its cancel does nothing.
		callback = new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {
				String token = loginResult.getAccessToken().getToken();
				((UIPreAppNavigation)getActivity()).loginOrSignUpExternal(token);
			}
			@Override
			public void onCancel() {
				// Do nothing on cancel
			}
			@Override
			public void onError(FacebookException exception) {
				closeLoading();
				MyApplication.getErrorMessageToast().show();
			}
		};
		LoginManager.getInstance().registerCallback(callbackManager, callback);
	}
	
}
