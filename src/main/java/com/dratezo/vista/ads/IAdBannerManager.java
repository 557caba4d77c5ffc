/*
 * Contract for screens that host AdMarvel banners: register a view with its pop-up and close
 * button, request an ad into it, and unregister it.
 */
package com.dratezo.vista.ads;

import android.view.View;

import com.admarvel.android.ads.AdMarvelView;

import java.util.Map;

public interface IAdBannerManager {

    void requestAdBanner(final AdMarvelView adMarvelView, final Map<String, Object> targetParams, final String partnerId, final String siteId);

    void addAdBanner(AdMarvelView adMarvelView, View bannerPopUp, View popUpButton);

    void removeAdBanner(AdMarvelView adMarvelView);

}
