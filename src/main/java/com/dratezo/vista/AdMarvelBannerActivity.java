/*
 * Abstract base activity that shows a banner ad inside a pop-up view and ties the ad SDK to the
 * activity lifecycle. Subclasses supply the ad view, the pop-up container and its close button
 * through three abstract methods, which onResume calls on every resume before it hides the pop-up
 * and configures the ad view with this activity as listener. showBannerMarvel records the request
 * data and asks the ad view for a new ad. A received ad reports success to analytics and shows the
 * pop-up, while a failed one only reports and logs. SDK initialization runs in onStart and
 * uninitialization in onStop, and onPause pauses the current view.
 */
package com.dratezo.vista;

import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTActionBarActivity;

import java.util.HashMap;
import java.util.Map;

public abstract  class AdMarvelBannerActivity extends BTActionBarActivity implements AdMarvelView.AdMarvelViewListener {
	/**
	 * Null until the first onResume, and replaced from setAdmarvelView on each later resume.
	 */
	private AdMarvelView adMarvelView;
	private View bannerPopUp;
	private View popUpButton;

    public AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    // /
    // / Host Activity Lifecycle

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view is only assigned in onResume, so an activity destroyed before resuming has none
        // to destroy.
        if (this.adMarvelView != null) {
        	this.adMarvelView.destroy();
        }
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
        try 
        {
        	// A new map with no entries is built on every start, so no per-network publisher ids
        	// are passed to the SDK.
        	Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
            AdMarvelView.initialize(this, publisherIds);
        }
        catch (Exception e)
        {
            // SDK errors are printed and otherwise ignored, so onStart always completes.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses must return non-null views here, because the calls below dereference all
        // three at once.
        adMarvelView = setAdmarvelView();
        bannerPopUp = setBannerPopUp();
        popUpButton = setpopUpButton();
        // The pop-up starts hidden on each resume and becomes visible only from onReceiveAd.
        hideBannerPopUp();
        adMarvelView.setEnableClickRedirect(true);
        adMarvelView.setDisableAnimation(true);
        // Registers this activity so the listener methods below receive this view's ad events.
        adMarvelView.setListener(this);
        adMarvelView.setEnableAutoScaling(true);
    }
    
    protected abstract AdMarvelView setAdmarvelView();
    protected abstract View setBannerPopUp();
    protected abstract View setpopUpButton();
    
    @Override
    protected void onStop() {
    	super.onStop();
        try
        {
        	Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
            AdMarvelView.uninitialize(this, publisherIds);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try
        {
        	AdMarvelView.pause(this, null, adMarvelView);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
    }

    // / Request a banner ad

    protected void showBannerMarvel(String adRequest,String toPublisher,Map<String, Object> targets)
    {
        try 
        {			
			// Must run after onResume has assigned adMarvelView; any exception from logging or
			// requesting is discarded silently.
			Logger.setAdData(targets, toPublisher, adRequest);
			adMarvelView.requestNewAd(targets, toPublisher, adRequest, this);
		} 
        catch (Exception e) 
		{
		}
    }
    

    private void showBannerPopUp() {
    	bannerPopUp.setVisibility(View.VISIBLE);
		// The pop-up is raised first and the button second, so the button ends up above the pop-up
		// and stays tappable.
		bannerPopUp.bringToFront();
		popUpButton.bringToFront();
		// The listener is attached again on every show; a tap only hides the pop-up.
		popUpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideBannerPopUp();
			}
		});
	}
	
	private void hideBannerPopUp()
	{
		bannerPopUp.setVisibility(View.GONE);
	}

   
    // / AdMarvel view listener

    public void onClickAd(AdMarvelView arg0, String arg1) {
    	// Clicking the ad also closes the pop-up.
    	hideBannerPopUp();
    }

    public void onClose() {
    }

    public void onExpand() {
    }

    public void onFailedToReceiveAd(AdMarvelView arg0, int errorCode,
            AdMarvelUtils.ErrorReason arg2) {
    	// The error code and reason are not used; only the failure flag and the view's string are
    	// reported.
    	SrvAnalytics.getInstance().adResponeBanner(false);
    	Log.e("admarvel", "Fail Recibe fullADD : "+arg0.toString());
    }

    public void onReceiveAd(AdMarvelView arg0) {
        SrvAnalytics.getInstance().adResponeBanner(true);
        // The pop-up is shown before the view takes focus.
        showBannerPopUp();
        arg0.focus();
        Log.e("admarvel", "FULL ADD RECIBIDO : "+arg0.toString());
    }

    public void onRequestAd(AdMarvelView arg0) {
        Log.e("admarvel", "REQUESAT FULLAD2");
    }
    
    
    public void onRequestInterstitialAd() {
		Log.e("admarvel","onRequestInterstitialAd");
	}

	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork arg0, String arg1,AdMarvelAd arg2) {
		// Interstitial callbacks only report to analytics and log; they never change the banner
		// pop-up.
		SrvAnalytics.getInstance().adResponseInterstitial(true);
		Log.e("admarvel","onReceiveInterstitialAd");
	}
	
	
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork arg0, String arg1, int errorcode, AdMarvelUtils.ErrorReason arg3) {
		SrvAnalytics.getInstance().adResponseInterstitial(false);
		Log.e("admarvel","onFailedToReceiveInterstitialAd; errorCode: "+errorcode + " errorReason: "+arg3.toString());
	}

}
