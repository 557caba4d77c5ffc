/*
 * Body holding the songs returned as the next ones.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTGetNextSongResponseBody {
	public BTSong[] songs;
}
