/*
 * Response wrapper whose body carries the playlist's first song.
 */
package com.obdevik.dominio.vo;

public class BTGetFirstSongForPlaylistResponseVO extends ResponseVO{

	public BTGetFirstSongForPlaylistBody body;
}
