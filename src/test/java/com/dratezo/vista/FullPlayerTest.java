/*
 * Exercises the full player screen on a station started through PlayerTestCase. The first test is
 * for a logged-in listener: it pauses and resumes, votes, buys, shares and renames, and checks
 * each step against SrvPlayer, the shadowed media player, the backend or the intent that was
 * started. The second gives a skip quota of one and checks that a guest who has used it is sent to
 * the sign-up slide until the ttl has passed. The third checks that repeating a vote sends nothing
 * and that rename and edit send a guest to sign up. The fourth follows the tooltip index to the
 * share button of a new player.
 */
package com.dratezo.vista;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player screen, Now playing: pause, skip, vote, buy, share and rename the station. */
public class FullPlayerTest extends PlayerTestCase {

	@Test
	public void pausesVotesBuysSharesAndRenamesTheStation() throws Exception {
		// The share target is registered before the app starts, so the share submenu has an app to
		// offer; its first item is expected to be this one.
		ComponentName mail = shareTarget();
		String email = signUp();
		UINavigationManager main = logIn(startApp(), email);
		UIFullPlayer player = startStation(main);
		SrvPlayer srv = SrvPlayer.getInstance();
		int station = srv.getCurrentPlaylist().getPlaylistId();
		int song = srv.getCurrentPlayable().getId();

		player.getView().findViewById(R.id.fullplayPausebtn).performClick();
		// Both SrvPlayer's flag and the media player's state must change, so a pause that reaches
		// only one of them fails.
		host.until(5000, () -> !srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.PAUSED);
		player.getView().findViewById(R.id.fullplayPausebtn).performClick();
		host.until(5000, () -> srv.isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);

		// A like, then a dislike of the same song: the backend keeps both, the screen the last.
		View like = player.getView().findViewById(R.id.like);
		View dislike = player.getView().findViewById(R.id.dislike);
		like.performClick();
		host.until(5000, () -> votes(email).size() == 1);
		dislike.performClick();
		host.until(5000, () -> votes(email).size() == 2);
		// The like is stored as vote "5", with the listener, station and song as strings.
		assertEquals(Map.of("listener", String.valueOf(backend.listenerId(email)), "playlistid", String.valueOf(station),
				"songid", String.valueOf(song), "vote", "5"), votes(email).get(0));
		// The dislike of the same song is a second row with vote "1"; the first row stays.
		assertEquals("1", votes(email).get(1).get("vote"));
		// Like is enabled again and dislike is disabled, so the screen reflects only the last
		// vote.
		assertTrue(like.isEnabled());
		assertFalse(dislike.isEnabled());

		// Buy opens the song's store page.
		option(main, R.id.selectboton1);
		Intent buy = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, buy.getAction());
		// The store URL is the backend base plus "/media/store/", the song id and ".html".
		assertEquals(backend.baseUrl() + "/media/store/" + song + ".html", buy.getDataString());

		// Share hands the station's link to the app picked.
		Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
		// Performing the share action fills its submenu with the apps that take text/plain.
		menu.performIdentifierAction(R.id.action_share, 0);
		Menu targets = menu.findItem(R.id.action_share).getSubMenu();
		targets.performIdentifierAction(targets.getItem(0).getItemId(), 0);
		Intent share = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(mail, share.getComponent());
		// The shared text ends with the station link under "/en/#!/playlist/" followed by the
		// station id.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(backend.baseUrl() + "/en/#!/playlist/" + station));

		// Rename the station.
		option(main, R.id.selectboton2);
		DialogFragment rename = dialog(main, "dialogRename");
		((EditText) rename.getDialog().findViewById(R.id.renameedit)).setText("Morning run");
		rename.getDialog().findViewById(R.id.renameboton1).performClick();
		// contentEquals compares the title's CharSequence without turning it into a String first.
		host.until(5000, () -> "Morning run".contentEquals(((TextView) main.findViewById(R.id.toolbar_title)).getText()));
		// The listener still has a single station, now under the new name.
		assertEquals(List.of("Morning run"), backend.stationNames(backend.listenerId(email)));
	}

	@Test
	public void usedUpSkipsSendAGuestToSignUpUntilTheyComeBack() {
		// One skip is allowed; the wait of 8100 ms further down treats the 8 as a ttl of 8 s.
		backend.setSkipQuota(1, 8);
		UIFullPlayer player = startStation(startApp());
		SrvPlayer srv = SrvPlayer.getInstance();
		View skip = player.getView().findViewById(R.id.fullskip);
		int first = srv.getCurrentPlayable().getId();
		// The skip button is waited on until enabled, because a click on a disabled view does
		// nothing.
		host.until(10000, () -> skip.isEnabled());

		// The only skip of the quota moves on, and the sign-up slide tells that none is left.
		skip.performClick();
		// Wall-clock time of the skip; the ttl wait below is measured from it.
		long skipped = System.currentTimeMillis();
		host.until(10000, () -> srv.getCurrentPlayable().getId() != first && srv.isPlaying());
		// The id of the second song; the refused skip must leave it playing.
		int second = srv.getCurrentPlayable().getId();
		skipsOver();

		// A skip now does not happen.
		host.until(10000, () -> skip.isEnabled());
		skip.performClick();
		skipsOver();
		assertEquals(second, srv.getCurrentPlayable().getId());

		// Once the ttl has passed since the skip, skipping works again.
		host.run(8100 - (System.currentTimeMillis() - skipped));
		skip.performClick();
		host.until(10000, () -> srv.getCurrentPlayable() != null && srv.getCurrentPlayable().getId() != second);
		// Once the ttl has passed, the skip goes through without sending the guest to sign up.
		assertFalse(host.top() instanceof UIPreAppNavigation);
	}

	@Test
	public void sameVoteTwiceSendsNothingAndGuestsCantRenameOrEdit() {
		UINavigationManager main = startApp();
		UIFullPlayer player = startStation(main);
		int guest = SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId();
		View like = player.getView().findViewById(R.id.like);
		like.performClick();
		// The guest's first like reaches the backend as a single vote on this station.
		host.until(5000, () -> votesOn(guest).size() == 1);
		like.performClick();
		// The short run gives a repeated vote time to reach the backend before the count is
		// checked.
		host.run(500);
		assertEquals(1, votesOn(guest).size());

		// Rename and Edit station send a guest to sign up.
		for (int button : new int[] { R.id.selectboton2, R.id.selectboton3 }) {
			// Each button must open the sign-up slide instead, and back must return to this same
			// main activity.
			option(main, button);
			UIPreAppNavigation signUp = host.until(5000, () -> host.top() instanceof UIPreAppNavigation ? (UIPreAppNavigation) host.top() : null);
			assertTrue(texts().contains("Sign up for free to save, rename and edit your stations."));
			signUp.onBackPressed();
			host.until(5000, () -> host.top() == main);
		}
		// Neither attempt left a rename dialog behind, and the player is still in the content
		// frame.
		assertNull(main.getSupportFragmentManager().findFragmentByTag("dialogRename"));
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof UIFullPlayer);
	}

	@Test
	public void theFourthTooltipShowsOnTheShareButtonOfANewPlayer() throws Exception {
		String email = signUp();
		UINavigationManager guest = startApp();
		startStation(guest);
		// The first three tooltips show on the guest's player screen, at most one a visit.
		for (int visit = 0; visit < 5 && SrvProfile.getInstance().getTooltipIndex() < 3; visit++) {
			// Each pass leaves the player for search and comes back, which makes one new visit.
			// The loop ends at index 3, or after five passes so the test can't spin forever.
			drawer(guest, 0);
			shown(guest, SearchFragment.class);
			drawer(guest, 5);
			shown(guest, UIFullPlayer.class);
		}
		assertEquals(3, SrvProfile.getInstance().getTooltipIndex());
		// The fourth on the new player screen that shows once the listener has logged in.
		UINavigationManager main = logIn(guest, email);
		shown(main, UIFullPlayer.class);
		host.until(5000, () -> SrvProfile.getInstance().getTooltipIndex() == 4);
		// The latest popup window is taken as the tooltip that the index step has just shown.
		PopupWindow tooltip = host.until(5000, () -> shadowOf(host.app()).getLatestPopupWindow());
		assertTrue(tooltip.isShowing());
		assertEquals(main.getString(R.string.info_tooltip), ((TextView) tooltip.getContentView()).getText().toString());
		// Below the toolbar, across the share button.
		View share = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share).getActionView();
		int[] button = new int[2];
		share.getLocationOnScreen(button);
		int[] tip = new int[2];
		tooltip.getContentView().getLocationOnScreen(tip);
		// The tooltip's top is at or below the share button's bottom edge.
		assertTrue(tip[1] >= button[1] + share.getHeight());
		// The horizontal spans overlap: the tip starts left of the button's right edge and ends
		// right of its left edge.
		assertTrue(tip[0] < button[0] + share.getWidth() && tip[0] + tooltip.getContentView().getWidth() > button[0]);
	}

	/** Waits for the sign-up slide that says no skip is left, and goes back to the player. */
	private void skipsOver() {
		// Skipping with no quota left opens UIPreAppNavigation on top of the player's activity.
		UIPreAppNavigation slides = host.until(10000, () -> host.top() instanceof UIPreAppNavigation ? (UIPreAppNavigation) host.top() : null);
		host.until(5000, () -> texts().contains("No skips left"));
		// Back closes the slides, and the wait that follows makes sure the player's activity is in
		// front again.
		slides.onBackPressed();
		host.until(5000, () -> host.top() instanceof UINavigationManager);
	}

	/** Picks a button in the dialog of the player's more-options menu item. */
	private void option(UINavigationManager main, int button) {
		shadowOf(main).clickMenuItem(R.id.more_options);
		// The "dialog" tag is the options dialog that the more-options item opens; the click waits
		// until it shows.
		dialog(main, "dialog").getDialog().findViewById(button).performClick();
	}

	private DialogFragment dialog(UINavigationManager main, String tag) {
		return host.until(5000, () -> {
			DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
			// Only a fragment whose dialog exists and is showing counts, so a fragment that is
			// still being set up keeps the wait going.
			return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
		});
	}

	/** An app on the device that takes shared text. */
	private ComponentName shareTarget() throws Exception {
		ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
		// ACTION_SEND with text/plain and the DEFAULT category is what an implicit share intent
		// matches.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(host.app().getPackageManager()).addActivityIfNotPresent(mail);
		shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(mail, filter);
		return mail;
	}

	private List<Map<String, String>> votes(String email) {
		String listener = String.valueOf(backend.listenerId(email));
		// Keeps this listener's votes in the order the backend recorded them, so index 0 is the
		// first vote.
		return backend.votes().stream().filter(v -> listener.equals(v.get("listener"))).collect(Collectors.toList());
	}

	private List<Map<String, String>> votesOn(int station) {
		// Filters by station instead of listener, because a guest's votes are checked on its own
		// station.
		return backend.votes().stream().filter(v -> String.valueOf(station).equals(v.get("playlistid"))).collect(Collectors.toList());
	}
}
