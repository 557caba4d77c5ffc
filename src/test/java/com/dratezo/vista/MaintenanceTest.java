/*
 * Drives the app against a backend switched into maintenance, first from a cold start through the
 * splash and then while a station plays. Each test sets maintenance on, waits for the down screen,
 * sets it off and only then taps retry, and the assertions depend on that order.
 */
package com.dratezo.vista;

import android.app.Activity;

import com.dratezo.R;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvPlayer;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MaintenanceTest extends PlayerTestCase {

	@Test
	public void maintenanceAtStartShowsTheDownScreenUntilARetryFindsTheServiceUp() {
		backend.setMaintenance(true);
		host.launch(UISplash.class, null);
		// The lambda yields null until the down screen is on top, so the wait returns that
		// activity itself for the later clicks.
		Activity down = host.until(20000, () -> host.top() instanceof DownServiceManagerActivity ? host.top() : null);
		assertTrue(Host.texts(down.getWindow().getDecorView()).contains("The service is down for maintenance. Please try again in a few minutes."));

		// still down: the retry brings the down screen again
		down.findViewById(R.id.btnRetry).performClick();
		// Requiring an instance other than down tells the fresh down screen apart from the one
		// just retried.
		Activity again = host.until(20000, () -> host.top() instanceof DownServiceManagerActivity && host.top() != down ? host.top() : null);

		backend.setMaintenance(false);
		again.findViewById(R.id.btnRetry).performClick();
		UINavigationManager main = host.until(30000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
		shown(main, SearchFragment.class);
	}

	@Test
	public void maintenanceWhilePlayingPausesAndTheStationPlaysAgainAfterTheRetry() {
		// Every data source reports a 1000 ms track, so songs end soon and the app asks the
		// backend for more.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 10));
		startStation(startApp(), "Marisol Duarte");
		String station = SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistname();

		// the down screen opens when the app next asks for songs (an ad may be shown above it)
		backend.setMaintenance(true);
		// The search covers all live activities rather than the top one, since an ad may sit above
		// the down screen; finishing ones are skipped.
		Activity down = host.until(30000, () -> {
			for (ActivityController<? extends Activity> c : host.activities) {
				if (c.get() instanceof DownServiceManagerActivity && !c.get().isFinishing()) {
					return c.get();
				}
			}
			return null;
		});
		assertFalse(SrvPlayer.getInstance().isPlaying());

		backend.setMaintenance(false);
		down.findViewById(R.id.btnRetry).performClick();
		host.until(30000, () -> down.isFinishing() && SrvPlayer.getInstance().isPlaying());
		assertEquals(station, SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistname());
	}

}
