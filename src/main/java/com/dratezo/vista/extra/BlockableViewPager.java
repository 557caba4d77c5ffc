/*
 * A ViewPager whose swiping by the user can be switched off. While swipeEnabled is false, both
 * touch handling and touch interception return false, so a drag neither changes the page nor is
 * taken from child views. Page changes through setCurrentItem still work either way. Swiping
 * starts enabled from both constructors.
 */
package com.dratezo.vista.extra;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BlockableViewPager extends ViewPager {

	private boolean swipeEnabled;

	public BlockableViewPager(Context context, AttributeSet attrs) {

		super(context, attrs);
		this.init();
	}

	public BlockableViewPager(Context context) {

		super(context);
		this.init();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return this.swipeEnabled ? super.onTouchEvent(event) : false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		return this.swipeEnabled ? super.onInterceptTouchEvent(event) : false;
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {

		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {

		super.setCurrentItem(item);
	}

	private void init() {

		this.swipeEnabled = true;
	}

	public void setSwipeEnabled(boolean enabled) {

		this.swipeEnabled = enabled;
	}

	public boolean isSwipeEnabled() {

		return this.swipeEnabled;
	}
}
