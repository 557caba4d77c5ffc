/*
 * Artist info paired with that artist's news items.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTArtist;
import com.obdevik.dominio.BTNew;

public class BTGetArtistNewsBody {
	public BTArtist artistinfo;
	public BTNew[] artistnews;
}
