/*
 * Binds list rows where some positions carry a sponsored version of the item, taken from a
 * separately supplied list. Each bind takes one of three paths: a plain row with the brand area
 * hidden, a sponsored row drawn directly, or a plain row that flips in place to a freshly inflated
 * sponsored view stacked in the same FrameLayout. When the flip ends, the sponsor item is marked
 * done and the old view is removed, so later binds of that position draw the sponsored row
 * directly. A brand name that would be cut off is cleared. This check runs on every layout pass
 * and again after the brand logo loads.
 */
package com.dratezo.vista.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.vista.view.FontFitTextView;
import com.obdevik.CoreApplication;
import com.obdevik.utils.Logger;
import com.obdevik.vista.BTListItem;
import com.obdevik.vista.BTSponsoredListItem;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BTSponsoredListItemAdapter extends BTListItemAdapter {

    private WeakReference<Activity> activityReference;
    /**
     * Keyed by each sponsor's forced position; positions without a sponsor return null from get.
     */
    private SparseArray<BTSponsoredListItem> sponsored;

    public BTSponsoredListItemAdapter(@NonNull Activity activityReference,
                                      @NonNull View.OnClickListener clickListener,
                                      @NonNull IAdapterListener currentListener) {
        this.activityReference = new WeakReference<>(activityReference);
        listener = new WeakReference<>(currentListener);
        this.clickListener = clickListener;
        source = new ArrayList<>();
        this.sponsored = new SparseArray<>();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        SponsoredViewHolder holder;

        if (convertView == null) {

            View view = activityReference.get().getLayoutInflater().inflate(getLayoutId(), parent, false);

            holder = new SponsoredViewHolder();

            convertView = setupConvertView(activityReference, view, holder);
            createSponsoredHolder(view, holder);

        } else {
            // After a flip this is the holder of the sponsored view that was stacked on top, not
            // the holder first created for the wrapper.
            holder = (SponsoredViewHolder) convertView.getTag();
        }

        BTListItem item = getItem(position);
        BTSponsoredListItem sponsorItem = sponsored.get(position);

        setupViews(activityReference.get(), parent, convertView, item, sponsorItem, holder);

        // Asks the listener for more data once the last position is bound, as in the plain
        // adapter.
        if (getCount() == position + 1) {
            listener.get().getMoreData();
        }

        return convertView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.list_item_sponsored;
    }

    @Override
    protected Bitmap getDefaultBitmap() {
        return CoreApplication.getDefaultCover();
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
        return R.drawable.cover;
    }

    /**
     * Only narrows the holder type; the base wrapping is used unchanged.
     */
    public View setupConvertView(WeakReference<Activity> activity, View view, SponsoredViewHolder holder) {

        return super.setupConvertView(activity, view, holder);
    }

    /**
     * No sponsor gives a plain row. A finished flip, or a container already tagged with this exact
     * sponsor object, gives the sponsored row directly. Any other sponsor starts a flip.
     */
    private void setupViews(Activity activity, ViewGroup parent, View convertView, BTListItem item, BTSponsoredListItem sponsor, SponsoredViewHolder holder) {

        if (sponsor == null) {

            setupSimpleViews(activity, item, holder);
            convertView.setTag(holder);

        } else if (sponsor.isAnimationDone() || holder.container.getTag() == sponsor) {

            setupViews(activity, sponsor, holder);
            convertView.setTag(holder);

        } else {

            // Show the plain item first, then flip to the sponsored version
            setupSimpleViews(activity, item, holder);

            // The sponsored view is inflated fresh and hidden; it becomes visible halfway through
            // the flip.
            View view = activity.getLayoutInflater().inflate(getLayoutId(), parent, false);
            view.setVisibility(View.INVISIBLE);

            SponsoredViewHolder newHolder = new SponsoredViewHolder();
            createSponsoredHolder(view, newHolder);
            setupViews(activity, sponsor, newHolder);

            ((FrameLayout) convertView).addView(view);
            // The plain view turns away while the new one turns in; 400 ms gives 200 ms for each
            // half.
            flipViews(holder.container, view, 400);

            // Later binds of this wrapper use the sponsored view's holder, whose container tag is
            // this sponsor, so they take the direct path instead of flipping again.
            convertView.setTag(newHolder);
        }
    }

    /**
     * Hides the separator and brand area so a recycled sponsored row looks plain.
     */
    private void setupSimpleViews(Context context, BTSponsoredListItem item, SponsoredViewHolder holder) {
        super.setupViews(context, item, holder);
        holder.separator.setVisibility(View.INVISIBLE);
        holder.brandContainer.setVisibility(View.INVISIBLE);
        // Stores this exact object even when the base call skipped an equal item.
        holder.container.setTag(item);
    }

    private void setupSimpleViews(Context context, BTListItem item, SponsoredViewHolder holder) {
        // Copying into a sponsor-typed item keeps the container tag a BTSponsoredListItem, as the
        // cast at the start of the sponsored setupViews expects.
        BTSponsoredListItem tmp = new BTSponsoredListItem(
                item.getListItem(),
                item.getCoverUrlBig(),
                item.getCoverUrlSmall(),
                item.getId());

        setupSimpleViews(context, tmp, holder);
    }

    private void setupViews(Context context, BTSponsoredListItem item, SponsoredViewHolder holder) {

        BTSponsoredListItem previous = (BTSponsoredListItem) holder.container.getTag();

        // An equal sponsor already on the row means its brand area is up to date, so nothing is
        // redrawn.
        if (!item.equals(previous)) {

            super.setupViews(context, item, holder);
            holder.container.setTag(item);

            holder.separator.setVisibility(View.VISIBLE);
            holder.brandContainer.setVisibility(View.VISIBLE);
            holder.presentedBy.setVisibility(View.VISIBLE);
            holder.presentedBy.setText(R.string.sponsored_by);
            holder.brandName.setText(item.getSponsorBrandName());

            try {
                // The logo load reports to the holder's LogoCallback, which checks again whether
                // the brand name still fits.
                Picasso.with(context).load(item.getLogoUrl())
                        .placeholder(R.drawable.empty)
                        .error(R.drawable.empty)
                        .into(holder.brandLogo, holder.callback);
            } catch (Throwable t) {
                Logger.logException(t);
            }
        }
    }

    static class SponsoredViewHolder extends ViewHolder {
        FontFitTextView presentedBy;
        TextView brandName;
        ImageView brandLogo;
        RelativeLayout brandContainer;
        View separator;
        LogoCallback callback;
    }

    /**
     * Replaces all sponsors. A null list just clears them, and of two sponsors with the same
     * forced position only the later one is kept.
     */
    public void setSponsored(ArrayList<BTSponsoredListItem> sponsors) {
        if (sponsored == null) {
            sponsored = new SparseArray<>();
        } else {
            sponsored.clear();
        }
        if (sponsors != null) {
            for (BTSponsoredListItem item : sponsors) {
                sponsored.put(item.getForcedPosition(), item);
            }
        }
    }

    private void createSponsoredHolder(View view, SponsoredViewHolder holder) {

        super.createHolder(view, holder);

        holder.brandContainer = (RelativeLayout) view.findViewById(R.id.brand_container);

        holder.presentedBy = (FontFitTextView) view.findViewById(R.id.presented_by);
        holder.presentedBy.useForcedMaxTextSize(true);

        holder.brandName = (TextView) view.findViewById(R.id.txt_brand);

        // The listener runs on every layout pass of the tree until a flip drops its row. It is
        // also kept as the brandName tag.
        ViewTreeObserver vto = holder.brandContainer.getViewTreeObserver();
        ViewTreeObserver.OnGlobalLayoutListener layoutListener = new NameLayoutListener(holder.brandName);
        vto.addOnGlobalLayoutListener(layoutListener);
        holder.brandName.setTag(layoutListener);

        holder.brandLogo = (ImageView) view.findViewById(R.id.brand_logo);
        // Each holder gets its own callback, which holds the brand name only weakly.
        holder.callback = new LogoCallback(holder.brandName);
        holder.separator = view.findViewById(R.id.separator);
    }

    /**
     * Once the brand name view has been collected, the weak reference gives null and the fit check
     * does nothing.
     */
    class NameLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        WeakReference<TextView> brandViewRef;

        NameLayoutListener(TextView brandView) {
            brandViewRef = new WeakReference<>(brandView);
        }

        @Override
        public void onGlobalLayout() {
            TextView brandName = brandViewRef.get();
            deleteTextIfEllipsisNeeded(brandName);
        }
    }

    class LogoCallback implements Callback {

        WeakReference<TextView> brandNameRef;

        LogoCallback(TextView brandName) {
            brandNameRef = new WeakReference<>(brandName);
        }

        @Override
        public void onSuccess() {
            final TextView brandNameView = brandNameRef.get();
            if (brandNameView != null) {
                // Queues a re-set of the current text to run after the present message, and also
                // checks the fit right away.
                brandNameView.post(new Runnable() {
                    @Override
                    public void run() {
                        brandNameView.setText(brandNameView.getText());
                    }
                });
                deleteTextIfEllipsisNeeded(brandNameView);
            }
        }

        @Override
        public void onError() {

        }
    }

    // Clears the text when it is ellipsized or does not fit the available space
    protected void deleteTextIfEllipsisNeeded(TextView textView) {
        boolean deleteIt = false;
        // Empty text, or a view not yet laid out and so with a null Layout, is left as it is.
        if (textView != null && !TextUtils.isEmpty(textView.getText())) {
            Layout l = textView.getLayout();
            if (l != null) {
                int lines = l.getLineCount();
                if (lines > 0) {
                    // Any ellipsized characters on the last line are enough to clear the text.
                    if (l.getEllipsisCount(lines - 1) > 0) {
                        deleteIt = true;
                    } else {
                        Rect bounds = new Rect();
                        String text = (String) textView.getText();
                        int len = text.length();
                        float textSize = textView.getTextSize();
                        textView.getPaint().getTextBounds(text, 0, len, bounds);
                        if (len > 0) {
                            // The text is cleared when its measured width exceeds the space
                            // inside the padding.
                            int available = textView.getWidth() - textView.getTotalPaddingLeft() - textView.getTotalPaddingRight();
                            // For example, a width of 200 with 10 px padding on each side leaves
                            // 180, so text measuring 190 px is cleared and text measuring 180 px
                            // is kept.
                            if (bounds.width() > available) {
                                deleteIt = true;
                            }
                        }
                    }
                }
            }
        }
        if (deleteIt) {
            textView.setText(R.string.empty_string);
        }
    }

    /**
     * Runs the steps one after another. The front view turns to 90° over half the duration and is
     * hidden. The back view is set to -90°, shown and turned to 0° over the other half.
     */
    private void flipViews(View frontView, View backView, int duration) {

        AnimatorSet animatorSet = new AnimatorSet();

        // Attached to the last step only, so cleanup waits until the back view has fully turned
        // in.
        Animator.AnimatorListener listener = new LastAnimatorListener(frontView, backView);

        ObjectAnimator leftAnimation = ObjectAnimator.ofFloat(frontView, "rotationY", 90).setDuration(duration/2);
        // Visibility is animated as an int with zero duration, so the swap happens exactly between
        // the two turns.
        ObjectAnimator goneAnimation = ObjectAnimator.ofInt(frontView, "visibility", View.GONE).setDuration(0);
        ObjectAnimator rightAnimation = ObjectAnimator.ofFloat(backView, "rotationY", -90).setDuration(0);
        ObjectAnimator visibleAnimation = ObjectAnimator.ofInt(backView, "visibility", View.VISIBLE).setDuration(0);
        ObjectAnimator finalAnimation = ObjectAnimator.ofFloat(backView, "rotationY", 0).setDuration(duration/2);

        finalAnimation.addListener(listener);

        animatorSet.playSequentially(
                leftAnimation,
                goneAnimation,
                rightAnimation,
                visibleAnimation,
                finalAnimation
        );

        animatorSet.start();

    }

    class LastAnimatorListener implements Animator.AnimatorListener {

        BTSponsoredListItem station;
        View front;

        LastAnimatorListener(View frontView, View backView) {
            // The back view's tag must already hold its sponsor item, so the sponsored view has to
            // be bound before flipViews is called.
            station = (BTSponsoredListItem) backView.getTag();
            front = frontView;
        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // Marks the sponsor so that later binds show it directly instead of flipping again.
            station.setAnimationDone(true);
            View brandView = front.findViewById(R.id.txt_brand);
            // The listener is removed through the tree observer while front is still attached,
            // before front leaves its parent.
            if (brandView != null && brandView.getTag() instanceof ViewTreeObserver.OnGlobalLayoutListener) {
                front.getViewTreeObserver().removeGlobalOnLayoutListener(
                        (ViewTreeObserver.OnGlobalLayoutListener) brandView.getTag());
            }
            ((ViewGroup) front.getParent()).removeView(front);
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }

        @Override
        public void onAnimationStart(Animator animation) {
        }
    }
}
