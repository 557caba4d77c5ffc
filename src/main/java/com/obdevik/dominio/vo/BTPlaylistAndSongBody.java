/*
 * Holds a playlist's id, session id and name, one BTSong and seed names.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTPlaylistAndSongBody
{
    public int playlistid;
    public int sessionid;
    public String playlistname;
    public BTSong song;
    public String seednames[];
}
