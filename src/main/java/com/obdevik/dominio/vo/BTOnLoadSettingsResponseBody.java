/*
 * Settings loaded at start: authorization flag, user data, share preferences, client IP, skip
 * setup, ad string, terms, slogan, splash info, ad settings, language and an active-version flag.
 */
package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTOnLoadSettingsResponseBody {
	public boolean authorized;
	public BTOnLoadSettingsResponseUserData userdata;
	public BTSharePreferences share_preferences;
	public String urlspotlightradio;
	public String clientip;
	@Expose
	@SerializedName("skip_configuration")
	public BTSkipSettings skipSettings;
	public String adserverstring;
	public String termsandconds;
	public String slogan;
	public BTSplashInfo splash;
	public boolean artistsdata;
	public BTAdsSettings cuatroxcuatro;

	public String preferredlanguage;
	public boolean activeversion;
}
