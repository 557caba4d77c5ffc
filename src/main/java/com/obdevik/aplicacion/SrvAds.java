/*
 * Static helpers around the ad SDK and an ad view. initialize registers one AdColony entry and
 * uninitialize releases the SDK for the activity; requestAd records targeting data through Logger
 * and then asks the view for an ad; the lifecycle helpers forward to the view and log failures.
 */
package com.obdevik.aplicacion;

import android.app.Activity;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.obdevik.CoreApplication;
import com.obdevik.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class SrvAds {

    /**
     * Public and non-final, so any class can reassign it; no method here reads it.
     */
    public static String Adv = "3";

    public static void initialize(Activity activityContext) {

        Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();
        // Three fields joined by "|" in the order app version, app id, zone id; e.g. 2.1, A1, Z9
        // give "2.1|A1|Z9".
        String adColonySDKAdNetworkValue = SrvBase.getAppVersion() + "|" + CoreApplication.getAdColonyAppId() + "|" + CoreApplication.getAdColonyZoneId() ;
        publisherIds.put(AdMarvelUtils.SDKAdNetwork.ADCOLONY, adColonySDKAdNetworkValue);
        AdMarvelUtils.initialize(activityContext, publisherIds);

    }

    public static void uninitialize(Activity activityContext) {
        AdMarvelUtils.uninitialize(activityContext);
    }

    /**
     * Any exception from either call is discarded without logging, so the caller gets no sign that
     * the request failed.
     */
    public static void requestAd(AdMarvelView adMarvelView, Map<String, Object> targetParams, String partnerID, String siteId) {
        try {
            Logger.setAdData(targetParams,partnerID,siteId);
            adMarvelView.requestNewAd(targetParams, partnerID, siteId);

        } catch (Exception e) {}
    }

    /**
     * Lifecycle wrappers log instead of rethrowing, so an ad view failure does not propagate to
     * the caller.
     */
    public static void onStart(AdMarvelView adMarvelView, Activity activity) {
        try {
            adMarvelView.start(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void onResume(AdMarvelView adMarvelView, Activity activity) {
        try {
            adMarvelView.resume(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void onPause(AdMarvelView adMarvelView, Activity activity) {
        try {
            adMarvelView.pause(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void onStop(AdMarvelView adMarvelView, Activity activity) {
        try {
            adMarvelView.stop(activity);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public static void onDestroy(AdMarvelView adMarvelView) {
        try {
            adMarvelView.destroy();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
