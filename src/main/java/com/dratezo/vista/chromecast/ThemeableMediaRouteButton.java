package com.dratezo.vista.chromecast;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;

/**
 * The cast button the action provider creates. Chromecast swaps its icon with
 * setRemoteIndicatorDrawable when a device connects or disconnects.
 */
public class ThemeableMediaRouteButton extends MediaRouteButton {

    public ThemeableMediaRouteButton(Context context) {
        super(context);
    }
}
