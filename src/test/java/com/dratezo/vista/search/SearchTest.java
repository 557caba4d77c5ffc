/*
 * Drives search from the toolbar against the backend. It covers the default sections, suggestions
 * while typing, full results on the keyboard's search action, and starting a station from a
 * result. It also checks accent-free matching and that keywords without results are reported to
 * the backend. unsatisfied finds those reports by keyword and by the current listener id that
 * listener() reads. open taps the toolbar and returns the search field once it exists, and row
 * finds a result by name across the result sections.
 */
package com.dratezo.vista.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.FeaturedFragment;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UINavigationManager;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import java.util.List;
import java.util.Map;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTestCase {

	@Test
	public void typingSuggestsSubmittingFindsAllAndTappingASeedStartsItsStation() {
		UINavigationManager main = startApp();
		SearchFragment search = shown(main, SearchFragment.class);
		ViewGroup results = search.getView().findViewById(R.id.search_container);
		// Before anything is typed, the results show the default ARTISTS, GENRES and MOODS
		// sections, with more than six texts in all.
		host.until(20000, () -> Host.texts(results).containsAll(asList("ARTISTS", "GENRES", "MOODS")));
		assertTrue(Host.texts(results).size() > 6);

		EditText field = open(main);
		field.setText("lu");
		ViewGroup suggestions = search.getView().findViewById(R.id.suggestions_search_container);
		host.until(20000, () -> Host.texts(suggestions).contains("SONGS"));
		// The suggestions for "lu" list the ARTISTS and SONGS matches, headers included, in this
		// order.
		assertEquals(asList("ARTISTS", "Luna Vega", "Blue Quarter Trio",
				"SONGS", "Paper Moon Parade", "Midnight Postcards", "Glass Balloon", "Slow Satellite"), Host.texts(suggestions));
		// Cut to one letter the suggestions go; typed again they come back.
		field.setText("l");
		host.until(5000, () -> !suggestions.isShown());
		field.setText("lu");
		host.until(20000, () -> suggestions.isShown() && Host.texts(suggestions).contains("Luna Vega"));

		// The keyboard's search action runs the full search; its results add further songs after
		// the ones the suggestions showed.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.until(20000, () -> Host.texts(results).contains("Bioluminescence"));
		assertEquals(asList("ARTISTS", "Luna Vega", "Blue Quarter Trio",
				"SONGS", "Paper Moon Parade", "Midnight Postcards", "Glass Balloon", "Slow Satellite", "Bioluminescence",
				"Luz de Domingo", "Smoke Ring Waltz", "Quarter to Three", "Brass Umbrella"), Host.texts(results));

		row(results, "Blue Quarter Trio").performClick();
		UIFullPlayer player = shown(main, UIFullPlayer.class);
		host.until(20000, () -> Host.texts(player.getView()).contains("Blue Quarter Trio"));
		// The new station is the listener's only one and carries the artist's name.
		assertEquals(asList("Blue Quarter Trio"), backend.stationNames(listener()));
	}

	@Test
	public void accentsAreIgnoredAndAKeywordWithoutMatchesShowsNothingFoundAndIsReported() {
		UINavigationManager main = startApp();
		SearchFragment search = shown(main, SearchFragment.class);
		View view = search.getView();
		EditText field = open(main);

		// "cancion" without the accent must find "Canción del Faro".
		field.setText("cancion");
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.until(20000, () -> Host.texts(view.findViewById(R.id.search_container)).equals(asList("SONGS", "Canción del Faro")));

		// This keyword is typed but never submitted: the nothing-found text names it, and closing
		// the search reports it with fullsearch false.
		field.setText("qqxz");
		TextView nothing = view.findViewById(R.id.txt_search_failed);
		host.until(20000, () -> nothing.isShown() && nothing.getText().toString().contains("qqxz"));
		main.findViewById(R.id.search_close_btn).performClick();
		host.until(20000, () -> unsatisfied("qqxz") != null);
		assertEquals("false", unsatisfied("qqxz").get("fullsearch"));

		field.setText("zzqx");
		// This keyword is submitted; its report carries fullsearch true and 0 matches, and it is
		// awaited after leaving for Featured through drawer item 2.
		field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		host.until(20000, () -> nothing.isShown() && nothing.getText().toString().contains("zzqx"));
		// With nothing found, the result container is hidden, not just empty.
		assertEquals(View.GONE, view.findViewById(R.id.search_container).getVisibility());
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 2, 2);
		shown(main, FeaturedFragment.class);
		host.until(20000, () -> unsatisfied("zzqx") != null);
		assertEquals("true", unsatisfied("zzqx").get("fullsearch"));
		assertEquals("0", unsatisfied("zzqx").get("matches"));
	}

	/** Taps the toolbar, which opens the search field. */
	private EditText open(UINavigationManager main) {
		main.findViewById(R.id.toolbar).performClick();
		// The field exists only after the toolbar tap, so it is awaited; null keeps host.until
		// polling.
		return host.until(5000, () -> main.findViewById(R.id.search_src_text));
	}

	private View row(ViewGroup sections, String name) {
		for (int i = 0; i < sections.getChildCount(); i++) {
			// Every child of the container is cast to a RecyclerView, one per section.
			RecyclerView section = (RecyclerView) sections.getChildAt(i);
			for (int j = 0; j < section.getChildCount(); j++) {
				TextView text = section.getChildAt(j).findViewById(R.id.name);
				// Children without a name view are skipped.
				if (text != null && text.getText().toString().equals(name)) {
					return section.getChildAt(j);
				}
			}
		}
		throw new AssertionError("no result " + name);
	}

	/**
	 * The listener id is stored in the profile's data as text, so it is parsed here.
	 */
	private int listener() {
		return Integer.parseInt(SrvProfile.getInstance().getData("listenerdjid"));
	}

	private Map<String, String> unsatisfied(String keyword) {
		List<Map<String, String>> all = backend.unsatisfiedSearches();
		for (Map<String, String> r : all) {
			// Both keyword and listener must match, so reports left by other listeners are
			// ignored.
			if (r.get("keyword").equals(keyword) && r.get("listener").equals(String.valueOf(listener()))) {
				return r;
			}
		}
		// Null lets host.until keep waiting for the report to arrive.
		return null;
	}
}
