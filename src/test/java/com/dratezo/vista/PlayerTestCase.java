package com.dratezo.vista;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvPlayer;

import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.List;

import host.Host;

import static org.robolectric.Shadows.shadowOf;

/** Starts stations as a listener does, for the tests of the player and its screens. */
public abstract class PlayerTestCase extends AppTestCase {

	protected static final String PASSWORD = "secret123";

	/** Taps the first seed Search recommends: its station is created and starts; waits for its first song. */
	protected UIFullPlayer startStation(UINavigationManager main) {
		SearchFragment search = shown(main, SearchFragment.class);
		RecyclerView seeds = host.until(20000, () -> {
			ViewGroup container = search.getView().findViewById(R.id.search_container);
			for (int i = 0; i < container.getChildCount(); i++) {
				View section = container.getChildAt(i);
				if (section instanceof RecyclerView && ((RecyclerView) section).getChildCount() > 1) {
					return (RecyclerView) section;
				}
			}
			return null;
		});
		// Row 0 is the section's header.
		seeds.getChildAt(1).performClick();
		UIFullPlayer player = shown(main, UIFullPlayer.class);
		host.until(20000, () -> SrvPlayer.getInstance().isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);
		return player;
	}

	/** Taps the seed Search recommends under this name; waits for the first song of its station. */
	protected UIFullPlayer startStation(UINavigationManager main, String seed) {
		SearchFragment search = shown(main, SearchFragment.class);
		View row = host.until(20000, () -> withText(search.getView(), seed));
		while (!(row.getParent() instanceof RecyclerView)) {
			row = (View) row.getParent();
		}
		row.performClick();
		UIFullPlayer player = shown(main, UIFullPlayer.class);
		host.until(20000, () -> SrvPlayer.getInstance().isPlaying() && mediaState() == ShadowMediaPlayer.State.STARTED);
		return player;
	}

	private static View withText(View v, String text) {
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = withText(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected ShadowMediaPlayer.State mediaState() {
		return shadowOf(host.player()).getState();
	}

	/** Signs a new listener up through the endpoint the app calls; returns its e-mail. */
	protected String signUp() throws Exception {
		String email = "player" + System.nanoTime() + "@example.com";
		post("users/signup/", "firstname=Ana&email=" + email + "&password=" + PASSWORD + "&yearofbirth=1991&gender=female");
		return email;
	}

	/** Logs in from the drawer's Log in item; returns the main screen shown after it. */
	protected UINavigationManager logIn(UINavigationManager main, String email) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		drawer.performItemClick(null, 8, 8);
		UIPreAppNavigation login = host.until(10000, () -> host.top() instanceof UIPreAppNavigation ? (UIPreAppNavigation) host.top() : null);
		host.until(5000, () -> login.findViewById(R.id.login_button).isShown());
		login.findViewById(R.id.login_button).performClick();
		host.until(5000, () -> login.findViewById(R.id.email_edittext).isShown());
		((EditText) login.findViewById(R.id.email_edittext)).setText(email);
		((EditText) login.findViewById(R.id.password_edittext)).setText(PASSWORD);
		login.findViewById(R.id.go_to_music).performClick();
		return host.until(20000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
	}

	/** The texts on the screen now. */
	protected List<String> texts() {
		return Host.texts(host.top().getWindow().getDecorView());
	}
}
