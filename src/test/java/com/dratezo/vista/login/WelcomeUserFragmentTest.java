/*
 * Opens the pre-app screen from drawer item 8 as a guest, checks the welcome slide's title and
 * taps Maybe later. The pre-app activity must then be destroyed, leaving the same main activity on
 * top with the same guest listener and its Login drawer item.
 */
package com.dratezo.vista.login;

import android.view.View;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class WelcomeUserFragmentTest extends AccountTestCase {

	@Test
	public void maybeLaterGoesBackToTheAppAsGuest() {
		UINavigationManager main = startApp();
		int guest = SrvProfile.getInstance().getCurrentUser().getListenerDJID();
		drawer(main, 8);
		UIPreAppNavigation pre = preApp();
		View welcome = slide(pre, UIPreAppNavigation.WELCOME_POSITION);
		assertEquals(pre.getString(R.string.signup_popup_logout_title), ((TextView) welcome.findViewById(R.id.sign_up_title)).getText().toString());

		welcome.findViewById(R.id.sign_up_maybe_later_button).performClick();
		// Waiting for destruction, not just for a new top activity, requires the pre-app screen to
		// end rather than merely be covered.
		host.until(5000, () -> pre.isDestroyed());
		assertSame(main, host.top());
		assertEquals(guest, SrvProfile.getInstance().getCurrentUser().getListenerDJID());
		assertTrue(drawerTexts(main).contains(main.getString(R.string.drawer_option_login)));
	}
}
