package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

/**
 * Reply of createplaylistfromseed: the new playlist in data.
 */
public class BTCreatePlaylistFromSeedResponseVO extends ResponseVO {
	@Expose
	private BTCreatePlaylistFromSeedBody data;

	public BTCreatePlaylistFromSeedBody getData() {
		return data;
	}
}
