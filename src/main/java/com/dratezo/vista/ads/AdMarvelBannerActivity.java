/*
 * Base activity that manages the AdMarvel banners a screen registers. Each AdMarvelView is mapped
 * to its AdBanner, each lifecycle step is forwarded to every registered view through SrvAds, and
 * ad callbacks show or hide the matching pop-up. isWaitingForAd is set when a request starts and
 * cleared when an ad arrives or fails, and while it is set requestAdBanner defers new requests.
 * The map is created in onCreate, so banners can only be added after super.onCreate.
 */
package com.dratezo.vista.ads;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.obdevik.aplicacion.SrvAds;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTAppCompatActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public abstract class AdMarvelBannerActivity extends BTAppCompatActivity implements AdMarvelView.AdMarvelViewListener, IAdBannerManager {

    /**
     * Keyed by the view that fires the listener callbacks, so a callback from a removed or
     * never-added view finds null and is ignored.
     */
    private HashMap<AdMarvelView, AdBanner> ads;
    private boolean isWaitingForAd;
    private Handler handler;
    /**
     * Used as milliseconds by postDelayed, so 2000 gives a two-second delay.
     */
    private static final long SECONDS_TO_WAIT = 2000;

    protected abstract int getLayout();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayout());
        ads = new HashMap<AdMarvelView, AdBanner>();
        SrvAds.initialize(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Runs on every onStart. On the first start it covers only the banners a subclass added in
        // onCreate after calling super.
        startAds();
    }

    @Override
    protected void onPause() {
        super.onPause();

        pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();

        resumeAds();
    }

    @Override
    protected void onStop() {
        super.onStop();

        stopAds();
    }

    @Override
    protected void onDestroy() {
        // Pending delayed requests are dropped first, so none of them reaches SrvAds after
        // destroyAds has run.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        destroyAds();
        SrvAds.uninitialize(this);
        super.onDestroy();
    }

    @Override
    public void onClickAd(AdMarvelView view, String arg1) {
        // Clicking an ad closes its pop-up.
        if (ads.get(view) != null) {
            ads.get(view).hideBannerPopUp(this);
        }
    }

    @Override
    public void onClose(AdMarvelView arg0) {
    }

    @Override
    public void onExpand(AdMarvelView arg0) {
    }

    @Override
    public void onFailedToReceiveAd(AdMarvelView arg0, int errorCode, AdMarvelUtils.ErrorReason errorReason) {
        // Clearing the flag lets the next requestAdBanner go out at once instead of waiting.
        isWaitingForAd = false;
        Logger.logException("AdMarvel - onFailedToReceiveAd@AdMarvelBannerActivity; errorCode: " + errorCode + " errorReason: " + (errorReason == null ? "NULL" : errorReason.name()));
    }

    @Override
    public void onReceiveAd(AdMarvelView view) {
        if (ads.get(view) != null) {
            ads.get(view).showBannerPopUp(this);
        }
        isWaitingForAd = false;

        view.focus();
        Logger.debug("AdMarvel - onReceiveAd@AdMarvelBannerActivity");
    }

    @Override
    public void onRequestAd(AdMarvelView arg0) {
        isWaitingForAd = true;
        Logger.debug("AdMarvel - onRequestAd@AdMarvelBannerActivity");
    }

    @Override
    public void requestAdBanner(final AdMarvelView adMarvelView, final Map<String, Object> targetParams, final String partnerId, final String siteId) {
        // While a request is outstanding, the new one is posted once, two seconds later, and the
        // delayed run calls showAd without checking the flag again. For example, a second request
        // made while an ad is loading is sent two seconds later.
        if (isWaitingForAd) {
            if (handler == null) {
                // Created lazily and bound to the calling thread's looper, so onDestroy has to
                // check it for null.
                handler = new Handler();
            }
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showAd(adMarvelView, targetParams, partnerId, siteId);
                }
            }, SECONDS_TO_WAIT);
        } else {
            showAd(adMarvelView, targetParams, partnerId, siteId);
        }
    }

    private void showAd(final AdMarvelView adMarvelView, final Map<String, Object> targetParams, final String partnerId, final String siteId) {
        Logger.debug("AdMarvel - requestAdBanner@AdMarvelBannerActivity");
        Logger.setAdData(targetParams, partnerId, siteId);
        SrvAds.requestAd(adMarvelView, targetParams, partnerId, siteId);
    }

    @Override
    public void addAdBanner(AdMarvelView adMarvelView, View bannerPopUp, View popUpButton) {
        AdBanner unit = new AdBanner(this, this, adMarvelView, bannerPopUp, popUpButton);
        Logger.debug("AdMarvel - addAdBanner@AdMarvelBannerActivity");
        ads.put(adMarvelView, unit);
    }

    @Override
    public void removeAdBanner(AdMarvelView adMarvelView) {
        Logger.debug("AdMarvel - removeAdBanner@AdMarvelBannerActivity");
        // The entry is removed before the view is destroyed, so later callbacks for this view are
        // ignored and the lifecycle loops skip it.
        ads.remove(adMarvelView);
        adMarvelView.destroy();
    }

    public void startAds() {
        // Iterates in HashMap order, which is unspecified. With an empty map this does nothing.
        Iterator<AdMarvelView> iterator = ads.keySet().iterator();
        AdMarvelView ad;
        while (iterator.hasNext()) {
            ad = iterator.next();
            SrvAds.onStart(ad, this);
        }
    }

    public void pauseAds() {
        Iterator<AdMarvelView> iterator = ads.keySet().iterator();
        AdMarvelView ad;
        while (iterator.hasNext()) {
            ad = iterator.next();
            SrvAds.onPause(ad, this);
        }
    }

    public void resumeAds() {
        Iterator<AdMarvelView> iterator = ads.keySet().iterator();
        AdMarvelView ad;
        while (iterator.hasNext()) {
            ad = iterator.next();
            SrvAds.onResume(ad, this);
        }
    }

    public void stopAds() {
        Iterator<AdMarvelView> iterator = ads.keySet().iterator();
        AdMarvelView ad;
        while (iterator.hasNext()) {
            ad = iterator.next();
            SrvAds.onStop(ad, this);
        }
    }

    public void destroyAds() {
        Iterator<AdMarvelView> iterator = ads.keySet().iterator();
        AdMarvelView ad;
        while (iterator.hasNext()) {
            ad = iterator.next();
            // Unlike the other lifecycle calls, onDestroy is passed no activity. The map is not
            // cleared here.
            SrvAds.onDestroy(ad);
        }
    }

}
