// Stand-in for the AdMarvel ad SDK, which no registry serves: the activity the SDK shows interstitials in. It shows
// the site the ad was asked for; leaving it closes the ad.
package com.admarvel.android.ads;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class AdMarvelActivity extends Activity {

	static AdMarvelInterstitialAds showing;
	private AdMarvelInterstitialAds ads;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ads = showing;
		TextView text = new TextView(this);
		text.setText(ads == null ? "" : ads.siteId);
		setContentView(text);
		if (ads != null && ads.getListener() != null) {
			ads.getListener().onAdmarvelActivityLaunched(this, ads);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ads != null && ads.getListener() != null) {
			ads.getListener().onCloseInterstitialAd(ads);
		}
	}
}
