package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

/**
 * One episode of a podcast (BTPodcast.audios), with a high and a low quality stream.
 */
public class BTAudio {
	@Expose
	private int id;
	@Expose
	private String name;
	@Expose
	private String highUrl;
	@Expose
	private String lowUrl;
	@Expose
	private String adserverstring;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getHighUrl() {
		return highUrl;
	}

	public String getLowUrl() {
		return lowUrl;
	}

	public String getAdserverstring() {
		return adserverstring;
	}
}
