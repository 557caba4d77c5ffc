package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

/**
 * A podcast as the podcast list gives it: id, name and cover urls, without its audios.
 */
public class BTPodcastPreview {
	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private BTImageUrl imageUrl;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	/**
	 * null when the podcast has no cover.
	 */
	public BTImageUrl getImageUrl() {
		return imageUrl;
	}
}
