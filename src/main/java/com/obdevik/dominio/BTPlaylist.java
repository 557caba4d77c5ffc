/*
 * A playlist or station identified by playlistid, with a name, URL, seed id, seed names and one
 * preview song. equals and hashCode both use only playlistid, so copies with the same id are
 * interchangeable in sets and maps.
 */
package com.obdevik.dominio;

import com.obdevik.vista.BTListItem;

public class BTPlaylist
{
    int playlistid;
    String playlistname;
    String playlisturl;
    int seedid;
    String[] seednames;
    BTSong songpreview;

    public BTPlaylist()
    {

    }

    public BTPlaylist(int playlistId)
    {
        playlistid = playlistId;
    }

    /**
     * Copies every field except songpreview, which stays null; the seednames array is shared, not
     * cloned.
     */
    public BTPlaylist(BTPlaylist p)
    {
        this.playlistid = p.playlistid;
        this.playlistname = p.playlistname;
        this.seedid = p.seedid;
        this.playlisturl = p.playlisturl;
        this.seednames = p.seednames;
    }

    /**
     * The item's id string must be a decimal integer, or Integer.valueOf throws
     * NumberFormatException; id "42" gives playlistid 42 and seedid 42, with no URL or seed names.
     */
    public BTPlaylist(BTListItem station)
    {
        playlistid = Integer.valueOf(station.getId());
        playlistname = station.getListItem();
        seedid = Integer.valueOf(station.getId());
        playlisturl = null;
        seednames = null;
    }

    public void setSongpreview(BTSong songpreview)
    {
        this.songpreview = songpreview;
    }

    public int getPlaylistId()
    {
        return playlistid;
    }

    public void setPlaylistid(int playlistid)
    {
        this.playlistid = playlistid;
    }

    public String getPlaylistname()
    {
        return playlistname;
    }

    public void setPlaylistname(String playlistname)
    {
        this.playlistname = playlistname;
    }

    public int getSeedId()
    {
        return seedid;
    }

    public void setSeedid(int seedid)
    {
        this.seedid = seedid;
    }

    public String[] getSeednames()
    {
        return seednames;
    }

    public BTSong getSongPreview()
    {
        return songpreview;
    }

    public void setSeednames(String[] seednames)
    {
        this.seednames = seednames;
    }

    @Override
    public boolean equals(Object another) {
        return (another instanceof BTPlaylist) && (this.playlistid == ((BTPlaylist)another).playlistid);
    }

    @Override
    public int hashCode() {
        return this.playlistid;
    }
}
