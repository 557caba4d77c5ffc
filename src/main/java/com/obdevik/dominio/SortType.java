/*
 * Translates a SortTypeEnum choice into the two request parameters orderBy and orderbydirection.
 * The constructor stores the choice through setSort, which can be called again later. paramsValue
 * reads the current choice on each call and builds a fresh map, so changing the sort affects only
 * later results. Ten of the choices map to a field and a direction, while none falls through to
 * empty strings.
 */
package com.obdevik.dominio;

import java.util.HashMap;

public class SortType {

    /**
     * The chosen ordering; neither the constructor nor setSort checks it for null.
     */
    private SortTypeEnum sort;

    public SortType(SortTypeEnum aSort) {
        this.setSort(aSort);
    }

    public void setSort(SortTypeEnum sort) {
        this.sort = sort;
    }

    /**
     * @return the orderBy and orderbydirection params; both empty if the sort is none
     */
    public HashMap<String, String> paramsValue() {
        String orderBy = "";
        String orderbydirection = "";

        // Switching on a null sort throws NullPointerException, while none reaches the default
        // branch and leaves both strings empty.
        switch (sort) {
            case songNameASC:
                orderBy = "songname";
                orderbydirection = "ascending";
                break;
            case songNameDES:
                orderBy = "songname";
                orderbydirection = "descending";
                break;
            case artistNameASC:
                orderBy = "artistname";
                orderbydirection = "ascending";
                break;
            case artistNameDES:
                orderBy = "artistname";
                orderbydirection = "descending";
                break;
            // The popularity choices sort on votes, whereas the popularityArtist choices further
            // down sort on nstations.
            case popularityASC:
                orderBy = "votes";
                orderbydirection = "ascending";
                break;
            case popularityDES:
                orderBy = "votes";
                orderbydirection = "descending";
                break;
            case numberOfSongASC:
                orderBy = "nsongs";
                orderbydirection = "ascending";
                break;
            case numberOfSongDES:
                orderBy = "nsongs";
                orderbydirection = "descending";
                break;
            case popularityArtistASC:
                orderBy = "nstations";
                orderbydirection = "ascending";
                break;
            case popularityArtistDES:
                orderBy = "nstations";
                orderbydirection = "descending";
                break;
            default:
                break;
        }

        // Both keys are always present; for example, popularityDES yields orderBy=votes and
        // orderbydirection=descending.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("orderBy", orderBy);
        map.put("orderbydirection", orderbydirection);
        return map;
    }
}
