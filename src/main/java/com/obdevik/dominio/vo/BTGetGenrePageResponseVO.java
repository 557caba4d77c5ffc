/*
 * Response wrapper whose body carries one genre's info.
 */
package com.obdevik.dominio.vo;

public class BTGetGenrePageResponseVO extends ResponseVO{
	public BTGetGenrePageBody body;
}
