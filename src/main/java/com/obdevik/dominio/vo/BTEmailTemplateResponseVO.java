/*
 * Response wrapper whose body is a BTEmailTemplateResponseBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTEmailTemplateResponseVO extends BaseVO
{
    public BTEmailTemplateResponseBody body;
}
