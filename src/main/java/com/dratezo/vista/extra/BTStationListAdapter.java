/*
 * Feeds a list view with station rows. Each row shows a name, a cover image loaded through Picasso
 * and sponsor markers. Row views are recycled through a holder kept in the view tag. Callers
 * replace the rows with setSource. getView asks the listener for more data when the last row is
 * bound, so scrolling drives paging. The activity and the listener are held weakly, so both must
 * still be alive whenever rows are bound.
 */
package com.dratezo.vista.extra;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.dominio.BTStation;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTStationListAdapter extends BaseAdapter {

    WeakReference<Activity> context;
    public WeakReference<IAdapterListener> listener;
    /**
     * Never null after construction. setSource copies the elements into this list rather than
     * keeping the caller's list, so later changes to the argument are not seen.
     */
    private ArrayList<BTStation> source;
    private View.OnClickListener clickListener;

    public BTStationListAdapter(Activity context, View.OnClickListener clickListener, IAdapterListener listener) {

        this.listener = new WeakReference<IAdapterListener>(listener);
        this.context = new WeakReference<Activity>(context);
        this.clickListener = clickListener;
        this.source = new ArrayList<BTStation>();
    }

    /**
     * Replaces the contents in place. It does not itself tell the view that the data changed.
     */
    public void setSource(ArrayList<BTStation> source) {

        if (this.source == null) {
            this.source = new ArrayList<BTStation>();
        } else this.source.clear();
        this.source.addAll(source);
    }

    @Override
    public int getCount() {

        return source.size();
    }

    @Override
    public BTStation getItem(int aPosition) {

        return source.get(aPosition);
    }

    @Override
    public long getItemId(int aPosition) {

        // The row id is the station's seedId, so ids are only as distinct as the seedIds are.
        return source.get(aPosition).seedId;
    }

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {

        ViewHolder holder;
        View v = convertView;

        // Only a freshly inflated row builds a holder and attaches the click listener. Recycled
        // rows get both back from the tag.
        if (v == null) {

            LayoutInflater vi = context.get().getLayoutInflater();
            v = vi.inflate(R.layout.custom_row_generic_frame, parent, false);

            holder = new ViewHolder();

            holder.radioCover = (ImageView) v.findViewById(R.id.imageStation1);
            holder.radioName = (TextView) v.findViewById(R.id.radionombre1);
            holder.sponsor = (TextView) v.findViewById(R.id.sponsor);
            holder.sponsorTriangle = v.findViewById(R.id.sponsortriangle);

            // The listener is attached once per inflated row. The position it relates to is
            // written into the image tag further down on every bind.
            holder.radioCover.setOnClickListener(clickListener);

            v.setTag(holder);
        } else
            holder = (ViewHolder) v.getTag();

        final BTStation data = getItem(pos);

        holder.radioName.setText(data.radioName);
        // A recycled row keeps its image when its remembered URL matches either cover of the new
        // station. For example, a row last given URL A, rebound to a station whose small cover is
        // A, makes no new request.
        boolean mustReplaceImage = holder.coverUrl == null || !(holder.coverUrl.equals(data.coverUrlSmall) || holder.coverUrl.equals(data.coverUrlBig));

        if (mustReplaceImage) {

            // Clears the previous picture first, so a recycled row does not keep showing another
            // station's cover while the new one loads.
            holder.radioCover.setImageResource(R.drawable.empty);
            // Remembers the URL about to be requested: the big cover when present, otherwise the
            // small one.
            holder.coverUrl = TextUtils.isEmpty(data.coverUrlBig) ? data.coverUrlSmall : data.coverUrlBig;

            if (TextUtils.isEmpty(data.coverUrlBig))
                loadCoverImage(context.get(), data.coverUrlSmall, holder.radioCover);
            else {

                final String cover = data.coverUrlSmall;
                final ImageView image = holder.radioCover;

                // Tries the big cover first. On failure the callback falls back to the small
                // cover, and the cover drawable is shown while each attempt is pending or has
                // failed.
                Picasso.with(context.get())
                        .load(data.coverUrlBig)
                        .placeholder(R.drawable.cover)
                        .error(R.drawable.cover)
                        .into(holder.radioCover, new Callback.EmptyCallback() {
                            @Override
                            public void onError() {
                                loadCoverImage(context.get(), cover, image);
                            }
                        });
            }
        }

        // Refreshed on every bind, because a recycled row moves to a different position.
        holder.radioCover.setTag(Integer.toString(pos));

        //pos is 0 based so we have to add 1
        if (getCount() == pos + 1) {
            // Fires each time the last row is bound. For example, with 20 stations, binding
            // position 19 calls getMoreData.
            listener.get().getMoreData();
        }

        // Uses INVISIBLE rather than GONE, so the row keeps the same layout with or without a
        // sponsor.
        if (data.sponsor) {
            holder.sponsor.setVisibility(View.VISIBLE);
            holder.sponsorTriangle.setVisibility(View.VISIBLE);
        } else {
            holder.sponsorTriangle.setVisibility(View.INVISIBLE);
            holder.sponsor.setVisibility(View.INVISIBLE);
        }

        v.setTag(holder);

        return v;
    }

    /**
     * Returns the live list, not a copy, so edits made by callers change what the adapter shows.
     */
    public ArrayList<BTStation> getSource() {

        return this.source;
    }

    /**
     * An empty or null URL loads the cover drawable itself, so the view always ends up with some
     * image.
     */
    private void loadCoverImage(Context context, String coverUrl, ImageView coverView) {

        if (TextUtils.isEmpty(coverUrl)) {

            Picasso.with(context)
                    .load(R.drawable.cover)
                    .error(R.drawable.cover)
                    .placeholder(R.drawable.cover)
                    .into(coverView);
        }
        else {

            Picasso.with(context)
                    .load(coverUrl)
                    .error(R.drawable.cover)
                    .placeholder(R.drawable.cover)
                    .into(coverView);
        }
    }

    /**
     * coverUrl is the URL last requested for this row. getView compares against it to decide
     * whether to reload.
     */
    static class ViewHolder {
        ImageView radioCover;
        TextView radioName;
        TextView sponsor;
        View sponsorTriangle;
        String coverUrl;
    }
}
