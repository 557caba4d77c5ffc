/*
 * Contract for screens reported to analytics: each one supplies a page name and says whether it
 * should be tracked. PageViewName maps each screen to a slash-separated path label, which its
 * toString returns.
 */
package com.obdevik.vista;

public interface IBTTrackedView {

    public PageViewName getNameForPageView();

    public boolean mustTrack();

    public enum PageViewName {

        EDIT_NOW_PLAYING_STATION("nowplaying/editstation"),
        FORGOT_PASSWORD("preapp/forgotpassword"),
        HOT_STATIONS("hotradios"),
        LOGIN("preapp/login"),
        TAP_TO_RETRY("taptoretry"),
        PODCASTS("podcast"),
        SIGN_UP("preapp/signup"),
        NEW_STATION("newstation"),
        FULL_SEARCH("newstation/full"),
        PROFILE("profile"),
        ARTISTS("artist"),
        NOW_PLAYING("nowplaying/main"),
        GENRES("genres"),
        SPLASH("preapp/splash"),
        WELCOME("preapp/welcome"),
        MY_STATIONS("mystations"),
        VIDEO("video"),
        FEEDBACK("feedback");

        private final String label;

        private PageViewName(String s) {
            label = s;
        }

        /**
         * Returns the path label rather than the constant name; for example, NOW_PLAYING gives
         * "nowplaying/main".
         */
        public String toString() {
            return this.label;
        }
    }
}
