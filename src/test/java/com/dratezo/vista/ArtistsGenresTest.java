/*
 * Checks the artists and genres grids opened from drawer items 3 and 4. Artists load page by page:
 * the grid holds 20 items, then 24 once the test has scrolled through the first page, and every
 * name is distinct. Genres are a fixed list of six in the backend's order. Tapping an item opens
 * the full player, shows the item's name, and leaves exactly one station of that name for the
 * listener. A genre load with the network off leaves an empty grid and the oops toast, and the
 * next visit with the network on loads the grid.
 */
package com.dratezo.vista;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ArtistsGenresTest extends AppTestCase {

	@Test
	public void artistsComePageByPageAsTheListIsScrolledAndTappingOneStartsItsStation() {
		UINavigationManager main = startApp();
		drawer(main, 3);
		GridView grid = grid(shown(main, UIArtistas.class));
		host.until(20000, () -> grid.getCount() == 20);

		List<String> names = new ArrayList<>();
		for (int i = 0; i < 20; i++) {
			names.add(title(item(grid, i)));
		}
		// Scrolling through items 0–19 with item() reaches the end of the first page, and that
		// brings the next 4 items.
		host.until(20000, () -> grid.getCount() == 24);
		for (int i = 20; i < 24; i++) {
			names.add(title(item(grid, i)));
		}
		assertEquals(24, new HashSet<>(names).size());
		assertTrue(names.containsAll(asList("Luna Vega", "Neon Harbor", "Amber Skyline", "Rosewood Sextet")));

		// Item 22 is on the second page, so the tap also covers an artist that loaded later.
		View artist = item(grid, 22);
		String name = title(artist);
		artist.performClick();
		shown(main, UIFullPlayer.class);
		host.until(20000, () -> Host.texts(main.getWindow().getDecorView()).contains(name));
		// A list of exactly asList(name) shows that the tap created this one station and no other.
		assertEquals(asList(name), backend.stationNames(listener()));
	}

	@Test
	public void genresAreListedAndTappingOneStartsItsStation() {
		UINavigationManager main = startApp();
		drawer(main, 4);
		GridView grid = grid(shown(main, UIGeneros.class));
		host.until(20000, () -> grid.getCount() == 6);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < 6; i++) {
			names.add(title(item(grid, i)));
		}
		assertEquals(asList("Pop", "Rock", "Latin", "Electronic", "Jazz", "Folk"), names);

		item(grid, 4).performClick();
		shown(main, UIFullPlayer.class);
		host.until(20000, () -> Host.texts(main.getWindow().getDecorView()).contains("Jazz"));
		assertEquals(asList("Jazz"), backend.stationNames(listener()));
	}

	@Test
	public void genresThatCouldNotLoadShowTheErrorAndLoadOnTheNextVisit() {
		UINavigationManager main = startApp();
		// The first screen is awaited before the network is cut, so the failure comes from the
		// genres load and not from the app start.
		shown(main, SearchFragment.class);
		host.network(false);
		drawer(main, 4);
		GridView failed = grid(shown(main, UIGeneros.class));
		String oops = main.getString(R.string.toast_oops_message);
		host.until(20000, () -> oops.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, failed.getCount());

		host.network(true);
		// Going to artists and back makes a fresh genres screen, which loads again instead of
		// keeping the failed empty grid.
		drawer(main, 3);
		shown(main, UIArtistas.class);
		drawer(main, 4);
		GridView grid = grid(shown(main, UIGeneros.class));
		host.until(20000, () -> grid.getCount() == 6);
	}

	private GridView grid(android.support.v4.app.Fragment screen) {
		return screen.getView().findViewById(R.id.gridviewListas);
	}

	/** Scrolls the grid to the item; returns the view shown for it. */
	private View item(GridView grid, int position) {
		grid.setSelection(position);
		return host.until(5000, () -> {
			// getChildAt counts only the visible children, so the position is offset by the first
			// visible one. Each child is a frame that holds the item view as its first child.
			ViewGroup frame = (ViewGroup) grid.getChildAt(position - grid.getFirstVisiblePosition());
			return frame == null ? null : frame.getChildAt(0);
		});
	}

	private String title(View item) {
		return ((TextView) item.findViewById(R.id.item_title)).getText().toString();
	}

	private int listener() {
		// The profile keeps listenerdjid as a string, while stationNames takes the numeric id.
		return Integer.parseInt(SrvProfile.getInstance().getData("listenerdjid"));
	}
}
