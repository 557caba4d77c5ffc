/*
 * Page of artists with total artist and page counts.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTArtist;

public class BTGetAllArtistsBody extends ResponseVO{
	public BTArtist[] artists;
	public int totalartists;
	public int totalpages;
}
