/*
 * Turns a sponsor radio into a recommended-playlist entry that also carries a brand name, a logo
 * URL and a list position.
 */
package com.obdevik.dominio;

import com.obdevik.dominio.vo.BTSponsorRadio;

public class BTSponsoredPlaylistRecommended extends BTPlaylistRecommended {
    boolean isSponsored = false;
    String urlLogo = "";
    String brandName = "";
    /**
     * Stays -1 only until the constructor copies the sponsor's position.
     */
    int position = -1;

    /**
     * The sponsor's seedid serves both as urlid and as the only seed, and urlsquare becomes the
     * 500-size image of a single preview song. A null argument throws NullPointerException.
     */
    public BTSponsoredPlaylistRecommended(BTSponsorRadio sponsoredPlaylist) {
        super();
        this.type = sponsoredPlaylist.type;
        this.name = sponsoredPlaylist.name;
        this.urlid = sponsoredPlaylist.seedid;
        this.seeds = new String[]{sponsoredPlaylist.seedid};
        this.songspreview = new BTSong[]{new BTSong(sponsoredPlaylist.urlsquare)};
        this.isSponsored = true;
        this.position = sponsoredPlaylist.position;
        this.urlLogo = sponsoredPlaylist.urllogo;
        this.brandName = sponsoredPlaylist.brandname;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getUrlLogo() {
        return urlLogo;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
