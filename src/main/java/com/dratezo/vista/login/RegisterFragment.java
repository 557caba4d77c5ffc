/*
 * Collects name, email, password, gender and birth year for a new account, checks them locally and
 * against the server, signs the user up in the background, then moves on into the app. Editing the
 * email sets mustValidateUsername. When the email field loses focus, a server check runs and
 * clears that flag if it passes. Pressing register runs the check first whenever the flag is still
 * set. Background tasks report failures as string resource IDs sent to the static RegisterHandler,
 * which shows the matching dialog and focuses the field at fault. Facebook login results arrive
 * through a CallbackManager fed from onActivityResult.
 */
package com.dratezo.vista.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.extra.TaskResponse;
import com.dratezo.extra.UserValidationTask;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvBase;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTPlaylist;
import com.obdevik.dominio.BTUser;
import com.obdevik.skip.SkipCounter;
import com.obdevik.skip.SkipCounterPersister;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.lang.ref.WeakReference;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Fragment for registering user.
 */
public class RegisterFragment extends BTFragment {

    public static final String EMPTY_TEXT = "";
    /**
     * Lower bound that isValidPassword compares with a strict greater-than, so a password needs at
     * least five characters.
     */
    public static final int MIN_PASSWORD_LENGTH = 4;
    /**
     * Number of years offered in the birth-year spinner, counting down from the latest allowed
     * year.
     */
    public static final int MAX_YEAR_LENGTH = 80;

    EditText txtEmail;
    TextView txtBirthYear;
    Spinner spinnerBirthYear;
    EditText txtPassword;
    EditText txtName;
    String genderUser;

    Button btnRegister;
    ImageButton btnCancel;
    Button btnTerms;
    Button genderMale;
    Button genderFemale;
    /**
     * Static and replaced each time onCreateView runs, so every background task posts its result
     * to the handler built for the most recently created view.
     */
    private static Handler handler;

    private CallbackManager callbackManager;
    private FacebookCallback<LoginResult> callback;

    /**
     * Set true whenever the view is created or the email text changes; cleared only when
     * SimpleValidationTask reports the email as acceptable, which lets register skip the server
     * check.
     */
    private boolean mustValidateUsername;

    private boolean genderSelected = false;
    /**
     * Stays false until the birth-year text is first tapped, and signUp refuses to proceed while
     * it is false.
     */
    private boolean yearOfBirthSelected = false;
    /**
     * String resource ID of the last invalid-user message, set by RegisterHandler and shown again
     * by errorListener.
     */
    private int wrongUserMessage;
    /**
     * Guest state captured in SignUpTask before calling signup, then handed to SrvProfile after
     * success or when leaving for login. If no sign-up has run yet, these hold false and null.
     */
    private BTPlaylist[] guestUserPlaylists;
    private boolean wasLastUserGuest;
    /**
     * First entry of the year list (the latest allowed birth year), shown the first time the
     * birth-year text is tapped.
     */
    private String defaultYearOfBirth;

    /**
     * Server validation is skipped when the fragment is detached or not the visible page, even if
     * the email changed.
     */
    private boolean mustValidateText() {
        return mustValidateUsername && isAdded() && getUserVisibleHint();
    }

    View.OnClickListener termsAndCondsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String url;
            // If the loaded settings or their terms URL chain throws NullPointerException, the
            // bundled URL resource is used instead.
            try {
                url = SrvProfile.getInstance().getLoadSettings().getTermsAndConds();
            } catch (NullPointerException e) {
                url = getResources().getString(R.string.terms_and_conditions_url);
            }
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(browserIntent);
        }
    };

    View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getActivity().onBackPressed();
        }
    };

    View.OnClickListener registerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Makes the server check a required step before signUp while the email is unverified.
            // SignUpValidationTask calls signUp itself if the check passes.
            if (mustValidateText()) {
                validateUserBeforeSignUp();
            } else {
                signUp();
            }
        }
    };

    View.OnClickListener errorListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showErrorAlertDialog(wrongUserMessage);
        }
    };

    View.OnClickListener txtBirthYearListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Opens the spinner's dropdown. The visible year is a separate TextView that mirrors
            // the spinner selection.
            spinnerBirthYear.performClick();
            // On the first tap the flag is raised and the default year is shown right away, so a
            // user who closes the dropdown without picking still has a valid year.
            if (!yearOfBirthSelected) {
                yearOfBirthSelected = true;
                txtBirthYear.setText(defaultYearOfBirth);
            }

        }
    };

    TextWatcher txtNameChangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Any edit makes the earlier server result stale, so validation is required again.
            mustValidateUsername = true;
        }
    };


    View.OnFocusChangeListener txtNameFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            if (view.equals(txtEmail)) {
                // Runs only when the email field loses focus, and only while validation is
                // pending.
                if (!b && mustValidateText()) {
                    final String text = txtEmail.getText().toString().trim();
                    // An empty email is not sent to the server; signUp reports it later as an
                    // invalid email.
                    if (!TextUtils.isEmpty(text)) {
                        new SimpleValidationTask(RegisterFragment.this).execute(text);
                    }
                }
            }
        }
    };

    @Override
    public IBTTrackedView.PageViewName getNameForPageView() {
        return IBTTrackedView.PageViewName.SIGN_UP;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createFacebookStatusListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.create_account, container, false);

        txtPassword = (EditText) view.findViewById(R.id.password_edittext);
        txtEmail = (EditText) view.findViewById(R.id.email_edittext);
        txtName = (EditText) view.findViewById(R.id.name_edittext);
        spinnerBirthYear = (Spinner) view.findViewById(R.id.spinnerYear);
        spinnerBirthYear.setFocusable(true);
        txtBirthYear = (TextView) view.findViewById(R.id.birthday_edittext);
        genderMale = (Button) view.findViewById(R.id.male);
        genderFemale = (Button) view.findViewById(R.id.female);
        btnRegister = (Button) view.findViewById(R.id.go_to_music);
        btnCancel = (ImageButton) view.findViewById(R.id.back_arrow);
        btnTerms = (Button) view.findViewById(R.id.terms_conditions);
        txtEmail.setOnFocusChangeListener(txtNameFocusListener);
        txtEmail.addTextChangedListener(txtNameChangeWatcher);

        // Forces a server check for a fresh view, whatever state the flag held before.
        mustValidateUsername = true;
        Button facebookLgn = (Button) view.findViewById(R.id.facebook_lgn);
        // FacebookLoginButton receives the CallbackManager created in onCreate, so its login
        // results reach the callback registered there.
        FacebookLoginButton facebookLoginButton = new FacebookLoginButton(facebookLgn, this, view, callbackManager);
        facebookLoginButton.setupButton();
        genderMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selected gender button gets the highlight color and the other gets the
                // normal background; genderUser stores the gender code string resource value.
                genderMale.setBackgroundColor(getResources().getColor(R.color.menu_header_text));
                genderFemale.setBackgroundColor(getResources().getColor(R.color.signup_gender_button_bg_color));
                genderSelected = true;
                genderUser = getString(R.string.sex_code_male);

            }
        });
        genderFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderMale.setBackgroundColor(getResources().getColor(R.color.signup_gender_button_bg_color));
                genderFemale.setBackgroundColor(getResources().getColor(R.color.menu_header_text));
                genderSelected = true;
                genderUser = getString(R.string.sex_code_female);

            }
        });
        txtBirthYear.setOnClickListener(txtBirthYearListener);
        btnRegister.setOnClickListener(registerClickListener);
        btnCancel.setOnClickListener(cancelClickListener);
        btnTerms.setOnClickListener(termsAndCondsListener);

        // Must run after spinnerBirthYear is looked up, because it attaches the adapter and
        // listener to it.
        setupBirthYearSpinner();

        // Created at the end so RegisterHandler finds the views already bound when a task posts a
        // message.
        handler = new RegisterHandler(this);
        return view;

    }

    @Override
    protected boolean isStandAlone() {
        return false;
    }

    /**
     * go to login fragment
     */
    public void goToLogin() {
        final String userEntered = txtEmail.getText().toString();
        final Bundle data = getArguments();
        // Pre-fills the login screen only with a well-formed email. Anything else is replaced by
        // the empty-string resource, and the value is written into the fragment's own arguments
        // bundle.
        data.putString("DefaultUserId", TextUtils.isEmpty(userEntered) || !Utils.isValidEmail(userEntered) ? getResources().getString(R.string
                .empty_string) : userEntered);
        // For a guest, restores the guest flag and playlists captured during the last sign-up
        // attempt before switching to the login page.
        if (SrvProfile.getInstance().isGuestUser()) {
            SrvProfile.getInstance().setWasLastUserGuest(wasLastUserGuest, guestUserPlaylists);
        }
        ((UIPreAppNavigation)getActivity()).setCurrentFragment(UIPreAppNavigation.LOGIN_POSITION, data);
    }

    public void setInvalidUserMessage(int userMessage) {
        wrongUserMessage = userMessage;
    }

    public void showErrorAlertDialog(int message) {
        showErrorAlertDialog(message, false);
    }

    /**
     * With goToLogin true, the dialog offers a button that opens the login page and an OK button
     * that only dismisses. Otherwise it shows a single OK button.
     */
    public void showErrorAlertDialog(int message, boolean goToLogin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        if (goToLogin) {
            builder.setPositiveButton(getString(R.string.goLogin), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    goToLogin();
                }
            }).setNegativeButton(android.R.string.ok, null);
        } else {
            builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });
        }

        builder.show();
    }


    /**
     * Gives the field focus and moves the cursor to the end of its current text. Appending the
     * empty constant leaves the content unchanged.
     */
    private void focusOnEditText(EditText ed) {
        ed.setFocusableInTouchMode(true);
        ed.requestFocus();
        ed.append(EMPTY_TEXT);
        ed.setSelection(ed.length());
    }

    /**
     * Builds the user and also installs it as the current profile user before the server sign-up
     * runs, then resets and reloads station lists.
     */
    private BTUser createUser(String name, final String username, final String password, final int yearOfBirth, final String gender, final String preferredLanguage) {
        BTUser btUser = new BTUser();
        btUser.setUsername(username);
        btUser.setFirstname(name);
        btUser.setPassword(password);
        btUser.setYearofbirth(yearOfBirth);
        btUser.setGender(gender);
        btUser.setPreferredlanguage(preferredLanguage);
        // A guest keeps its existing listener id, so the new account carries over the guest's
        // data.
        if (SrvProfile.getInstance().isGuestUser()) {
            btUser.setListenerDJID(SrvProfile.getInstance().getCurrentUser().getListenerDJID());
        }
        SrvProfile.getInstance().setCurrentUser(btUser);
        ((MyApplication) MyApplication.getAppContext()).resetStationsListsLoad();
        SrvProfile.getInstance().loadStationsData();
        return btUser;
    }

    /**
     * Checks run in a fixed order: name, email format, password, gender, then birth year. Only the
     * first failing check shows its message.
     */
    private void signUp() {
        final String username = txtEmail.getText().toString().trim();
        final String password = txtPassword.getText().toString().trim();
        final String name = txtName.getText().toString().trim();
        if (!name.isEmpty()) {
            if (Utils.isValidEmail(username)) {
                if (isValidPassword(password)) {
                    if (genderSelected) {
                        if (yearOfBirthSelected) {
                            // Safe to parse because the text can only have been set from the
                            // generated year list once yearOfBirthSelected is true.
                            final int yearOfBirth = Integer.parseInt(txtBirthYear.getText().toString());
                            new SignUpTask().execute(createUser(name, username, password, yearOfBirth, genderUser, Utils.getDefaultLanguage()));
                        } else {
                            showErrorAlertDialog(R.string.select_year_of_birth);
                        }
                    } else {
                        showErrorAlertDialog(R.string.select_gender);
                    }
                } else {
                    showErrorAlertDialog(R.string.password_fail);
                }
            } else {
                showErrorAlertDialog(R.string.enter_email);
            }
        } else {
            showErrorAlertDialog(R.string.select_username);
        }
    }

    /**
     * Runs after a successful sign-up: records analytics, persists a reset skip counter for the
     * user, then loads settings, and that task navigates into the app.
     */
    private void endSignUpProcess() {
        SrvAnalytics.getInstance().trackRetentionUserSignUp();
        SrvAnalytics.getInstance().trackSignUp();
        final SkipCounter userSkipCounter = SrvProfile.getInstance().getSkipCounter();
        final SkipCounterPersister persister = new SkipCounterPersister(getContext());
        persister.resetSkips(userSkipCounter);
        new LoadSettingsAsyncTask().execute();
    }

    private boolean isValidPassword(String password) {
        final String hintPassword = getString(R.string.password_default_text);
        // Example: "abcd" has length 4 and fails, while "abcde" passes. A value equal to the
        // password hint text is also rejected.
        return password.length() > MIN_PASSWORD_LENGTH && !password.equals(hintPassword);
    }

    private void setupBirthYearSpinner() {
        final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Example with minimum age 18 and current year C: the list runs from C-18 down to C-97,
        // and C-18 becomes the default.
        final int maxYear = currentYear - SrvProfile.getInstance().getMinimunAge();
        final String[] years = new String[MAX_YEAR_LENGTH];
        for (int i = 0; i < MAX_YEAR_LENGTH; i++) {
            final Integer year = maxYear - i;
            years[i] = year.toString();
        }
        defaultYearOfBirth = years[0];

        ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(getActivity(), R.layout.spinner_setting, years);
        adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerBirthYear.setAdapter(adapterYears);
        spinnerBirthYear.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner selection events fired before the first tap on the year text are
                // ignored, so no year shows until the user interacts.
                if (yearOfBirthSelected) {
                    final String year = parent.getItemAtPosition(position).toString();
                    txtBirthYear.setText(year);
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Server-side username check. SignUpValidationTask calls signUp on success and posts the error
     * message otherwise.
     */
    private void validateUserBeforeSignUp() {
        final String username = txtEmail.getText().toString().trim();
        new SignUpValidationTask(this).execute(username);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result so the Facebook SDK can finish a login started from this fragment
        // and invoke the registered callback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    private void createFacebookStatusListener() {
        callbackManager = CallbackManager.Factory.create();
        callback = new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The Facebook access token is passed to the hosting activity, which decides
                // between logging in and signing up.
                final String externalAccessToken = loginResult.getAccessToken().getToken();
                final UIPreAppNavigation homeActivity = (UIPreAppNavigation) getActivity();
                homeActivity.loginOrSignUpExternal(externalAccessToken);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException e) {
                // Hides the loading indicator and shows the application's generic error toast.
                // Cancelling does neither.
                closeLoading();
                MyApplication.getErrorMessageToast().show();
            }
        };
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /// <summary>Class for asynchronous call for sign up.</summary>
    private class SignUpTask extends AsyncTask<BTUser, Void, TaskResponse> {

        /**
         * Runs the server sign-up off the main thread, wrapping the user in a TaskResponse. Known
         * network failures become message IDs for RegisterHandler.
         */
        @Override
        protected TaskResponse doInBackground(BTUser... params) {
            final BTUser user = params[0];
            final TaskResponse response = new TaskResponse(user);
            try {
                final SrvProfile srvProfile = SrvProfile.getInstance();
                // Guest status and station list are read before signup is called, so they describe
                // the profile as it was before sign-up.
                wasLastUserGuest = srvProfile.isGuestUser();
                guestUserPlaylists = srvProfile.getListMyStations();
                // A false return maps to the generic oops message. The catch blocks below map
                // timeouts and connection errors to their own messages.
                if (srvProfile.signup(response.who)) {
                    response.result = true;
                } else {
                    response.message = R.string.toast_oops_message;
                }
            } catch (ConnectTimeoutException e) {
                response.message = R.string.bt_timeout;
                Logger.logException(e);
            } catch (SocketException e) {
                response.message = R.string.bt_warningconnection;
                Logger.logException(e);
            } catch (UnknownHostException e) {
                response.message = R.string.bt_warningconnection;
                Logger.logException(e);
            }
            return response;
        }

        @Override
        protected void onPostExecute(TaskResponse taskResponse) {

            // On success, guest state is handed over, then stored station data and the station
            // service are cleared before the final steps. On failure, the message ID goes to the
            // handler. Both paths close the loading indicator.
            if (taskResponse.result) {
                SrvProfile.getInstance().setWasLastUserGuest(wasLastUserGuest, guestUserPlaylists);
                SrvProfile.getInstance().deleteStationsData();
                SrvStation.getInstance().reset();
                endSignUpProcess();
                closeLoading();
            } else {
                handler.sendEmptyMessage(taskResponse.message);
                closeLoading();
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading indicator is shown before the background work starts; onPostExecute
            // closes it.
            showLoading();
            super.onPreExecute();
        }
    }

    /// <summary>Validate the user data on the back</summary>
    private class SignUpValidationTask extends UserValidationTask {
        /**
         * Holds the fragment weakly, so a finished check after the fragment is gone does nothing.
         */
        WeakReference<RegisterFragment> fragmentReference;

        public SignUpValidationTask(RegisterFragment registerFragment) {
            fragmentReference = new WeakReference<RegisterFragment>(registerFragment);
        }

        @Override
        protected void onTaskEnded(TaskResponse response) {
            if (fragmentReference.get() != null) {
                if (response.result) {
                    // Passing the server check moves straight on to local validation and sign-up.
                    fragmentReference.get().signUp();
                } else {
                    handler.sendEmptyMessage(response.message);
                }
            }
        }
    }

    /// <summary>Validate the user data on the back</summary>
    private class SimpleValidationTask extends UserValidationTask {
        WeakReference<RegisterFragment> fragmentReference;

        public SimpleValidationTask(RegisterFragment registerFragment) {
            fragmentReference = new WeakReference<RegisterFragment>(registerFragment);
        }

        @Override
        protected void onTaskEnded(TaskResponse response) {
            if (fragmentReference.get() != null) {
                if (response.result) {
                    // Marks the email as verified, so the next register press goes straight to
                    // signUp until the email is edited again.
                    fragmentReference.get().mustValidateUsername = false;
                } else {
                    handler.sendEmptyMessage(response.message);
                    // Appending nothing to the email field leaves its text as it was.
                    fragmentReference.get().txtEmail.append(EMPTY_TEXT);
                }
            }
        }
    }

    /**
     * Turns message IDs posted by the tasks into dialogs and focus changes. Messages are dropped
     * if the fragment is gone or detached, and IDs not listed in the switch are ignored.
     */
    public static class RegisterHandler extends Handler {
        WeakReference<RegisterFragment> fragmentReference;

        public RegisterHandler(RegisterFragment fragment) {
            fragmentReference = new WeakReference<RegisterFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            final RegisterFragment fragment = fragmentReference.get();
            if (fragment != null && fragment.isAdded()) {
                switch (msg.what) {
                    case R.string.signupRegistered:
                        fragment.setInvalidUserMessage(msg.what);
                        // An already-registered email gets a dialog that can jump to login, and
                        // the email field is focused for correction.
                        fragment.showErrorAlertDialog(fragment.wrongUserMessage, true);
                        fragment.focusOnEditText(fragment.txtEmail);
                        break;
                    case R.string.password_fail:
                        fragment.setInvalidUserMessage(msg.what);
                        fragment.showErrorAlertDialog(fragment.wrongUserMessage);
                        fragment.focusOnEditText(fragment.txtPassword);
                        break;
                    case R.string.enter_email:
                        fragment.setInvalidUserMessage(msg.what);
                        fragment.showErrorAlertDialog(fragment.wrongUserMessage);
                        fragment.focusOnEditText(fragment.txtEmail);
                        break;
                    // Network and generic errors show the message itself without recording it as
                    // the invalid-user message, and focus moves back to the register button.
                    case R.string.bt_timeout:
                    case R.string.bt_warningconnection:
                    case R.string.toast_oops_message:
                        fragment.showErrorAlertDialog(msg.what);
                        fragment.btnRegister.requestFocus();
                        break;
                }
            }
        }
    }

    /**
     * Fetches settings after sign-up and, if they carry a user, makes it the current user and
     * resets station list loading. Navigation in onPostExecute does not depend on that result.
     */
    private class LoadSettingsAsyncTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... param) {
            boolean result = false;
            SrvProfile.getInstance().getOnLoadSettings(SrvBase.getAppVersion(), false);
            final BTUser currentUser = SrvProfile.getInstance().getLoadSettings().getUser();
            if (currentUser != null) {
                SrvProfile.getInstance().setCurrentUser(currentUser);
                ((MyApplication) MyApplication.getAppContext()).resetStationsListsLoad();
                result = true;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Boolean isUserLoged) {
            // Enters the main app only when no service-down notice is pending. Otherwise the
            // fragment stays on screen.
            if (!SrvProfile.getInstance().mustShowServiceDown()) {
                UIPreAppNavigation uiAppNavigation = (UIPreAppNavigation) getActivity();
                uiAppNavigation.goToNavigationManager();
                SrvProfile.getInstance().setMustShowServiceDown(false);
            }
        }

    }
}
