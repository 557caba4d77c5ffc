/*
 * Drives the app through browser deep links. Each call to open() kills the process, makes
 * BTServiceBackground bindable, launches the splash screen with a browsable VIEW intent, and
 * returns the navigation activity once it is on top. One test checks that seed, podcast, playlist
 * and screen links end on the player or on the named screen, reading SrvPlayer and the events the
 * backend recorded. The other test checks that links the app can't follow land on the search
 * screen with nothing playing, and that an unknown podcast also shows the oops toast.
 */
package com.dratezo.deeplink;

import android.content.Intent;
import android.net.Uri;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.UIArtistas;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UIGeneros;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UISplash;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.BTServiceBackground;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DeepLinkTest extends AppTestCase {

	/** The person taps a link in a browser: the app's process starts afresh on it. */
	private UINavigationManager open(String path) throws Exception {
		host.killProcess();
		host.bindable(BTServiceBackground.class);
		// The path goes after the "#!" fragment, so "seed/103" gives a URL ending in
		// "/es/#!/seed/103". The BROWSABLE category marks the intent as coming from a link tapped
		// in a browser.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(backend.baseUrl() + "/es/#!/" + path)).addCategory(Intent.CATEGORY_BROWSABLE);
		host.launch(UISplash.class, view);
		// The lambda yields null until UINavigationManager is the top activity, and then yields
		// that activity.
		return host.until(30000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
	}

	private String playing() {
		SrvPlayer player = SrvPlayer.getInstance();
		// Joins the player title and the playable's info title with " / ", as in "The Jazz Hour /
		// Standards for Beginners". It gives null when nothing is loaded, and the assertNull
		// checks rely on that.
		return player.getCurrentPlayable() == null ? null : player.getTitle() + " / " + player.getCurrentPlayable().getInfoTitle();
	}

	/** Start events the backend got for this station (kind song) or podcast (kind audio). */
	private int starts(String kind, String key, int id) {
		int n = 0;
		for (Map<String, String> event : backend.events()) {
			// Song events are matched on eventid and audio events on type, and both must equal
			// "1". The id is compared as a string under the given key, for example playlistid=103.
			if (kind.equals(event.get("kind")) && String.valueOf(id).equals(event.get(key)) && "1".equals(event.get(kind.equals("song") ? "eventid" : "type"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void eachLinkOpensTheAppOnWhatItNames() throws Exception {
		UINavigationManager main = open("seed/103");
		shown(main, UIFullPlayer.class);
		// The playlist is set asynchronously, so wait for it before reading its id; the playlist
		// link later reuses that id.
		host.until(10000, () -> SrvPlayer.getInstance().getCurrentPlaylist() != null);
		int station = SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId();
		assertEquals("Marisol Duarte", SrvPlayer.getInstance().getTitle());
		// The seed link also saved a station named after the seed in this listener's list on the
		// backend.
		assertTrue(backend.stationNames(SrvProfile.getInstance().getCurrentUser().getListenerDJID()).contains("Marisol Duarte"));

		main = open("podcast/2");
		shown(main, UIFullPlayer.class);
		assertEquals("The Jazz Hour / Standards for Beginners", host.until(10000, this::playing));
		assertEquals(3, SrvPlayer.getInstance().getCurrentPodcast().getAudios().size());
		host.until(5000, () -> starts("audio", "podcastid", 2) > 0);

		// Event counts add up across the whole test, so the count is taken first; the wait below
		// then needs a start event that is new.
		int before = starts("song", "playlistid", station);
		main = open("playlist/" + station);
		shown(main, UIFullPlayer.class);
		host.until(10000, () -> starts("song", "playlistid", station) > before);
		assertEquals(station, SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId());

		main = open("screen/genres");
		shown(main, UIGeneros.class);
		main = open("screen/artists");
		shown(main, UIArtistas.class);
		// The process was killed when this link opened, so the podcast from earlier is no longer
		// playing.
		assertNull(playing());
	}

	@Test
	public void linksItCannotFollowStartTheAppAsUsual() throws Exception {
		// An unknown kind, a non-numeric id and an unknown screen name each fall back to the
		// search screen.
		shown(open("trailer/7"), SearchFragment.class);
		shown(open("trailer/seed"), SearchFragment.class);
		shown(open("screen/nowhere"), SearchFragment.class);
		assertNull(playing());

		UINavigationManager main = open("podcast/99");
		// The backend doesn't know podcast 99, so loading it ends in the oops toast rather than
		// the player.
		host.until(10000, () -> host.app().getString(R.string.toast_oops_message).equals(ShadowToast.getTextOfLatestToast()));
		shown(main, SearchFragment.class);
		assertNull(playing());
	}
}
