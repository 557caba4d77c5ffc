/*
 * Gson-mapped share settings: a domain, playlist and seed type parameters, and Spanish and English
 * language parameters, each read from its own JSON key. The fields are private and have no
 * setters, so values come only from deserialization.
 */
package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTSharePreferences {
	@Expose
	@SerializedName("shareplaylist")
	private String playlistTypeParameter;
	@Expose
	@SerializedName("shareseed")
	private String seedTypeParameter;
	@Expose
	@SerializedName("sharedomain")
	private String domain;
	@Expose
	@SerializedName("sharelanguagees")
	private String spanishLanguageParameter;
	@Expose
	@SerializedName("sharelanguageen")
	private String englishLanguageParameter;

	
	/**
	 * @return the domain
	 */
	public String getDomain() {
		// Returns the string exactly as parsed, with no trimming; it is null when the JSON lacked
		// the sharedomain key.
		return domain;
	}

	
	/**
	 * @return the playlistTypeParameter
	 */
	public String getPlaylistTypeParameter() {
		return playlistTypeParameter;
	}
	
	/**
	 * @return the englishLanguageParameter
	 */
	public String getEnglishLanguageParameter() {
		return englishLanguageParameter;
	}
	
	/**
	 * @return the spanishLanguageParameter
	 */
	public String getSpanishLanguageParameter() {
		return spanishLanguageParameter;
	}


}
