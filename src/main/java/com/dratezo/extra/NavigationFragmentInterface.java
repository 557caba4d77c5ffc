/*
 * Declares callbacks for selecting the now-playing and edit-radio screens.
 */
package com.dratezo.extra;

public interface NavigationFragmentInterface {

    void selectNowPlayingFragment();

    void selectEditRadioFragment();

}
