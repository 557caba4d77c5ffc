/*
 * Plays a station through the player service and checks how it reacts to a song ending,
 * notification buttons, media keys, headphones being unplugged, calls, loss of audio focus and a
 * dropped network. State is read from the SrvPlayer singleton and from the Robolectric media
 * player shadow. What the backend recorded is checked through events, which keeps only the entries
 * whose playlist and session ids match. Songs are moved on by idling the main looper for 31
 * seconds of simulated time, not by waiting in real time.
 */
package com.dratezo.vista;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play a station: from a seed tapped in Search to songs played one after another by the player service. */
public class PlayStationTest extends PlayerTestCase {

	@Test
	public void playsTwoSongsInARowAndPausesFromTheNotification() throws Exception {
		UIFullPlayer player = startStation(startApp());
		SrvPlayer srv = SrvPlayer.getInstance();
		String name = srv.getCurrentPlaylist().getPlaylistname();
		int station = srv.getCurrentPlaylist().getPlaylistId();
		int session = srv.getSessionID();
		int first = srv.getCurrentPlayable().getId();
		String firstName = srv.getCurrentPlayable().getInfoText();
		assertTrue(Host.texts(player.getView()).contains(firstName));
		assertEquals(name, notification().extras.getString(Notification.EXTRA_TITLE));
		assertTrue(notification().extras.getString(Notification.EXTRA_TEXT).startsWith(firstName));
		// Waits until a next song is known, so the jump in simulated time below finds one ready.
		host.until(10000, () -> srv.getNextPlayable() != null);

		// The first song plays to its end: the next one of the session follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		// The lambda yields the new song's id only once a different song is playing; until then
		// null keeps the wait going.
		int second = host.until(10000, () -> srv.getCurrentPlayable().getId() != first && srv.isPlaying() ? srv.getCurrentPlayable().getId() : null);
		String secondName = srv.getCurrentPlayable().getInfoText();
		host.until(5000, () -> Host.texts(player.getView()).contains(secondName));
		// Only this station's and session's events are listed, in the order the backend stored
		// them.
		assertEquals(List.of("1", "3"), eventIds(station, session));
		// Index 1 is the second event of the session, the one that names both songs of the change.
		assertEquals(String.valueOf(first), events(station, session).get(1).get("prevsongid"));
		assertEquals(String.valueOf(second), events(station, session).get(1).get("nextsongid"));

		// Pause and play again from the notification's buttons.
		action(notification(), "Pause").send();
		// Both the service flag and the shadow's state are checked, so a pause that updates only
		// one of them fails.
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
		action(notification(), "Play").send();
		host.until(5000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);

		// Next skips to the third song, which a guest hears after an audio ad.
		action(notification(), "Next").send();
		// A guest hears an audio ad before the skipped-to song; the looper is idled past it like a
		// song.
		host.until(10000, () -> srv.isPlayingAudioAd());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		host.until(10000, () -> !srv.isPlayingAudioAd() && mediaState() == ShadowMediaPlayer.State.STARTED);
		assertNotEquals(first, srv.getCurrentPlayable().getId());
		assertNotEquals(second, srv.getCurrentPlayable().getId());
		// The skip adds a third event after the two from before.
		assertEquals(List.of("1", "3", "2"), eventIds(station, session));
	}

	@Test
	public void mediaButtonsHeadphonesCallsAndAudioFocusPause() {
		startStation(startApp());
		SrvPlayer srv = SrvPlayer.getInstance();

		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
		mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
		host.until(5000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);

		// Headphones pulled out pause; pulled out again while paused nothing restarts.
		host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
		host.app().sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
		// host.run(500) gives a wrong restart a chance to show before the assertion.
		host.run(500);
		assertFalse(srv.isPlaying());

		// A call paused by the user stays paused when it ends.
		host.callState(TelephonyManager.CALL_STATE_RINGING);
		// Ringing then idle with no wait between: play was already paused by the user, so the end
		// of the call must leave the shadow paused.
		host.callState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ShadowMediaPlayer.State.PAUSED, mediaState());

		// A call pauses what plays and play goes on after it.
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		host.until(5000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);
		host.callState(TelephonyManager.CALL_STATE_RINGING);
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
		// OFFHOOK between ringing and idle is an answered call; play is expected to resume after
		// IDLE.
		host.callState(TelephonyManager.CALL_STATE_OFFHOOK);
		host.callState(TelephonyManager.CALL_STATE_IDLE);
		host.until(5000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);

		// Another app takes the audio focus.
		AudioManager audio = host.app().getSystemService(AudioManager.class);
		// The listener the app passed with its last focus request is called directly, as the
		// system would call it on a permanent loss.
		shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
	}

	@Test
	public void lostConnectionWaitsForRetryAndReconnectionPlaysAgain() {
		startStation(startApp());
		SrvPlayer srv = SrvPlayer.getInstance();
		UINavigationManager main = (UINavigationManager) host.top();
		int station = srv.getCurrentPlaylist().getPlaylistId();

		host.network(false);
		LostConnectionFragment lost = shown(main, LostConnectionFragment.class);
		assertEquals(ShadowMediaPlayer.State.IDLE, mediaState());

		// Retry while the backend still can't be reached: the station does not start, retry stays.
		View retry = lost.getView().findViewById(R.id.btnRetry);
		retry.performClick();
		// Waiting for the button to be clickable again marks the end of the failed check.
		host.until(10000, () -> retry.isClickable());
		assertTrue(lost.isResumed());

		// The connection check ends while the app is in the background; the player shows once back.
		host.network(true);
		retry.performClick();
		// Finds the controller that owns the main screen so its lifecycle can be driven by hand;
		// get() throws NoSuchElementException if it is not in host.activities.
		ActivityController<? extends Activity> controller = host.activities.stream().filter(c -> c.get() == main).findFirst().get();
		// Pause, save state and stop send the app to the background while the retry's check runs;
		// host.run(2000) lets it end there before restart and resume bring the screen back.
		controller.pause().saveInstanceState(new Bundle()).stop();
		host.run(2000);
		controller.restart().resume();
		shown(main, UIFullPlayer.class);
		host.until(10000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);
		assertEquals(station, srv.getCurrentPlaylist().getPlaylistId());
		// The first event stored for the current session id is expected to have id 1.
		assertEquals("1", events(station, srv.getSessionID()).get(0).get("eventid"));
		assertFalse(srv.isInTryToRetryScreen());
	}

	private void mediaButton(int keyCode) {
		// Only an ACTION_DOWN key event is sent; host.pump() follows so the broadcast is handled
		// before the caller waits.
		host.app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode)));
		host.pump();
	}

	/** The player's notification as the status bar shows it now. */
	private Notification notification() {
		// Index 0 assumes the player's notification is the first one posted.
		return shadowOf(host.app().getSystemService(NotificationManager.class)).getAllNotifications().get(0);
	}

	private static PendingIntent action(Notification n, String title) {
		for (Notification.Action a : n.actions) {
			// contentEquals compares with the action's title, which is a CharSequence and need not
			// be a String.
			if (title.contentEquals(a.title)) {
				return a.actionIntent;
			}
		}
		// A missing button fails the test with its title instead of returning null.
		throw new AssertionError("no " + title + " button in the notification");
	}

	private List<Map<String, String>> events(int station, int session) {
		List<Map<String, String>> result = new ArrayList<>();
		for (Map<String, String> e : backend.events()) {
			// Ids are compared as strings because each backend event is a string map; events of
			// other stations or sessions are dropped.
			if (String.valueOf(station).equals(e.get("playlistid")) && String.valueOf(session).equals(e.get("sessionid"))) {
				result.add(e);
			}
		}
		return result;
	}

	private List<String> eventIds(int station, int session) {
		List<String> ids = new ArrayList<>();
		for (Map<String, String> e : events(station, session)) {
			ids.add(e.get("eventid"));
		}
		return ids;
	}
}
