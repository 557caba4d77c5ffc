/*
 * Recommended playlists of one type with the number of playlists.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylistRecommended;

public class BTPlaylistByTypeBody extends ResponseVO{
	public int numberofplaylists;
	public BTPlaylistRecommended[] playlist_recommended;
}
