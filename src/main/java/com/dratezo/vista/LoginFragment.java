/*
 * Login screen fragment that validates email and password locally and then logs in asynchronously
 * through SrvProfile. validateLogin maps the two fields to one of four result codes, which the
 * login button and the username focus listener turn into either a login request or an error. The
 * login result comes back through update() as a string notification from the observed SrvProfile.
 * Success runs analytics, attribution and push tagging and then moves the host activity on, while
 * failure closes the loading view and shows an error. Errors go through showError, which stores
 * the message, shows the error icon and opens an alert that tapping the icon shows again. The host
 * activity is cast to UIPreAppNavigation.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.push.PushTagManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.fiksu.asotracking.FiksuTrackingManager;

import java.util.Observable;
import java.util.Observer;

public class LoginFragment extends BTFragment implements Observer, View.OnFocusChangeListener {

	// WE TRY TO LOGIN
	private static final int TO_LOG_USER = 1;
	// USERNAME HAS A WRONG FORMAT ( NOT VALID EMAIL )
	private static final int WRONG_USER = 2;
	// PASSWORD HAS FEWER THAN 5 CHARACTERS
	private static final int WRONG_PASSWORD = 3;
	// WHEN USERNAME OR PASSWORD FIELD IS EMPTY
	private static final int LACKS_INFO = 4;

	/**
	 * Returned by both editor action listeners as their "handled" result.
	 */
	boolean focusOnWholeActivity = true;
	private EditText txtPassword;
	private EditText txtUsername;
	private ImageButton checkPassword;
	private ImageButton wrongUser;
	private Button btnLogIn;
	private Button btnCancelar;
	private Button btnForgot;
	/**
	 * Read by userErrorClickListener, so it must be set before the alert is shown, as showError
	 * does.
	 */
	private String loginError;
	private String defUser;
	
	/**
	 * Starts true, so the first tap on the eye button reveals the password.
	 */
	private boolean isChecked=true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SrvProfile.getInstance().addObserver(this);
		SrvPlayer.getInstance().addObserver(this);
	}

	@Override
	public String getNameForPageView() {
		return "preapp/login";
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		String string = getResources().getString(R.string.empty_string);
		// Requires arguments to be set, and falls back to the empty_string resource when the key
		// is absent.
		defUser = getArguments().getString("DefaultUserId");
		defUser = defUser != null ? defUser : string;

		View view = inflater.inflate(R.layout.ui_login, null);

		txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		txtUsername = (EditText) view.findViewById(R.id.txtUsername);
		wrongUser = (ImageButton) view.findViewById(R.id.errorUsuario);
		checkPassword = (ImageButton) view.findViewById(R.id.checkMostrarPassword);
		btnLogIn = (Button) view.findViewById(R.id.login);
		btnCancelar = (Button) view.findViewById(R.id.cancelar);
		btnForgot = (Button) view.findViewById(R.id.forgotYourPassClick);
		
		checkPassword.setOnClickListener(showPasswordClickListener);
		txtUsername.setText(defUser);
		txtUsername.setOnFocusChangeListener(this);
		wrongUser.setOnClickListener(userErrorClickListener);
		btnLogIn.setOnClickListener(loginButtonListener);
		btnCancelar.setOnClickListener(cancelActionClickListener);
		btnForgot.setOnClickListener(retrievePasswordClickListener);

		// Editor actions are wired only after the fields have been found above.
		setListeners();

		return view;
	}

	private void setListeners() {
		txtUsername.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// On this action code, focus moves to the password only when the username is a
				// valid email; otherwise the invalid-mail error is shown.
				if (actionId == 5) {
					if (txtUsername.getText().toString() != ""
							&& Utils.isValidEmail(txtUsername.getText()
									.toString())) {
						txtPassword.requestFocus();

					} else {
						showError(getString(R.string.invalidMail));
					}
				}
				return focusOnWholeActivity;
			}
		});

		txtPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				if (actionId == 2) {
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is hidden before the login listener runs, so the keyboard
					// action and the login button share the same validation and login path.
					imm.hideSoftInputFromWindow(txtPassword.getWindowToken(), 0);
					loginButtonListener.onClick(txtPassword);
				}

				return focusOnWholeActivity;
			}
		});
	}

	public void onDestroy() {
		// Matches the registrations made in onCreate.
		SrvProfile.getInstance().deleteObserver(this);
		SrvPlayer.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected boolean isStandAlone() {
		return false;
	}

	private int validateLogin(String username, String password) {
		int mail;
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			if (!Utils.isValidEmail(username)) {
				mail = WRONG_USER;
			} else if (password.length() < 5) {
				mail = WRONG_PASSWORD;
			} else {
				mail = TO_LOG_USER;
			}
		} else {
			mail = LACKS_INFO;
		}
		return mail;
	}

	/**
	 * Show an alert dialog with the given error.
	 */
	private void showValidationAlert(String error) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(error).setPositiveButton(getString(R.string.textOK),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

		builder.show();
	}

	/**
	 * Show the error icon and an alert dialog with the given error.
	 */
	public void showError(String error) {
		// The icon is shown before the alert, so the message can be opened again later by tapping
		// it.
		wrongUser.setVisibility(View.VISIBLE);
		loginError = error;
		userErrorClickListener.onClick(wrongUser);
	}

	public void setUserEmail(String email) {
		defUser = email;
		txtUsername.setText(defUser);
	}

	@Override
	public void update(Observable observable, Object data) {
		if (data.toString().equals("LoginOK")) {
			// wasGuestUser reflects the guest state that loginButtonListener stored before the
			// login started.
			if (SrvProfile.getInstance().wasGuestUser()) {
				// LOG GUEST TO USER UPGRADE
				
				SrvAnalytics.getInstance().trackGuestUserSignUp();
			}
			// Fiksu: registration event when logged
			FiksuTrackingManager.uploadRegistrationEvent(getActivity(), "");

			// Push Tags
			PushTagManager.setLoginTags(SrvProfile.getInstance().getCurrentUser().getPreferredlanguage(),
					SrvProfile.getInstance().getCurrentUser().getGender());

			SrvAnalytics.getInstance().trackLogin();
			((UIPreAppNavigation) getActivity()).goToNavigationManager();
			// Loading is closed only after navigation has been requested.
			closeLoading();

		} else if (data.toString().equals("LoginFAILED")) {
			closeLoading();
			showError(getString(R.string.wrong_email_password));
		} else if (data.toString().equals("LoginNOINTERNET")) {
			closeLoading();
			showError(getString(R.string.error_conect));
		}

	}

	/**
	 * Check the user when introduces his mail.
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validation runs only when the username field loses focus with some text in it. Because
		// the password is usually still empty then, a non-empty username gives LACKS_INFO and the
		// complete-info error, and WRONG_USER appears only once a password is typed.
		if (v == txtUsername && !hasFocus) {
			if (txtUsername.getText().toString().length() > 0) {
				wrongUser.setVisibility(View.INVISIBLE);
				String username = txtUsername.getText().toString();
				String password = txtPassword.getText().toString();

				int result = validateLogin(username, password);

				// WRONG_PASSWORD and TO_LOG_USER are ignored here; they are handled only by the
				// login button.
				switch (result) {
				case WRONG_USER:
					showError(getString(R.string.invalidMail));
					break;
				case LACKS_INFO:
					showError(getString(R.string.complete_info));
					break;
				}
			}
		}
	}

	/**
	 * Next Button Click, and log in if the user credentials are right.
	 */
	View.OnClickListener loginButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			wrongUser.setVisibility(View.INVISIBLE);
			String username = txtUsername.getText().toString();
			String password = txtPassword.getText().toString();

			int result = validateLogin(username, password);

			switch (result) {
			case TO_LOG_USER:
				showLoading();
				
				// The guest flag and the guest's station list are recorded before
				// deleteStationsData wipes them.
				if (SrvProfile.getInstance().isGuestUser()) {
					SrvProfile.getInstance().setWasLastUserGuest(
							SrvProfile.getInstance().isGuestUser(),
							SrvProfile.getInstance()
									.getListMyStations());
				}
				
				// Delete old stations and reset local broadcasting data.
				SrvProfile.getInstance().deleteStationsData();
				SrvStation.getInstance().reset();
				// Completes through update() with LoginOK, LoginFAILED or LoginNOINTERNET.
				SrvProfile.getInstance().asyncLogin(username, password);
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
			}
		}
	};

	// Show error message on click.
	View.OnClickListener userErrorClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showValidationAlert(loginError);
		}
	};

	// RETRIEVE PWD BUTTON LISTENER
	View.OnClickListener retrievePasswordClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String userEntered = txtUsername.getText().toString();
			Bundle data = getArguments();
			// If mail is empty or incorrect, it clears the field.
			if (TextUtils.isEmpty(userEntered)
					|| !Utils.isValidEmail(userEntered)) {
				// An empty or invalid username is replaced by the empty_string resource rather
				// than passed on.
				userEntered = getResources().getString(R.string.empty_string);
			}
			// This writes into the fragment's own arguments bundle, which is then handed to the
			// next screen so it can prefill the email.
			data.putString("DefaultUserId", userEntered);
			((UIPreAppNavigation) getActivity()).setCurrentFragment(3, data);
		}
	};

	// RETURN TO PREVIOUS SCREEN
	View.OnClickListener cancelActionClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};
	
	
	
	
	// SHOW PASSWORD
	View.OnClickListener showPasswordClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		
			// Each tap toggles between masked and plain text and swaps the eye icon to match.
			if(!isChecked)
				{
					txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
					 checkPassword.setImageResource(R.drawable.over_passwordojo_tour);
				}
			else
				{
					 txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					 checkPassword.setImageResource(R.drawable.passwordojo_tour);
				}

			isChecked=!isChecked;
		}
	};
	
	
	
	
}
