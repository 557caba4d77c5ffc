// Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: the media channel of the local
// test receiver. It keeps the loaded MediaInfo and the player state; status updates reach the listeners on the main
// looper, as the receiver's replies would.
package com.google.android.gms.cast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

/**
 * load, play and pause set the player state at once and, like requestStatus, post a status
 * callback to the main looper; load posts a metadata callback ahead of it. Each call returns an
 * already successful result.
 */
public class RemoteMediaPlayer implements Cast.MessageReceivedCallback {

	public interface OnStatusUpdatedListener {
		void onStatusUpdated();
	}

	public interface OnMetadataUpdatedListener {
		void onMetadataUpdated();
	}

	public interface MediaChannelResult extends Result {
	}

	private static final MediaChannelResult SUCCESS = new MediaChannelResult() {
		@Override
		public Status getStatus() {
			return new Status(0);
		}
	};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private MediaInfo mediaInfo;
	private MediaStatus mediaStatus;
	private OnStatusUpdatedListener statusListener;
	private OnMetadataUpdatedListener metadataListener;

	public String getNamespace() {
		return "urn:x-cast:com.google.cast.media";
	}

	public PendingResult<MediaChannelResult> load(GoogleApiClient client, MediaInfo mediaInfo, boolean autoplay) {
		this.mediaInfo = mediaInfo;
		mediaStatus = new MediaStatus(autoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (metadataListener != null) {
					metadataListener.onMetadataUpdated();
				}
			}
		});
		return statusUpdated();
	}

	public PendingResult<MediaChannelResult> play(GoogleApiClient client) {
		mediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_PLAYING);
		return statusUpdated();
	}

	public PendingResult<MediaChannelResult> pause(GoogleApiClient client) {
		mediaStatus = new MediaStatus(MediaStatus.PLAYER_STATE_PAUSED);
		return statusUpdated();
	}

	public PendingResult<MediaChannelResult> requestStatus(GoogleApiClient client) {
		return statusUpdated();
	}

	public MediaInfo getMediaInfo() {
		return mediaInfo;
	}

	/** Null until media is loaded. */
	public MediaStatus getMediaStatus() {
		return mediaStatus;
	}

	public void setOnStatusUpdatedListener(OnStatusUpdatedListener listener) {
		statusListener = listener;
	}

	public void setOnMetadataUpdatedListener(OnMetadataUpdatedListener listener) {
		metadataListener = listener;
	}

	/**
	 * This ignores every receiver message, unlike the SDK's player, which reads the media
	 * channel's replies. The state here changes only through this object's own calls.
	 */
	@Override
	public void onMessageReceived(CastDevice castDevice, String namespace, String message) {
	}

	private PendingResult<MediaChannelResult> statusUpdated() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onStatusUpdated();
				}
			}
		});
		return new PendingResult<MediaChannelResult>(SUCCESS);
	}
}
