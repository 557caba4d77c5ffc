/*
 * Media-route action provider that keeps the button it creates, so Chromecast can later swap the
 * button's remote-indicator icon. The getter returns null until onCreateMediaRouteButton runs, and
 * each later call replaces the kept button.
 */
package com.dratezo.vista.chromecast;

import android.content.Context;
import android.support.v7.app.MediaRouteActionProvider;
import android.support.v7.app.MediaRouteButton;

public class ThemeableMediaRouteActionProvider extends MediaRouteActionProvider {

    private ThemeableMediaRouteButton themeableMediaRouteButton;

    public ThemeableMediaRouteActionProvider(Context context) {
        super(context);
    }

    @Override
    public MediaRouteButton onCreateMediaRouteButton() {
        themeableMediaRouteButton = new ThemeableMediaRouteButton(getContext());
        return themeableMediaRouteButton;
    }

    public ThemeableMediaRouteButton getThemeableMediaRouteButton() {
        return themeableMediaRouteButton;
    }
}
