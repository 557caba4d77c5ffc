/*
 * Request body of playlist id, seed id and name; each getPlaylist call copies these into a new
 * BTPlaylist through its setters.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylist;

public class BTCreatePlaylistFromSeedBody {

	public int playlistid;
	public int seedid;
	public String playlistname;

	public BTPlaylist getPlaylist(){
		BTPlaylist playlist = new BTPlaylist();
		playlist.setPlaylistid(playlistid);
		playlist.setPlaylistname(playlistname);
		playlist.setSeedid(seedid);
		return playlist;
	}
}
