/*
 * Gson-mapped wrapper for the value of JSON key "Token"; with no setter, deserialization alone
 * fills it.
 */
package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTAuthenticationData {
	@Expose
	@SerializedName("Token")
	private String token;

	public String getToken(){
		return this.token;
	}

}
