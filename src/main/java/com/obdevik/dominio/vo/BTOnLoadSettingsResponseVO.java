package com.obdevik.dominio.vo;

/**
 * Representa el objeto response para obtener las configuraciones de inicio, tales los parametros para compartir, los datos del usuario
 * el slogan, etc.
 *
 */
public class BTOnLoadSettingsResponseVO extends ResponseVO{
	/**
	 * body stays null until assigned; the nested settings types hold the data.
	 */
	public BTOnLoadSettingsResponseBody body;
}
