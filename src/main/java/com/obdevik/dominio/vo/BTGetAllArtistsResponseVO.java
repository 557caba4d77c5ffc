/*
 * Response wrapper whose body carries the artists page.
 */
package com.obdevik.dominio.vo;

public class BTGetAllArtistsResponseVO extends ResponseVO{
	public BTGetAllArtistsBody body;
}
