/*
 * Seeds found by a song search, with no count.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSeed;

public class BTSearchSongSeedsResponse {
	public BTSeed[] seeds;
}
