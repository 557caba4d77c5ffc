package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * REST reply of the podcast list: "Status" 200 and the podcasts in data.
 */
public class BTPodcastsResponseVO extends ResponseVO {
	@Expose
	private List<BTPodcastPreview> data;

	public int getStatus() {
		return getRestStatus();
	}

	public List<BTPodcastPreview> getData() {
		return data;
	}
}
