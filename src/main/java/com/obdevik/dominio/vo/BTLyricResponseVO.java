/*
 * Response wrapper whose body carries the lyrics payload.
 */
package com.obdevik.dominio.vo;

public class BTLyricResponseVO extends ResponseVO{
	public BTLyricBody body;
}
