/*
 * Seeds of a playlist, split into added and excluded groups.
 */
package com.obdevik.dominio.vo;

public class BTGetSeedsForPlaylistResponseBody extends ResponseVO {
	public BTGetSeedsForPlaylistResponseBodyAdded added;
	public BTGetSeedsForPlaylistResponseBodyExcluded excluded;
}
