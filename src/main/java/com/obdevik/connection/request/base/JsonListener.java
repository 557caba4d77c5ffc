/*
 * Adapts a Volley listener of JSONObject to one of T: each reply is turned back into JSON text,
 * parsed by Gson into the given class and passed on.
 */
package com.obdevik.connection.request.base;

import com.android.volley.Response;
import com.google.gson.Gson;

import org.json.JSONObject;

public class JsonListener<T> implements Response.Listener<JSONObject> {

    private Response.Listener<T> listener;
    private Class<T> classOfT;

    /**
     * classOfT must be a concrete class, since Gson builds an instance of it for each reply.
     */
    public JsonListener(Response.Listener<T> listener, Class<T> classOfT) {
        this.listener = listener;
        this.classOfT = classOfT;
    }


    @Override
    public void onResponse(JSONObject response) {
        T result = parse(response);
        listener.onResponse(result);
    }


    private T parse(JSONObject response) {
        Gson jsonReader = new Gson();
        return jsonReader.fromJson(response.toString(), this.classOfT);
    }
}
