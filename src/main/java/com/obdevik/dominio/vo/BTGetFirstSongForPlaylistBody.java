/*
 * First song of a playlist, with the playlist id and name, a session id, and the seed ids with
 * their names.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTGetFirstSongForPlaylistBody {
	public int playlistid;
	public String playlistname;
	public int sessionid;
	public int[] seedids;
	public String[] seednames;
	public BTSong song;
}
