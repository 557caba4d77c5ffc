/*
 * Response wrapper whose body carries a page of songs.
 */
package com.obdevik.dominio.vo;

public class BTGetSongsResponseVO extends ResponseVO{
	public BTGetSongsResponseBody body;
}
