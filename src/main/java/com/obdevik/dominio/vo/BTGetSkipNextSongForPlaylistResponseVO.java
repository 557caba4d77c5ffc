/*
 * Response for skip-next whose body carries the returned songs.
 */
package com.obdevik.dominio.vo;

public class BTGetSkipNextSongForPlaylistResponseVO extends ResponseVO{
	public BTGetNextSongResponseBody body;
}
