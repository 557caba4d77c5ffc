// Stand-in for the AdMarvel ad SDK, which no registry serves: a banner view that records each request and answers
// as the network does: onRequestAd, then onReceiveAd for a request naming a partner and a site, else
// onFailedToReceiveAd with NO_AD_FOUND.
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import java.util.Map;

public class AdMarvelView extends View {

	public interface AdMarvelViewListener {
		void onClickAd(AdMarvelView view, String url);

		void onClose(AdMarvelView view);

		void onExpand(AdMarvelView view);

		void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason errorReason);

		void onReceiveAd(AdMarvelView view);

		void onRequestAd(AdMarvelView view);
	}

	/** The last request and how many were made, for a caller to look at. */
	public Map<String, Object> targetParams;
	public String partnerId;
	public String siteId;
	public int requests;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdMarvelViewListener listener;

	public AdMarvelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void updateCurrentActivity(Activity activity) {
	}

	public void setEnableClickRedirect(boolean enable) {
	}

	public void setDisableAnimation(boolean disable) {
	}

	public void setEnableAutoScaling(boolean enable) {
	}

	public void setListener(AdMarvelViewListener listener) {
		this.listener = listener;
	}

	public void requestNewAd(Map<String, Object> targetParams, String partnerId, String siteId) {
		this.targetParams = targetParams;
		this.partnerId = partnerId;
		this.siteId = siteId;
		requests++;
		final boolean served = AdMarvelUtils.serves(partnerId, siteId);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onRequestAd(AdMarvelView.this);
					if (served) {
						listener.onReceiveAd(AdMarvelView.this);
					} else {
						listener.onFailedToReceiveAd(AdMarvelView.this, AdMarvelUtils.NO_AD_FOUND_CODE, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
					}
				}
			}
		});
	}

	public void focus() {
		requestFocus();
	}

	public void start(Activity activity) {
	}

	public void resume(Activity activity) {
	}

	public void pause(Activity activity) {
	}

	public void stop(Activity activity) {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		listener = null;
	}
}
