/*
 * Holds a bookmarked-song count and song array, plus inherited BaseVO fields.
 */
package com.obdevik.dominio.vo;

import com.obdevik.dominio.BTSong;

public class BTGetBookmarkedSongsBody extends BaseVO
{
    public int numberofbookMarkedSongs;
    public BTSong[] bookMarkedSongItems;
}
