/*
 * Flattens one BTFeedbackData into an ordered list of rows for a RecyclerView: header rows,
 * label-and-text rows and an image row. updateItems builds the list, and getItemViewType reports
 * each row's type. onCreateViewHolder inflates the matching layout, and onBindViewHolder hands the
 * row's label resource and content to that holder's setup. Each holder subclass reads the content
 * as the type it expects, a String for text rows and a File for the image row.
 */
package com.dratezo.vista.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.dominio.BTFeedbackData;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

public class FeedbackSummaryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<FeedbackSummaryItem> items;
    /**
     * One Picasso instance, taken from the context in the constructor, serves every image row.
     */
    Picasso innerPicasso;

    public FeedbackSummaryAdapter(BTFeedbackData data, Context context) {
        innerPicasso = Picasso.with(context);
        updateItems(data, context);
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        RecyclerView.ViewHolder viewHolder;

        // default sits with VIEW_TYPE_ITEM, so an unknown type is inflated as a text row; the same
        // grouping in onBindViewHolder keeps the cast matching the holder created here.
        switch (viewType) {
            case FeedbackSummaryItem.VIEW_TYPE_ITEM:
            default:
                View view = inflater.inflate(R.layout.feedback_summary_item, viewGroup, false);
                viewHolder = new FeedbackSummaryAdapter.ItemViewHolder(view);
                break;

            case FeedbackSummaryItem.VIEW_TYPE_IMAGE:
                View imageView = inflater.inflate(R.layout.feedback_summary_image, viewGroup, false);
                viewHolder = new FeedbackSummaryAdapter.ImageViewHolder(imageView);
                break;

            case FeedbackSummaryItem.VIEW_TYPE_HEADER:
                View headerView = inflater.inflate(R.layout.feedback_summary_header, viewGroup, false);
                viewHolder = new FeedbackSummaryAdapter.HeaderViewHolder(headerView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder;
        switch (viewHolder.getItemViewType()) {
            case FeedbackSummaryItem.VIEW_TYPE_ITEM:
            default:
                holder = (ItemViewHolder) viewHolder;
                break;

            case FeedbackSummaryItem.VIEW_TYPE_IMAGE:
                holder = (ImageViewHolder) viewHolder;
                break;

            case FeedbackSummaryItem.VIEW_TYPE_HEADER:
                holder = (HeaderViewHolder) viewHolder;
                break;
        }

        // Every row type goes through the same setup call; what each one does with the label and
        // content is decided by its holder subclass.
        holder.setup(items.get(position).getLabelResourceId(), items.get(position).getContent());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * One row: its view type, a string resource id for its label, and its content, which is null
     * for headers.
     */
    private class FeedbackSummaryItem {
        private static final int VIEW_TYPE_HEADER = 0;
        private static final int VIEW_TYPE_ITEM = 1;
        private static final int VIEW_TYPE_IMAGE = 2;

        int viewType;
        int labelResourceId;
        Object content;

        public FeedbackSummaryItem(int viewType, int labelResourceId, Object content) {
            this.viewType = viewType;
            this.labelResourceId = labelResourceId;
            this.content = content;
        }

        public int getViewType() {
            return viewType;
        }

        public int getLabelResourceId() {
            return labelResourceId;
        }

        public Object getContent() {
            return content;
        }
    }

    abstract class ViewHolder extends RecyclerView.ViewHolder {
        public abstract void setup(int labelResourceId, Object content);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    class HeaderViewHolder extends ViewHolder {
        TextView label;

        @Override
        public void setup(int labelResourceId, Object content) {
            // Headers show only the label resource; the content is ignored.
            label.setText(labelResourceId);
        }

        public HeaderViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.title);
        }
    }

    class ItemViewHolder extends ViewHolder {
        TextView label;
        TextView value;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.label);
            value = (TextView) itemView.findViewById(R.id.content);
        }

        @Override
        public void setup(int labelResourceId, Object content) {
            // R.string.empty_string marks a row with no label, such as the description and
            // no-capture rows, and hides the label view; the else branch makes it visible again
            // for recycled rows.
            if (labelResourceId == R.string.empty_string) {
                label.setVisibility(View.GONE);
            } else {
                label.setVisibility(View.VISIBLE);
                label.setText(labelResourceId);
            }

            value.setText((String)content);
        }
    }

    class ImageViewHolder extends ViewHolder {
        ImageView image;

        public ImageViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void setup(int labelResourceId, Object content) {
            // Both memory-cache policies are off, so the file is decoded from disk on every bind
            // and a capture rewritten at the same path is not replaced by an older cached bitmap.
            innerPicasso.load((File)content)
                    .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                    .into(image);
        }
    }

    /**
     * Rebuilds the list from scratch; null data leaves it empty. Otherwise it always holds eight
     * rows: four app and device rows, a description header and its text, and a capture header
     * followed by either the image or a placeholder. It does not notify the RecyclerView, so a
     * caller changing data after construction must do that.
     */
    public void updateItems(BTFeedbackData data, Context context) {
        items = new ArrayList<>();
        if (data != null) {
            // App info
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.feedback_preview_application, data.getAppName()));
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.feedback_preview_version, data.getAppVersion()));
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.feedback_preview_model, data.getDeviceName()));
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.feedback_preview_os, data.getOsVersion()));

            // Description header
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_HEADER, R.string.feedback_preview_description_title, null));
            String description;
            // A null, empty or whitespace-only comment falls back to the no-description text; any
            // other comment is shown untrimmed.
            if (data.getComments() != null && !data.getComments().trim().isEmpty()) {
                description = data.getComments();
            } else {
                description = context.getResources().getString(R.string.feedback_preview_no_description);
            }
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.empty_string, description));

            // Capture
            items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_HEADER, R.string.feedback_preview_capture_title, null));
            // The image row is used only when the image is requested, non-null and present on
            // disk; otherwise a text row says there is no capture.
            if (data.mustIncludeImage() && data.getImage() != null && data.getImage().exists()) {
                items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_IMAGE, R.string.empty_string, data.getImage()));
            } else {
                items.add(new FeedbackSummaryItem(FeedbackSummaryItem.VIEW_TYPE_ITEM, R.string.empty_string, context.getResources().getString(R.string.feedback_preview_no_capture)));
            }
        }
    }
}
