/*
 * Holds a seed search result in two shapes: one response per category (artist, genre, mood, song,
 * other) and a flat seeds array. Integer codes name each search type.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSeed;

public class BTSearchSeedsResponseBody
{
    /**
     * Codes run from -1 through 5, with ALL as 0 and UNORGANIZED as the only negative value.
     */
    public static final int SEARCH_TYPE_UNORGANIZED = -1;
    public static final int SEARCH_TYPE_ALL         = 0;
    public static final int SEARCH_TYPE_ARTISTS     = 1;
    public static final int SEARCH_TYPE_GENRE       = 2;
    public static final int SEARCH_TYPE_MOOD        = 3;
    public static final int SEARCH_TYPE_SONG        = 4;
    public static final int SEARCH_TYPE_OTHER       = 5;
   
    public int numberofseeds;
    public BTSearchArtistSeedsResponse artistSeeds;
    public BTSearchGenreSeedsResponse genreSeeds;
    public BTSearchMoodSeedsResponse moodSeeds;
    public BTSearchSongSeedsResponse songSeeds;
    public BTSearchOtherSeedsResponse otherSeeds;
    
    /**
     * A list of BTSeeds used when all the search isn't organized
     */
    public BTSeed[] seeds;
    
}
