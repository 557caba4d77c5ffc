/*
 * A message paired with any payload object; toString returns only the message, so printing shows
 * only the text.
 */
package com.obdevik.dominio;

public class BTNotification
{
    String message = "";
    Object object = null;

    public BTNotification(String msg, Object obj)
    {
        this.message = msg;
        this.object = obj;
    }

    @Override
    public String toString()
    {
        return message;
    }

    public Object getObject()
    {
        return object;
    }
}
