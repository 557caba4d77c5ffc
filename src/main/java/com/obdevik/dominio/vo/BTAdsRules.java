/*
 * Holds ad rules parsed from a response: site ids per ad format, per-song frequencies, refresh
 * intervals, station-start flags, a skin dead-zone color and a list of floatings by song. The
 * constructor seeds strings with "" and ints with -1, so those values stand apart from real ones.
 * Equality looks only at the site ids.
 */
package com.obdevik.dominio.vo;

import java.util.ArrayList;

public class BTAdsRules extends ResponseVO{

	/**
	 * Marker for an int rule the constructor has not been given a value for; a real frequency or
	 * refresh value is expected to differ from -1.
	 */
	public static final int DEFAULT_VALUE_INT = -1;
	public static final String DEFAULT_VALUE_STRING = "";

	public String siteid300x250;
	public String siteid320x50;
	public String siteidaudio;
	public String siteidHTML;
	public String siteidvideo;
	public String siteidskin;
	public int fbysongaudio;
	public int fbysongvideo;
	public int fbysongdoubleaudio;
	public int fbysongHTML;
	public int fbysongskin;
	public String skindeadzonecolor;
	public int frefresh320x50;
	public int frefresh300x250;
	public boolean initstationAUDIO;
	public boolean initstationHTML;
	public boolean initstationVIDEO;
	public boolean initstationDOUBLEAUDIO;
	public ArrayList<String> floatingsBySong;

	/**
	 * The four initstation flags are left at false and floatingsBySong at null, since only strings
	 * and ints are seeded here.
	 */
	public BTAdsRules(){
		siteid300x250 = DEFAULT_VALUE_STRING;
		siteid320x50 = DEFAULT_VALUE_STRING;
		siteidaudio = DEFAULT_VALUE_STRING;
		siteidHTML = DEFAULT_VALUE_STRING;
		siteidskin = DEFAULT_VALUE_STRING;
		siteidvideo = DEFAULT_VALUE_STRING;
		fbysongaudio = DEFAULT_VALUE_INT;
		fbysongvideo = DEFAULT_VALUE_INT;
		fbysongdoubleaudio = DEFAULT_VALUE_INT;
		fbysongHTML = DEFAULT_VALUE_INT;
		fbysongskin = DEFAULT_VALUE_INT;
		skindeadzonecolor = DEFAULT_VALUE_STRING;
		frefresh320x50 = DEFAULT_VALUE_INT;
		frefresh300x250 = DEFAULT_VALUE_INT;
	}

	/**
	 * Equal only when all six site-id strings match by String.equals. The frequency, refresh,
	 * flag, color and floatingsBySong fields are not compared, so two rules that differ only in
	 * those count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (o != null) {
			if (o == this) {
				isEqual = true;
			} else if (o instanceof BTAdsRules) {
				BTAdsRules adsRules = (BTAdsRules) o;
				if (adsRules.siteid300x250.equals(siteid300x250) && 
						adsRules.siteid320x50.equals(siteid320x50) &&
						adsRules.siteidaudio.equals(siteidaudio) &&
						adsRules.siteidHTML.equals(siteidHTML) &&
						adsRules.siteidskin.equals(siteidskin) &&
						adsRules.siteidvideo.equals(siteidvideo)) {
					isEqual = true;
				}
			}
		}
		return isEqual;
	}
}
