package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

/**
 * REST reply for one podcast: "Status" 200 and the podcast, with its audios, in data.
 */
public class BTPodcastResponseVO extends ResponseVO {
	@Expose
	private BTPodcast data;

	public int getStatus() {
		return getRestStatus();
	}

	public BTPodcast getData() {
		return data;
	}
}
