package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTSkipSettings {
	/**
	 * JSON "bullets" maps to slots and "ttl" to ttlSeconds; absent keys read 0 or false.
	 */
	@Expose
	@SerializedName("bullets")
	private int slots;
	@Expose
	@SerializedName("ttl")
	private int ttlSeconds;
	@Expose
	@SerializedName("enabled")
	private boolean enabled;

	public int getSlots() {
		return slots;
	}

	public int getTTLSeconds() {
		return ttlSeconds;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
