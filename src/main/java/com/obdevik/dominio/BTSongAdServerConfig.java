/*
 * Carries two strings, audio and video, as public fields with no logic.
 */
package com.obdevik.dominio;

public class BTSongAdServerConfig {
    public String audio;
    public String video;
}
