// Stand-in for the support mediarouter-v7 library, which no registry serves: a router that knows one route, a local
// test receiver (a Cast device), which the user can select and unselect; the route is unselected when the device's
// network goes.
package android.support.v7.media;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouter {

	public static final int CALLBACK_FLAG_REQUEST_DISCOVERY = 1 << 2;
	public static final int UNSELECT_REASON_DISCONNECTED = 1;
	public static final int UNSELECT_REASON_STOPPED = 2;

	private static MediaRouter instance;

	private final List<Callback> callbacks = new ArrayList<Callback>();
	private final RouteInfo route = new RouteInfo(this);
	private final Context application;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			NetworkInfo network = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (network == null || !network.isConnected()) {
				// discovery notices the route is gone after the connections to it have dropped
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						unselect(UNSELECT_REASON_DISCONNECTED);
					}
				});
			}
		}
	};

	private MediaRouter(Context app) {
		application = app;
		app.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** One router per application (process). */
	public static synchronized MediaRouter getInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.application != app) {
			instance = new MediaRouter(app);
		}
		return instance;
	}

	public void addCallback(MediaRouteSelector selector, Callback callback, int flags) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public List<RouteInfo> getRoutes() {
		return Collections.singletonList(route);
	}

	public void unselect(int reason) {
		if (route.selected) {
			route.selected = false;
			for (Callback callback : new ArrayList<Callback>(callbacks)) {
				callback.onRouteUnselected(this, route);
			}
		}
	}

	public static abstract class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}
	}

	public static class RouteInfo {
		private final MediaRouter router;
		private final Bundle extras = new Bundle();
		private boolean selected;

		RouteInfo(MediaRouter router) {
			this.router = router;
			// The device, as the Cast route provider publishes it: CastDevice.getFromBundle reads it back.
			Bundle device = new Bundle();
			device.putString("friendlyName", "a local test receiver");
			extras.putBundle("com.google.android.gms.cast.EXTRA_CAST_DEVICE", device);
		}

		public Bundle getExtras() {
			return extras;
		}

		public boolean isSelected() {
			return selected;
		}

		public void select() {
			if (!selected) {
				selected = true;
				for (Callback callback : new ArrayList<Callback>(router.callbacks)) {
					callback.onRouteSelected(router, this);
				}
			}
		}
	}
}
