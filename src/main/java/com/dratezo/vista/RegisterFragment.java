/*
 * Runs the sign-up screen, where the user enters an email, a password, a birth year and a gender,
 * with a newsletter checkbox. Local checks run on the UI thread, and then SignUpTask registers the
 * user through SrvProfile in the background. On success it records analytics and push tags and
 * moves on to the main navigation. When the username field loses focus, UserValidationTask checks
 * it early. Both tasks report errors as integer codes to the static handler: SET_ codes only store
 * text in wrongUser, and SHOW_ codes display it, so a SET message must be queued before its SHOW
 * message.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.push.PushTagManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.fiksu.asotracking.FiksuTrackingManager;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.conn.ConnectTimeoutException;

public class RegisterFragment extends BTFragment implements View.OnFocusChangeListener {

	/**
	 * Filled by validarEdad from the birth-year spinner as a side effect, not from its argument;
	 * gender is filled the same way by validarGender.
	 */
	private int edad;
	private String gender;

	Button btnSiguiente;
	Button btnCancelar;
	ImageButton btnErrorUsuario;
	Button btnTerminosYCondiciones;

	ImageButton checkPassword;

	EditText txtPassword;
	EditText txtUsername;
	TextView txtGender, txtYear;

	CheckBox checkNewsletter;

	/**
	 * itemChange becomes true only after the user taps the gender text. Until then, validarGender
	 * fails and the spinner listener leaves txtGender alone. isChecked true means the next tap on
	 * the eye icon reveals the password as plain text.
	 */
	private boolean itemChange = false, isChecked = true;

	/**
	 * Guest state is captured just before signup changes the current user. It is handed back to
	 * SrvProfile on successful signup or when jumping to login.
	 */
	private boolean wasLastUserGuest;
	private BTPlaylist[] guestUserPlaylists;

	Spinner spinnerBirthYear, spinnerGender;

	/**
	 * Text shown by the error button and by the handler's SHOW_ codes. It is written from the UI
	 * thread and from the background tasks through setInvalidUserMessage.
	 */
	String wrongUser;
	RelativeLayout titleContainer;

	/**
	 * {@link Handler} responsible for handling the messages
	 * from the threads.
	 */
	private static Handler handler;

	/**
	 * Message codes for RegisterHandler: SHOW_ codes open a dialog, SET_ codes only replace
	 * wrongUser, and HIDE_USER_ERROR_BUTTON hides the error icon.
	 */
	private static final int SHOW_INVALID_USER_MESSAGE=10;
	private static final int SHOW_INVALID_PASSWORD_MESSAGE=11;
	private static final int HIDE_USER_ERROR_BUTTON=12;
	private static final int SHOW_EXISTENT_USER_MESSAGE=14;
	private static final int SET_INVALID_USER_MESSAGE_TIMEOUT=15;
	private static final int SET_INVALID_USER_MESSAGE_CONNECTION=16;
	private static final int SET_INVALID_USER_MESSAGE_NOT_EMAIL=17;
	private static final int SET_INVALID_USER_MESSAGE_REGISTERED_ALREADY=18;

	View.OnClickListener mostrarContrasenia_click = new View.OnClickListener() {
		public void onClick(View v) {

			// Swaps the transformation method and the icon, then flips the flag, so taps alternate
			// between revealing and masking the password.
			if (!isChecked) {
				txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
				checkPassword.setImageResource(R.drawable.over_passwordojo_tour);
			}
			else {
				txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				checkPassword.setImageResource(R.drawable.passwordojo_tour);

			}  
			isChecked = !isChecked;
		}
	};

	View.OnClickListener BtnTerminosYCondiciones_click = new View.OnClickListener() {
		public void onClick(View v) {
			
			// Fallback link, used only when the settings lookup below throws a
			// NullPointerException.
			String linkTerminos = "http://www.musicapp.example/en/page/terms";
			
			try {
				linkTerminos = SrvProfile.getInstance().getLoadSettings().getTermsAndConds();
			} catch (NullPointerException e) { 
				//Nothing to do
			}
					

			Intent browserIntent = new Intent("android.intent.action.VIEW", Uri.parse(linkTerminos));

			startActivity(browserIntent);
		}
	};

	View.OnClickListener BtnCancelar_click = new View.OnClickListener() {
		public void onClick(View v) {
			getActivity().onBackPressed();
		}
	};

	View.OnClickListener BtnSiguiente_click = new View.OnClickListener() {

		public void onClick(View arg0) {

			// Clears any error icon left by an earlier attempt before validating again.
			btnErrorUsuario.setVisibility(View.INVISIBLE);

			String username = txtUsername.getText().toString();
			String password = txtPassword.getText().toString();

			// validarEdad writes this.edad from the spinner, so the year passed to createUser
			// below is the one just parsed; the checks must run before createUser.
			if (validarEdad(edad) != true) {
				showDialog(getResources().getString(R.string.select_year_of_birth));
			}
			else if (validarGender(gender) != true) {
				showDialog(getResources().getString(R.string.select_gender));
			}
			else {
				boolean newsletter = checkNewsletter.isChecked();

				String preferredlanguage;
				// Chooses ES when the default locale's language name contains "espa", as "español"
				// does; any other language gets EN.
				if (Locale.getDefault().getDisplayLanguage().contains("espa")) {
					preferredlanguage = "ES";
				}
				else {
					preferredlanguage = "EN";
				}

				// createUser already makes this user SrvProfile's current user and loads station
				// data on the UI thread, so the current user changes even if the signup request
				// later fails.
				new SignUpTask().execute(createUser(username, password, edad, gender, newsletter, preferredlanguage));
			}
		}
	};

	View.OnClickListener ErrorUsuario_click = new View.OnClickListener() {
		public void onClick(View v) {
			showDialog(wrongUser);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.ui_signup, null);

		txtPassword = (EditText) view.findViewById(R.id.txtPassword);
		txtPassword.setOnFocusChangeListener(this);

		txtUsername = (EditText) view.findViewById(R.id.txtUsername);
		txtUsername.setOnFocusChangeListener(this);

		checkPassword = (ImageButton) view.findViewById(R.id.checkMostrarPassword);
		checkPassword.setOnClickListener(mostrarContrasenia_click);

		btnErrorUsuario = (ImageButton) view.findViewById(R.id.errorUsuario);
		checkNewsletter = (CheckBox) view.findViewById(R.id.checkNewsletter);

		spinnerBirthYear = (Spinner) view.findViewById(R.id.spinnerYear);
		spinnerBirthYear.setFocusable(true);

		spinnerGender = (Spinner) view.findViewById(R.id.spinnerGender);
		btnSiguiente = (Button) view.findViewById(R.id.siguiente);
		btnCancelar = (Button) view.findViewById(R.id.cancelar);

		txtGender = (TextView) view.findViewById(R.id.txtGender);
		txtYear = (TextView) view.findViewById(R.id.txtYear);

		btnTerminosYCondiciones = (Button) view.findViewById(R.id.terminosycondiciones);

		titleContainer = (RelativeLayout) view.findViewById(R.id.titleContainer);
		
		btnSiguiente.setOnClickListener(BtnSiguiente_click);
		btnCancelar.setOnClickListener(BtnCancelar_click);
		btnTerminosYCondiciones.setOnClickListener(BtnTerminosYCondiciones_click);
		btnErrorUsuario.setOnClickListener(ErrorUsuario_click);

		txtGender.setOnClickListener(txtGenderListener);
		txtYear.setOnClickListener(txtYearListener);
		
		prepararSpinner();

		// Recreated with every new view, so the static field always points at the latest fragment.
		// Tasks post here, and the handler holds the fragment only weakly.
		handler = new RegisterHandler(this);

		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getNameForPageView() {
		return "preapp/signup";
	}

	public void goToLogin() {
		// Pre-fills the login screen with the typed username, or with the empty_string resource if
		// the text is empty or not a valid email. The fragment must have an arguments Bundle,
		// since data is written into it.
		String userEntered = txtUsername.getText().toString();

		Bundle data = getArguments();

		if ((TextUtils.isEmpty(userEntered)) || 
				(!Utils.isValidEmail(userEntered))) {

			userEntered = getResources().getString(R.string.empty_string);
		}

		data.putString("DefaultUserId", userEntered);
		// Hands over the guest state only while the current user is still a guest.
		if (SrvProfile.getInstance().isGuestUser())
			SrvProfile.getInstance().setWasLastUserGuest(wasLastUserGuest, guestUserPlaylists);

		((UIPreAppNavigation)getActivity()).setCurrentFragment(1, data); 
	}

	/**
	 * Fills the year spinner with 80 entries: entry 0 is the hint text, then years count down from
	 * max_year minus 1. With current year Y and a minimum age of 18, max_year is Y-18 and the
	 * entries run from Y-19 down to Y-97. Also fills the gender spinner from a resource array and
	 * attaches both selection listeners.
	 */
	private void prepararSpinner() {
		int year = Calendar.getInstance().get(Calendar.YEAR);

		int minimum_age = SrvProfile.getInstance().getMinimunAge();
		int max_year = year - minimum_age;
		

		// Años de nacimiento desde max_year hacia atrás; el primero es el texto guía
		String[] years_array = new String[80];
		years_array[0] = getString(R.string.year_birth);
		for (int i = 1; i < 80; i++)
			years_array[i] = ((Integer) (max_year - i)).toString();


		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_setting, years_array);	
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBirthYear.setAdapter(dataAdapter);

		// SPINNER GENERO 
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.gender_array, R.layout.spinner_setting);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGender.setAdapter(adapter);

		// Mirrors the gender selection into txtGender once the user has tapped it: position 0
		// shows male and any other position shows female.
		spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				int index = 0;

				index = arg0.getSelectedItemPosition();

				if (itemChange)
					if (index == 0)
						txtGender.setText(getResources().getString(R.string.male));
					else
						txtGender.setText(getResources().getString(R.string.female));
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// Copies the chosen entry into txtYear, including the hint text when position 0 is
		// selected.
		spinnerBirthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				// returns the text of the spinner item clicked
				String valor = arg0.getItemAtPosition(pos).toString();
				
				txtYear.setText(valor);
				
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
				// do nothing
			}
		});
	}

	View.OnClickListener txtYearListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// The TextView acts as the visible control, and tapping it opens the hidden spinner's
			// dropdown.
			spinnerBirthYear.performClick();
		}
	};

	View.OnClickListener txtGenderListener = new View.OnClickListener() {
		public void onClick(View arg0) {
			// Marks gender as chosen and opens the dropdown. Selection and text are reset to male,
			// so tapping the field alone counts as choosing male.
			itemChange = true;
			spinnerGender.performClick();
			spinnerGender.setSelection(0);
			txtGender.setText(getResources().getString(R.string.male));
		}
	};

	@Override
	protected boolean isStandAlone() {
		return false;
	}

	
	/**
	 * Position 0 is the hint, so it fails validation. Every other entry is a year built in
	 * prepararSpinner, so parseInt succeeds and the result is stored in this.edad.
	 */
	private boolean validarEdad(int edad) {
		boolean res;

		if (spinnerBirthYear.getSelectedItemPosition() == 0) {
			res = false;
		} else {
			this.edad = Integer.parseInt(spinnerBirthYear.getSelectedItem().toString());
			res = true;
		}

		return res;
	}

	/**
	 * Passes as soon as itemChange is set. Position 0 gives "male" and position 1 gives "female";
	 * any other position leaves the previous value in this.gender.
	 */
	private boolean validarGender(String gender) {
		boolean res = true;

		// El género sólo cuenta si el usuario lo ha elegido
		if (!itemChange) {
			res = false;
		} else if (spinnerGender.getSelectedItemPosition() == 0) {
			this.gender = "male";
		} else if (spinnerGender.getSelectedItemPosition() == 1) {
			this.gender = "female";
		}

		return res;
	}
	
	/*
	 * Logic for the AsyncTask that will execute the SignUp request 
	 */
	private class SignUpTask extends AsyncTask<BTUser, Void, Boolean> {

		/**
		 * Checks the password first and the username second. If both fail, the username code
		 * overwrites the password code, so only the invalid-user dialog appears. Only one message
		 * code is ever sent for the SHOW step.
		 */
		@Override
		protected Boolean doInBackground(BTUser... params) {
			boolean valido = true;
			BTUser user = params[0];
			int message = -1;
			try {
                String password = user.getPassword();
                String usuario = user.getUsername();


                if (! isValidPassword(password)) {
                    message = SHOW_INVALID_PASSWORD_MESSAGE;
                    valido = false;
                }

                if (! isValidUsername(usuario)) {
                    setInvalidUserMessage(getResources().getString(R.string.invalidMail));
                    message = SHOW_INVALID_USER_MESSAGE;
                    valido = false;
                }

                // si la password y el usuario son válidos...
                if(valido) {
                    // Snapshots guest status and stations before signup replaces the current user.
                    wasLastUserGuest = SrvProfile.getInstance().isGuestUser();
                    guestUserPlaylists = SrvProfile.getInstance().getListMyStations();
                    // ... llamamos al dominio
                    valido = SrvProfile.getInstance().signup(user);

                    // message is still -1 whenever this block is reached, so a false result from
                    // signup is always reported as an existing account, with a dialog offering
                    // login.
                    if (message == -1 && !valido) {
                        setInvalidUserMessage(getResources().getString(R.string.signupRegistered));
                        message = SHOW_EXISTENT_USER_MESSAGE;
                        valido = false;
                    }

                    if (valido) {
                        SrvProfile.getInstance().setWasLastUserGuest(wasLastUserGuest, guestUserPlaylists);
                        // A nonzero listener DJ id, which createUser copies from a guest user,
                        // triggers a login right after registration.
                        if (SrvProfile.getInstance().getCurrentUser().getListenerDJID()!= 0) {
                            SrvProfile.getInstance().asyncLogin(user.getUsername(), user.getPassword());
                        }
                    }
                }
			} catch (ConnectTimeoutException e) {
				e.printStackTrace();
				valido = false;
				message = SET_INVALID_USER_MESSAGE_TIMEOUT;
			} catch (SocketException e) {
				e.printStackTrace();
				valido = false;
				message = SET_INVALID_USER_MESSAGE_CONNECTION;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				valido = false;
				message = SET_INVALID_USER_MESSAGE_CONNECTION;
			}
			
			// For network failures, the SET code queued first replaces wrongUser with the timeout
			// or connection text. SHOW_INVALID_USER_MESSAGE is queued after it, so the dialog
			// shows that text.
			if (!valido) {
				RegisterFragment.handler.sendEmptyMessage(message);
				if (message == SET_INVALID_USER_MESSAGE_TIMEOUT || message == SET_INVALID_USER_MESSAGE_CONNECTION)
					RegisterFragment.handler.sendEmptyMessage(SHOW_INVALID_USER_MESSAGE);
			}
			
			return Boolean.valueOf(valido);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success, records guest-conversion and signup events, sets push tags from the new
			// user and leaves the screen. closeLoading runs whatever the result.
			if (result) {
				if (SrvProfile.getInstance().wasGuestUser())
					SrvAnalytics.getInstance().trackGuestUserSignUp();
				
				FiksuTrackingManager.uploadRegistrationEvent(getActivity(), "");
				SrvAnalytics.getInstance().trackSignUp();
				// Push Tags
				PushTagManager.setLoginTags(SrvProfile.getInstance().getCurrentUser().getPreferredlanguage(), SrvProfile.getInstance().getCurrentUser().getGender());
				((UIPreAppNavigation) getActivity()).goToNavigationManager();
			}
			closeLoading();
		}
		
		@Override
		protected  void onPreExecute(){
		    //display progress dialog.
		    showLoading();
		    super.onPreExecute();
		}
	}

	/**
	 * Builds the account from the form, carrying over a guest's listener DJ id. It also installs
	 * the account as SrvProfile's current user and loads its stations before returning it.
	 */
	private BTUser createUser(String username, String password, int year, String gender, boolean newsletter, String preferredlanguage) {
		BTUser user = new BTUser();
		
		user.setUsername(username);
		user.setPassword(password);
		user.setYearofbirth(year);
		user.setGender(gender);
		user.setPreferredlanguage(preferredlanguage);
		
		if (SrvProfile.getInstance().isGuestUser())
			user.setListenerDJID(SrvProfile.getInstance().getCurrentUser().getListenerDJID());
		
		SrvProfile.getInstance().setCurrentUser(user);
		SrvProfile.getInstance().loadStationsData();
		
		return user;
	}

	private boolean isValidPassword(String password) {
		boolean isValid = false;
		String hintPassword = getString(R.string.password_default_text);
		// Requires at least 5 characters in the field, so "abcd" fails and "abcde" passes. The
		// hint text itself is rejected.
		isValid =  (txtPassword.getText().length()>4) && (!password.equals(hintPassword));
		return isValid;
	}

	/**
	 * Checks the username against the server when the field loses focus. doInBackground posts a
	 * SET_ code with the reason for failure. That message is queued on the main thread before the
	 * task's result, so wrongUser is already updated when onPostExecute picks the SHOW_ code.
	 */
	private class UserValidationTask extends AsyncTask<String, Void, Boolean> {
		
		@Override
		protected Boolean doInBackground(String... params) {

			String usuario = params[0];
			boolean usuarioOK = false;
			try {
                if (! isValidUsername(usuario)) {
                    handler.sendEmptyMessage(SET_INVALID_USER_MESSAGE_NOT_EMAIL);
                }
                else {
                    // The server answer "OK" means the name is free; any other answer is treated
                    // as already registered.
                    if (SrvProfile.getInstance().checkUsername(usuario).equals("OK"))
                        usuarioOK = true;
                    else
                        handler.sendEmptyMessage(SET_INVALID_USER_MESSAGE_REGISTERED_ALREADY);
                }
			} catch (ConnectTimeoutException e) {
				handler.sendEmptyMessage(SET_INVALID_USER_MESSAGE_TIMEOUT);
				e.printStackTrace();
			} catch (SocketException e) {
				handler.sendEmptyMessage(SET_INVALID_USER_MESSAGE_CONNECTION);
				e.printStackTrace();
			} catch (UnknownHostException e) {
				handler.sendEmptyMessage(SET_INVALID_USER_MESSAGE_CONNECTION);
				e.printStackTrace();
			}
			
			return Boolean.valueOf(usuarioOK);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result)
				handler.sendEmptyMessage(HIDE_USER_ERROR_BUTTON);
			else {
				// The existing-account text gets the dialog with a login button, and any other
				// failure gets the plain invalid-user dialog.
				if (getResources().getString(R.string.signupRegistered).equals(wrongUser))
					handler.sendEmptyMessage(SHOW_EXISTENT_USER_MESSAGE);
				else
					handler.sendEmptyMessage(SHOW_INVALID_USER_MESSAGE);
			}
		}
	}

	/**
	 * This class is in charge of showing the error messages to the UI,
	 * dealing with the threading environment.
	 */
	public static class RegisterHandler extends Handler {
		WeakReference<RegisterFragment> fragmentReference;

		public RegisterHandler(RegisterFragment fragment){
			fragmentReference = new WeakReference<RegisterFragment>(fragment);
		}

		@Override
		public void handleMessage(Message msg){
			// Drops messages for a fragment that has been collected or is no longer added, since
			// it has no UI left to update.
			RegisterFragment fragment = fragmentReference.get();
			if((fragment != null) && (fragment.isAdded())) {
				switch(msg.what) {
				case SHOW_INVALID_USER_MESSAGE:
					fragment.showDialog(fragment.wrongUser);
					fragment.showError(View.VISIBLE);
					break;
				case SHOW_INVALID_PASSWORD_MESSAGE:
					fragment.showDialog(fragment.getResources().getString(R.string.password_fail));
					fragment.txtPassword.setText("");
					break;
				case HIDE_USER_ERROR_BUTTON:
					fragment.showError(View.INVISIBLE);
					break;
				case SHOW_EXISTENT_USER_MESSAGE:
					fragment.showLoginDialog(fragment.wrongUser);
					fragment.showError(View.VISIBLE);
					break;
				case SET_INVALID_USER_MESSAGE_TIMEOUT:
					fragment.setInvalidUserMessage(fragment.getResources().getString(R.string.bt_timeout));
					break;
				case SET_INVALID_USER_MESSAGE_CONNECTION:
					fragment.setInvalidUserMessage(fragment.getResources().getString(R.string.bt_warningconnection));
					break;
				case SET_INVALID_USER_MESSAGE_NOT_EMAIL:
					fragment.setInvalidUserMessage(fragment.getResources().getString(R.string.invalidMail));
					break;
				case SET_INVALID_USER_MESSAGE_REGISTERED_ALREADY:
					fragment.setInvalidUserMessage(fragment.getResources().getString(R.string.signupRegistered));
					break;
				}
			}
		}
	};

	/**
	 * Plain message box whose OK button only dismisses it.
	 */
	public void showDialog(String frasePaElDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(frasePaElDialog)
		.setPositiveButton(R.string.textOK, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		builder.show();
	}

	/**
	 * Positive button goes to the login screen through goToLogin, and OK just dismisses.
	 */
	public void showLoginDialog(String frasePaElDialog) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setMessage(frasePaElDialog)
		.setPositiveButton(getString(R.string.goLogin), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				goToLogin();
			}
		})
		.setNegativeButton(R.string.textOK, null);
		builder.show();
	}
	
	
	/**
	 * Mutator for {@link RegisterFragment#wrongUser}
	 * @param user New value for the parameter
	 */
	public void setInvalidUserMessage(String user) {
		this.wrongUser = user;
	}
	
	/**
	 * Mutator for the visibility of the error button
	 * @param visibility Visibility constant. See {@link View#getVisibility()}
	 */
	public void showError(int visibility) {
		btnErrorUsuario.setVisibility(visibility);
	}
	
	
	/**
	 * Checks if the string introduced is a non-empty, valid
	 * e-mail address.
	 * @param string The username string introduced 
	 * by the user
	 * @return true if it is a non-empty, valid e-mail address
	 */
	public boolean isValidUsername(String string) {
		// Empty text fails before the email check runs, and a null argument would throw.
		return (string.length() != 0 && Utils.isValidEmail(string));
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Validates only when the username field loses focus while it holds text; the password
		// field's focus changes are ignored.
		if (isAdded()) {
			if (v.equals(txtUsername) && (hasFocus == false)
					&& (txtUsername.getText().toString().length() > 0)) {				

				new UserValidationTask().execute(new String[]{txtUsername.getText().toString()});			
			}
		}
	}

	/**
	 * Adapter that reports one item fewer than it holds, so the last entry never appears in the
	 * dropdown: 3 items report 2, while an empty list reports 0 instead of -1.
	 */
	public class HintAdapter extends ArrayAdapter<String> {    
		public HintAdapter(Context theContext, List<String> objects, int theLayoutResId) {
			super(theContext, R.layout.spinner_setting, R.id.spinner, objects); 
		}
		@Override
		public int getCount() {    
			int count = super.getCount();    
			return count > 0 ? count - 1 : count;
		}
	}
}
