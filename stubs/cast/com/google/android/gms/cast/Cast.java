// Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: the Cast API of one local test
// receiver. Launching the app succeeds; the receiver keeps its volume, running app and message channels.
package com.google.android.gms.cast;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * One shared CastApi holds the state of a single receiver: its message callbacks by namespace, the
 * launched app id and a volume that starts at 0.5. launchApplication records the app, and
 * stopApplication forgets it and every channel, which is what getApplicationStatus checks.
 */
public final class Cast {

	public static final Api<CastOptions> API = new Api<CastOptions>();
	public static final CastApi CastApi = new CastApi();

	public interface MessageReceivedCallback {
		void onMessageReceived(CastDevice castDevice, String namespace, String message);
	}

	public interface ApplicationConnectionResult extends Result {
	}

	public abstract static class Listener {
		public void onApplicationStatusChanged() {
		}

		public void onVolumeChanged() {
		}

		public void onApplicationDisconnected(int statusCode) {
		}
	}

	public static final class CastOptions implements Api.ApiOptions.HasOptions {
		private final CastDevice castDevice;
		private final Listener castListener;

		private CastOptions(CastDevice castDevice, Listener castListener) {
			this.castDevice = castDevice;
			this.castListener = castListener;
		}

		public static Builder builder(CastDevice castDevice, Listener castListener) {
			return new Builder(castDevice, castListener);
		}

		public static final class Builder {
			private final CastDevice castDevice;
			private final Listener castListener;

			private Builder(CastDevice castDevice, Listener castListener) {
				this.castDevice = castDevice;
				this.castListener = castListener;
			}

			public CastOptions build() {
				return new CastOptions(castDevice, castListener);
			}
		}
	}

	public static final class CastApi {
		private final Map<String, MessageReceivedCallback> channels = new HashMap<String, MessageReceivedCallback>();
		private String applicationId;
		private double volume = 0.5;

		private CastApi() {
		}

		public void setMessageReceivedCallbacks(GoogleApiClient client, String namespace, MessageReceivedCallback callbacks) throws IOException {
			channels.put(namespace, callbacks);
		}

		public void removeMessageReceivedCallbacks(GoogleApiClient client, String namespace) throws IOException {
			channels.remove(namespace);
		}

		/** The running receiver app's status text, null when none runs. */
		public String getApplicationStatus(GoogleApiClient client) {
			return applicationId == null ? null : "Ready to cast";
		}

		public double getVolume(GoogleApiClient client) {
			return volume;
		}

		public void setVolume(GoogleApiClient client, double volume) throws IOException {
			this.volume = volume;
		}

		/**
		 * This always succeeds with status 0 and ignores the client and the relaunch flag, whereas
		 * in the Cast SDK a launch can fail.
		 */
		public PendingResult<ApplicationConnectionResult> launchApplication(GoogleApiClient client, String applicationId, boolean relaunchIfRunning) {
			this.applicationId = applicationId;
			return new PendingResult<ApplicationConnectionResult>(new ApplicationConnectionResult() {
				@Override
				public Status getStatus() {
					return new Status(0);
				}
			});
		}

		public PendingResult<Status> stopApplication(GoogleApiClient client, String sessionId) {
			applicationId = null;
			channels.clear();
			return new PendingResult<Status>(new Status(0));
		}
	}
}
