/*
 * Page of songs with total song and page counts.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTGetSongsResponseBody {
	public BTSong[] songs;
	public int totalsongs;
	public int totalpages;
}
