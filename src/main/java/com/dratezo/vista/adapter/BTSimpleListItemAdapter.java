/*
 * Plain list adapter that binds each row with the base class's title-and-cover logic over the
 * adapter's own list. Rows are inflated once and then recycled through the holder stored as the
 * wrapper's tag. Binding the last row asks the listener for more data.
 */
package com.dratezo.vista.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;

import com.dratezo.R;
import com.obdevik.vista.BTListItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSimpleListItemAdapter extends BTListItemAdapter {

    private WeakReference<Activity> activityReference;

    public BTSimpleListItemAdapter(@NonNull Activity activityReference,
                                   @NonNull View.OnClickListener clickListener,
                                   @NonNull IAdapterListener currentListener) {
        this.activityReference = new WeakReference<>(activityReference);
        listener = new WeakReference<>(currentListener);
        this.clickListener = clickListener;
        source = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return source.size();
    }

    @Override
    public BTListItem getItem(int position) {
        return source.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id follows the row's place in the list, not the item.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;

        if (convertView == null) {
            View view = activityReference.get().getLayoutInflater().inflate(getLayoutId(), parent, false);

            holder = new ViewHolder();

            convertView = setupConvertView(activityReference, view, holder);

        } else {
            // A recycled wrapper carries the holder that was set on it at the end of an earlier
            // call.
            holder = (ViewHolder) convertView.getTag();
        }

        BTListItem item = getItem(position);

        setupViews(activityReference.get(), item, holder);

        // Fires when the last row is bound, e.g. position 19 in a list of 20, and fires again each
        // time that row is bound.
        if (getCount() == position + 1) {
            listener.get().getMoreData();
        }

        // Set on the wrapper rather than on the inner view, because the inner view's tag holds the
        // bound item.
        convertView.setTag(holder);

        return convertView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_basic;
    }

    @Override
    protected Bitmap getDefaultBitmap() {
        return null;
    }

    public ArrayList<BTListItem> getSource() {
        return source;
    }

    @Override
    public int getPlaceholderId() {
        return R.drawable.cover;
    }

    @Override
    public int getPlaceholderIdError() {
        return R.drawable.empty;
    }
}
