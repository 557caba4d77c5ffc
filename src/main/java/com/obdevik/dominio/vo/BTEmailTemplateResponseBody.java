/*
 * Holds an email template's subject and message body as two strings.
 */
package com.obdevik.dominio.vo;

public class BTEmailTemplateResponseBody
{
    public String subject;
    public String msgbody;
}
