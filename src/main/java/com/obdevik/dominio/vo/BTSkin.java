/*
 * Skin ad whose image URL is picked by screen density. The constructor turns the image and click
 * strings from null into empty, so obtenerImagenUrl can fall back to default_image.
 */
package com.obdevik.dominio.vo;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;

public class BTSkin extends ResponseVO{

	public String[] imppixels;
	public String default_image;
	public String android_low_img;
	public String android_mid_img;
	public String android_high_img;
	public String click_url;

	/**
	 * Constructor de la clase.
	 */
	public BTSkin(){
		super();
		default_image = "";
		click_url = "";
		android_low_img = "";
		android_mid_img = "";
		android_high_img = "";
	}

	/**
	 * Maps densityDpi 120 to low, 160 to mid, and 240, 480 or 640 to high. Any other density, such
	 * as 320, matches no case and leaves null. A null or empty pick falls back to default_image;
	 * for example, 160 with android_mid_img "" returns default_image.
	 */
	public String obtenerImagenUrl(Context c){
		String urlImagen = null;
		DisplayMetrics metricas = c.getResources().getDisplayMetrics();
		switch (metricas.densityDpi) {
		case 120: //LDPI
			urlImagen = android_low_img;
			break;
		case 160: //MDPI
			urlImagen = android_mid_img;
			break;
		case 240: //HDPI, XXHDPI, XXXHDPI
		case 480:
		case 640: 
			urlImagen = android_high_img;
			break;			
		}

		if(TextUtils.isEmpty(urlImagen)){
			urlImagen = default_image;
		}

		return urlImagen;
	}
}
