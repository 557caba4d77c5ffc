/*
 * Response wrapper whose body is a BTGetPlaylistsByTypeBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTGetPlaylistsByTypeResponseVO extends BaseVO
{
    public BTGetPlaylistsByTypeBody body;
}
