/*
 * Response wrapper whose body carries added and excluded seeds.
 */
package com.obdevik.dominio.vo;

public class BTGetSeedsForPlaylistResponseVO extends ResponseVO{
	public BTGetSeedsForPlaylistResponseBody body;
}
