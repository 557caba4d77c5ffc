/*
 * Drives Facebook sign-in for a guest: drawer item 8 opens the pre-app screen, the welcome slide's
 * Facebook button is tapped, and the host answers the SDK login with a fresh numeric user id. The
 * test then checks that the listener id differs from the guest's, that Settings appears in the
 * drawer, and that a killed and restarted process comes back as the same listener.
 */
package com.dratezo.vista.login;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.facebook.AccessToken;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

public class FacebookLoginTest extends AccountTestCase {

	/** The SDK's login result reaches the callback the app registered, whose token signs the guest in. */
	@Test
	public void guestLogsInWithFacebookAndStaysAfterRestart() throws Exception {
		UINavigationManager main = startApp();
		int guest = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
		drawer(main, 8);
		UIPreAppNavigation pre = preApp();
		slide(pre, UIPreAppNavigation.WELCOME_POSITION).findViewById(R.id.facebook_lgn).performClick();
		host.answerFacebookLogin("100" + System.nanoTime());

		UINavigationManager registered = registeredMain();
		int id = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
		assertNotEquals(guest, id);
		// The token the backend stored for the new listener must equal the one the SDK now holds,
		// which ties the account to this login.
		assertEquals(AccessToken.getCurrentAccessToken().getToken(), backend.facebookToken(id));
		host.until(5000, () -> drawerTexts(registered).contains(registered.getString(R.string.drawer_option_settings)));

		host.killProcess();
		startApp();
		assertEquals(id, SrvProfile.getInstance().getCurrentUser().getListenerDJID());
	}
}
