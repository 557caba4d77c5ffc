/*
 * Lyrics data for one song: preview and complete lyric tables, branding, credits, an ad string, ad
 * server settings and terms, each filled through a setter; no getters are declared here.
 */
package com.obdevik.dominio;

public class BTLyric
{
    int songid;
    String adstring;
    /**
     * Kept as a two-dimensional array exactly as set; this class puts no rule on the shape of the
     * rows.
     */
    String[][] alyricspreview;
    String[][] alyricscomplete;
    String[] branding;
    String[] credits;
    BTSongAdServerConfig adserverconf;
    BTTerms terms;

    public void setSongid(int songid)
    {
        this.songid = songid;
    }

    public void setAdstring(String adstring)
    {
        this.adstring = adstring;
    }

    public void setAlyricspreview(String[][] alyricspreview)
    {
        this.alyricspreview = alyricspreview;
    }

    public void setAlyricscomplete(String[][] alyricscomplete)
    {
        this.alyricscomplete = alyricscomplete;
    }

    public void setAdserverconf(BTSongAdServerConfig adserverconf)
    {
        this.adserverconf = adserverconf;
    }

    public void setCredits(String[] credits)
    {
        this.credits = credits;
    }

    public void setBranding(String[] branding)
    {
        this.branding = branding;
    }

    public void setTerms(BTTerms terms)
    {
        this.terms = terms;
    }

}
