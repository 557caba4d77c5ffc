package com.dratezo.vista;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratezo.R;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.dominio.BTSong;
import com.obdevik.estructura.DALPlayerFacade;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Edit station, from the player's options: its seeds, songs like the one playing, add, exclude, remove. */
public class EditRadioTest extends PlayerTestCase {

	@Test
	public void addsExcludesAndRemovesSeedsOfThePlayingStation() throws Exception {
		UINavigationManager main = logIn(startApp(), signUp());
		startStation(main);
		int station = SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId();
		int seed = SrvPlayer.getInstance().getCurrentPlaylist().getSeedId();
		String seedName = SrvPlayer.getInstance().getCurrentPlaylist().getSeednames()[0];
		List<String> stationSongs = nextSongs();

		EditRadioFragment edit = openEditStation(main);
		// The station's seed comes first and can't be removed; songs like the one playing follow.
		assertEquals(seedName, text(edit, 0));
		assertEquals(View.INVISIBLE, row(edit, 0).findViewById(R.id.btnMenos).getVisibility());
		assertTrue(similarSongs(edit).size() > 2);

		// Add the first similar song: it moves up among the seeds.
		String added = similarSongs(edit).get(0);
		row(edit, 1).findViewById(R.id.btnMas).performClick();
		host.until(5000, () -> backend.stationSeeds(station).get("added").size() == 2);
		assertTrue(text(edit, 1).startsWith(added));
		assertFalse(similarSongs(edit).contains(added));

		// Exclude a similar song the station plays: it leaves the list and the station.
		int similar = 0;
		while (!stationSongs.contains(similarSongs(edit).get(similar))) {
			similar++;
		}
		String excluded = similarSongs(edit).get(similar);
		row(edit, 2 + similar).findViewById(R.id.btnMenos).performClick();
		host.until(5000, () -> backend.stationSeeds(station).get("excluded").size() == 1);
		assertFalse(similarSongs(edit).contains(excluded));

		// Remove the seed added before.
		row(edit, 1).findViewById(R.id.btnMenos).performClick();
		host.until(5000, () -> backend.stationSeeds(station).get("added").size() == 1);
		assertEquals(List.of(seed), backend.stationSeeds(station).get("added"));

		// Opened again, the screen shows the one seed the backend keeps, then similar songs.
		main.onBackPressed();
		shown(main, UIFullPlayer.class);
		EditRadioFragment again = openEditStation(main);
		assertEquals(seedName, text(again, 0));
		assertEquals(View.VISIBLE, row(again, 1).findViewById(R.id.btnMas).getVisibility());

		// The station's next songs leave out the excluded one.
		List<String> next = nextSongs();
		assertEquals(20, next.size());
		assertFalse(next.contains(excluded));
	}

	/** Names of the next 20 songs of the session, as the player's queue asks for them. */
	private List<String> nextSongs() throws Exception {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 2; i++) {
			for (BTSong song : DALPlayerFacade.getInstance().getMoreSongs(10)) {
				names.add(song.getSongname());
			}
		}
		return names;
	}

	private EditRadioFragment openEditStation(UINavigationManager main) {
		shadowOf(main).clickMenuItem(R.id.more_options);
		host.until(5000, () -> main.getSupportFragmentManager().findFragmentByTag("dialog") != null);
		((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog"))
				.getDialog().findViewById(R.id.selectboton3).performClick();
		EditRadioFragment edit = shown(main, EditRadioFragment.class);
		host.until(10000, () -> similarSongs(edit).size() > 0 && row(edit, 0) != null);
		return edit;
	}

	/** The similar songs the screen lists below the seeds. */
	private List<String> similarSongs(EditRadioFragment edit) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < edit.adapter.getCount(); i++) {
			if (edit.adapter.getItem(i) != null) {
				names.add(edit.adapter.getItem(i).getSongname());
			}
		}
		return names;
	}

	/** The list's row at this position, scrolled into view. */
	private View row(EditRadioFragment edit, int position) {
		ListView list = edit.getView().findViewById(R.id.listview);
		list.setSelection(position);
		host.pump();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String text(EditRadioFragment edit, int position) {
		return ((TextView) row(edit, position).findViewById(R.id.textoSimilarTrackSong)).getText().toString();
	}
}
