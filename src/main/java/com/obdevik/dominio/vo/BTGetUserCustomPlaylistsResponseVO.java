/*
 * Response wrapper whose body carries the user's own playlists.
 */
package com.obdevik.dominio.vo;

public class BTGetUserCustomPlaylistsResponseVO extends ResponseVO {
	public BTGetUserCustomPlaylistsResponseBody body;
}
