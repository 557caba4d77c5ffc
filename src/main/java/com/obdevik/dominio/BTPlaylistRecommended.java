package com.obdevik.dominio;

/**
 * Recommended playlist as the service sends it (playlist_recomended); a station is made from its
 * first seed, and its first song preview gives the images.
 */
public class BTPlaylistRecommended {
    String type;
    String name;
    String urlid;
    String[] seeds;
    BTSong[] songspreview;

    public String getName() {
        return name;
    }

    public String[] getSeeds() {
        return seeds;
    }

    public BTSong[] getSongspreview() {
        return songspreview;
    }
}
