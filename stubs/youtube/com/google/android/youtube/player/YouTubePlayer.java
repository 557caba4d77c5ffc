// Stand-in for the YouTube Android Player API, which no registry serves: the player a Provider hands over.
package com.google.android.youtube.player;

/**
 * Each enum keeps one of the library's several values, and play, pause and other library methods
 * are absent.
 */
public interface YouTubePlayer {

	int FULLSCREEN_FLAG_CUSTOM_LAYOUT = 1;

	enum PlayerStyle {
		DEFAULT
	}

	enum ErrorReason {
		UNKNOWN
	}

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
	}

	interface PlayerStateChangeListener {
		void onLoading();

		void onLoaded(String videoId);

		void onAdStarted();

		void onVideoStarted();

		void onVideoEnded();

		void onError(ErrorReason reason);
	}

	interface OnFullscreenListener {
		void onFullscreen(boolean fullscreen);
	}

	void release();

	int getDurationMillis();

	int getCurrentTimeMillis();

	void addFullscreenControlFlag(int controlFlag);

	void setOnFullscreenListener(OnFullscreenListener listener);

	void setPlayerStateChangeListener(PlayerStateChangeListener listener);

	void setPlayerStyle(PlayerStyle style);

	void loadVideo(String videoId);

	void setFullscreen(boolean fullscreen);
}
