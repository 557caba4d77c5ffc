/*
 * A named seed type and its seeds; the constructor starts the seed list empty.
 */
package com.obdevik.connection.search;

import java.util.ArrayList;
import java.util.List;

public class SearchTypeResult {
    public String name;
    public List<SearchSeedResult> seeds;

    public SearchTypeResult() {
        seeds = new ArrayList<>();
    }
}
