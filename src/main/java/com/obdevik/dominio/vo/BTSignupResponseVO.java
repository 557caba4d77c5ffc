/*
 * Response wrapper whose body carries the signed-up user's profile.
 */
package com.obdevik.dominio.vo;

public class BTSignupResponseVO extends ResponseVO{

	public BTSignupResponseBody body;

}
