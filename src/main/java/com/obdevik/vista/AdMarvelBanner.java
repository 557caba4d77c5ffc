/*
 * Base fragment that runs an AdMarvel banner through the fragment lifecycle and shows it in a
 * pop-up. Subclasses supply the ad view, the pop-up and its close button through the three
 * abstract methods, which onResume calls again on each resume. The SDK is initialized in onStart,
 * resumed in onResume, paused in onPause and uninitialized in onStop, and the view is destroyed in
 * onDestroy. A received banner opens the pop-up, and analytics records each request and response.
 */
package com.obdevik.vista;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.utils.Logger;
import com.obdevik.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public abstract class AdMarvelBanner extends BTFragment implements
		AdMarvelView.AdMarvelViewListener {

	private AdMarvelView adMarvelView;
	private View bannerPopUp;
	private View popUpButton;

	public AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (adMarvelView != null) {
			adMarvelView.destroy();
		}
	}

	/**
	 * Passes an empty publisher id map. Errors are printed and ignored, so the fragment still
	 * starts.
	 */
	@Override
	public void onStart() {
		try{
			super.onStart();
			Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			AdMarvelView.initialize(getActivity(), publisherIds);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Fetched again on every resume, so a subclass may return new views each time. A null ad
		// view skips the configuration below.
		adMarvelView = setAdmarvelView();
		bannerPopUp = setBannerPopUp();
		popUpButton = setpopUpButton();
		if (adMarvelView != null) {
			adMarvelView.setEnableClickRedirect(true);
			adMarvelView.setDisableAnimation(true);
			adMarvelView.setListener(this);
			DisplayMetrics metricas = getResources().getDisplayMetrics();
			
			// Low, medium and high densities turn auto-scaling on, while xhigh, xxhigh and 640 dpi
			// turn it off. Any other density leaves the setting unchanged.
			switch (metricas.densityDpi) {
				case DisplayMetrics.DENSITY_LOW:
				case DisplayMetrics.DENSITY_MEDIUM:
				case DisplayMetrics.DENSITY_HIGH:
					adMarvelView.setEnableAutoScaling(true);
				    break;
				case DisplayMetrics.DENSITY_XXHIGH:
				case DisplayMetrics.DENSITY_XHIGH:
				case 640:
				    adMarvelView.setEnableAutoScaling(false);
	 			default:
			}	
		}
		try{
			// Runs even when the ad view is null. A banner is requested only when the player says
			// floating ads are due, and any exception here is printed and swallowed.
			AdMarvelView.resume(getActivity(), null, adMarvelView);
			if(SrvPlayer.getInstance().deboMostrarFloatingAdChiquitos())
				showBannerMarvel();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		try{
			Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
			AdMarvelView.uninitialize(getActivity(), publisherIds);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {

		super.onPause();
		try{
			AdMarvelView.pause(getActivity(), null, adMarvelView);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Requests a banner for the floating ad site id, with target parameters and a partner id
	 * derived from the current song's adserverstring. Any failure, such as no current song,
	 * silently skips the ad.
	 */
	protected void showBannerMarvel() {
		try{
			SrvAnalytics.getInstance().adRequestBanner(
					SrvPlayer.getInstance().obtenerFloatingAd());
			Map<String, Object> targetParams = Utils
					.obtenerTargetParams(SrvPlayer.getInstance().getCurrentSong().adserverstring);
			String partnerId = Utils.ParsearAdserverString(SrvPlayer
					.getInstance().getCurrentSong().adserverstring, '/', ';');
			String siteId = SrvPlayer.getInstance().obtenerFloatingAd();
			// Hands the same data to the logger before the request is sent.
			Logger.setAdData(targetParams, partnerId, siteId);
			adMarvelView.requestNewAd(targetParams, partnerId,
					siteId, getActivity());
		}catch(Exception e){/*No mostramos el anuncio*/}
		
	}

	/**
	 * Needs non-null pop-up and button views from the subclass. The button is brought to front
	 * after the pop-up so it is drawn above it, and its listener is rebound each time an ad
	 * arrives.
	 */
	private void showBannerPopUp() {
		bannerPopUp.setVisibility(View.VISIBLE);
		bannerPopUp.bringToFront();
		popUpButton.bringToFront();
		
		popUpButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View view) {
				hideBannerPopUp();
			}
		});
	}
	
	private void hideBannerPopUp() {
		bannerPopUp.setVisibility(View.GONE);
		
	}
	
	/**
	 * A click on the banner also closes the pop-up.
	 */
	@Override
	public void onClickAd(AdMarvelView v, String urlStr) {
		hideBannerPopUp();
	}
	
	@Override
	public void onClose() {
		
	}

	@Override
	public void onExpand() {
		
	}

	@Override
	public void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
		SrvAnalytics.getInstance().adResponeBanner(false);
	}
	
	/**
	 * Records a successful response, then shows the pop-up that holds the banner.
	 */
	public void onReceiveAd(AdMarvelView adMarvelview) {
		SrvAnalytics.getInstance().adResponeBanner(true);
		showBannerPopUp();
		adMarvelview.focus();
	}
	
	public void onRequestAd(AdMarvelView adMarvelView) {
		
	}
	
	public void onRequestInterstitialAd() {
		Log.e("admarvel", "onRequestInterstitialAd");

	}

	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkNetwork,
			String publisherId, AdMarvelAd adMarvelAd) {
		SrvAnalytics.getInstance().adResponseInterstitial(true);
		Log.e("admarvel", "onReceiveInterstitialAd");
	}
	
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkNetwork, String publisherId, int errorCode,
			AdMarvelUtils.ErrorReason errorReason) 
	{
		Log.e("admarvel", "onFailedToReceiveInterstitialAd; errorCode: "+ errorCode + " errorReason: " +errorReason.toString());
		SrvAnalytics.getInstance().adResponseInterstitial(false);
	}
	
	protected abstract AdMarvelView setAdmarvelView();
	protected abstract View setBannerPopUp();
	protected abstract View setpopUpButton();
}
