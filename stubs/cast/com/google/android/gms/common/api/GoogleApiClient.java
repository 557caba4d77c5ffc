// Stand-in for Google Play services (the common classes the Cast stand-in needs), whose real client only connects
// through the Play services host program: this one connects to the local test receiver, calling onConnected on the
// main looper, and loses it (onConnectionSuspended, CAUSE_NETWORK_LOST) when the device's network goes.
package com.google.android.gms.common.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * connect returns at once while connecting or connected; otherwise it registers the network
 * receiver if not yet registered and posts the task that turns connecting into connected.
 * disconnect unregisters the receiver and removes pending posts, so a queued onConnected never
 * runs, and clears both flags. After a network loss nothing reconnects until connect is called
 * again.
 */
public class GoogleApiClient {

	public interface ConnectionCallbacks {
		int CAUSE_NETWORK_LOST = 2;

		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
		private final Context context;

		public Builder(Context context) {
			this.context = context.getApplicationContext();
		}

		/**
		 * The API, its options and the failure listener are dropped here, because this client
		 * never fails to connect.
		 */
		public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			connectionCallbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(context, new ArrayList<ConnectionCallbacks>(connectionCallbacks));
		}
	}

	private final Context context;
	private final List<ConnectionCallbacks> connectionCallbacks;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;
	private boolean watching;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			NetworkInfo network = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (connected && (network == null || !network.isConnected())) {
				connected = false;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnectionSuspended(ConnectionCallbacks.CAUSE_NETWORK_LOST);
				}
			}
		}
	};

	private GoogleApiClient(Context context, List<ConnectionCallbacks> connectionCallbacks) {
		this.context = context;
		this.connectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		if (!watching) {
			watching = true;
			context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				connecting = false;
				connected = true;
				for (ConnectionCallbacks callbacks : connectionCallbacks) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		if (watching) {
			watching = false;
			context.unregisterReceiver(networkReceiver);
		}
		handler.removeCallbacksAndMessages(null);
		connecting = false;
		connected = false;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean isConnecting() {
		return connecting;
	}
}
