package com.obdevik.dominio.vo;

import android.text.TextUtils;

import com.obdevik.utils.Utils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON keys are Spanish (desde, hasta, duracion...) and differ from field names; dates are
 * compared as yyyyMMdd longs.
 */
public class BTSplashInfo {
	@Expose
	@SerializedName("desde")
	private String startDate;
	@Expose
	@SerializedName("hasta")
	private String endDate;
	@Expose
	@SerializedName("background_color")
	private String backgroundColor;
	@Expose
	@SerializedName("url_fondo")
	private String backgroundUrl;
	@Expose
	@SerializedName("url_logo")
	private String foregroundUrl;
	@Expose
	@SerializedName("duracion")
	private int timeInSeconds;
	@Expose
	@SerializedName("duracion_virgen")
	private int firstTimeInSeconds;

	/**
	 * @return Fecha inicial del config de la pantalla Splash, solo con sus digitos (yyyyMMdd).
	 */
	public String getStartDate() {
		// An empty value is replaced by the Utils date for offset 1 and stored; each getter here
		// writes its normalised value back to the field.
		if (TextUtils.isEmpty(startDate)) {
			startDate = Utils.getTodayAsFormatedString("yyyyMMdd", 1);
		} else {
			// Strips everything but digits and dots, so separators vanish; a remaining dot makes
			// later Long.parseLong calls throw NumberFormatException.
			startDate = startDate.replaceAll("[^\\d.]", "");
		}
		return startDate;
	}

	/**
	 * @return Fecha final del config de la pantalla Splash, solo con sus digitos (yyyyMMdd).
	 */
	public String getEndDate() {
		if (TextUtils.isEmpty(endDate)) {
			endDate = Utils.getTodayAsFormatedString("yyyyMMdd", -1);
		} else {
			endDate = endDate.replaceAll("[^\\d.]", "");
		}
		return endDate;
	}

	/**
	 * @return the backgroundColor
	 */
	public String getBackgroundColor() {
		// Never returns null: null or empty becomes "", and anything else is trimmed.
		if (TextUtils.isEmpty(backgroundColor)) {
			backgroundColor = "";
		} else {
			backgroundColor = backgroundColor.trim();
		}
		return backgroundColor;
	}

	/**
	 * @param backgroundColor the backgroundColor to set
	 */
	public void setBackgroundColor(String backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * @return the backgroundUrl
	 */
	public String getBackgroundUrl() {
		if (TextUtils.isEmpty(backgroundUrl)) {
			backgroundUrl = "";
		} else {
			backgroundUrl = backgroundUrl.trim();
		}
		return backgroundUrl;
	}

	/**
	 * @param backgroundUrl the backgroundUrl to set
	 */
	public void setBackgroundUrl(String backgroundUrl) {
		this.backgroundUrl = backgroundUrl;
	}

	/**
	 * @return the foregroundUrl
	 */
	public String getForegroundUrl() {
		if (TextUtils.isEmpty(foregroundUrl)) {
			foregroundUrl = "";
		} else {
			foregroundUrl = foregroundUrl.trim();
		}
		return foregroundUrl;
	}

	/**
	 * @param foregroundUrl the foregroundUrl to set
	 */
	public void setForegroundUrl(String foregroundUrl) {
		this.foregroundUrl = foregroundUrl;
	}

	/**
	 * @return the timeInSeconds
	 */
	public int getTimeInSeconds() {
		// Negative durations are flipped, so -5 reads as 5; Integer.MIN_VALUE stays negative under
		// Math.abs.
		return Math.abs(timeInSeconds);
	}

	/**
	 * @return the firstTimeInSeconds
	 */
	public int getFirstTimeInSeconds() {
		return Math.abs(firstTimeInSeconds);
	}

	/**
	 * Verifica si la fecha actual se encuentra en rango o no. Usando los parametros que se guardaron para el splash.
	 * @return true si la fecha today esta en el rango de esta instancia.
	 */
	public boolean isTodayOnRange() {
		return isTodayOnRange(getStartDate(), getEndDate());
	}

	/**
	 * Verifica si la fecha de este instance se vencio. 
	 * Usando los parametros que se guardaron del splash.
	 * @return true si la fecha today es posterior a la fecha final de este instance, otherwise false.
	 */
	public boolean isTodayOverRange() {

		// A value equal to the end date is not over. The numeric order of yyyyMMdd digits matches
		// calendar order.
		long todayDateLong = Long.parseLong(Utils.getTodayAsFormatedString("yyyyMMdd", 0));
		long endDateLong = Long.parseLong(getEndDate());

		return todayDateLong > endDateLong;
	}

	/**
	 * Verifies if today is on range or not.
	 * @param startDateString String in yyyyMMdd format
	 * @param endDateString String in yyyyMMdd format
	 * @return true if today is between <code>startDateString</code> and <code>endDateString</code>, otherwise false.
	 */
	private static boolean isTodayOnRange(final String startDateString, final String endDateString) {
		boolean result = false;
		// The getters never yield empty unless Utils does; both bounds are inclusive below.
		if (!TextUtils.isEmpty(startDateString) && !TextUtils.isEmpty(endDateString)) {

			long todayDateLong = Long.parseLong(Utils.getTodayAsFormatedString("yyyyMMdd", 0));
			long startDateLong = Long.parseLong(startDateString);
			long endDateLong = Long.parseLong(endDateString);

			if (todayDateLong >= startDateLong && todayDateLong <= endDateLong) {
				//se encuentra dentro del rango de fechas.
				result = true;
			} else {
				result = false;
			}

		}
		return result;
	}

	public boolean isTodayInCacheRange() {
		boolean result = false;
		if (!TextUtils.isEmpty(getStartDate()) && !TextUtils.isEmpty(getEndDate())) {

			// Compares the offset-1 date, the same default used for a missing start, and excludes
			// the end date, unlike isTodayOnRange.
			long compareDateLong = Long.parseLong(Utils.getTodayAsFormatedString("yyyyMMdd", 1));
			long startDateLong = Long.parseLong(getStartDate());
			long endDateLong = Long.parseLong(getEndDate());

			if (compareDateLong >= startDateLong && compareDateLong < endDateLong) {
				//se encuentra dentro del rango de fechas (Menor a la fecha final)
				result = true;
			} else {
				result = false;
			}

		}
		return result;
	}
}
