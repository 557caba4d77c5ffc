/*
 * Response wrapper whose body carries the top songs by seed.
 */
package com.obdevik.dominio.vo;

public class BTGetTopSongsBySeedResponseVO extends ResponseVO{
	public BTGetTopSongsBySeedBody body;
}
