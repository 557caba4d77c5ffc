/*
 * Seeds found by a search together with the number of seeds.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSeed;

public class BTSearchSeedsResponse {
	public BTSeed[] seeds;
	public int numberofseeds;
}
