/*
 * Models a radio station whose identity is its seed id, radio name and big cover URL, with null
 * text treated as empty. equals, hashCode and compareTo all use those same three fields. Two
 * stations that differ only in small cover, playlist id, sponsor or persisted flag therefore count
 * as equal, while equalsBySeedId looks at the id alone. updateData merges a newer copy into this
 * one.
 */
package com.obdevik.dominio;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BTStation implements Comparable<BTStation>
{
    public int seedId;
    public String radioName;
    public String coverUrlSmall;
    public String coverUrlBig;
    public int playListId;
    /**
     * Only the copy constructor sets this from another station; the full constructor leaves it
     * false.
     */
    public boolean sponsor = false;
    public boolean isPersisted;


    
    public BTStation(final String name, final String bigCover, final String smallCover, final int playListId, final int seedId, boolean isPersisted)
    {
        this.radioName = name;
        this.coverUrlBig = bigCover;
        this.coverUrlSmall = smallCover;
        this.playListId = playListId;
        this.seedId = seedId;
        this.isPersisted = isPersisted;
    }

    /**
     * Copies every field from station except isPersisted, which the caller chooses.
     */
    public BTStation(final BTStation station, boolean isPersisted)
    {
        this.radioName = station.radioName;
        this.coverUrlBig = station.coverUrlBig;
        this.coverUrlSmall = station.coverUrlSmall;
        this.seedId = station.seedId;
        this.playListId = station.playListId;
        this.sponsor = station.sponsor;
        this.isPersisted = isPersisted;
    }
    
    @Override
    public int hashCode()
    {
        // Nulls are hashed as the empty string, so a null name and an empty name give the same
        // hash, matching equals.
        return new HashCodeBuilder(17,31) // two prime numbers
                .append(seedId)
              .append(radioName == null ? "" : radioName)
              .append(coverUrlBig == null ? "" : coverUrlBig)
              .toHashCode();
    }
    
    /**
     * Compares seed ids only, so a station with the same id but a different name still matches.
     */
    public boolean equalsBySeedId(BTStation station)
    {
        boolean retv = false;
        
        if (station == this)
        {
            retv = true;
        }
        else
        {
            retv = new EqualsBuilder().
            append(seedId, station.seedId)
          .isEquals();
        }
        
        return retv;

    }

    @Override
    public boolean equals(Object obj)
    {
        boolean retv = false;
        
        if (obj instanceof BTStation)
        {
            if (obj == this)
            {
                retv = true;
            }
            else
            {
                BTStation station = (BTStation) obj;
                retv = new EqualsBuilder().
                append(seedId, station.seedId)
              .append(radioName == null ? "" : radioName, station.radioName == null ? "" : station.radioName)
              .append(coverUrlBig == null ? "" : coverUrlBig, station.coverUrlBig == null ? "" : station.coverUrlBig)
              .isEquals();
            }
        }
        
        return retv;
    }
    
    /**
     * Copies a differing radio name and big cover URL from otherStation. The result is true only
     * when the name changed, so a change to the cover alone returns false. A null otherStation
     * changes nothing and returns false.
     */
    public boolean updateData(final BTStation otherStation)
    {
        boolean needsDatabaseUpdate = false;
        boolean updateMe = false;
        
        if (otherStation != null)
        {
            if (this.radioName == null)
            {
                updateMe = otherStation.radioName != null;
            }
            else
            {
                updateMe = ! this.radioName.equals(otherStation.radioName);
            }
                
            if (updateMe)
            {
                this.radioName = otherStation.radioName;
                needsDatabaseUpdate = true;
            }
            
            updateMe = false;
            
            if (this.coverUrlBig == null)
            {
                updateMe = otherStation.coverUrlBig != null;
            }
            else
            {
                updateMe = ! this.coverUrlBig.equals(otherStation.coverUrlBig);
            }
            
            if (updateMe)
            {
                this.coverUrlBig = otherStation.coverUrlBig;
            }
        }

        return needsDatabaseUpdate;
    }

    @Override
    public int compareTo(BTStation station)
    {
        // Orders by seed id first, then name, then big cover URL, with nulls as empty strings; for
        // example, id 3 sorts before id 7 whatever the names.
        return new CompareToBuilder()
          .append(seedId, station.seedId)
          .append(radioName == null ? "" : radioName, station.radioName == null ? "" : station.radioName)
          .append(coverUrlBig == null ? "" : coverUrlBig, station.coverUrlBig == null ? "" : station.coverUrlBig)
          .toComparison();
    }
    
    
    
}
