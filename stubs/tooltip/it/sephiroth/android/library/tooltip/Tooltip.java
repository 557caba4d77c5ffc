// Stand-in for the it.sephiroth tooltip library, which no registry serves: a small working replacement. show() puts the
// text in a PopupWindow beside its anchor (a view, or a point on the screen) on the side the Gravity names; it closes
// on a touch as the ClosePolicy says, and after the given time.
package it.sephiroth.android.library.tooltip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public final class Tooltip {

	public enum Gravity {
		TOP, BOTTOM, LEFT, RIGHT
	}

	public static TooltipView make(Context context, Builder builder) {
		return new TooltipView(context, builder);
	}

	public static final class ClosePolicy {
		private boolean inside;
		private boolean insideConsume;
		private boolean outside;
		private boolean outsideConsume;

		public ClosePolicy insidePolicy(boolean close, boolean consume) {
			inside = close;
			insideConsume = consume;
			return this;
		}

		public ClosePolicy outsidePolicy(boolean close, boolean consume) {
			outside = close;
			outsideConsume = consume;
			return this;
		}
	}

	/**
	 * The id, the arrow and the overlay are taken and not used: this replacement draws the text alone.
	 */
	public static final class Builder {
		private View anchorView;
		private Point anchorPoint;
		private Gravity gravity;
		private ClosePolicy closePolicy = new ClosePolicy();
		private long showDuration;
		private CharSequence text;
		private int styleId;

		public Builder(int id) {
		}

		public Builder anchor(View view, Gravity gravity) {
			anchorView = view;
			anchorPoint = null;
			this.gravity = gravity;
			return this;
		}

		public Builder anchor(Point point, Gravity gravity) {
			anchorPoint = point;
			anchorView = null;
			this.gravity = gravity;
			return this;
		}

		public Builder closePolicy(ClosePolicy policy, long milliseconds) {
			closePolicy = policy;
			showDuration = milliseconds;
			return this;
		}

		public Builder text(CharSequence text) {
			this.text = text;
			return this;
		}

		public Builder withArrow(boolean show) {
			return this;
		}

		public Builder withStyleId(int styleId) {
			this.styleId = styleId;
			return this;
		}

		public Builder withOverlay(boolean overlay) {
			return this;
		}

		public Builder build() {
			return this;
		}
	}

	public static final class TooltipView {
		private final Context context;
		private final Builder builder;

		private TooltipView(Context context, Builder builder) {
			this.context = context;
			this.builder = builder;
		}

		/**
		 * An anchor view not yet in a window is waited for. A point anchor needs the context to be an Activity.
		 */
		public void show() {
			View anchor = builder.anchorView;
			if (anchor != null && anchor.getWindowToken() == null) {
				anchor.post(new Runnable() {
					@Override
					public void run() {
						show();
					}
				});
				return;
			}
			View parent = anchor != null ? anchor.getRootView() : ((Activity) context).getWindow().getDecorView();

			TextView textView = builder.styleId != 0 ? new TextView(context, null, 0, builder.styleId) : new TextView(context);
			textView.setText(builder.text);
			textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			int width = textView.getMeasuredWidth();
			int height = textView.getMeasuredHeight();

			Rect rect;
			if (anchor != null) {
				int[] location = new int[2];
				anchor.getLocationOnScreen(location);
				rect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
			} else {
				rect = new Rect(builder.anchorPoint.x, builder.anchorPoint.y, builder.anchorPoint.x, builder.anchorPoint.y);
			}
			int x;
			int y;
			switch (builder.gravity) {
				case TOP:
					x = rect.centerX() - width / 2;
					y = rect.top - height;
					break;
				case BOTTOM:
					x = rect.centerX() - width / 2;
					y = rect.bottom;
					break;
				case LEFT:
					x = rect.left - width;
					y = rect.centerY() - height / 2;
					break;
				default:
					x = rect.right;
					y = rect.centerY() - height / 2;
					break;
			}

			final ClosePolicy policy = builder.closePolicy;
			final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// A touch outside reaches the popup (which then closes) only when it is outside-touchable; it is kept from
			// the screen below only when the popup is focusable.
			popup.setOutsideTouchable(policy.outside);
			popup.setFocusable(policy.outside && policy.outsideConsume);
			popup.setTouchInterceptor(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					boolean inside = event.getX() >= 0 && event.getX() < v.getWidth() && event.getY() >= 0 && event.getY() < v.getHeight();
					if (policy.inside && inside && event.getAction() == MotionEvent.ACTION_DOWN) {
						popup.dismiss();
						return policy.insideConsume;
					}
					return false;
				}
			});
			popup.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, Math.max(x, 0), Math.max(y, 0));

			if (builder.showDuration > 0) {
				new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
					@Override
					public void run() {
						if (popup.isShowing()) {
							popup.dismiss();
						}
					}
				}, builder.showDuration);
			}
		}
	}
}
