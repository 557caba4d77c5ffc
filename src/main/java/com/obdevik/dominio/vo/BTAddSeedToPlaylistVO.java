/*
 * Response wrapper whose body holds a BTPlaylist, beside the BaseVO status fields.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTPlaylist;

public class BTAddSeedToPlaylistVO extends BaseVO
{
    public BTPlaylist body;
}
