/*
 * Holds an artist's seed id, name, URL and preview songs, where the name and previews can be read
 * but have no setter.
 */
package com.obdevik.dominio;

public class BTArtist {
    int seedid;
    String artistname;
    String url;
    BTSong[] songspreviews;

    public int getSeedid() {
        return seedid;
    }

    public void setSeedid(int seedid) {
        this.seedid = seedid;
    }

    public String getArtistname() {
        return artistname;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public BTSong[] getSongsPreviews() {
        return songspreviews;
    }
}
