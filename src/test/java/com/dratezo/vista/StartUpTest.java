/*
 * Checks start-up against the test backend: a fresh install gets a guest created by the server,
 * whose id is kept after the process is killed and the app starts again, and a splash whose
 * settings cannot load offers a retry that goes on once a backend runs again.
 */
package com.dratezo.vista;

import android.view.View;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.search.SearchFragment;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class StartUpTest extends AppTestCase {

	@Test
	public void newInstallRunsAsServerGuestAndSecondStartReusesIt() throws Exception {
		UINavigationManager main = startApp();
		shown(main, SearchFragment.class);
		String guestId = SrvProfile.getInstance().getData("listenerdjid");
		// A negative id marks a guest created by the server, so any other value fails.
		assertTrue("a server-created guest has a negative id: " + guestId, Integer.parseInt(guestId) < 0);
		assertTrue(SrvProfile.getInstance().isRegisteredUserAGuest());

		host.killProcess();
		main = startApp();
		shown(main, SearchFragment.class);
		assertEquals(guestId, SrvProfile.getInstance().getData("listenerdjid"));
		assertEquals(Integer.parseInt(guestId), SrvProfile.getInstance().getCurrentUser().getListenerDJID());
	}

	@Test
	public void settingsThatCannotLoadShowRetryAndRetryGoesOn() {
		Host.stopBackend();
		UISplash splash = host.launch(UISplash.class, null);
		View retry = splash.findViewById(R.id.btnSplash);
		host.until(20000, () -> splash.findViewById(R.id.splashLostConnection).getVisibility() == View.VISIBLE && retry.isEnabled());

		// A new backend replaces the stopped one and is stored in the field before the retry is
		// tapped.
		backend = Host.backend();
		retry.performClick();
		UINavigationManager main = host.until(30000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
		shown(main, SearchFragment.class);
	}
}
