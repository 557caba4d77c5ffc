/*
 * Turns either a song or a podcast episode into one playable item holding stream URLs, display
 * text, images, timing data and ad settings. Each constructor maps its source into the same fields
 * and sets type to tell them apart. Fields the audio path never assigns keep their defaults.
 * getUrl picks between the two stream URLs using useLowQuality, and equals and hashCode depend on
 * id alone.
 */
package com.obdevik.dominio;

import android.graphics.Bitmap;

import com.obdevik.dominio.vo.BTAudio;
import com.obdevik.dominio.vo.BTPodcast;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * This class stores the information that we need for playing something (song, internet radio, ...).
 */
public class BTPlayable {
    public static final int TYPE_SONG = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int CREATION_TIME_DEFAULT = -1;
    /**
     * TYPE_SONG or TYPE_AUDIO, fixed by the constructor used.
     */
    private int type;

    private String urlHigh;
    private String urlLow;

    /**
     * This flag supports the player to know which url must be played
     */
    private boolean useLowQuality;
    private String infoTitle; //Song e.g.: "Metallica - Kill 'em al"
    private String infoText; //e.g.: "For whom the bell tolls"
    private String infoShortText; //e.g.: "Metallica"
    private String bigImageUrl;
    private String smallImageUrl;
    private Bitmap associatedBitmap;
    /**
     * CREATION_TIME_DEFAULT for audio items; songs copy the value from their BTSong.
     */
    private long creationTimeInMillis;
    private int vote;

    private int id;

    /**
     * Audio items also get CREATION_TIME_DEFAULT here, reusing that constant.
     */
    private int urlExpirationTime;
    private int artistSeedId;
    private BTPlayableAdInfo adInfo;
    private String buyUrl;

    public BTPlayable(BTSong info) {
        type = TYPE_SONG;
        id = info.getSongid();
        urlHigh = info.songmp3url_high;
        urlLow = info.songmp3url_low;
        useLowQuality = false;
        // The title is the artist and album joined by " - ": artist A and album B give "A - B".
        infoTitle = info.getArtistname() + " - " + info.getAlbumname();
        infoText = info.getSongname();
        infoShortText = info.getArtistname();
        bigImageUrl = info.getBiggestImageUrl();
        smallImageUrl = info.getSmallestImageUrl(true);
        associatedBitmap = info.getAssociatedBitmap();
        creationTimeInMillis = info.creationTimeInMillis;
        urlExpirationTime = info.urlexpirationtime;
        vote = info.getVote();
        artistSeedId = info.getArtistSeedId();

        adInfo = new BTPlayableAdInfo();
        adInfo.adServerString = info.getAdserverstring();
        adInfo.showHtmlAd = info.showhtmlad;
        adInfo.adServerConf = info.adserverconf;
        adInfo.showAd = info.showad;
        // Keeps the URL of the last link whose seller name equals the fixed string; with no match,
        // or no links at all, buyUrl stays null.
        if (info.songbuylinks != null) {
            buyUrl = null;
            for (int i = 0; i < info.songbuylinks.length; ++i) {
                BTSongBuyLink songlink = info.songbuylinks[i];
                if (songlink.sellername.equals("Amazon"))
                    buyUrl = songlink.songbuyurl;
            }
        }
    }

    public BTPlayable(BTAudio audio, BTPodcast podcast) {
        type = TYPE_AUDIO;
        id = audio.getId();
        urlHigh = audio.getHighUrl();
        urlLow = audio.getLowUrl();
        useLowQuality = false;
        infoTitle = audio.getName();
        infoText = podcast.getName();
        infoShortText = audio.getName();
        bigImageUrl = podcast.getImageUrls().getUrlFor500x500Image();
        smallImageUrl = podcast.getImageUrls().getUrlFor170x170Image();

        // Only the ad server string is filled for audio, so showAd and showHtmlAd stay false and
        // adServerConf stays null; vote, buyUrl and associatedBitmap keep their defaults too.
        adInfo = new BTPlayableAdInfo();
        adInfo.adServerString = audio.getAdserverstring();
        creationTimeInMillis = CREATION_TIME_DEFAULT;
        urlExpirationTime = CREATION_TIME_DEFAULT;
        // For audio, the podcast id fills the artist seed slot.
        artistSeedId = podcast.getId();
    }

    /**
     * After setUseLowQuality(true) this returns urlLow, otherwise urlHigh; both constructors start
     * useLowQuality as false, so high quality is the default.
     */
    public String getUrl() {
        return useLowQuality ? urlLow : urlHigh;
    }

    public String getInfoTitle() {
        return infoTitle;
    }

    public String getInfoText() {
        return infoText;
    }

    public String getInfoShortText() {
        return infoShortText;
    }

    public Bitmap getAssociatedBitmap() {
        return associatedBitmap;
    }

    public void setAssociatedBitmap(Bitmap associatedBitmap) {
        this.associatedBitmap = associatedBitmap;
    }

    public int getType() {
        return type;
    }

    public String getBigImageUrl() {
        return bigImageUrl;
    }

    public String getSmallImageUrl() {
        return smallImageUrl;
    }

    public int getVote() {
        return vote;
    }

    public void setVote(int vote) {
        this.vote = vote;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public BTPlayableAdInfo getAdInfo() {
        return adInfo;
    }

    public long getCreationTimeInMillis() {
        return creationTimeInMillis;
    }

    public int getUrlExpirationTime() {
        return urlExpirationTime;
    }

    public int getArtistSeedId() {
        return artistSeedId;
    }

    @Override
    public int hashCode() {
        // you pick a hard-coded, randomly chosen, non-zero, odd number
        // ideally different for each class
        return new HashCodeBuilder(17, 31). // two randomly chosen prime numbers
                append(id).toHashCode();
    }

    /**
     * Equality uses only id, matching hashCode, so a song and an audio item that share an id are
     * equal, and sets and maps treat them as one entry.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BTPlayable)) {
            return false;
        }
        if (obj == this) {
            return true;
        }

        BTPlayable rhs = (BTPlayable) obj;
        return new EqualsBuilder().append(id, rhs.id).isEquals();
    }

    public String getBuyUrl() {
        return buyUrl;
    }

    public void setUseLowQuality(boolean useLowQuality) {
        this.useLowQuality = useLowQuality;
    }


    /**
     * A non-static inner class, so each instance is tied to its BTPlayable; the outer class writes
     * the private fields directly, and only the ad server string has a getter.
     */
    public class BTPlayableAdInfo {
        private String adServerString;
        private boolean showAd;
        private boolean showHtmlAd;
        private BTSongAdServerConfig adServerConf;

        public String getAdServerString() {
            return adServerString;
        }
    }
}
