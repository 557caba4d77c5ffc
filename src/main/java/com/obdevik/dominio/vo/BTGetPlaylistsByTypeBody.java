/*
 * Holds a playlist count together with an array of BTPlaylist entries.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylist;

public class BTGetPlaylistsByTypeBody
{
    public int numberofplaylists;
    public BTPlaylist[] playlists;
}
