package com.dratezo.vista.search;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Vertical list as tall as all its rows, for lists stacked in a ScrollView that does the
 * scrolling. RecyclerView's own auto-measure keeps to the height the ScrollView passes along, so
 * it would lay out only the rows that fit on screen; here every row is measured instead.
 */
public class WrappingLinearLayoutManager extends LinearLayoutManager {

    private final Rect decorInsets = new Rect();

    public WrappingLinearLayoutManager(Context context) {
        super(context, VERTICAL, false);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    /**
     * A fixed height is kept. Otherwise the height is the sum of the rows, capped by an AT_MOST
     * limit, and the width the widest row unless fixed.
     */
    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        if (heightMode == View.MeasureSpec.EXACTLY) {
            super.onMeasure(recycler, state, widthSpec, heightSpec);
            return;
        }

        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View row = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) row.getLayoutParams();
            calculateItemDecorationsForChild(row, decorInsets);

            int horizontalUsed = getPaddingLeft() + getPaddingRight() + lp.leftMargin + lp.rightMargin
                    + decorInsets.left + decorInsets.right;
            int verticalUsed = lp.topMargin + lp.bottomMargin + decorInsets.top + decorInsets.bottom;
            row.measure(
                    getChildMeasureSpec(widthSize, widthMode, horizontalUsed, lp.width, canScrollHorizontally()),
                    getChildMeasureSpec(heightSize, heightMode, verticalUsed, lp.height, canScrollVertically()));

            width = Math.max(width, row.getMeasuredWidth() + horizontalUsed);
            height += row.getMeasuredHeight() + verticalUsed;
            // The row was only measured: it goes back to the pool for the layout pass to use.
            recycler.recycleView(row);
        }
        height += getPaddingTop() + getPaddingBottom();

        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == View.MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        if (heightMode == View.MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }
        setMeasuredDimension(width, height);
    }
}
