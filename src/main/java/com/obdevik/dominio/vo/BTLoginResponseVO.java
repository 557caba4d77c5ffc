/*
 * Response wrapper whose body carries the logged-in user's profile.
 */
package com.obdevik.dominio.vo;

public class BTLoginResponseVO extends ResponseVO {
	public BTLoginBody body;
}
