/*
 * Response wrapper whose body is a BTGetBookmarkedSongsBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTGetBookmarkedSongsResponseVO extends BaseVO
{
    public BTGetBookmarkedSongsBody body;
}
