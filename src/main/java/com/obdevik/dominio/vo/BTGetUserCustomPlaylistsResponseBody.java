/*
 * Page of the user's own playlists with count and pages.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylist;

public class BTGetUserCustomPlaylistsResponseBody extends ResponseVO{
	public int numberofplaylists;
	public int totalpages;
	public BTPlaylist[] playlists;
}
