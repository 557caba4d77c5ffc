// Stand-in for the YouTube Android Player API, which no registry serves: the fragment hosts a player that plays
// nothing but records what it is asked (video, style, fullscreen, release) and gives the events a player gives.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocalPlayer player;

	/**
	 * The player is handed over on the main looper, as once the player service has connected.
	 */
	@Override
	public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
		player = new LocalPlayer();
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitializationSuccess(YouTubePlayerSupportFragment.this, player, false);
			}
		});
	}

	/** The player handed over, for a caller to look at; null before initialize. */
	public LocalPlayer getLocalPlayer() {
		return player;
	}

	public class LocalPlayer implements YouTubePlayer {
		public String videoId;
		public boolean fullscreen;
		public int controlFlags;
		public PlayerStyle style;
		public boolean released;

		private OnFullscreenListener fullscreenListener;
		private PlayerStateChangeListener stateListener;
		private long startedAt = -1;

		@Override
		public void release() {
			released = true;
			handler.removeCallbacksAndMessages(null);
		}

		/** The length is not known to this player. */
		@Override
		public int getDurationMillis() {
			return 0;
		}

		@Override
		public int getCurrentTimeMillis() {
			return startedAt < 0 ? 0 : (int) (SystemClock.uptimeMillis() - startedAt);
		}

		@Override
		public void addFullscreenControlFlag(int controlFlag) {
			controlFlags |= controlFlag;
		}

		@Override
		public void setOnFullscreenListener(OnFullscreenListener listener) {
			fullscreenListener = listener;
		}

		@Override
		public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
			stateListener = listener;
		}

		@Override
		public void setPlayerStyle(PlayerStyle style) {
			this.style = style;
		}

		@Override
		public void loadVideo(final String videoId) {
			this.videoId = videoId;
			startedAt = -1;
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (stateListener != null) {
						stateListener.onLoading();
						stateListener.onLoaded(videoId);
					}
					startedAt = SystemClock.uptimeMillis();
					if (stateListener != null) {
						stateListener.onVideoStarted();
					}
				}
			});
		}

		/** The listener hears of a change only. */
		@Override
		public void setFullscreen(boolean fullscreen) {
			if (this.fullscreen != fullscreen) {
				this.fullscreen = fullscreen;
				if (fullscreenListener != null) {
					fullscreenListener.onFullscreen(fullscreen);
				}
			}
		}
	}
}
