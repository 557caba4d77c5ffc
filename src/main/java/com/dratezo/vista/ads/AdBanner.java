/*
 * Wraps one AdMarvelView together with its pop-up container and close button. Construction
 * configures the ad view and wires the close button, and show and hide switch the pop-up's
 * visibility on the UI thread. The owning activity calls showBannerPopUp when an ad arrives and
 * hideBannerPopUp when the ad is clicked.
 */
package com.dratezo.vista.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.admarvel.android.ads.AdMarvelView;
import com.obdevik.utils.Logger;

public class AdBanner {

    private AdMarvelView adMarvelView;

    private View bannerPopUp;

    private View popUpButton;

    /**
     * Package-private, so only code in this package builds units. Setup runs at once, so all three
     * views must be non-null.
     */
    AdBanner(final Activity activity, AdMarvelView.AdMarvelViewListener adMarvelViewListener, AdMarvelView adMarvelView, View bannerPopUp, View popUpButton) {
        this.adMarvelView = adMarvelView;
        this.bannerPopUp = bannerPopUp;
        this.popUpButton = popUpButton;

        initialize(activity, adMarvelViewListener);
    }

    private void initialize(final Activity activity, AdMarvelView.AdMarvelViewListener listener) {
        adMarvelView.updateCurrentActivity(activity);
        adMarvelView.setEnableClickRedirect(true);
        adMarvelView.setDisableAnimation(true);
        adMarvelView.setListener(listener);
        setAutoScaling(activity.getResources().getDisplayMetrics());

        // Clicking the close button hides the pop-up. Because onClick already runs on the UI
        // thread, runOnUiThread executes the hide immediately.
        popUpButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hideBannerPopUp(activity);
            }
        });
    }

    public void showBannerPopUp(final Activity activity) {
        Logger.debug("AdMarvel - showBannerPopUp@AdBanner");

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bannerPopUp.setVisibility(View.VISIBLE);
                // The button is raised after the pop-up so it is drawn above it and stays
                // clickable.
                bannerPopUp.bringToFront();
                popUpButton.bringToFront();
            }
        });
    }

    public void hideBannerPopUp(final Activity activity) {
        Logger.debug("AdMarvel - hideBannerPopUp@AdBanner");

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                bannerPopUp.setVisibility(View.GONE);
            }
        });
    }

    private void setAutoScaling(DisplayMetrics dm) {
        // Densities 120 to 240 enable auto scaling and 320 to 640 disable it. Any other value,
        // such as 213 or 400, leaves the view's setting untouched.
        switch (dm.densityDpi) {
            case 120:
            case 160:
            case 240:
                adMarvelView.setEnableAutoScaling(true);
                break;
            case 320:
            case 480:
            case 640:
                adMarvelView.setEnableAutoScaling(false);
                break;
        }
    }

}
