/*
 * Response wrapper whose body is a BTPlaylistByTypeBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTPlaylistByTypeResponseVO extends BaseVO
{
    public BTPlaylistByTypeBody body;
}
