/*
 * Two seed lists for a playlist, one included and one excluded.
 */
package com.obdevik.dominio;

public class BTPlaylistSeeds
{
    public BTSeed[] includedSeeds;
    public BTSeed[] excludedSeeds;
}
