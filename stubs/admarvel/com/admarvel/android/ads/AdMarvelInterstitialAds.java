// Stand-in for the AdMarvel ad SDK, which no registry serves: interstitials that record each request and answer as
// the network does (onRequestInterstitialAd, then onReceiveInterstitialAd for a request naming a partner and a site,
// else onFailedToReceiveInterstitialAd); a received ad is displayed in AdMarvelActivity.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class AdMarvelInterstitialAds {

	public interface AdMarvelInterstitialAdListener {
		void onClickInterstitialAd(String url, AdMarvelInterstitialAds ads);

		void onInterstitialDisplayed(AdMarvelInterstitialAds ads);

		void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

		void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

		void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

		void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);
	}

	public String interstitialPublisherID;

	/** The last request and how many were made, for a caller to look at. */
	public Map<String, Object> targetParams;
	public String partnerId;
	public String siteId;
	public int requests;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdMarvelInterstitialAdListener listener;
	private AdMarvelAd ad;

	public AdMarvelInterstitialAds(Context context, int backgroundColor, int textBackgroundColor, int textFontColor, int textBorderColor) {
	}

	public void setListener(AdMarvelInterstitialAdListener listener) {
		this.listener = listener;
	}

	public void setEnableClickRedirect(boolean enable) {
	}

	public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId, String siteId) {
		requestNewInterstitialAd(context, targetParams, partnerId, siteId, null);
	}

	public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId, String siteId, Activity activity) {
		this.targetParams = targetParams;
		this.partnerId = partnerId;
		this.siteId = siteId;
		interstitialPublisherID = siteId;
		requests++;
		final AdMarvelInterstitialAdListener requestListener = listener;
		final boolean served = AdMarvelUtils.serves(partnerId, siteId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (requestListener != null) {
					requestListener.onRequestInterstitialAd(AdMarvelInterstitialAds.this);
					if (served) {
						ad = new AdMarvelAd();
						requestListener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, ad);
					} else {
						requestListener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this,
								AdMarvelUtils.NO_AD_FOUND_CODE, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
					}
				}
			}
		});
	}

	public boolean isInterstitialAdAvailable() {
		return ad != null;
	}

	/** Shows the received ad full screen; closing that screen ends it (onCloseInterstitialAd). */
	public void displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, AdMarvelAd ad) {
		if (ad == null || ad != this.ad) {
			return;
		}
		this.ad = null;
		AdMarvelActivity.showing = this;
		activity.startActivity(new Intent(activity, AdMarvelActivity.class));
		if (listener != null) {
			listener.onInterstitialDisplayed(this);
		}
	}

	AdMarvelInterstitialAdListener getListener() {
		return listener;
	}
}
