/*
 * Shows the signed-in user's profile (first and last name, gender, preferred language, birth year)
 * and the app preferences as checkboxes, and lets the user edit them. Checkbox changes write
 * "true" or "false" strings straight into SrvProfile's key/value data. Name, gender and birth year
 * edits are handed to async tasks that receive this fragment, and a language change runs an inline
 * AsyncTask and then restarts the app through UISplash. The fragment observes SrvProfile from
 * onCreate to onDestroy, so sign-out, which runs onSignOut on a worker thread, finishes when
 * update receives "FinishedClosing". onCreateView binds every view, fills in the values and only
 * then attaches listeners, so restoring values is not mistaken for user input.
 */
package com.dratezo.vista.settings_fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.UISplash;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.obdevik.vista.IBTTrackedView;
import com.facebook.login.LoginManager;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.conn.ConnectTimeoutException;

public class SettingsFragment extends BTFragment implements Observer{

	
	/**
	 * Character cap applied through an InputFilter.LengthFilter to the name edit dialogs, so typed
	 * or pasted text beyond 60 characters is cut off.
	 */
	private static final int EDIT_TEXT_MAX_LENGTH=60;
    /**
     * Number of birth years offered in the spinner, counted back from the newest allowed birth
     * year.
     */
    public static final int AGE_SPINNER_MAX_LENGTH = 80;
	
	TextView aboutVersion;
	Button btnSignout;
	Spinner btnEditBirthDate;
	Button btnEditFirstName;	
	Button btnEditGender;
	Button btnEditLanguage;
	Button btnEditLastName;
	CheckBox cbBattery;
	CheckBox cbPlayBack;
    CheckBox cbPushNotifications;
	CheckBox cbQuality;
	TextView faq;
	TextView privacy;
	TextView terms;
	TextView tvFirstName;
	TextView tvGender;
	TextView tvLanguage;
	TextView tvLastName;
	
	/**
	 * Builds but does not show the name edit dialog. Cancel has a null listener, so it only
	 * dismisses. OK sends the trimmed text to a DataChangeAsyncTask, with the id of the clicked
	 * button so the task can tell which field changed.
	 */
	private AlertDialog buildInputDialog(final EditText input,final int clickedViewId, String title) {
        return new AlertDialog.Builder(getActivity()) .setTitle(getActivity().getString(R.string.update_profile))
                .setMessage(title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Trimming makes input made only of spaces count as empty, so it is
                        // rejected.
                        String userInput = input.getText().toString().trim();
                        if (TextUtils.isEmpty(userInput)) {
                            String text = "";
                            // For any id other than the two name buttons, text stays empty and the
                            // error toast is formatted without a field name.
                            switch (clickedViewId) {
                                case R.id.btnEditFirstName:
                                    text = getString(R.string.firstname);
                                    break;
                                case R.id.btnEditLastName:
                                    text = getString(R.string.lastname);
                                    break;
                                default:
                                    break;
                            }

                            MyApplication.getLongMessageToast(String.format(getString(R.string.settings_change_error), text)).show();
                        } else {
                            new DataChangeAsyncTask(SettingsFragment.this, clickedViewId, userInput).execute();
                        }
                    }


                }).create();
    }

    /**
     * Listener for the confirm button of the sign-out dialog. It ends the Facebook SDK login
     * session before starting the app's own sign-out.
     */
    @NonNull
    private DialogInterface.OnClickListener getLogOutClickedListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showLoading();
                LoginManager.getInstance().logOut();
                signOutAndGoToLogin();
            }
        };
    }

    /**
     * Stores the autoplay choice under "autolaunchlaststation", the same key that loadInfo reads
     * with a default of "true".
     */
    CompoundButton.OnCheckedChangeListener cbAutoPlayListener= new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			SrvProfile.getInstance().setData("autolaunchlaststation", Boolean.toString(isChecked));
			
		}
	};

    /**
     * Stores the push choice under "notifications_enabled", which loadInfo also reads with a
     * default of "true".
     */
    CompoundButton.OnCheckedChangeListener cbPushNotificationsListener= new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            SrvProfile.getInstance().setData("notifications_enabled",Boolean.toString(isChecked));

        }
    };
	
	
	@Override
	public IBTTrackedView.PageViewName getNameForPageView() {
		return IBTTrackedView.PageViewName.PROFILE;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   // Registration lasts until onDestroy, so update can receive the notification that sign-out
	   // has finished.
	   SrvProfile.getInstance().addObserver(this);
	   
	    
	}
	
	@Override
	 public void onResume() {
	    super.onResume();
	  
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View view = inflater.inflate(R.layout.ui_profile, container,
				false);
		
		//Get progress to show
		View dialog= view.findViewById(R.id.progress_dialog);
		setEmbeddedProgressDialog(dialog);
		
		
		// Get all text views and check boxes
		
		aboutVersion= (TextView) view.findViewById(R.id.tvAboutVersion);
		tvFirstName = (TextView) view.findViewById(R.id.tvFirstName);
		tvLastName = (TextView) view.findViewById(R.id.tvLastName);
		tvGender = (TextView) view.findViewById(R.id.tvGender);
		tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
		cbPlayBack = (CheckBox) view.findViewById(R.id.cbPlayBack);
		cbBattery = (CheckBox) view.findViewById(R.id.cbBattery);
		cbQuality = (CheckBox) view.findViewById(R.id.cbQuality);
        cbPushNotifications= (CheckBox) view.findViewById(R.id.cbPushNotifications);

		// Get all buttons
		btnSignout = (Button) view.findViewById(R.id.btnSignout);
		btnEditFirstName = (Button) view.findViewById(R.id.btnEditFirstName);
		btnEditLastName = (Button) view.findViewById(R.id.btnEditLastName);
		btnEditBirthDate = (Spinner)view.findViewById(R.id.btnEditBirthDate);
		btnEditGender = (Button) view.findViewById(R.id.btnEditGender);
		btnEditLanguage = (Button) view.findViewById(R.id.btnEditLanguage);

		// Get fields
        faq= (TextView) view.findViewById(R.id.faq);
        privacy= (TextView) view.findViewById(R.id.privacy);
        terms= (TextView) view.findViewById(R.id.term);
		
		
		// Order matters: the views must be bound before the load calls use them, and setListeners
		// must come last so the restored checkbox states and spinner selection do not fire the
		// listeners. loadProfileData only posts its work, so the name, gender and language texts
		// are filled in after this method returns, which is after closeLoading has run.
		showLoading();
		showAboutVersion();
		
		// Load data
		loadProfileData();
		loadInfo();
		setupBirthYearSpinner();
		// Set Listeners
		setListeners();
		closeLoading();	
		return view;
		
		
		}



	@Override
	public void onDestroy() {
		
		// Unregisters before the fragment is torn down, so a later sign-out notification cannot
		// reach a destroyed fragment.
		SrvProfile.getInstance().deleteObserver(this);
		super.onDestroy();
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
	// Other notifications are ignored. The argument must be non-null, since toString is called on
	// it.
	if(data.toString().equals("FinishedClosing")){		
		// No thread switch happens here, so this runs on whichever thread SrvProfile notifies
		// from.
		Intent i = new Intent(MyApplication.getAppContext(),UISplash.class);
		startActivity(i);
		closeLoading();
		getActivity().finish();	
			}
	
}
	
	@Override
	protected boolean isStandAlone() {
		
		return true;
	}
	
	
	

	/**
	 * LOADS DATA INTO TEXT VIEWS
	 */
	public void loadProfileData() {

		// The Handler is bound to the looper of the calling thread, the main thread when called
		// from onCreateView, and post defers the text filling to a later pass of that loop.
		Handler handler = new Handler();

		handler.post(new Runnable() {
			@Override
			public void run() {
				BTUser currUser = SrvProfile.getInstance().getCurrentUser();

				// With no current user the text views keep whatever the layout gave them.
				if (currUser != null) {
					// Load user data into text views
					setTextViewData(tvFirstName, currUser.getFirstname());
					setTextViewData(tvLastName, currUser.getLastname());

					// The stored gender is a code compared against the sex_code resources. A
					// non-null code that matches neither leaves tvGender unchanged.
					if (currUser.getGender() == null) {
						setTextViewData(tvGender, "");
					} else if (currUser.getGender().equals(getString(R.string.sex_code_male))) {
						setTextViewData(tvGender, getString(R.string.male));
					} else if (currUser.getGender().equals(getString(R.string.sex_code_female))) {
						setTextViewData(tvGender, getString(R.string.female));
					}

					// The language is shown as the raw stored code, not as a translated name.
					setTextViewData(tvLanguage, currUser.getPreferredlanguage());
				}

			}
		});
	}	
	
	
	/**
	 * LOADS CONFIGURATION DATA
	 */
	private void loadInfo(){
				
		//Music config
		// Boolean.parseBoolean is false for null or any text other than "true" in any case.
		// Autoplay and notifications therefore default to on, while battery and quality default to
		// off.
		cbPlayBack.setChecked(Boolean.parseBoolean(SrvProfile.getInstance().getData("autolaunchlaststation","true")));

        //Battery config
        cbBattery.setChecked(Boolean.parseBoolean(SrvProfile.getInstance().getData("batterymanagement")));

        //Quality config
        cbQuality.setChecked(Boolean.parseBoolean(SrvProfile.getInstance().getData("hiquality")));

        cbPushNotifications.setChecked(Boolean.parseBoolean(SrvProfile.getInstance().getData("notifications_enabled","true")));
	}
	
	/**
	 * SETS LISTENERS OF THE FRAGMENT
	 */
	private void setListeners(){

        // Each link opens a URL held in a string resource through an ACTION_VIEW intent, which is
        // handled outside this app.
        faq.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.faq_url)));
                startActivity(browserIntent);

            }
        });

        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.terms_and_conditions_url)));
                startActivity(browserIntent);

            }
        });

        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_url)));
                startActivity(browserIntent);

            }
        });
		
		
		// The sign-out button only opens a confirmation dialog. The actual sign-out happens in
		// getLogOutClickedListener.
		btnSignout.setOnClickListener(btnSignoutListener);
		// Listeners are attached only after loadInfo has set the checkboxes and the birth year is
		// selected, so restoring saved values does not write them back or toggle the
		// keep-screen-on flag.
		cbPlayBack.setOnCheckedChangeListener(cbAutoPlayListener);
        // Both name buttons share one listener, which branches on the clicked view's id.
        btnEditFirstName.setOnClickListener(btnEditInputTextListener);
		btnEditLastName.setOnClickListener(btnEditInputTextListener);
        btnEditBirthDate.setOnItemSelectedListener(
		         new AdapterView.OnItemSelectedListener()
		         {
		             // The initial selection was already laid out in setupBirthYearSpinner, so
		             // this runs on user picks.
		             public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
		             {
		             // The selected view can be null, so this is checked before its text is read.
		             TextView tv= (TextView)view;
		             if(tv!=null){
		            	 String selection = tv.getText().toString();
		            	 if(!TextUtils.isEmpty(selection)){
		            		 // The displayed year string, such as the newest year in the list, is
		            		 // passed unchanged as the task's argument.
		            		 new BirthYearChangeAsyncTask(SettingsFragment.this).execute(selection);
		            	 }		            	
		             
		             }
		             }

		             public void onNothingSelected(AdapterView<?> parent) {}
		      });
		        btnEditGender.setOnClickListener(btnEditGenderListener);
			    btnEditLanguage.setOnClickListener(btnEditLanguageListener);
			    cbBattery.setOnCheckedChangeListener(cbBatteryListener);
			    cbQuality.setOnCheckedChangeListener(cbQualityListener);
                cbPushNotifications.setOnCheckedChangeListener(cbPushNotificationsListener);

    }


    /**
	 * SETS TEXT TO TEXTVIEW
	 */
	private void setTextViewData(TextView textView, String data) {
		// A null value leaves the text view unchanged, and an empty value is shown as "-". For
		// example, an empty last name displays "-", and that "-" is later prefilled into the edit
		// dialog.
		if(data!=null){
		 if (data.length()==0) {
			data = "-";
		}
		
		if (data != null) {
			textView.setText(data);
		}}
	}
	
	
	/**
	 * SETS UP BIRTHYEAR SPINNER DATA
	 */
	private void setupBirthYearSpinner() {

		// minusAge is the newest birth year that still meets the minimum age. With current year Y
		// and minimum age M, the list runs from Y−M down to Y−M−79.
		int currYear = Calendar.getInstance().get(Calendar.YEAR);
		int minusAge = currYear - SrvProfile.getInstance().getMinimunAge();
		String[] years = new String[AGE_SPINNER_MAX_LENGTH];
		// Without a current user, the newest allowed year is preselected.
		int yearSelected = minusAge;
		if(SrvProfile.getInstance().getCurrentUser()!=null){
			 yearSelected = SrvProfile.getInstance().getCurrentUser().getYearofbirth();
		}

		// Entries run in descending order: i=0 gives minusAge and i=79 gives minusAge−79, so index
		// 0 is always the youngest allowed age.
		for (int i=0; i<years.length; i++) {
			Integer year = (minusAge-i);
			years[i] = year.toString();
		}

		final ArrayAdapter<String> adapterYears = new ArrayAdapter<String>(
				getActivity(), R.layout.spinner_setting, years);
		adapterYears.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		btnEditBirthDate.setAdapter(adapterYears);
		// If the user's birth year is not among the listed years, indexOf returns -1 and the first
		// year is shown. Selecting without animation lays the spinner out at once, before its
		// listener is set, so this initial selection is not reported as a pick.
		btnEditBirthDate.setSelection(Math.max(0, Arrays.asList(years).indexOf(Integer.toString(yearSelected))), false);
	}
	
	
	///////////
	///LISTENERS
	///////////
	
	View.OnClickListener btnEditInputTextListener = new View.OnClickListener() {

		@Override
        public void onClick(View v) {
			// A new EditText is created on each click, so no input from an earlier dialog is
			// carried over.
			EditText input=new EditText(getActivity());
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(EDIT_TEXT_MAX_LENGTH);
            input.setFilters(FilterArray);

            // The field is prefilled with the text currently shown, which may be the "-"
            // placeholder rather than the stored value.
            if (v.getId() == R.id.btnEditFirstName)
				input.setText(tvFirstName.getText());
			else if (v.getId() == R.id.btnEditLastName)
				input.setText(tvLastName.getText());
			
			final int clickedViewId = v.getId();
			
			// The button's content description becomes the dialog message.
			String title = (String)v.getContentDescription();
			
			 // The dialog is built and shown only while the activity is not finishing.
			 if(!getActivity().isFinishing()){
			AlertDialog dialog = buildInputDialog(input, clickedViewId, title);
			// The soft keyboard is forced visible only when no hardware keyboard is available.
			if(!Utils.isHardwareKeyboardAvailable()) {
				dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			}
			
			dialog.show();  
			 }
			 
			
			Utils.focusOnEditText(input);			
		}

	};
	
	View.OnClickListener btnEditLanguageListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			
			// The radio buttons get fixed resource ids so the checked id can be mapped back to a
			// language code when OK is pressed.
			final RadioGroup rg = new RadioGroup(getActivity());  
	        rg.setOrientation(RadioGroup.HORIZONTAL);  
	        RadioButton rbEn = new RadioButton(getActivity());  
	        rbEn.setText(getActivity().getResources().getString(R.string.settings_language_english));
	        rbEn.setId(R.id.radiobutton_language_english); 
	        RadioButton rbEs = new RadioButton(getActivity());  
	        rbEs.setText(getActivity().getResources().getString(R.string.settings_language_spanish));
	        rbEs.setId(R.id.radiobutton_language_spanish);  
	        rg.addView(rbEn); 
	        rg.addView(rbEs);  
	          
	          
	        // Only the codes "EN" and "ES" preselect a button; any other value, or no user, leaves
	        // both unchecked.
	        BTUser user = SrvProfile.getInstance().getCurrentUser();
	        String preferredLanguage = user != null ? user.getPreferredlanguage() : null;
	        if("EN".equals(preferredLanguage))
	        	rbEn.setChecked(true); 
	        else
	        	if("ES".equals(preferredLanguage)) 
	        	rbEs.setChecked(true); 
	          
			String title = (String)v.getContentDescription();
			
			if(!getActivity().isFinishing()){
			 
			new AlertDialog.Builder(getActivity()) 
			.setTitle(getActivity().getString(R.string.update_profile))
            .setMessage(title)
            .setView(rg)
            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					// Set language
					String languageCode = "";
					// If neither button is checked, languageCode stays empty and that empty code
					// is still sent to updatePreferredLanguage.
					if (rg.getCheckedRadioButtonId()==R.id.radiobutton_language_english) {
						languageCode = getString(R.string.language_code_english);
					} else if (rg.getCheckedRadioButtonId()==R.id.radiobutton_language_spanish) {
						languageCode = getString(R.string.language_code_spanish);
					}
					final String language = languageCode;

					showLoading();
					// The update runs in the background. A true result triggers the language switch
					// and the restart below.
					new AsyncTask<Void, Void, Boolean>() {
						@Override
						protected Boolean doInBackground(Void... params) {
							// Socket, unknown-host and connect-timeout errors are logged and count
							// as a failed update. Any other exception is not caught here.
							try {
								return SrvProfile.getInstance().updatePreferredLanguage(language);
							} catch (SocketException | UnknownHostException | ConnectTimeoutException e) {
								Logger.logException(e);
								return false;
							}
						}

						@Override
						protected void onPostExecute(Boolean finished) {
							// isAdded guards the later getString and getActivity calls in case the
							// fragment was detached while the request ran. Failed updates skip the
							// restart.
							if (finished && isAdded()) {
								// Set language
								Utils.changeLanguage(language);

								// Set analytics dimension dependiendo el lenguaje
								String lang;
								// Any code other than the English resource, including an empty
								// one, is reported to analytics as "Spanish".
								if (language.equals(getString(R.string.language_code_english))){
									lang = "English";
								} else {
									lang = "Spanish";
								}

								SrvAnalytics.getInstance().updateLanguage(lang);
								/////RESTART APPLICATION

								Intent i = new Intent(getActivity(), UISplash.class);
								// The restart carries a boolean extra set to true, keyed by the
								// go_to_settings_fragment string, for UISplash to read.
								i.putExtra(getString(R.string.go_to_settings_fragment), true);
								getActivity().startActivity(i);
								getActivity().finish();
							}
							// The loading indicator is closed whether or not the update succeeded.
							closeLoading();
						}
					}.execute();
	            }


            }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	// Cancel only dismisses the dialog, and no update is sent.
                	return;
                }
		        }).show(); 
			 
		}
			}
	};
	
	View.OnClickListener btnEditGenderListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {


			final RadioGroup rg = new RadioGroup(getActivity());
			rg.setOrientation(RadioGroup.HORIZONTAL);
			RadioButton rbMale = new RadioButton(getActivity());
			rbMale.setText(getString(R.string.male));
			rbMale.setId(R.id.radiobutton_sex_male);
			RadioButton rbFemale = new RadioButton(getActivity());
			rbFemale.setText(getString(R.string.female));
			rbFemale.setId(R.id.radiobutton_sex_female);
			rg.addView(rbMale);
			rg.addView(rbFemale);

			// Set gender radio button if it has values to show
			try {
				// With no current user, getCurrentUser returns null and the NullPointerException
				// is swallowed, leaving both buttons unchecked. A null gender simply fails both
				// equals checks.
				if (getString(R.string.sex_code_male).equals(SrvProfile.getInstance().getCurrentUser().getGender())) {
					rbMale.setChecked(true);
				} else if (getString(R.string.sex_code_female).equals(SrvProfile.getInstance().getCurrentUser().getGender())) {
					rbFemale.setChecked(true);
				}
			} catch (NullPointerException e) {
			}

			String title = (String)v.getContentDescription();

			// Show dialog
			new AlertDialog.Builder(getActivity())
					.setTitle(getActivity().getString(R.string.update_profile))
					.setMessage(title)
					.setView(rg)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {

								// Set gender
								String gender = "";
								if (rg.getCheckedRadioButtonId() == R.id.radiobutton_sex_male) {
									gender = getString(R.string.sex_code_male);
								} else if (rg.getCheckedRadioButtonId() == R.id.radiobutton_sex_female) {
									gender = getString(R.string.sex_code_female);
								}

								// If nothing is checked, the gender stays empty and no task is
								// started.
								if (!TextUtils.isEmpty(gender)) {
									new GenderChangeAsyncTask(SettingsFragment.this).execute(gender);
								}

						}


					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
			}).show();

		}};
		
		
		
		View.OnClickListener btnSignoutListener = new View.OnClickListener() {

				  @Override
				  public void onClick(View v) {
					  // The confirm button runs getLogOutClickedListener. The negative button has
					  // no listener and only closes the dialog.
					  AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						 builder.setMessage(getString(R.string.signoutDialog))
					         .setPositiveButton(R.string.confirmar, getLogOutClickedListener())
					         .setNegativeButton(R.string.cancel, null);
					               	 // The dialog is not shown if the activity is already
					               	 // finishing.
					               	 if(!getActivity().isFinishing()){
						 builder.show();
					               	 }
				  }
				 };
				 
				 /**
				  * Stores the quality choice under "hiquality", which loadInfo reads with no
				  * default, so an unset value shows as off.
				  */
				 CompoundButton.OnCheckedChangeListener cbQualityListener= new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							SrvProfile.getInstance().setData("hiquality",Boolean.toString(isChecked));
							
						}
					};
					
				 /**
				  * Stores the choice under "batterymanagement", then sets or clears the
				  * keep-screen-on flag on the hosting activity's window only.
				  */
				 CompoundButton.OnCheckedChangeListener cbBatteryListener= new CompoundButton.OnCheckedChangeListener() {
					
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						SrvProfile.getInstance().setData("batterymanagement",Boolean.toString(isChecked));
						
						// Keep the screen on while battery management is disabled
						if(!isChecked){
							getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}else{
							getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						}
						
					}
				};
				
				
				
				
				
				/**
				 * Shows the about_version_prefix string followed by the installed versionName. Any
				 * exception while looking up the package is ignored, leaving the text as the
				 * layout set it.
				 */
				private void showAboutVersion()
				{
				    try {
				        PackageInfo pInfo = MyApplication.getAppContext().getPackageManager().getPackageInfo(MyApplication.getAppContext().getPackageName(), 0);
				        aboutVersion.setText(getString(R.string.about_version_prefix) + pInfo.versionName);
				    }
				    catch (Exception ignored) {

				    }
				}
				
				
				/**
				 * Shows the loading view and starts SrvProfile.onSignOut on a new thread. This
				 * method returns at once, and navigation happens only when update later receives
				 * "FinishedClosing".
				 */
				private void signOutAndGoToLogin() {
					showLoading();

					// java.util.Observable ignores an observer that is already registered, so
					// repeating the call from onCreate does not cause double notifications.
					SrvProfile.getInstance().addObserver(this);

					new Thread(new Runnable() {

						@Override
						public void run() {
							// onSignOut runs off the calling thread, and its completion is
							// reported only through the observer notification.
							SrvProfile.getInstance().onSignOut();
						}
					}).start();
				
				
				
				
				}
				 
				
				
}
