/*
 * Response wrapper whose body carries the genres list.
 */
package com.obdevik.dominio.vo;

public class BTGetAllGenresResponseVO extends ResponseVO{
	public BTGetAllGenresBody body;
}
