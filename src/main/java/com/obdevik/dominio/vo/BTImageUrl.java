package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTImageUrl {
	@Expose
	@SerializedName("500x500")
	private String urlFor500x500Image;
	@Expose
	@SerializedName("170x170")
	private String urlFor170x170Image;

	/**
	 * @return the urlFor500x500Image
	 */
	public String getUrlFor500x500Image() {
		return urlFor500x500Image;
	}

	/**
	 * @param urlFor500x500Image the urlFor500x500Image to set
	 */
	public void setUrl500x500(String urlFor500x500Image) {
		// Setter name differs from its getter's, setUrl500x500 against getUrlFor500x500Image.
		this.urlFor500x500Image = urlFor500x500Image;
	}

	/**
	 * @return the urlFor170x170Image
	 */
	public String getUrlFor170x170Image() {
		return urlFor170x170Image;
	}

	/**
	 * @param urlFor170x170Image the urlFor170x170Image to set
	 */
	public void setUrl170x170Image(String urlFor170x170Image) {
		this.urlFor170x170Image = urlFor170x170Image;
	}
}
