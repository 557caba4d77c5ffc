/*
 * Common response status fields; serialize writes the runtime object, subclass fields included, to
 * JSON with Gson.
 */
package com.obdevik.dominio.vo;

import com.google.gson.Gson;

public class BaseVO
{

    public boolean status;

    public int     errorcode;

    public String  message;

    public int     id;

    public String serialize()
    {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

}
