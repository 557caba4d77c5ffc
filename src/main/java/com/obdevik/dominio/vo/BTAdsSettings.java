/*
 * Gson-mapped holder for the user type read from the key "usertype", exposed read-only.
 */
package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BTAdsSettings {
	@Expose
	@SerializedName("usertype")
    private int userType;

	public int getUserType(){
		return userType;
	}
}
