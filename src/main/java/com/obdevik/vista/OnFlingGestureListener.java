/*
 * Detects horizontal swipes on a view. A press records the start point, any move marks a gesture,
 * and a release or cancel after a move compares the start and end points.
 */
package com.obdevik.vista;

import android.view.MotionEvent;
import android.view.View;

public abstract class OnFlingGestureListener implements View.OnTouchListener {
	private final int SWIPE_MAX_Y_DISTANCE = 100;
	private float oldX, oldY;
	private boolean move;

	public abstract void onTopToBottom();
	public abstract void onBottomToTop();
	public abstract void onLeftToRight();
	public abstract void onRightToLeft();
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			oldX = event.getX();
			oldY = event.getY();
			move = false;
		}
		if (event.getAction() == MotionEvent.ACTION_MOVE)
			move = true;
		// A tap with no move returns false, so the event is not consumed.
		if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && move){
			move = false;
			return myGesture(oldX, oldY, event.getX(), event.getY());
		}else {
			return false;
		}
	}

	/**
	 * Only vertical drift under 100 pixels counts. For example, a press at (100,200) and a release
	 * at (40,230) give difX -60 and difY 30, so onRightToLeft fires. A zero difX returns false.
	 */
	private boolean myGesture(float oldX, float oldY, float newX, float newY) {
		float difX = newX - oldX;
		float difY = newY - oldY;
		
		// Solo se reconocen gestos horizontales
		if (Math.abs(difY) < SWIPE_MAX_Y_DISTANCE) {
			if (difX < 0) {
				onRightToLeft();
				return true;
			} else if (difX > 0) {
				onLeftToRight();
				return true;
			} 
		}
		return false;
	}

}
