package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;

/**
 * REST reply of the authentication: "Status" 200 and the token in data.
 */
public class BTAuthenticationResponseVO extends ResponseVO {
	@Expose
	private BTAuthenticationData data;

	public int getStatus() {
		return getRestStatus();
	}

	public BTAuthenticationData getData() {
		return data;
	}
}
