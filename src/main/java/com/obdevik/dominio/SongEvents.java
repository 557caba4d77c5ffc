/*
 * Integer codes for playback events, from LIMBO at 0 to PLAYER_UNLOADED at 5, kept as plain
 * constants.
 */
package com.obdevik.dominio;

public class SongEvents {
    
    public static final int LIMBO = 0;
    public static final int RADIO_START = 1;
    public static final int PREVIOUS_SONG_SKIPPED = 2;
    public static final int PREVIOUS_SONG_COMPLETED = 3;
    public static final int ERROR_PLAYING_PREVIOUS_SONG = 4;
    public static final int PLAYER_UNLOADED = 5;
}
