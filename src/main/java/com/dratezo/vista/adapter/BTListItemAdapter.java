/*
 * Binds list rows that show a title and a cover image loaded with Picasso, leaving the layout,
 * placeholders and default bitmap to subclasses. Subclasses inflate a row, pass it to
 * setupConvertView, which wraps it in a FrameLayout and fills a ViewHolder, and then call
 * setupViews on each bind. The item a row shows is kept as its container's tag, so binding an
 * equal item again does no work. Covers prefer the big URL and fall back to the small one, and all
 * of them use one rounded-corner transformation that each adapter builds lazily.
 */
package com.dratezo.vista.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.vista.transform.RoundedCornersTransformation;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTListItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BTListItemAdapter extends BaseAdapter {

    /**
     * Held weakly so the adapter does not keep the listener alive.
     */
    public WeakReference<IAdapterListener> listener;
    public View.OnClickListener clickListener;
    private RoundedCornersTransformation transformation = null;
    protected abstract int getPlaceholderId();
    protected abstract int getPlaceholderIdError();
    protected abstract int getLayoutId();
    protected abstract Bitmap getDefaultBitmap();
    public ArrayList<BTListItem> source;

    /**
     * Empties and refills the same list object, so a list returned by getSource stays current;
     * data must not be null, because addAll would throw NullPointerException.
     */
    public void setSource(ArrayList<BTListItem> data) {
        if (source == null) {
            source = new ArrayList<>();
        } else {
            source.clear();
        }
        source.addAll(data);
    }

    static class ViewHolder {
        View container;
        ImageView radioCover;
        TextView radioName;
    }

    public void createHolder(View view, ViewHolder holder) {
        holder.container = view;
        holder.container.setOnClickListener(clickListener);
        holder.radioCover = (ImageView) view.findViewById(R.id.item_image);
        holder.radioName = (TextView) view.findViewById(R.id.item_title);
    }

    public void setupViews(Context context, BTListItem item, ViewHolder holder) {
        BTListItem previous = (BTListItem) holder.container.getTag();

        // An equal item means the row already shows it, so neither the text nor the image is
        // touched and no new load starts.
        if (!item.equals(previous)) {

            holder.container.setTag(item);
            holder.radioName.setText(item.getListItem());
            // Resetting to the placeholder first keeps a reused row from showing the previous
            // item's cover while the new one loads.
            holder.radioCover.setImageResource(getPlaceholderId());

            // With no big URL the small one is loaded directly, without the fallback step.
            if (TextUtils.isEmpty(item.getCoverUrlBig())) {
                loadCoverImage(context, item.getCoverUrlSmall(), holder.radioCover);
            } else {
                loadCoverImage(context, item.getCoverUrlBig(), item.getCoverUrlSmall(), holder.radioCover);
            }
        }
    }

    protected void loadCoverImage(final Context context, String coverUrl, ImageView coverView) {
        try {
            if (TextUtils.isEmpty(coverUrl)) {
                // With no URL the default bitmap is rounded at once instead of going through
                // Picasso.
                coverView.setImageBitmap(getTransformation(context).transform(getDefaultBitmap()));
            } else {
                Picasso.with(context)
                        .load(coverUrl)
                        .error(getPlaceholderIdError())
                        .placeholder(getPlaceholderId())
                        .transform(getTransformation(context))
                        .into(coverView);
            }
        } catch (Throwable t) {
            // Any failure, including one from the transformation, is logged and not rethrown, so
            // binding continues.
            Logger.logException(t);
        }
    }

    // Falls back to secondChance when the first image fails to load
    protected void loadCoverImage(final Context context, String coverUrl, final String secondChance, final ImageView imageView) {
        try {
            Picasso.with(context).load(coverUrl)
                    .placeholder(getPlaceholderId())
                    .error(getPlaceholderIdError())
                    .transform(getTransformation(context))
                    .into(imageView, new Callback.EmptyCallback() {
                        @Override
                        public void onError() {
                            // The retry goes through the single-URL method, so there is only one
                            // retry; an empty second URL ends with the default bitmap.
                            loadCoverImage(context, secondChance, imageView);
                        }
                    });
        } catch (Throwable t) {
            Logger.logException(t);
        }
    }

    /**
     * Built from the resources of the first context passed in, then reused for every row and every
     * later call.
     */
    protected Transformation getTransformation(Context context) {
        if (transformation == null) {
            transformation = new RoundedCornersTransformation(
                    context.getResources().getDimensionPixelSize(R.dimen.rounded_corner_image_radius),
                    context.getResources().getDimensionPixelSize(R.dimen.rounded_corner_image_marging)
            );
        }
        return transformation;
    }

    public View setupConvertView(WeakReference<Activity> activityReference, View view, ViewHolder holder) {

        // The list holds this wrapper while the holder points at the inner view, so another row
        // view can later be stacked in the same frame.
        View convertView = new FrameLayout(activityReference.get());
        ((FrameLayout)convertView).addView(view);
        createHolder(view, holder);

        return convertView;
    }

}
