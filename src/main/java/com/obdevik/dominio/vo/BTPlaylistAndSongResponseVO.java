/*
 * Response wrapper whose body is a BTPlaylistAndSongBody, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

public class BTPlaylistAndSongResponseVO extends BaseVO
{
    public BTPlaylistAndSongBody body;
}
