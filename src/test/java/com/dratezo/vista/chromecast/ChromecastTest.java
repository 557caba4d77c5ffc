/*
 * Plays a station and hands it to a cast device from the player's toolbar. The song, pause and
 * play are checked through the Google Cast RemoteMediaPlayer while the phone's music stream is
 * muted, and the phone's sound is checked again after leaving the device or losing the network.
 * playAndCast must run first in each test, because it sets the main and player fields that
 * remote() and muted() read.
 */
package com.dratezo.vista.chromecast;

import android.content.Context;
import android.media.AudioManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.dratezo.R;
import com.dratezo.vista.PlayerTestCase;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UINavigationManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.dominio.BTPlayable;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ChromecastTest extends PlayerTestCase {

	/**
	 * Set by playAndCast; null until it runs.
	 */
	private UINavigationManager main;
	private UIFullPlayer player;

	@Test
	public void castingHandsTheSongsToTheDeviceAndBackToThePhone() {
		View cast = playAndCast();
		BTPlayable song = SrvPlayer.getInstance().getCurrentPlayable();
		// The device must hold the song the phone's player holds: its URL as content id and its
		// info text as title.
		MediaInfo loaded = remote().getMediaInfo();
		assertEquals(song.getUrl(), loaded.getContentId());
		assertEquals(song.getInfoText(), loaded.getMetadata().getString(MediaMetadata.KEY_TITLE));
		assertEquals(MediaStatus.PLAYER_STATE_PLAYING, remote().getMediaStatus().getPlayerState());
		// While casting, the phone's music stream is muted.
		assertTrue(muted());

		// pause and play go to the device
		View playPause = player.getView().findViewById(R.id.fullplayPausebtn);
		// The full player's own play and pause button now drives the remote player's state.
		playPause.performClick();
		host.until(5000, () -> remote().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PAUSED);
		playPause.performClick();
		host.until(5000, () -> remote().getMediaStatus().getPlayerState() == MediaStatus.PLAYER_STATE_PLAYING);

		// the next song follows
		host.until(20000, () -> SrvPlayer.getInstance().getCurrentPlayable() != song && remote() != null
				&& SrvPlayer.getInstance().getCurrentPlayable().getUrl().equals(remote().getMediaInfo().getContentId()));
		// Rules out the device still holding the first song after the wait.
		assertFalse(song.getUrl().equals(remote().getMediaInfo().getContentId()));

		// leaving the device: the phone is heard again
		cast.performClick();
		// Tapping the cast button again leaves the device.
		host.until(5000, () -> !SrvPlayer.getInstance().isCasting());
		assertFalse(muted());
		assertTrue(SrvPlayer.getInstance().isPlaying());
	}

	@Test
	public void losingTheNetworkEndsCastingWithAMessage() {
		playAndCast();
		try {
			host.network(false);
			// The dialog fragment is found by its tag, which is the text of the connection-error
			// string.
			Fragment message = host.until(5000, () -> main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.error_connect)));
			assertTrue(message instanceof ChromecastDisconnectsDF);
			assertTrue(Host.texts(((ChromecastDisconnectsDF) message).getDialog().getWindow().getDecorView()).contains(main.getString(R.string.error_connect)));
			assertFalse(SrvPlayer.getInstance().isCasting());
			assertFalse(muted());
		} finally {
			// The network is restored in finally, so a failed assertion does not leave it off for
			// later tests.
			host.network(true);
		}
	}

	/** Plays a station and picks the cast device from the player's toolbar; returns the cast button. */
	private View playAndCast() {
		// 3000 ms songs let the next-song step finish within its 20000 ms wait.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(3000, 10));
		main = startApp();
		player = startStation(main, "Coral Static");
		// The button is searched in the whole window because it sits in the toolbar, outside the
		// player fragment.
		View cast = host.until(10000, () -> castButton(main.getWindow().getDecorView()));
		cast.performClick();
		// Casting counts as ready only when the remote player exists and has media loaded.
		host.until(5000, () -> SrvPlayer.getInstance().isCasting() && remote() != null && remote().getMediaInfo() != null);
		return cast;
	}

	private RemoteMediaPlayer remote() {
		return main.getChromecast().getRemoteMediaPlayer();
	}

	private boolean muted() {
		return ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isStreamMute(AudioManager.STREAM_MUSIC);
	}

	private static View castButton(View v) {
		// Depth-first search returns the first ThemeableMediaRouteButton found, or null if there
		// is none.
		if (v instanceof ThemeableMediaRouteButton) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = castButton(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

}
