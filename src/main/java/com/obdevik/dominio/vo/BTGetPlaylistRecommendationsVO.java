/*
 * Response wrapper whose body carries the recommended playlists.
 */
package com.obdevik.dominio.vo;

public class BTGetPlaylistRecommendationsVO extends ResponseVO {
	public BTGetPlaylistRecommendationsBody body;
}
