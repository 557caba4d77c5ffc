/*
 * Lyrics payload: ad server config, ad string, complete and preview lyrics as string grids,
 * branding, credits and terms.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSongAdServerConfig;
import com.obdevik.dominio.BTTerms;

public class BTLyricBody {
	public BTSongAdServerConfig adserverconf;
	public String adstring;
	public String [][] alyricscomplete;
	public String [][] alyricspreview;
	public String [] branding;
	public String [] credits;
	public BTTerms terms;
}
