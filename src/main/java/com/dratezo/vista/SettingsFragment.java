/*
 * Builds the profile and settings screen. It shows the current SrvProfile user, mirrors stored
 * preference flags from BTUserInfo into check boxes, and opens links, edit dialogs and sign-out
 * from its widgets. Profile edits follow one path: an AlertDialog or the spinner collects a value,
 * then an AsyncTask calls showLoading, runs a SrvProfile update method off the main thread and, in
 * onPostExecute, refreshes the matching view on success and always calls closeLoading. Check boxes
 * write "true" or "false" strings back to BTUserInfo. The fragment registers as an Observer of
 * SrvProfile in onCreateView and deregisters when its view or itself is destroyed.
 */
package com.dratezo.vista;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.push.PushTagManager;
import com.obdevik.aplicacion.BTUserInfo;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.facebook.Session;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * Every view field below is bound in onCreateView, so listeners and tasks that touch them assume
 * the view has been created.
 */
public class SettingsFragment extends BTFragment implements Observer {

    /**
     * Caps the name edit dialogs at 60 characters, whether typed, pasted or prefilled.
     */
    private static final int MAX_LENGTH_EDIT_TEXT = 60;
	/**
	 * These three URLs are opened through ACTION_VIEW intents by the link text views wired in
	 * setListeners.
	 */
	public static final String URL_PRIVACY_POLICY = "http://radio.samplemedia.example/#!en/page/privacy";
	public static final String URL_TERMS_AND_CONDITIONS = "http://radio.samplemedia.example/#!en/page/terms";
    public static final String URL_FAQ_PAGE = "http://blog.samplemedia.example/faq";
	/**
	 * Gender identifiers compared with BTUser.getGender(); loadProfileData and the gender dialog
	 * map them to localized strings.
	 */
	public static final String SEX_ID_MALE = "male";
	public static final String SEX_ID_FEMALE = "female";

	TextView tvScreename;
	TextView tvFirstName;
	TextView tvLastName;
	TextView tvGender;
	TextView tvLanguage;
    TextView aboutVersion;
    TextView faq;
    TextView privacy;
    TextView terms;
	CheckBox cbPlayBack;
	CheckBox cbBattery;
	CheckBox cbQuality;
    CheckBox cbPushNotifications;
	Button btnSignout;
	Button btnEditScreename;
	Button btnEditFirstName;
	Button btnEditLastName;
	Button btnEditGender;
	Button btnEditLanguage;
	/**
	 * Despite its prefix this is a Spinner of birth years, and choosing an item sends a birth-year
	 * update.
	 */
	Spinner btnEditBirthDate;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ui_profile, container, false);
        // Registration happens before any view is bound; deleteObserver in onDestroyView and
        // onDestroy removes it, and the second removal finds nothing to delete.
        SrvProfile.getInstance().addObserver(this);

        aboutVersion = (TextView) view.findViewById(R.id.tvAboutVersion);
        tvScreename = (TextView) view.findViewById(R.id.tvScreename);
        tvFirstName = (TextView) view.findViewById(R.id.tvFirstName);
        tvLastName = (TextView) view.findViewById(R.id.tvLastName);
        tvGender = (TextView) view.findViewById(R.id.tvGender);
        tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
        cbPlayBack = (CheckBox) view.findViewById(R.id.cbPlayBack);
        cbBattery = (CheckBox) view.findViewById(R.id.cbBattery);
        cbQuality = (CheckBox) view.findViewById(R.id.cbQuality);
        cbPushNotifications = (CheckBox) view.findViewById(R.id.cbPushNotifications);
        btnSignout = (Button) view.findViewById(R.id.btnSignout);
        btnEditScreename = (Button) view.findViewById(R.id.btnEditScreename);
        btnEditFirstName = (Button) view.findViewById(R.id.btnEditFirstName);
        btnEditLastName = (Button) view.findViewById(R.id.btnEditLastName);
        btnEditBirthDate = (Spinner) view.findViewById(R.id.btnEditBirthDate);
        btnEditGender = (Button) view.findViewById(R.id.btnEditGender);
        btnEditLanguage = (Button) view.findViewById(R.id.btnEditLanguage);
        faq = (TextView) view.findViewById(R.id.faq);
        privacy = (TextView) view.findViewById(R.id.privacy);
        terms = (TextView) view.findViewById(R.id.term);

        // The order matters: loadInfo sets the check boxes before setListeners attaches their
        // listeners, so the initial state is not written back to BTUserInfo and does not toggle
        // the keep-screen-on flag. The spinner listener is attached before setupBirthYearSpinner
        // sets the adapter, so any selection the spinner reports after that also starts a
        // birth-year update.
        showAboutVersion();
        loadProfileData();
        loadInfo();
        setListeners();
        setupBirthYearSpinner();

        return view;
    }

    @Override
    public String getNameForPageView() {
        // Name this screen reports for page-view tracking.
        return "profile";
    }

    @Override
    public void onDestroy() {
		SrvProfile.getInstance().deleteObserver(this);
		super.onDestroy();
	}

	@Override
    public void onDestroyView() {
        super.onDestroyView();
        SrvProfile.getInstance().deleteObserver(this);
    }
    @Override
    public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

    private void setListeners(){
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_FAQ_PAGE));
                startActivity(browserIntent);
            }
        });
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_TERMS_AND_CONDITIONS));
                startActivity(browserIntent);
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PRIVACY_POLICY));
                startActivity(browserIntent);
            }
        });
        btnSignout.setOnClickListener(btnSignoutListener);
        cbPlayBack.setOnCheckedChangeListener(cbPlayBackListener);
        // The three name buttons share one listener, which branches on the clicked view's id.
        btnEditScreename.setOnClickListener(btnEditInputTextListener);
        btnEditFirstName.setOnClickListener(btnEditInputTextListener);
        btnEditLastName.setOnClickListener(btnEditInputTextListener);
        btnEditBirthDate.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Reads the displayed text of the chosen row rather than the adapter item; a null
                // row view or empty text sends no update.
                TextView tv = (TextView) view;
                if (tv!=null){
                    String selection = tv.getText().toString();
                    if (!TextUtils.isEmpty(selection)){
                        // The year string travels as the task's only parameter and is read back as
                        // params[0].
                        new BirthYearChangeAsyncTask().execute(new String[]{selection});
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {/**do nothing**/}
        });
        btnEditGender.setOnClickListener(btnEditGenderListener);
        btnEditLanguage.setOnClickListener(btnEditLanguageListener);
        cbBattery.setOnCheckedChangeListener(cbBatteryListener);
        cbQuality.setOnCheckedChangeListener(cbQualityListener);
        cbPushNotifications.setOnCheckedChangeListener(cbPushNotificationsListener);
    }

    /**
     * The work is posted to a Handler made on the calling thread, so it runs on a later pass of
     * that looper rather than inside onCreateView. With no current user nothing is filled in.
     */
    public void loadProfileData()	{
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				BTUser user = SrvProfile.getInstance().getCurrentUser();
				if (user != null) {
					setTextViewData(tvScreename, user.getScreenname());
					setTextViewData(tvFirstName, user.getFirstname());
					setTextViewData(tvLastName, user.getLastname());
					// A null gender becomes "" and then "-" through setTextViewData; a value that
					// is neither male nor female leaves the view's existing text.
					if (user.getGender() == null) {
						setTextViewData(tvGender, "");
					} else if (user.getGender().equals(SEX_ID_MALE)) {
						setTextViewData(tvGender, getString(R.string.male));
					} else if (user.getGender().equals(SEX_ID_FEMALE)) {
						setTextViewData(tvGender, getString(R.string.female));
					}
					setTextViewData(tvLanguage, user.getPreferredlanguage());
				}
			}
		});
	}
	
	/**
	 * Empty text is shown as "-"; null leaves the view's current text untouched. For example ""
	 * displays "-", null keeps the layout default, and "Ana" displays "Ana".
	 */
	private void setTextViewData(TextView tv, String text) {
		if (text != null && text.length() == 0) {
			text = "-";
		}
		if (text != null) {
			tv.setText(text);
		}
	}

	/**
	 * Implementación de Observer, para cuando se reciban cambios, se llame
	 * esto.
	 */
	@Override
	public void update(Observable observable, Object data) {
	}

	/**
	 * Boolean.parseBoolean is true only for "true", ignoring case, so a missing or null entry
	 * unchecks the box. The push box is read from PushTagManager, while its listener writes the
	 * "notifications_enabled" entry of BTUserInfo.
	 */
	private void loadInfo() {
		cbPlayBack.setChecked(Boolean.parseBoolean(BTUserInfo.getInstance().getData("autolaunchlaststation")));
		cbBattery.setChecked(Boolean.parseBoolean(BTUserInfo.getInstance().getData("batterymanagement")));
		cbQuality.setChecked(Boolean.parseBoolean(BTUserInfo.getInstance().getData("hiquality")));
        cbPushNotifications.setChecked(PushTagManager.arePushNotificationsEnabled());
	}

	/**
	 * Saves the auto-launch flag under the same key loadInfo reads.
	 */
	CompoundButton.OnCheckedChangeListener cbPlayBackListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BTUserInfo.getInstance().setData("autolaunchlaststation", Boolean.toString(isChecked));
		}
	};

	/**
	 * Stores the push choice as a string under "notifications_enabled".
	 */
	CompoundButton.OnCheckedChangeListener cbPushNotificationsListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			BTUserInfo.getInstance().setData("notifications_enabled", Boolean.toString(isChecked));
		}
	};

    View.OnClickListener btnEditInputTextListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            // A new EditText is built for each click, so nothing carries over from an earlier
            // dialog.
            final EditText input = new EditText(getActivity());

            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(MAX_LENGTH_EDIT_TEXT);
            input.setFilters(FilterArray);

            // Prefills the input with the current label, which can be the "-" placeholder set by
            // setTextViewData.
            if (v.getId() == R.id.btnEditScreename) {
                input.setText(tvScreename.getText());
            } else if (v.getId() == R.id.btnEditFirstName) {
                input.setText(tvFirstName.getText());
            } else if (v.getId() == R.id.btnEditLastName) {
                input.setText(tvLastName.getText());
            }

            // The id is copied into a final local so the dialog's inner listener can switch on it
            // after the click returns.
            final int id = v.getId();
            // The dialog message is the clicked button's content description, cast to String.
            String message = (String)v.getContentDescription();

            // Skips the dialog when the host activity is already finishing.
            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.update_profile)).setMessage(message)
                        .setView(input).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Input is trimmed first, so whitespace only counts as empty. That
                                // case shows a toast naming the field through the
                                // settings_change_error format and sends nothing.
                                String value = input.getText().toString().trim();
                                if (TextUtils.isEmpty(value)) {
                                    String error = "";
                                    switch (id) {
                                        case R.id.btnEditScreename:
                                            error = getString(R.string.nickname);
                                            break;
                                        case R.id.btnEditFirstName:
                                            error = getString(R.string.firstname);
                                            break;
                                        case R.id.btnEditLastName:
                                            error = getString(R.string.lastname);
                                            break;
                                    }
                                    error = String.format(getString(R.string.settings_change_error), error);
                                    Toast.makeText(MyApplication.getAppContext(), error,
                                            Toast.LENGTH_LONG).show();
                                    return;
                                }
                                // Only non-empty input reaches the server; the id tells the task
                                // which update method to call and which label to refresh.
                                new DataChangeAsyncTask(id, value).execute();
                            }
                        }).setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
    };

	/**
	 * Sends a birth year chosen in the spinner. Only onPreExecute and onPostExecute touch the UI.
	 * On success no view is changed because the spinner already shows the choice.
	 */
	private class BirthYearChangeAsyncTask extends AsyncTask<String, Void, Boolean> {

		String yearAsString;
		
		@Override
		protected void onPreExecute() {
        	
			showLoading();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			
			yearAsString = params[0];
			// Each of the three network exceptions is logged through SrvProfile.logError with a "
			// (b)" tag and leaves result false; other exceptions are not caught here.
			try {
				result = SrvProfile.getInstance().updateBirthdate(yearAsString);
			} catch(SocketException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_warningconnection) + " (b)", e);
			} catch(ConnectTimeoutException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_timeout) + " (b)", e);
			} catch(UnknownHostException e){
				SrvProfile.getInstance().logError(getString(R.string.tryAgain) + " (b)", e);
		    }
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
            // Runs whether the update succeeded or not, so the loading indicator always closes.
            closeLoading();
		}
		
	}
	
	/**
	 * Holds the clicked button id and the trimmed input so both the background call and the UI
	 * refresh pick the same field.
	 */
	private class DataChangeAsyncTask extends AsyncTask<Void, Void, Boolean> {

		private int clickedViewId;
        private String userInput;

		public DataChangeAsyncTask(int viewId, String newValue) {
			this.clickedViewId = viewId;
			this.userInput = newValue;
		}
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean result = false;
			try {
				// An id outside the three name buttons calls nothing and leaves result false.
				switch (clickedViewId) {
					case R.id.btnEditScreename:
                        result = SrvProfile.getInstance().updateScreenname(userInput);
						break;
					case R.id.btnEditFirstName:
                        result = SrvProfile.getInstance().updateFirstname(userInput);
						break;
					case R.id.btnEditLastName:
                        result = SrvProfile.getInstance().updateLastname(userInput);
						break;
				}
			} catch(SocketException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_warningconnection) + " (b)", e);
			} catch(ConnectTimeoutException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_timeout) + " (b)", e);
			} catch(UnknownHostException e){
				SrvProfile.getInstance().logError(getString(R.string.tryAgain) + " (b)", e);
		    }
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			// The label is refreshed only when the server call returned true. It is set straight
			// from the input rather than re-read from the user, and on failure the old text stays.
			if (result) {
				switch (clickedViewId) {
					case R.id.btnEditScreename:
                        tvScreename.setText(userInput);
						break;
					case R.id.btnEditFirstName:
                        tvFirstName.setText(userInput);
						break;
					case R.id.btnEditLastName:
                        tvLastName.setText(userInput);
						break;
				}
			}
            closeLoading();
		}
		
	}
	
	/**
	 * Sends a new gender (male_EN or female_EN strings) and updates the gender label on success.
	 */
	private class GenderChangeAsyncTask extends AsyncTask<String, Void, Boolean> {

		String gender;
		
		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = false;
			gender = params[0];
			try {
				result = SrvProfile.getInstance().updateGender(gender);
				// The push gender tag is set whenever updateGender returns without throwing,
				// whether it returned true or false.
				PushTagManager.setGenderTag(gender);
			} catch(SocketException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_warningconnection) + " (b)", e);
			} catch(ConnectTimeoutException e){
				SrvProfile.getInstance().logError(getString(R.string.bt_timeout) + " (b)", e);
			} catch(UnknownHostException e){
				SrvProfile.getInstance().logError(getString(R.string.tryAgain) + " (b)", e);
		    }
			
			return result;
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			
			if (result) {
				// Any value other than male_EN is shown as female.
				if (gender.equals(getString(R.string.male_EN))) {
					tvGender.setText(R.string.male);
				} else {
					tvGender.setText(R.string.female);
				}
										
			}
            closeLoading();
		}
		
	}

	/**
	 * Saves the high-quality flag under the key loadInfo reads.
	 */
	CompoundButton.OnCheckedChangeListener cbQualityListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			BTUserInfo.getInstance().setData("hiquality", Boolean.toString(isChecked));
		}
	};

	CompoundButton.OnCheckedChangeListener cbBatteryListener = new CompoundButton.OnCheckedChangeListener()
	{
		@SuppressWarnings("deprecation")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// The flag is saved first, then the current activity window's keep-screen-on flag is
			// set or cleared to match.
			BTUserInfo.getInstance().setData("batterymanagement", Boolean.toString(isChecked));

			// Without battery management the screen is kept on
			if (!isChecked) {
				getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
		}
	};

    View.OnClickListener btnEditLanguageListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Radio button ids are fixed at 0 (English) and 1 (Spanish), and the OK handler maps
            // those ids to "EN" and "ES".
            final RadioGroup rg = new RadioGroup(getActivity());
            rg.setOrientation(RadioGroup.HORIZONTAL);
            RadioButton rbEn = new RadioButton(getActivity());
            rbEn.setText(getActivity().getResources().getString(R.string.settings_language_english));
            rbEn.setId(0);
            RadioButton rbEs = new RadioButton(getActivity());
            rbEs.setText(getActivity().getResources().getString(R.string.settings_language_spanish));
            rbEs.setId(1);
            rg.addView(rbEn);
            rg.addView(rbEs);
            // The comparison is exact and case-sensitive. Any other stored language, or no user,
            // leaves both buttons unchecked.
            BTUser user = SrvProfile.getInstance().getCurrentUser();
            String preferredLanguage = user != null ? user.getPreferredlanguage() : null;
            if ("EN".equals(preferredLanguage)) {
                rbEn.setChecked(true);
            } else if ("ES".equals(preferredLanguage)) {
                rbEs.setChecked(true);
            }

            String message = (String)v.getContentDescription();

            if (!getActivity().isFinishing()) {
                new AlertDialog.Builder(getActivity()).setTitle(getActivity().getString(R.string.update_profile)).setMessage(message).setView(rg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String languageString = "";
                                if (rg.getCheckedRadioButtonId() == 0) {
                                    languageString = "EN";
                                } else if (rg.getCheckedRadioButtonId() == 1) {
                                    languageString = "ES";
                                }
                                final String language = languageString;
                                // Loading is shown here because the anonymous task below has no
                                // onPreExecute.
                                showLoading();
                                new AsyncTask<Void, Void, Boolean>() {
                                    @Override
                                    protected Boolean doInBackground(Void... params) {
                                        try {
                                            // The push language tag changes only after the server
                                            // accepts the new language.
                                            boolean result = SrvProfile.getInstance().updatePreferredLanguage(language);
                                            if (result) {
                                                PushTagManager.setLanguageTag(language);
                                            }
                                            return result;
                                        } catch (SocketException e) {
                                            SrvProfile.getInstance().logError(getString(R.string.bt_warningconnection), e);
                                        } catch (ConnectTimeoutException e) {
                                            SrvProfile.getInstance().logError(getString(R.string.bt_timeout), e);
                                        } catch (UnknownHostException e) {
                                            SrvProfile.getInstance().logError(getString(R.string.tryAgain), e);
                                        }
                                        // Reached only after one of the caught network exceptions;
                                        // it counts as a failed update.
                                        return false;
                                    }

                                    @Override
                                    protected void onPostExecute(Boolean result) {
                                        if (result) {
                                            // The app language is switched, then the activity is
                                            // replaced by UISplash. closeLoading still runs
                                            // afterwards on both paths.
                                            Utils.changeLanguage(language);
                                            // Restart from the splash screen so the new language is applied
                                            Intent intent = new Intent(getActivity(), UISplash.class);
                                            getActivity().startActivity(intent);
                                            getActivity().finish();
                                        }
                                        closeLoading();
                                    }
                                }.execute();
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
            }
        }
    };

	View.OnClickListener btnSignoutListener = new View.OnClickListener() {
		@Override
		public void onClick(View v)	{
			// Asks for confirmation before any sign-out step runs.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getString(R.string.signoutDialog))
					.setPositiveButton(getString(R.string.confirmar), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							showLoading();
							if (SrvProfile.getInstance().getCurrentUser() != null) {
								// The Facebook session is cleared only for a user flagged as
								// Facebook-connected, and only if the active session is opened or
								// closed.
								if (SrvProfile.getInstance().getCurrentUser().isIsfbconnected()) {
									Session session = Session.getActiveSession();
									if (session != null && (session.isOpened() || session.isClosed())) {
										session.closeAndClearTokenInformation();
									}
								}
							}
							// Runs synchronously on the main thread from the dialog click.
							signOutAndGoToLogin();
						}
					}).setNegativeButton(R.string.cancel, null);
            // The dialog is shown only while the host activity is not finishing.
            if (!getActivity().isFinishing()){
			    builder.show();
            }
		}
	};

	View.OnClickListener btnEditGenderListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Radio ids 0 (male) and 1 (female) are read back in the OK handler.
			final RadioGroup rg = new RadioGroup(getActivity());
	        rg.setOrientation(RadioGroup.HORIZONTAL);
	        RadioButton rbMale = new RadioButton(getActivity());
	        rbMale.setText(getString(R.string.male));
	        rbMale.setId(0);
	        RadioButton rbFemale = new RadioButton(getActivity());
	        rbFemale.setText(getString(R.string.female));
	        rbFemale.setId(1);
	        rg.addView(rbMale);
	        rg.addView(rbFemale);
	        
	        // The NullPointerException catch covers a missing current user; both buttons then stay
	        // unchecked.
	        try {
	        	if (SEX_ID_MALE.equals(SrvProfile.getInstance().getCurrentUser().getGender())) {
		        	rbMale.setChecked(true);
		        } else if (SEX_ID_FEMALE.equals(SrvProfile.getInstance().getCurrentUser().getGender())) {
		        	rbFemale.setChecked(true);
		        }
	        } catch (NullPointerException npe) {

	        }
	
			String message = (String)v.getContentDescription();	
			
			new AlertDialog.Builder(getActivity())
				.setTitle(getActivity().getString(R.string.update_profile))
				.setMessage(message)
				.setView(rg)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// With neither button checked, the gender stays empty and no task starts.
						String gender = "";
						if (rg.getCheckedRadioButtonId() == 0) {
							gender = getString(R.string.male_EN);
						} else if (rg.getCheckedRadioButtonId() == 1) {
							gender = getString(R.string.female_EN);
						}
						if (!TextUtils.isEmpty(gender)) {
							new GenderChangeAsyncTask().execute(gender);
						}
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// User cancelled the dialog
					}
				})
				.show();
				
		}
	};

	// Offers 80 birth years counting down from the youngest allowed age; the user's own year comes first
	private void setupBirthYearSpinner(){
		// maxAge holds a year, the latest birth year allowed. For example, with a minimum age of
		// 18 it is the current year minus 18.
		int year = Calendar.getInstance().get(Calendar.YEAR);
		int maxAge = year - SrvProfile.getInstance().getMinimunAge();
		int items = 80;
		String yearsAdapter[] = new String[items];

		int i = 0;
		// With a current user, slot 0 holds their year and the loop starts at index 1. The list
		// then runs from maxAge - 1 down to maxAge - 79, and their year can appear twice. Without
		// a user it runs from maxAge down to maxAge - 79.
		if (SrvProfile.getInstance().getCurrentUser() != null) {
			BTUser currentUser = SrvProfile.getInstance().getCurrentUser();
			yearsAdapter[i++] = Integer.toString(currentUser.getYearofbirth());
		}
		for (; i < 80; i++){
			Integer maxAgeInteger = maxAge - i;
			yearsAdapter[i] = maxAgeInteger.toString();
		}
		
		// The closed spinner uses the spinner_setting layout and the open list uses the platform
		// dropdown row.
		ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(getActivity(),R.layout.spinner_setting, yearsAdapter);
		
		adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		btnEditBirthDate.setAdapter(adapterYears);
	}
	
	/**
	 * Runs each step in order: stop playback, sign out, delete station data, reset stations, then
	 * start UISplash. If signout throws, the later steps and the splash start are skipped.
	 */
	private void signOutAndGoToLogin() {
 		try {
 			SrvPlayer.getInstance().stop();
 			SrvProfile.getInstance().signout();
 			SrvProfile.getInstance().deleteStationsData();
 			SrvStation.getInstance().reset();
 			Intent restartIntent = new Intent(MyApplication.getAppContext(), UISplash.class);
 			startActivity(restartIntent);
 			getActivity().finish();
 		} catch(SocketException e) {
 			SrvProfile.getInstance().logError(getString(R.string.bt_warningconnection), e);
 		} catch(ConnectTimeoutException e){
 			SrvProfile.getInstance().logError(getString(R.string.bt_timeout), e);
 		} catch(UnknownHostException e){
  			SrvProfile.getInstance().logError(getString(R.string.tryAgain), e);
  		} catch(Exception e) {
 			Log.e("SettingsFragment", "Sign-out failed", e);
 		} finally {
 			// The finally block finishes the activity whether or not sign-out succeeded.
 			// Exceptions other than the three network ones are written to the system log.
 			getActivity().finish();
 		}
 	}

    private void showAboutVersion()
    {
        try {
            // The version name comes from the package manager for the app context's own package.
            PackageInfo pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
            // Any failure is swallowed and leaves the layout's default text.
            aboutVersion.setText("Example Radio" + " v" + pInfo.versionName);
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean isStandAlone()
    {
        return true;
    }

    /**
     * A dialog fragment with its own layout, whose OK and Cancel buttons both just dismiss the
     * dialog.
     */
    public static class BTEditTextDialog extends DialogFragment
    {
        EditText textInput;


        public BTEditTextDialog(int id, String valorDefault)
        {
            textInput.setText(valorDefault);
        }

        /**
         * Dismisses without reading the entered value; a caller wanting it reads getValue.
         */
        public void onConfirm()
        {
            getDialog().dismiss();
        }

        public void onCancel()
        {
            getDialog().dismiss();
        }

        public void SetValue(String value)
        {
            textInput.setText(value);
        }

        /**
         * Returns the text currently in textInput.
         */
        public String getValue()
        {
            return textInput.getText().toString();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            View v = inflater.inflate(R.layout.dialog_edit_stringvalue, container, false);
            // requestFeature must come before the dialog's content is added, which is why it sits
            // in onCreateView before the view is returned.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

            Button btnOk = (Button) v.findViewById(R.id.btnAlertEditOK);
            Button btnCancel = (Button) v.findViewById(R.id.btnAlertEditCancelar);

            btnOk.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onConfirm();
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onCancel();
                }
            });

            return v;
        }
    }
}
