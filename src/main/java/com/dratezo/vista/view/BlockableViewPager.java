/*
 * Pager whose user swiping can be switched off while page changes from code still work; swiping
 * starts enabled in both constructors.
 */
package com.dratezo.vista.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be turned off.
 */
public class BlockableViewPager extends ViewPager {

    private boolean swipeEnabled;

    public BlockableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }


    public BlockableViewPager(Context context) {
        super(context);
        init();
    }

    /**
     * When disabled, returning false leaves the event unconsumed, so the pager does not scroll.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * When disabled the pager never intercepts, so child views keep receiving their touches.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * Not affected by the swipe flag, so pages can still be changed from code.
     */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item, smoothScroll);
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item);
    }

    private void init(){
        this.swipeEnabled = true;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }


    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }


}
