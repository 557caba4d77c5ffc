/*
 * Checks the prompts the app raises on its own: an update request when the backend demands a newer
 * version, a daily sign-up invitation for a guest, and a rate prompt after a run of songs. The
 * daily rules are exercised by writing yesterday's date, in the DAY pattern, into the stored value
 * the app compares with today, rather than by moving the clock. The version test puts the
 * backend's minimum back in a finally block, so the tests after it see the usual value even if an
 * assertion fails.
 */
package com.dratezo.vista;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.dratezo.R;
import com.dratezo.vista.login.ChooseLogMethodFragment;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTPlayable;
import com.obdevik.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PromptsTest extends PlayerTestCase {

	/**
	 * Pattern used for both stored dates that are backdated below.
	 */
	private static final String DAY = "dd-MM-yyyy";

	@Test
	public void anOutdatedVersionIsAskedToUpdate() {
		backend.setMinAppVersion("2.0");
		try {
			UINavigationManager main = startApp();
			AlertDialog dialog = (AlertDialog) host.until(10000, () -> {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					// The update dialog is told apart from any other shown dialog by its message
					// text.
					if (d instanceof AlertDialog && main.getString(R.string.dialogUpdate).equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
						return d;
					}
				}
				return null;
			});
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling the main looper lets the click's activity start run before the started intent
			// is peeked.
			shadowOf(Looper.getMainLooper()).idle();
			Intent store = shadowOf(host.app()).peekNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals("https://play.google.com/store/apps/details?id=com.dratezo", store.getDataString());
			assertFalse(dialog.isShowing());
		} finally {
			backend.setMinAppVersion("1.0");
		}
	}

	@Test
	public void aGuestIsInvitedToSignUpOnceADay() {
		UINavigationManager main = startApp();
		shown(main, SearchFragment.class);
		// On the first start of the day no invitation is shown.
		host.run(500);
		assertFalse(host.top() instanceof UIPreAppNavigation);

		// the next day: the date of the last start is yesterday's when the day changes
		SrvProfile.getInstance().setData("freeaccessalertdate", Utils.getTodayAsFormatedString(DAY, -1));
		host.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		Activity popup = host.until(10000, () -> host.top() instanceof UIPreAppNavigation ? host.top() : null);
		assertEquals(ChooseLogMethodFragment.RetentionEventSource.DAILY, popup.getIntent().getSerializableExtra("sourceId"));
		popup.finish();

		// the same day again: no second invitation
		host.app().sendBroadcast(new Intent(Intent.ACTION_DATE_CHANGED));
		host.run(500);
		assertSame(main, host.top());
	}

	@Test
	public void theRatePromptComesAfterFortySongsOnceADayUntilAnswered() {
		// The first song lasts 2000 ms and each one after it 300 ms, so the forty songs before the
		// prompt pass in simulated time.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(2000, 10));
		startStation(startApp(), "Coral Static");
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(300, 10));
		// Each song that begins is noted as the player announces it, so none is missed however
		// short it is.
		List<BTPlayable> songs = new ArrayList<>(List.of(SrvPlayer.getInstance().getCurrentPlayable()));
		// Comparing with the last entry keeps a song that is announced twice from being counted
		// twice.
		SrvPlayer.getInstance().addObserver((player, what) -> {
			BTPlayable song = SrvPlayer.getInstance().getCurrentPlayable();
			if ("newSongLoaded".equals(what) && songs.get(songs.size() - 1) != song) {
				songs.add(song);
			}
		});

		// The lambda yields the first rate prompt, or null while none has been shown.
		Dialog prompt = host.until(120000, () -> prompts().isEmpty() ? null : prompts().get(0));
		host.pump();
		// 41 entries are expected: the song in the list's initial value plus forty added by the
		// observer.
		assertEquals(41, songs.size());
		assertTrue(Host.texts(prompt.getWindow().getDecorView()).contains("Enjoying the app? Please take a moment to rate it in the store."));

		// later: not again today, but the next day
		prompt.findViewById(R.id.remind_me_later).performClick();
		// After remind me later, the next song brings no second prompt on the same day.
		nextSong();
		assertEquals(1, prompts().size());
		// Backdating the last review check to yesterday makes the next song count as a new day, so
		// a second prompt follows.
		host.app().getSharedPreferences("PlayStoreReview", 0).edit().putString("lastCheck", Utils.getTodayAsFormatedString(DAY, -1)).commit();
		nextSong();
		assertEquals(2, prompts().size());
		Dialog again = prompts().get(1);
		assertTrue(again.isShowing());

		// no thanks: not the next day either
		again.findViewById(R.id.no_thanks).performClick();
		host.app().getSharedPreferences("PlayStoreReview", 0).edit().putString("lastCheck", Utils.getTodayAsFormatedString(DAY, -1)).commit();
		// After no thanks, even a backdated check brings no prompt, and the last prompt stays
		// closed.
		nextSong();
		assertEquals(2, prompts().size());
		assertFalse(again.isShowing());
	}

	/** The rate prompts shown so far, oldest first. */
	private static List<Dialog> prompts() {
		List<Dialog> found = new ArrayList<>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			// Rate prompts are recognised by a view with the rate id; other shown dialogs are
			// skipped.
			if (d.findViewById(R.id.rate) != null) {
				found.add(d);
			}
		}
		return found;
	}

	private void nextSong() {
		BTPlayable current = SrvPlayer.getInstance().getCurrentPlayable();
		host.until(10000, () -> SrvPlayer.getInstance().getCurrentPlayable() != current && SrvPlayer.getInstance().isPlaying());
		// host.run(300) lets about one 300 ms song pass, giving a prompt raised at the change time
		// to show.
		host.run(300);
	}

}
