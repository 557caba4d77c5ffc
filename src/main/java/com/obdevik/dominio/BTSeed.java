/*
 * A seed with a name, id and preview image URLs at two sizes; toString returns the name, so
 * converting a seed to a string shows its name.
 */
package com.obdevik.dominio;

public class BTSeed
{
    public String seedname;
    public int seedid;
    public SongsPreview[] songspreview;

    public class SongsPreview
    {
        public String songimageURL170;
        public String songimageURL500;
    }

    public int getSeedid()
    {
        return seedid;
    }

    public void setSeedid(int seedid)
    {
        this.seedid = seedid;
    }

    @Override
    public String toString()
    {
        return seedname;
    }
}
