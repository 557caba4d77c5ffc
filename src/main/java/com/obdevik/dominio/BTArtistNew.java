/*
 * Pairs an artist's details with that artist's news items; both fields are only written, through
 * setters.
 */
package com.obdevik.dominio;

public class BTArtistNew {
    BTArtist artistinfo;
    BTNew[] artistnews;

    public void setArtistinfo(BTArtist artistinfo) {
        this.artistinfo = artistinfo;
    }

    public void setArtistnews(BTNew[] artistnews) {
        this.artistnews = artistnews;
    }
}
