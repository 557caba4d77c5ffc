/*
 * Body holding the info of one genre for its page.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTGenre;

public class BTGetGenrePageBody {
	public BTGenre genreinfo;
}
