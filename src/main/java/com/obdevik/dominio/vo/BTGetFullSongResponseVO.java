/*
 * Response wrapper whose body is a single BTSong, beside BaseVO status fields.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTGetFullSongResponseVO extends BaseVO
{
    public BTSong body;
}
