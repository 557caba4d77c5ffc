/*
 * Opens the featured screen from drawer item 2 and checks its grid of six stations. The titles
 * must be distinct, the third item must read "Morning Run" with "Presented by" under it, and
 * "Night Drive" and "Fiesta Latina" must be absent. Tapping the sponsored item opens the player,
 * which shows "Energetic", and the backend lists a station by that name for the listener.
 */
package com.dratezo.vista;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class FeaturedTest extends AppTestCase {

	@Test
	public void featuredStationsShowWithTheSponsorOfTheCountryAndTappingOneStartsIt() {
		UINavigationManager main = startApp();
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 2, 2);
		FeaturedFragment featured = shown(main, FeaturedFragment.class);
		GridView grid = featured.getView().findViewById(R.id.gridviewListas);
		host.until(20000, () -> grid.getCount() == 6);

		List<String> shown = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			// The first text of each item view is taken as its title.
			shown.add(Host.texts(item(grid, i)).get(0));
		}
		assertEquals(6, new HashSet<>(shown).size());
		// The sponsor line can appear after the title, so item 2 is read again until it contains
		// "Presented by".
		View sponsored = host.until(20000, () -> Host.texts(item(grid, 2)).contains("Presented by") ? item(grid, 2) : null);
		assertEquals(asList("Morning Run", "Presented by"), Host.texts(sponsored).subList(0, 2));
		assertFalse(shown.contains("Night Drive"));
		assertFalse(shown.contains("Fiesta Latina"));

		sponsored.performClick();
		shown(main, UIFullPlayer.class);
		host.until(20000, () -> Host.texts(main.getWindow().getDecorView()).contains("Energetic"));
		int listener = Integer.parseInt(SrvProfile.getInstance().getData("listenerdjid"));
		assertTrue(backend.stationNames(listener).contains("Energetic"));
	}

	/** Scrolls the grid to the item; returns the view shown for it (the front one of its frame). */
	private View item(GridView grid, int position) {
		grid.setSelection(position);
		return host.until(5000, () -> {
			ViewGroup frame = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
			// The frame's last child is the front view, and it counts only once it is visible;
			// until then item() yields null and the wait goes on.
			View front = frame == null ? null : frame.getChildAt(frame.getChildCount() - 1);
			return front != null && front.getVisibility() == View.VISIBLE ? front : null;
		});
	}
}
