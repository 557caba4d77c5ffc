/*
 * One page of artist results with total page and artist counts; totalPages can be set but has no
 * getter here.
 */
package com.obdevik.dominio;

public class BTArtistList {
    BTArtist[] artists;
    int totalPages;
    int totalArtists;

    public BTArtist[] getArtists() {
        return artists;
    }

    public void setArtists(BTArtist[] artists) {
        this.artists = artists;
    }

    public int getTotalArtists() {
        return totalArtists;
    }

    public void setTotalArtists(int totalArtists) {
        this.totalArtists = totalArtists;
    }

    public void setTotalPages(int totalPages) {
        this.totalPages = totalPages;
    }

}
