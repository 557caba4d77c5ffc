/*
 * Holds a song's largest and smallest image URLs. set copies both from a song, which must be
 * non-null.
 */
package com.dratezo.extra;

import com.obdevik.dominio.BTSong;

public class ImageDuo {

    public String bigImageUrl;
    public String smallImageUrl;

    public void set(BTSong song) {
        bigImageUrl = song.getBiggestImageUrl();
        smallImageUrl = song.getSmallestImageUrl();
    }

}
