/*
 * Exercises e-mail login from the pre-app screens, with accounts made straight on the backend by
 * signUp before the app starts as a guest. One test gives the guest two stations and then logs in.
 * It checks the account's identity, that those stations now belong to it, that the password is not
 * kept in the profile preferences, that Login gives way to Settings in the drawer, and that the
 * session survives a process restart. The other test feeds refused inputs and reads each alert.
 */
package com.dratezo.vista.login;

import android.view.View;
import android.widget.EditText;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class LoginFragmentTest extends AccountTestCase {

	@Test
	public void guestLogsInByEmailWithItsStationsAndStaysAfterRestart() throws Exception {
		String email = signUp("Iris");
		int id = backend.listenerId(email);
		UINavigationManager main = startApp();
		String login = main.getString(R.string.drawer_option_login);
		String settings = main.getString(R.string.drawer_option_settings);
		assertTrue(drawerTexts(main).contains(login));
		int guest = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
		// The stations are made under the guest's id, not the account's; Iris has none of her own,
		// so a count of 2 after login shows the guest's stations moved over.
		for (int seed : new int[] { 104, 300 }) {
			post("playlists/createplaylistfromseed/", "listenerdjid=" + guest + "&seedid=" + seed + "&source=search&savetomyradios=true");
		}

		UINavigationManager registered = logIn(main, email, PASSWORD);
		BTUser user = SrvProfile.getInstance().getCurrentUser();
		assertEquals(id, user.getListenerDJID());
		assertEquals("Iris", user.getFirstname());
		assertEquals(2, backend.stationNames(id).size());
		// Scans every value in the profile's preferences file; the plain password must be none of
		// them.
		assertFalse(host.app().getSharedPreferences(SrvProfile.USER_DATA_FILE, 0).getAll().containsValue(PASSWORD));
		// Settings is awaited first, so the drawer has been rebuilt for the registered user before
		// Login is checked to be gone.
		host.until(5000, () -> drawerTexts(registered).contains(settings));
		assertFalse(drawerTexts(registered).contains(login));

		host.killProcess();
		startApp();
		assertEquals(id, SrvProfile.getInstance().getCurrentUser().getListenerDJID());
		assertEquals(email, SrvProfile.getInstance().getCurrentUser().getEmail());
	}

	@Test
	public void emptyOrMalformedEmailShortOrWrongPasswordIsRefused() throws Exception {
		String email = signUp("Olga");
		UINavigationManager main = startApp();
		drawer(main, 8);
		UIPreAppNavigation pre = preApp();
		slide(pre, UIPreAppNavigation.WELCOME_POSITION).findViewById(R.id.login_button).performClick();
		View login = slide(pre, UIPreAppNavigation.LOGIN_POSITION);
		// Each row is e-mail, password and expected alert text. The order runs from checks the
		// form can make alone (empty, no @, a four-character password) to the wrong password,
		// which needs the backend's answer.
		String[][] tries = {
				{ "", PASSWORD, pre.getString(R.string.complete_info) },
				{ "olga.example.com", PASSWORD, pre.getString(R.string.invalidMail) },
				{ email, "1234", pre.getString(R.string.password_fail) },
				{ email, "wrong-password", pre.getString(R.string.wrong_email_password) } };
		for (String[] attempt : tries) {
			((EditText) login.findViewById(R.id.email_edittext)).setText(attempt[0]);
			((EditText) login.findViewById(R.id.password_edittext)).setText(attempt[1]);
			login.findViewById(R.id.go_to_music).performClick();
			// alert() dismisses each alert, so the next attempt starts with no dialog showing.
			assertEquals(attempt[2], alert());
		}
		// The extra half second lets any late navigation happen before checking that the pre-app
		// screen is still on top and the user is still a guest.
		host.run(500);
		assertSame(pre, host.top());
		assertTrue(SrvProfile.getInstance().isGuestUser());
	}
}
