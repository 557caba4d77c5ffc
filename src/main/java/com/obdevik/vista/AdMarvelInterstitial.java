/*
 * Adds full-screen AdMarvel interstitials and audio-ad companions to the banner fragment, driven
 * by Observer notifications. update dispatches on the notification text. An audio ad image opens a
 * companion activity, a rich-media audio ad requests an interstitial for that ad, and a main
 * rich-media event requests one from the current song's ad config. Each request registers this
 * fragment as the static listener, which onDestroy clears. A received ad is shown at once, and a
 * failure or a close tells the player the ad has finished.
 */
package com.obdevik.vista;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.admarvel.android.ads.AdMarvelActivity;
import com.admarvel.android.ads.AdMarvelAd;
import com.admarvel.android.ads.AdMarvelInterstitialAds;
import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelVideoActivity;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.dominio.BTNotification;
import com.obdevik.dominio.vo.BTAudioAdVO;
import com.obdevik.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public abstract class AdMarvelInterstitial extends AdMarvelBanner implements  AdMarvelInterstitialAds.AdMarvelInterstitialAdListener, Observer {
	private AdMarvelInterstitialAds adMarvelInterstitialAds;
	private AdMarvelActivity adMarvelActivity = null;
	private AdMarvelVideoActivity adMarvelVideoActivity = null;
	private String partnerId;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created once per fragment and reused for every request below.
		adMarvelInterstitialAds=new AdMarvelInterstitialAds(getActivity(), 0, 7499117, 0x00FF00, 0);
	}
	
	@Override
	public void onDestroy() {
		AdMarvelInterstitialAds.setListener(null);
		super.onDestroy();
	}
	
	/**
	 * Uses the HTML site id when showhtmlad is set and one is configured, otherwise the video site
	 * id when showad is set and one is configured. With neither, nothing is requested. For
	 * example, showhtmlad false, showad true and a video id configured requests the video
	 * interstitial.
	 */
	private void showInstertitialAd() {
		if (SrvPlayer.getInstance().getCurrentSong().showhtmlad
				&& SrvPlayer.getInstance().getCurrentSong().adserverconf != null
				&& SrvPlayer.getInstance().getCurrentSong().adserverconf.html != null)
			showMarvelInterstitial(SrvPlayer.getInstance().getCurrentSong().adserverconf.html);
		else if (SrvPlayer.getInstance().getCurrentSong().showad
				&& SrvPlayer.getInstance().getCurrentSong().adserverconf != null
				&& SrvPlayer.getInstance().getCurrentSong().adserverconf.video != null)
			showMarvelInterstitial(SrvPlayer.getInstance().getCurrentSong().adserverconf.video);
	}
	
	/**
	 * Targets this audio ad by its id under the ADID key, using the ad's own site id rather than
	 * one from the song's config.
	 */
	private void showInstertitialAd(BTAudioAdVO audioAd) {
		partnerId = Utils.ParsearAdserverString(SrvPlayer.getInstance()
				.getCurrentSong().adserverstring, '/', ';');
		String interstitialSiteId = audioAd.siteid;
		Map<String, Object> targetParams = new HashMap<String, Object>();
		targetParams.put("ADID",audioAd.adid);
		AdMarvelInterstitialAds.setListener(this);
		AdMarvelInterstitialAds.setEnableClickRedirect(true);
		adMarvelInterstitialAds.requestNewInterstitialAd(getActivity(), targetParams, partnerId, interstitialSiteId, getActivity());
	}
	
	/**
	 * A null ad does nothing. The cover is the companion image whose key Utils picks for the
	 * screen width, and the click URL and background color are sent along as extras.
	 */
	private void showCompanion(BTAudioAdVO audioAd) {
		if (audioAd != null) {
			Intent oneIntent = new Intent(this.getActivity(),UIAudioAdCompanion.class);

			int width = Utils.getWidth(getActivity());
			HashMap<String, String> mapeoCover = audioAd.companionimages;
			String resolucionDeCover = Utils.ObtenerResolucionDeCover(
					mapeoCover, width);

			oneIntent.putExtra("cover", mapeoCover.get(resolucionDeCover));
			oneIntent.putExtra("click", audioAd.click_url);
			oneIntent.putExtra("back", audioAd.bgcolor);
			startActivity(oneIntent);
		}
	}
	
	public void showMarvelInterstitial(String interstitialSiteId) {
		// Stores the partner id in the shared field, which each request overwrites.
		partnerId = Utils.ParsearAdserverString(SrvPlayer.getInstance()
				.getCurrentSong().adserverstring, '/', ';');
		Map<String, Object> targetParams = Utils.obtenerTargetParams(SrvPlayer
				.getInstance().getCurrentSong().adserverstring);
		AdMarvelInterstitialAds.setListener(this);
		AdMarvelInterstitialAds.setEnableClickRedirect(true);
		adMarvelInterstitialAds.requestNewInterstitialAd(getActivity(),
				targetParams, partnerId, interstitialSiteId, getActivity());
	}

	@Override
	public void update(Observable observable, Object data) {
		// The three checks are independent. The first two also require data to be a BTNotification
		// carrying a BTAudioAdVO.
		if (data.toString().equals("audioAdImg")) {
			BTNotification notif = (BTNotification) data;
			showCompanion((BTAudioAdVO) notif.getObject());
		}
		if (data.toString().equals("RichMediaAudioAd")) {
			BTNotification notif = (BTNotification) data;
			showInstertitialAd((BTAudioAdVO) notif.getObject());
		}
		if (data.toString().equals("RichMediaMain")) {
			showInstertitialAd();
		}

	}

	@Override
	public void onRequestInterstitialAd() {
		Log.e("admarvel", "onRequestInterstitialAd");
		
	}
	
	/**
	 * Overrides the banner version, so no interstitial analytics are recorded here. The ad is
	 * displayed as soon as it arrives.
	 */
	public void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkNetwork, String publisherId, AdMarvelAd adMarvelAd)
	{
		Log.e("admarvel", "onReceiveInterstitialAd");
		adMarvelInterstitialAds.displayInterstitial(getActivity(), sdkNetwork, publisherId, adMarvelAd);
	}
	
	public void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork sdkNetwork, String publisherId, int errorCode, AdMarvelUtils.ErrorReason errorReason)
	{
		Log.e("admarvel", "onFailedToReceiveInterstitialAd; errorCode: "+ errorCode + " errorReason: " +errorReason.toString());
		// If an audio ad is playing, its companion is shown in place of the failed interstitial
		// before the ad is marked finished.
		if (SrvPlayer.getInstance().isPlayingAudioAd())
			showCompanion(SrvPlayer.getInstance().audioAd);
		SrvPlayer.getInstance().adFinished();
	}
	
	/**
	 * Finishes whichever ad activity was recorded at launch, checking the non-video one first. The
	 * ad is then marked finished in every case.
	 */
	public void onCloseInterstitialAd() {
		Log.e("admarvel", "onCloseInterstitialAd");
		if (adMarvelActivity != null) {
			adMarvelActivity.finish();
			adMarvelActivity = null;
		} else if (adMarvelVideoActivity != null) {
			adMarvelVideoActivity.finish();
			adMarvelVideoActivity = null;
		} 
		SrvPlayer.getInstance().adFinished();
	}

	public void onAdmarvelActivityLaunched(AdMarvelActivity adMarvelActivity) {
		Log.e("admarvel", "onAdmarvelActivityLaunched");
		this.adMarvelActivity = adMarvelActivity;
	}
	public void onAdMarvelVideoActivityLaunched(
			AdMarvelVideoActivity adMarvelVideoActivity) {
		Log.e("admarvel", "onAdmarvelVideoActivityLaunched");
		this.adMarvelVideoActivity = adMarvelVideoActivity;
		// Set here when a video ad launches; nothing in this class sets it back.
		SrvPlayer.getInstance().inVideoAd = true;
	}
	
	public void onClickInterstitialAd(String url) {
		if (url != null)
			Log.e("admarvel", "InterstitialClickUrl: " + url);
	}
}
