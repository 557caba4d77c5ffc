/*
 * Covers sign-up from the welcome slide's Sign up button, reached through drawer item 8 as in the
 * other login tests. openSignUp gets to the pre-app screen, and fill writes name, e-mail and
 * password but leaves gender and birthday alone, so a loop can refill the form and keep them. One
 * test registers a new account and checks its stored name, birth year and gender after a process
 * restart. The other reads the refusal alerts and follows the offer to log in with a taken
 * address.
 */
package com.dratezo.vista.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RegisterFragmentTest extends AccountTestCase {

	@Test
	public void guestSignsUpAndStaysSignedUpAfterRestart() throws Exception {
		String email = "ana" + System.nanoTime() + "@example.com";
		UIPreAppNavigation pre = openSignUp(startApp());
		View form = slide(pre, UIPreAppNavigation.REGISTER_POSITION);
		fill(form, "Ana", email, "secret99");
		form.findViewById(R.id.female).performClick();
		// Tapping the birthday field first shows the year spinner that the next line sets.
		form.findViewById(R.id.birthday_edittext).performClick();
		((Spinner) form.findViewById(R.id.spinnerYear)).setSelection(10);
		// The test expects the year items to descend from the current year minus the minimum age,
		// so index 10 is ten years earlier; with a minimum age of 16 that is 26 years before the
		// current year.
		int year = Calendar.getInstance().get(Calendar.YEAR) - SrvProfile.getInstance().getMinimunAge() - 10;
		form.findViewById(R.id.go_to_music).performClick();

		registeredMain();
		// The id is looked up on the backend by this e-mail, so it shows the app registered this
		// address rather than keeping a guest.
		int id = backend.listenerId(email);
		assertEquals(id, SrvProfile.getInstance().getCurrentUser().getListenerDJID());
		host.killProcess();
		startApp();
		BTUser user = SrvProfile.getInstance().getCurrentUser();
		assertEquals(id, user.getListenerDJID());
		assertEquals("Ana", user.getFirstname());
		assertEquals(year, user.getYearofbirth());
		assertEquals("female", user.getGender());
	}

	@Test
	public void emptyNameMalformedOrTakenEmailIsRefused() throws Exception {
		String taken = signUp("Taken");
		UIPreAppNavigation pre = openSignUp(startApp());
		View form = slide(pre, UIPreAppNavigation.REGISTER_POSITION);
		form.findViewById(R.id.male).performClick();
		form.findViewById(R.id.birthday_edittext).performClick();
		// Rows are name, e-mail and expected alert; the last uses the account signUp made, so that
		// address is already taken.
		String[][] tries = {
				{ "", "new" + System.nanoTime() + "@example.com", pre.getString(R.string.select_username) },
				{ "Bea", "bea.example.com", pre.getString(R.string.enter_email) },
				{ "Bea", taken, pre.getString(R.string.signupRegistered) } };
		for (String[] attempt : tries) {
			fill(form, attempt[0], attempt[1], "secret99");
			form.findViewById(R.id.go_to_music).performClick();
			assertEquals(attempt[2], alert());
		}
		assertTrue(SrvProfile.getInstance().isGuestUser());

		// The taken e-mail offers to log in with it instead.
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		// alert() has already dismissed the latest dialog, yet its positive button is clicked
		// here; that moves the pager to the login slide with the taken e-mail filled in.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		View login = slide(pre, UIPreAppNavigation.LOGIN_POSITION);
		assertEquals(taken, ((EditText) login.findViewById(R.id.email_edittext)).getText().toString());
		assertSame(pre, host.top());
	}

	private UIPreAppNavigation openSignUp(UINavigationManager main) {
		drawer(main, 8);
		UIPreAppNavigation pre = preApp();
		slide(pre, UIPreAppNavigation.WELCOME_POSITION).findViewById(R.id.sign_up_button).performClick();
		return pre;
	}

	private static void fill(View form, String name, String email, String password) {
		((EditText) form.findViewById(R.id.name_edittext)).setText(name);
		((EditText) form.findViewById(R.id.email_edittext)).setText(email);
		((EditText) form.findViewById(R.id.password_edittext)).setText(password);
	}
}
