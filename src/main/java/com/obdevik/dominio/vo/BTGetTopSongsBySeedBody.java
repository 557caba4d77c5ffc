package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

/**
 * Body holding the top songs returned for a seed.
 */
public class BTGetTopSongsBySeedBody {
	public BTSong[] songs;
}
