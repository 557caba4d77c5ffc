/*
 * Carries the checked e-mail, an optional user, a success flag that starts false, and a message
 * code that starts at ALL_OK_MESSAGE for the task to replace.
 */
package com.dratezo.extra;

import com.obdevik.dominio.BTUser;

/**
 * Holds the result of a user validation task.
 */
public class TaskResponse {

    public static final String CALL_RESPONSE_OK = "OK";
    public static final int ALL_OK_MESSAGE = 1;

    public BTUser who;
    public String email;
    public boolean result;
    public int message;

    /**
     * payload must be non-null because its e-mail is read immediately.
     */
    public TaskResponse(BTUser payload) {
        who = payload;
        email = payload.getEmail();
        result = false;
        message = ALL_OK_MESSAGE;
    }

    public TaskResponse(String payload) {
        email = payload;
        who = null;
        result = false;
        message = ALL_OK_MESSAGE;
    }
}
