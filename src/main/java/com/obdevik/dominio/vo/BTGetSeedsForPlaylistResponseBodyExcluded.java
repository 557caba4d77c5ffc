/*
 * Seeds in the excluded group of a playlist's seeds.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSeed;

public class BTGetSeedsForPlaylistResponseBodyExcluded{
	public BTSeed[] seeds;
}
