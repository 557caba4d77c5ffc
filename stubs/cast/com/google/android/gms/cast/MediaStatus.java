// Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: the receiver's player state.
package com.google.android.gms.cast;

public final class MediaStatus {

	public static final int PLAYER_STATE_PLAYING = 2;
	public static final int PLAYER_STATE_PAUSED = 3;

	private final int playerState;

	MediaStatus(int playerState) {
		this.playerState = playerState;
	}

	public int getPlayerState() {
		return playerState;
	}
}
