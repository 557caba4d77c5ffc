/*
 * Welcome screen offering log in, sign up and Facebook login. The Facebook UiLifecycleHelper is
 * fed this fragment's onCreate, onResume, onPause, onActivityResult, onSaveInstanceState and
 * onDestroy so session changes reach the callback, and an opened session hands its token and
 * expiry to the activity. The fragment also observes the profile service, and when load settings
 * arrive with a user it auto-logs that user in, sets push tags and language, moves to the
 * navigation manager and loads stations.
 */
package com.dratezo.vista;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.push.PushTagManager;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.aplicacion.SrvStation;
import com.obdevik.dominio.BTUser;
import com.obdevik.utils.Utils;
import com.obdevik.vista.BTFragment;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;

public class WelcomeUserFragment extends BTFragment implements Observer{
	
	private UiLifecycleHelper uiHelper;

	Button logInBtn;
	Button registerBtn;
	Button maybeLatterBtn;
	
	/**
	 * Forwards every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
	    // The helper is built and started before super.onCreate, using the activity as its
	    // context.
	    uiHelper = new UiLifecycleHelper(getActivity(), callback);
	    uiHelper.onCreate(savedInstanceState);
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Registered here and removed in onDestroy.
		SrvProfile.getInstance().addObserver(this);
		
		View view = inflater.inflate(R.layout.welcome_user_fragment, null);
		
		registerBtn = (Button)view.findViewById(R.id.registerBtn);
		logInBtn = (Button)view.findViewById(R.id.loginBtn);
		LoginButton authButton = (LoginButton) view.findViewById(R.id.authButton);
		authButton.setFragment(this);
		// Read permissions requested when the Facebook login runs from this button.
		authButton.setReadPermissions(Arrays.asList("email", "user_birthday", "read_stream"));
		
		authButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				
				// The guest status and station list are recorded before station data is deleted,
				// since the deletion follows directly.
				if (SrvProfile.getInstance().isGuestUser()){
					SrvProfile.getInstance().setWasLastUserGuest(SrvProfile.getInstance().isGuestUser(), SrvProfile.getInstance().getListMyStations());
				}
				SrvProfile.getInstance().deleteStationsData();
				SrvStation.getInstance().reset();
			}
		});
		
		logInBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The fragment's arguments are passed unchanged to the next screen.
				Bundle data = getArguments();
				// 1: log in screen
				((UIPreAppNavigation) getActivity()).setCurrentFragment(1, data);
			}
		});
		
		registerBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Bundle data = getArguments();
				// 2: sign up screen
				((UIPreAppNavigation) getActivity()).setCurrentFragment(2, data);
				
			}
		});
		
		return view;
	}
	
	@Override
	public String getNameForPageView() {
		return "preapp/welcome";
	}

	@Override
	public void onDestroy() {
		SrvProfile.getInstance().deleteObserver(this);
	    uiHelper.onDestroy();
		super.onDestroy();
	}
	
    @Override
    public void onResume() {
        uiHelper.onResume();
        super.onResume();
    }
    
	@Override
	protected boolean isStandAlone() {
		return false;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Guarded because the helper only exists once onCreate has run.
        if (uiHelper != null) {
            uiHelper.onSaveInstanceState(outState);
        }
        super.onSaveInstanceState(outState);
    }
    
    @Override
    public void update(Observable observable, Object data) {
    	
    	// Notifications are compared as strings, so data must be non-null here.
    	if(data.equals("GetOnLoadSettingsOK")){

    		if(SrvProfile.getInstance().getLoadSettings() != null){

    			((MyApplication)MyApplication.getAppContext()).saveSplashScreenInfo(SrvProfile.getInstance().getLoadSettings().getSplashInfo());

    			final BTUser user = SrvProfile.getInstance().getLoadSettings().getUser();
    			// The push location tag is the country taken from the ad server string in the load
    			// settings.
    			PushTagManager.setLocationTag((Utils.getAdServerStringCountry(SrvProfile.getInstance().getLoadSettings().getAdserverString())));

    			// Without a user in the settings, the fragment stays on the welcome screen.
    			if(user != null){
    				SrvProfile.getInstance().setCurrentUser(user);
    				PushTagManager.setLoginTags(user.getPreferredlanguage(), user.getGender());
    				SrvAnalytics.getInstance().trackAutoLogin();
    				Utils.changeLanguage(user.getPreferredlanguage());

    				((UIPreAppNavigation)getActivity()).goToNavigationManager();

    				// Stations load after navigation to the main screen has started.
    				SrvProfile.getInstance().loadStationsData();
    			}
    		}
    	}
    	else if(data.equals("GetOnLoadSettingsFailed")){

    	}
    }

    @Override
    public void onPause() {
        uiHelper.onPause();
        super.onPause();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Facebook login flow can finish its session.
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }
    
    private void onSessionStateChange(Session session, SessionState state, Exception exception) {
        // Only an opened session triggers external login; the expiry date is passed as epoch
        // milliseconds.
        if (state.isOpened()) {
        	((UIPreAppNavigation) getActivity()).loginOrSignUpExternal(session.getAccessToken(),session.getExpirationDate().getTime());
        } else if (state.isClosed()) {

        }
    }

}
