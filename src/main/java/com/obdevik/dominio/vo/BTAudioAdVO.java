/*
 * Response for an audio ad: ids, impression pixels, companion images by key, media URLs, and
 * further audio ads.
 */
package com.obdevik.dominio.vo;

import java.util.HashMap;

public class BTAudioAdVO extends ResponseVO {
	public String siteid;
	public String adid;
	public String[] imppixels;
	public String bgcolor;
	public HashMap<String, String> companionimages;
	public String audio;
	public String cover;
	public String click_url;
	public BTAudioAdVO[] other_audioads;
}
