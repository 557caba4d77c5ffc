/*
 * Lets the user ask for a password-reset email. The field is filled from the DefaultUserId
 * argument, and send or the keyboard's done action validates the address before calling
 * SrvProfile. The fragment observes SrvProfile from onCreate to onDestroy. Results come back as
 * string events that show a toast, go back on success, and close the loading indicator.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;

import java.util.Observable;
import java.util.Observer;

/**
 * Fragment que maneja pantalla de recuperar password.
 */
public class ForgottenPasswordFragment extends BTFragment implements Observer {

	// Members
	String defaultUser;
	EditText txtEmail;
	private Button btnSendPassword;
	private ImageButton btnCancelar;

	private String loginError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SrvProfile.getInstance().addObserver(this);
	}

	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.FORGOT_PASSWORD;
	}

	@Override
	protected boolean isStandAlone() {
		return false;
	}

	@Override
	public void onDestroy() {
		SrvProfile.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with no parent, so the layout root's own layout parameters are not applied.
		View v = inflater.inflate(R.layout.forgot_password, null);

		// Look & feel
		txtEmail = (EditText) v.findViewById(R.id.email_edittext);
		// The fragment requires arguments and reads DefaultUserId from them. A missing key yields
		// null, which leaves the field empty.
		defaultUser = getArguments().getString("DefaultUserId");
		btnSendPassword = (Button) v.findViewById(R.id.send_password);
		btnCancelar = (ImageButton) v.findViewById(R.id.back_arrow);
		btnSendPassword.setOnClickListener(sendPasswordListener);
		btnCancelar.setOnClickListener(cancelListener);
		txtEmail.setOnEditorActionListener(doneListener);
		return v;
	}

	@Override
	public void onResume() {
		// Every resume resets the field to the default user, so anything the user typed is
		// replaced.
		super.onResume();

		// Mostramos el email recibido como argumento
		txtEmail.setText(defaultUser);
	}

	View.OnClickListener sendPasswordListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String correo = txtEmail.getText().toString();
			// Loading is shown before validation. An invalid address closes it at once, and a
			// valid one keeps it open until update receives a result.
			showLoading();
			if (Utils.isValidEmail(correo)) {
				sendPassword(correo);
			} else {
				showErrorMessage(getString(R.string.forgot_mail_incorrecto));
				closeLoading();
			}

		}
	};

	View.OnClickListener cancelListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	TextView.OnEditorActionListener doneListener = new TextView.OnEditorActionListener() {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only the done action sends; true is returned for every action, so the event is
			// always consumed.
			if (actionId == EditorInfo.IME_ACTION_DONE) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(txtEmail.getWindowToken(), 0);
				// Reuses the send button's logic, so keyboard and button follow the same
				// validation and loading path.
				sendPasswordListener.onClick(txtEmail);
			}
			return true;
		}
	};

	private void showMailValidationAlert(String error) {
		// Initialize a new AlertDialog.Builder to display Alert Dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// The OK button adds no behaviour; the dialog closes itself when the button is pressed.
		builder.setMessage(error).setPositiveButton(R.string.textOK, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int id) {
				// nothing to do
			}
		});
		builder.show();
	}

	/**
	 * Make attempt to send forgot password to backend
	 * 
	 * @param aEmail
	 */
	private void sendPassword(String aEmail) {

		SrvProfile.getInstance().sendForgotPassword(aEmail);
	}

	/**
	 * Report an error
	 * 
	 * @param text
	 */
	public void showErrorMessage(String text) {
		// The last error text is kept in loginError before the alert is shown.
		loginError = text;
		showMailValidationAlert(loginError);
	}

	@Override
	public void update(Observable observable, Object data) {
		// On success a toast confirms the mail was sent and the screen pops back.
		if (data.toString().equals("ForgotPasswordOK")) {
			MyApplication.getShortMessageToast(R.string.sentMailOK).show();
			getActivity().onBackPressed();
		} else if (data.toString().equals("ForgotPasswordFailed") | data.toString().equals("ForgotPasswordError")) {
			MyApplication.getShortMessageToast(R.string.forgot_mail_invalido).show();
		}
		// Runs for any event from SrvProfile, including unrelated ones, so loading closes on the
		// first notification after a send.
		closeLoading();
	}

}
