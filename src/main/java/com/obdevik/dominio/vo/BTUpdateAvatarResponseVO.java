/*
 * Response wrapper whose body is a BTUpdateAvatarResponseBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTUpdateAvatarResponseVO extends BaseVO
{
    public BTUpdateAvatarResponseBody body;
}
