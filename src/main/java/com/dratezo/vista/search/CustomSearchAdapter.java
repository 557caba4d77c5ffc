/*
 * Shows one search section as a vertical list whose first row is the section name in upper case
 * and whose other rows are results, each with a name and an optional cover image. Row positions
 * are offset by one, so position n shows result n-1 and the header needs no entry in the list.
 * Tapping a result row passes its seed id as a string to the owning SearchFragment through
 * gotToNowPlaying. loadResults must run before the list is shown, because the row count reads the
 * stored list.
 */
package com.dratezo.vista.search;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.obdevik.connection.search.SearchSeedResult;
import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Locale;

public class CustomSearchAdapter extends RecyclerView.Adapter<CustomSearchAdapter.ViewHolder> {

    private static final int ARTISTS_HEADER = 0;
    private static final int RESULT_VIEW = 4;

    private List<SearchSeedResult> results;
    private String sectionName;
    private SearchFragment fragment;

    public CustomSearchAdapter( String sectionName, SearchFragment fragment) {
        this.sectionName = sectionName;
        this.fragment = fragment;
    }

    public void loadResults(List<SearchSeedResult> results) {
        this.results = results;
    }

    @Override
    public int getItemCount() {
        // One extra row for the section header
        return results.size()+1;
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 is the header; with 3 results the count is 4, and positions 1 to 3 are
        // results.
        return position == 0 ? ARTISTS_HEADER : RESULT_VIEW;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder = null;

        View v ;

        switch (viewType) {
            case ARTISTS_HEADER:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_header, parent, false);
                holder = new HeaderHolder(v);
                break;
            case RESULT_VIEW:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_result, parent, false);
                holder = new ResultHolder(v);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        switch (getItemViewType(position)) {
            case ARTISTS_HEADER:
                bindHeader((HeaderHolder) holder, sectionName);
                break;
            case RESULT_VIEW:
                bindResult((ResultHolder) holder, position);
                break;
        }
    }

    private SearchSeedResult getResultForPosition(int position) {
        // Undoes the header offset: position 2 reads results.get(1).
        return results.get(position-1);
    }

    private void bindHeader(HeaderHolder holder, String artist) {
        // Locale.ENGLISH keeps upper-casing independent of the device language; a Turkish locale,
        // for example, would map "i" to a dotted capital I.
        holder.header.setText(artist.toUpperCase(Locale.ENGLISH));
    }

    private void bindResult(final ResultHolder holder, int position) {
        final SearchSeedResult result = getResultForPosition(position);
        holder.content.setText(result.name);
        holder.content.setTag(result.seedId);
        // smallImage must be non-null; an empty string means the seed has no cover.
        if (!result.smallImage.isEmpty()) {
            Picasso.with(MyApplication.getAppContext()).load(result.smallImage).into(holder.cover);
        } else {
            // A recycled row may still have a Picasso load pending for an earlier result, and
            // cancelling it stops that image from landing in this row after it is cleared.
            Picasso.with(MyApplication.getAppContext()).cancelRequest(holder.cover);
            holder.cover.setImageDrawable(null);
        }

        // The listener is replaced on every bind, so a recycled row opens the result it now shows
        // rather than the one it was first bound to.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.gotToNowPlaying(String.valueOf(result.seedId));
            }
        });
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    private class HeaderHolder extends  ViewHolder {

        TextView header;

        public HeaderHolder(View v) {
            super(v);
            header = (TextView) itemView.findViewById(R.id.header);
        }
    }

    private class ResultHolder extends ViewHolder {

        TextView content;
        ImageView cover;

        public ResultHolder(View v) {
            super(v);
            content = (TextView) itemView.findViewById(R.id.name);
            cover = (ImageView) itemView.findViewById(R.id.cover);

        }
    }
}
