/*
 * Response whose body is an array of tag-type filters.
 */
package com.obdevik.dominio.vo;

public class BTGetAllTagResponseVO extends ResponseVO{
	public BTFiltre[] body;
}
