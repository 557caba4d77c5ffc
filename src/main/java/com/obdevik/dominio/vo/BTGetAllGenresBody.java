/*
 * List of genres together with the total genre count.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTGenre;

public class BTGetAllGenresBody extends ResponseVO{
	public BTGenre[] genres;
	public int totalgenres;
}
