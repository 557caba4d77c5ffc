/*
 * Recommended playlists along with a count of how many there are.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylistRecommended;

public class BTGetPlaylistRecommendationsBody {
	public BTPlaylistRecommended[] playlist_recomended;
	public int count_playlist_recomended;
}
