/*
 * Value object for a list entry with a title, two cover URLs and an id; Gson maps the JSON key
 * "title" to the title field. Ordering compares ids only, and the typed equals matches on id.
 * hashCode also mixes in the title and the big cover URL.
 */
package com.obdevik.vista;

import com.google.gson.annotations.SerializedName;

import org.apache.commons.lang3.builder.CompareToBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class BTListItem implements Comparable<BTListItem> {

    @SerializedName("title")
    private String listItem;
    private String coverUrlBig;
    private String coverUrlSmall;
    private String id;

    public BTListItem(String itemTitle, String coverUrlBig, String coverUrlSmall, String id) {
        this.listItem = itemTitle;
        this.coverUrlBig = coverUrlBig;
        this.coverUrlSmall = coverUrlSmall;
        this.id = id;
    }

    public BTListItem(BTListItem station) {
        this.listItem = station.listItem;
        this.coverUrlBig = station.coverUrlBig;
        this.coverUrlSmall = station.coverUrlSmall;
        this.id = station.id;
    }

    public String getListItem() {
        return listItem;
    }

    public String getCoverUrlBig() {
        return coverUrlBig;
    }

    public String getCoverUrlSmall() {
        return coverUrlSmall;
    }

    public String getId() {
        return id;
    }

    public void setId(String seedId) {
        id = seedId;
    }

    @Override
    public int hashCode() {
        // A null title or cover is hashed as an empty string, while a null id is passed to the
        // builder unchanged.
        return new HashCodeBuilder(17, 31).
                append(id).
                append(getListItem() == null ? "" : getListItem()).
                append(coverUrlBig == null ? "" : coverUrlBig).
                toHashCode();
    }

    /**
     * Overloads rather than overrides equals(Object), so callers passing an Object get identity
     * comparison. Two distinct items match only when both ids are non-null and equal.
     */
    public boolean equals(BTListItem obj) {
        boolean result = false;
        if (obj instanceof BTListItem) {
            if (obj == this) {
                result = true;
            } else {
                if (obj != null && id != null && obj.getId() != null)
                    result = obj.getId().equals(id);
            }
        }

        return result;
    }

    @Override
    public int compareTo(BTListItem another) {
        // CompareToBuilder orders a null id before any non-null one.
        return new CompareToBuilder().
                append(id, another.id).
                toComparison();
    }


}
