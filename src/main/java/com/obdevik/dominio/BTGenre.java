/*
 * A genre seed with its name and preview songs; the copy constructor shares the source's preview
 * array instead of copying it.
 */
package com.obdevik.dominio;

public class BTGenre
{
    int seedid;
    String genrename;
    BTSong[] songspreviews;

    public BTGenre(BTGenre g)
    {
        this.genrename = g.genrename;
        this.seedid = g.seedid;
        this.songspreviews = g.songspreviews;
    }

    public int getSeedid()
    {
        return seedid;
    }

    public void setSeedid(int seedid)
    {
        this.seedid = seedid;
    }

    public String getGenrename()
    {
        return genrename;
    }

    public BTSong[] getSongsPreviews()
    {
        return songspreviews;
    }

}
