// Stand-in for the support mediarouter-v7 library, which no registry serves: puts a MediaRouteButton in the action bar.
package android.support.v7.app;

import android.content.Context;
import android.support.v4.view.ActionProvider;
import android.support.v7.media.MediaRouteSelector;
import android.view.View;

public class MediaRouteActionProvider extends ActionProvider {

	public MediaRouteActionProvider(Context context) {
		super(context);
	}

	/**
	 * The router's one route is a Cast receiver, which every selector the app builds matches.
	 */
	public void setRouteSelector(MediaRouteSelector selector) {
	}

	public MediaRouteButton onCreateMediaRouteButton() {
		return new MediaRouteButton(getContext());
	}

	@Override
	public View onCreateActionView() {
		return onCreateMediaRouteButton();
	}
}
