// Stand-in for the support mediarouter-v7 library, which no registry serves: a button showing the remote indicator;
// a click selects the router's route, or unselects it when it is selected.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v7.media.MediaRouter;
import android.view.View;

public class MediaRouteButton extends View {

	private Drawable remoteIndicator;

	public MediaRouteButton(Context context) {
		super(context);
		setClickable(true);
		int size = (int) (48 * context.getResources().getDisplayMetrics().density);
		setMinimumWidth(size);
		setMinimumHeight(size);
	}

	public void setRemoteIndicatorDrawable(Drawable d) {
		remoteIndicator = d;
		requestLayout();
		invalidate();
	}

	@Override
	public boolean performClick() {
		super.performClick();
		// The support library's button opens a route chooser dialog, or a controller dialog when a
		// route is selected; this stub shows no dialog and acts on the router at once.
		MediaRouter router = MediaRouter.getInstance(getContext());
		MediaRouter.RouteInfo route = router.getRoutes().get(0);
		if (route.isSelected()) {
			router.unselect(MediaRouter.UNSELECT_REASON_STOPPED);
		} else {
			route.select();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getSuggestedMinimumWidth();
		int height = getSuggestedMinimumHeight();
		if (remoteIndicator != null) {
			width = Math.max(width, remoteIndicator.getIntrinsicWidth());
			height = Math.max(height, remoteIndicator.getIntrinsicHeight());
		}
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (remoteIndicator != null) {
			int w = remoteIndicator.getIntrinsicWidth() > 0 ? Math.min(getWidth(), remoteIndicator.getIntrinsicWidth()) : getWidth();
			int h = remoteIndicator.getIntrinsicHeight() > 0 ? Math.min(getHeight(), remoteIndicator.getIntrinsicHeight()) : getHeight();
			int left = (getWidth() - w) / 2;
			int top = (getHeight() - h) / 2;
			remoteIndicator.setBounds(left, top, left + w, top + h);
			remoteIndicator.draw(canvas);
		}
	}
}
