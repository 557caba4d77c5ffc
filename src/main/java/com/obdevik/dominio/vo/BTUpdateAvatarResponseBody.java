/*
 * Holds two avatar URL strings and also extends the BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTUpdateAvatarResponseBody extends BaseVO
{
    public String avatarurl200;
    public String newavatarurl;
}
