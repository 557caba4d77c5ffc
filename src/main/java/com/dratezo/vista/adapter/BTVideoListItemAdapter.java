/*
 * Video variant of the plain list adapter, with its own row layout and a cover binding that loads
 * only the small cover URL. A cover drawable stays as the image's background until Picasso reports
 * success. The background is then swapped, so only the loaded image shows.
 */
package com.dratezo.vista.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dratezo.R;
import com.obdevik.vista.BTListItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class BTVideoListItemAdapter extends BTSimpleListItemAdapter {

    public BTVideoListItemAdapter(@NonNull Activity activityReference,
                                  @NonNull View.OnClickListener clickListener,
                                  @NonNull IAdapterListener currentListener) {

        super(activityReference, clickListener, currentListener);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_video;
    }

    @Override
    public int getPlaceholderId() {
        return R.drawable.cover;
    }

    @Override
    public int getPlaceholderIdError() {
        return R.drawable.cover;
    }

    @Override
    public void setupViews(final Context context, BTListItem item, final ViewHolder holder) {

        BTListItem previous = (BTListItem) holder.container.getTag();

        // Uses the same equality check as the base binding, so an unchanged row starts no new
        // load.
        if (!item.equals(previous)) {

            holder.container.setTag(item);
            holder.radioName.setText(item.getListItem());
            // The background shows behind the image while the placeholder or a partly transparent
            // cover is displayed.
            holder.radioCover.setBackgroundResource(R.drawable.cover);
            holder.radioCover.setImageResource(getPlaceholderId());

            // The callback captures this holder, so on success it updates whichever row the holder
            // serves at that moment.
            Callback callback = new Callback() {
                @Override
                public void onSuccess() {
                    holder.radioCover.setBackgroundResource(R.drawable.empty);
                }

                @Override
                public void onError() {
                }
            };
            // Unlike the base binding, this load has no big-URL attempt, no fallback and no error
            // drawable; it uses the adapter's shared rounded-corner transformation.
            Picasso.with(context).load(item.getCoverUrlSmall())
                    .transform(getTransformation(context))
                    .into(holder.radioCover, callback);
        }
    }
}
