/*
 * Tests the password reminder that opens from the login slide. openReminder goes from drawer item
 * 8 to the welcome slide, taps login, types an email and taps the forgotten-password link. A
 * signed-up email is carried over to the reminder slide. Sending it shows the sent toast, returns
 * to the login slide, and makes that address the last one the backend mailed. An address without
 * "@" gets an alert, and a well-formed address the backend doesn't know gets the invalid toast and
 * no mail.
 */
package com.dratezo.vista;

import android.view.View;
import android.widget.EditText;

import com.dratezo.R;
import com.dratezo.vista.login.AccountTestCase;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForgottenPasswordFragmentTest extends AccountTestCase {

	@Test
	public void reminderIsSentToTheEmailTypedAtLogin() throws Exception {
		String email = signUp("Rosa");
		UIPreAppNavigation pre = openReminder(email);
		View reminder = slide(pre, UIPreAppNavigation.RETRIEVE_POSITION);
		assertEquals(email, ((EditText) reminder.findViewById(R.id.email_edittext)).getText().toString());
		reminder.findViewById(R.id.send_password).performClick();

		slide(pre, UIPreAppNavigation.LOGIN_POSITION);
		assertTrue(ShadowToast.showedToast(pre.getString(R.string.sentMailOK)));
		List<String> mails = backend.passwordMails();
		assertEquals(email, mails.get(mails.size() - 1));
	}

	@Test
	public void malformedOrUnknownEmailGetsNoReminder() throws Exception {
		// nanoTime makes the address unique, so no earlier sign-up can own it.
		String unknown = "nobody" + System.nanoTime() + "@example.com";
		UIPreAppNavigation pre = openReminder("");
		View reminder = slide(pre, UIPreAppNavigation.RETRIEVE_POSITION);
		((EditText) reminder.findViewById(R.id.email_edittext)).setText("nobody.example.com");
		reminder.findViewById(R.id.send_password).performClick();
		// The malformed address is answered with an alert that holds forgot_mail_incorrecto.
		assertEquals(pre.getString(R.string.forgot_mail_incorrecto), alert());

		((EditText) reminder.findViewById(R.id.email_edittext)).setText(unknown);
		reminder.findViewById(R.id.send_password).performClick();
		host.until(10000, () -> ShadowToast.showedToast(pre.getString(R.string.forgot_mail_invalido)));
		// After the failure, the reminder slide is still the one shown.
		slide(pre, UIPreAppNavigation.RETRIEVE_POSITION);
		assertFalse(backend.passwordMails().contains(unknown));
	}

	/** From the drawer's Login item to the login slide, where the reminder link is. */
	private UIPreAppNavigation openReminder(String email) {
		drawer(startApp(), 8);
		UIPreAppNavigation pre = preApp();
		slide(pre, UIPreAppNavigation.WELCOME_POSITION).findViewById(R.id.login_button).performClick();
		View login = slide(pre, UIPreAppNavigation.LOGIN_POSITION);
		((EditText) login.findViewById(R.id.email_edittext)).setText(email);
		login.findViewById(R.id.forgot_password).performClick();
		return pre;
	}
}
