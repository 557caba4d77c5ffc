/*
 * Seeds in the added group of a playlist's seeds.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSeed;

public class BTGetSeedsForPlaylistResponseBodyAdded extends ResponseVO{
	public BTSeed[] seeds;
}
