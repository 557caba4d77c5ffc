/*
 * Turns a list of named result sections into stacked lists inside one container, each a
 * RecyclerView driven by a CustomSearchAdapter that shows the section name as its header.
 * updateLists drops every earlier list before adding the new ones, and a section with no seeds
 * adds nothing.
 */
package com.dratezo.vista.search;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obdevik.connection.search.SearchSeedResult;
import com.obdevik.connection.search.SearchTypeResult;

import java.util.List;

public class SectionedSearchView {

    private Context context;
    private ViewGroup searchContainer;
    private SearchFragment fragment;

    public SectionedSearchView(Context context, ViewGroup searchContainer, SearchFragment fragment) {
        this.context = context;
        this.searchContainer = searchContainer;
        this.fragment = fragment;
    }

    public void updateLists(List<SearchTypeResult> results) {
        // Earlier lists are removed first, so repeated calls replace the sections rather than
        // append to them.
        searchContainer.removeAllViews();
        for (SearchTypeResult result : results) {
            updateList(result.seeds, result.name);
        }
    }

    private void updateList(List<SearchSeedResult> list, String sectionName) {
        if (!list.isEmpty()) {
            RecyclerView recycler = new RecyclerView(context);
            recycler.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
            recycler.setLayoutManager(new WrappingLinearLayoutManager(context));
            CustomSearchAdapter adapter = new CustomSearchAdapter(sectionName, fragment);
            adapter.loadResults(list);
            adapter.notifyDataSetChanged();
            recycler.setAdapter(adapter);
            // With nested scrolling off, the enclosing scroll view moves all sections together.
            recycler.setNestedScrollingEnabled(false);
            recycler.setHasFixedSize(false);
            searchContainer.addView(recycler);
        }
    }
}
