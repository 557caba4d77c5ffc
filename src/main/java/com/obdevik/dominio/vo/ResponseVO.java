/*
 * Base reply fields shared by the response classes, plus an exposed integer that Gson reads from
 * the JSON key "Status".
 */
package com.obdevik.dominio.vo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ResponseVO {

    public boolean status;
    public String message;
    public int id;
    @SerializedName("Status")
    @Expose
    private int restStatus;

    public int getRestStatus() {
        return restStatus;
    }
}
