/*
 * Response wrapper whose body carries artist info and news.
 */
package com.obdevik.dominio.vo;

public class BTGetArtistNewsResponseVO extends ResponseVO{
	public BTGetArtistNewsBody body;
}
