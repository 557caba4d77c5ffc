/*
 * Represents one song with its names, ids, stream and image URLs, ad flags and buy links, mostly
 * as public fields filled in directly. Two songs are equal when their seedid values match, and
 * hashCode returns that seedid, so hash-based collections treat such songs as one entry. The image
 * helpers pick one URL among the three sizes and return an empty string when none is set. A static
 * status value is shared by every instance.
 */
package com.obdevik.dominio;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.util.Calendar;

public class BTSong {
    public static final int NEXT_ACTION_NO = 0;
    public String songname;
    public boolean showad;
    public boolean showhtmlad;
    public BTSongAdServerConfig adserverconf;
    public String artistname;
    public int seedid;
    public String albumname;
    /**
     * Wall-clock time in milliseconds at which the object was built; both constructors set it.
     */
    public long creationTimeInMillis;
    public String songmp3url_high;
    public String songmp3url_low;
    public int songid;
    public BTSongBuyLink[] songbuylinks;
    public int vote;
    public int artistseedid;
    public int urlexpirationtime;
    public String songimageURL500;
    public String songimageURL170;
    public String songimageURL50;
    public String adserverstring;
    private Bitmap associatedBitmap;

    private int nextAction;
    private boolean enoughTimeToLoadNextSong;

    /**
     * Static, so setting it through any song changes the value seen through every BTSong.
     */
    public static int status;

    public static int getStatus() {
        return status;
    }

    public static void setStatus(int status) {
        BTSong.status = status;
    }

    public BTSong() {
        creationTimeInMillis=Calendar.getInstance().getTimeInMillis();
        nextAction = NEXT_ACTION_NO;
        enoughTimeToLoadNextSong = false;
    }

    /**
     * Stores the given string as the 500-size image URL, so getBiggestImageUrl returns it while it
     * is non-empty.
     */
    public BTSong(String songPreview) {
        creationTimeInMillis=Calendar.getInstance().getTimeInMillis();
        nextAction = NEXT_ACTION_NO;
        enoughTimeToLoadNextSong = false;
        this.songimageURL500 = songPreview;
    }

    /**
     * Uses seedid alone, matching equals; for example, two songs with seedid 42 but different
     * songid hash and compare as equal.
     */
    @Override
    public int hashCode() {
        return seedid;
    }

    @Override
    public boolean equals(Object o) {
        if(o==null) return false;
        if(!(o instanceof BTSong)) return false;
        if(o==this) return true;
        return this.seedid==((BTSong)o).seedid;
    }

    public String getAdserverstring() {
        return adserverstring;
    }

    public String getAlbumname() {
        return albumname;
    }

    public String getArtistname() {
        return artistname;
    }

    public Bitmap getAssociatedBitmap() {
        return associatedBitmap;
    }

    public String getBiggestImageUrl(){
        return this.getBiggestImageUrl(false);
    }

    /**
     * Checks the sizes from 500 down to 50 and returns the first non-empty one; ignoreBigger skips
     * the 500 step. With all three set and ignoreBigger true it returns the 170 URL, and with none
     * set it returns "".
     */
    public String getBiggestImageUrl(boolean ignoreBigger) {
        String bigger = "";
        if (!TextUtils.isEmpty(songimageURL500) && !ignoreBigger){
            bigger = songimageURL500;
        } else if (!TextUtils.isEmpty(songimageURL170)) {
            bigger = songimageURL170;
        }  else if(!TextUtils.isEmpty(songimageURL50)) {
            bigger = songimageURL50;
        }
        return bigger;
    }

    /**
     * Passes true, so this form never returns the 50 URL: it gives the 170 URL, otherwise the 500
     * URL, otherwise "".
     */
    public String getSmallestImageUrl(){
        return this.getSmallestImageUrl(true);
    }

    /**
     * Checks the sizes from 50 up to 500 and returns the first non-empty one, skipping the 50 step
     * when ignoreSmaller is true.
     */
    public String getSmallestImageUrl(boolean ignoreSmaller) {
        String smaller = "";
        if (!TextUtils.isEmpty(songimageURL50) && !ignoreSmaller){
            smaller = songimageURL50;
        } else if (!TextUtils.isEmpty(songimageURL170)) {
            smaller = songimageURL170;
        } else if(!TextUtils.isEmpty(songimageURL500)) {
            smaller = songimageURL500;
        }
        return smaller;
    }

    public int getSongid() {
        return songid;
    }

    public String getSongname() {
        return songname;
    }

    public int getVote() {
        return vote;
    }

    public int getArtistSeedId() {
        return artistseedid;
    }

}
