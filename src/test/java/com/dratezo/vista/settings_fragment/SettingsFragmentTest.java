/*
 * Robolectric tests of the settings screen that drive it as a user would: each test reaches
 * settings through openSettings, then clicks rows and answers the dialogs they open. Most tests
 * then end the process with host.killProcess and start the app again, so the assertions after that
 * point check what outlived a restart, not what the fragment still holds in memory. edit and
 * answer both act on ShadowAlertDialog.getLatestAlertDialog, so the click that opens a dialog must
 * come right before them. push places the app in the background before it hands a message to the
 * messaging service.
 */
package com.dratezo.vista.settings_fragment;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dratezo.R;
import com.dratezo.extra.LocalFirebaseMessagingService;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.dratezo.vista.UISplash;
import com.dratezo.vista.login.AccountTestCase;
import com.dratezo.vista.mystations.MyStationsFragment;
import com.dratezo.vista.search.SearchFragment;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SettingsFragmentTest extends AccountTestCase {

	@Test
	public void profileFieldsChangeAndStayAfterRestart() throws Exception {
		// openSettings returns only after the first-name row has left its "-" placeholder, so the
		// rows are filled before edit reads them.
		SettingsFragment settings = openSettings(logIn(startApp(), signUp("Lena"), PASSWORD));
		edit(settings, R.id.btnEditFirstName, "Magdalena");
		edit(settings, R.id.btnEditLastName, "Ortiz");
		settings.getView().findViewById(R.id.btnEditGender).performClick();
		// answer only checks the radio button and confirms; the gender row changes later, which is
		// why the next line waits.
		answer(R.id.radiobutton_sex_male);
		// The expected text is the English label, so this wait assumes the account is still in
		// English.
		host.until(10000, () -> settings.tvGender.getText().toString().equals("Male"));
		Spinner years = settings.getView().findViewById(R.id.btnEditBirthDate);
		// The expected 1985 on the next line ties the spinner's starting position plus five to
		// that year; it relies on the year the new account starts with and on the order of the
		// spinner's items.
		years.setSelection(years.getSelectedItemPosition() + 5);
		// The year is checked on SrvProfile's current user, the state that the restart below must
		// carry over.
		host.until(10000, () -> SrvProfile.getInstance().getCurrentUser().getYearofbirth() == 1985);

		host.killProcess();
		// After the restart, settings are read again from a new fragment; containsAll checks all
		// four values at once, and the message prints every text when one is missing.
		List<String> texts = Host.texts(openSettings(startApp()).getView());
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Magdalena", "Ortiz", "Male", "1985")));
	}

	@Test
	public void aBirthYearTheListLacksIsKeptWhenSettingsOpen() throws Exception {
		// With the current year Y, Y - 99 lies inside the Y - 100 to Y - 13 range that
		// Backend.signup accepts, near its oldest end.
		int year = Calendar.getInstance().get(Calendar.YEAR) - 99;
		String email = "old" + System.nanoTime() + "@example.com";
		// The account is made with a direct signup request so the test can choose the year of
		// birth.
		post("users/signup/", "firstname=Alba&email=" + email + "&password=" + PASSWORD + "&yearofbirth=" + year + "&gender=female");
		openSettings(logIn(startApp(), email, PASSWORD));
		// Two seconds pass with settings open, so anything the screen writes when it opens happens
		// before the process is killed.
		host.run(2000);
		host.killProcess();
		startApp();
		assertEquals(year, SrvProfile.getInstance().getCurrentUser().getYearofbirth());
	}

	@Test
	public void emptyNamesAreRefused() throws Exception {
		SettingsFragment settings = openSettings(logIn(startApp(), signUp("Nora"), PASSWORD));
		// buttons[i] and fields[i] belong together: the field's label resource is the argument of
		// the refusal message checked below.
		int[] buttons = { R.id.btnEditFirstName, R.id.btnEditLastName };
		int[] fields = { R.string.firstname, R.string.lastname };
		for (int i = 0; i < buttons.length; i++) {
			settings.getView().findViewById(buttons[i]).performClick();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) shadowOf(dialog).getView()).setText("   ");
			// The value is three spaces, a name that is blank once trimmed rather than an empty
			// string.
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// The expected refusal is built from the same format resource the app uses, with the
			// field label as its argument, so the check also holds in another language.
			String refusal = settings.getString(R.string.settings_change_error, settings.getString(fields[i]));
			host.until(5000, () -> ShadowToast.showedToast(refusal));
		}
		host.killProcess();
		List<String> texts = Host.texts(openSettings(startApp()).getView());
		// The value is taken as the text right after its label, so this relies on Host.texts
		// listing a row's label before its value.
		assertEquals("Nora", texts.get(texts.indexOf(host.app().getString(R.string.firstname)) + 1));
		// The last name was never set, so "-" after the restart shows that the blank one was not
		// saved.
		assertEquals("-", texts.get(texts.indexOf(host.app().getString(R.string.lastname)) + 1));
	}

	@Test
	public void languageChangeRestartsIntoSettingsInThatLanguage() throws Exception {
		UINavigationManager english = logIn(startApp(), signUp("Elena"), PASSWORD);
		openSettings(english).getView().findViewById(R.id.btnEditLanguage).performClick();
		answer(R.id.radiobutton_language_spanish);

		// Choosing Spanish must destroy the current activity; a new one is then awaited.
		host.until(10000, () -> english.isDestroyed());
		// host.top() is read twice inside the condition, so the result is the new
		// UINavigationManager only when it is both on top and not the destroyed one.
		UINavigationManager main = host.until(20000, () -> host.top() instanceof UINavigationManager && host.top() != english
				? (UINavigationManager) host.top() : null);
		// Settings are not opened again by the test here; the new activity must already show them.
		List<String> texts = Host.texts(shown(main, SettingsFragment.class).getView());
		assertTrue(texts.toString(), texts.contains("Nombre") && texts.contains("Cerrar sesión"));
		// The window title is checked separately from the fragment's rows.
		assertTrue(Host.texts(main.getWindow().getDecorView()).contains("Ajustes"));

		host.killProcess();
		// After a restart the Spanish labels must still be there, so the language choice is
		// persistent.
		assertTrue(Host.texts(openSettings(startApp()).getView()).contains("Año de nacimiento"));
	}

	@Test
	public void autoplayStartsTheLastStationAtTheNextStartUnlessSwitchedOff() throws Exception {
		UINavigationManager main = logIn(startApp(), signUp("Paula"), PASSWORD);
		// The first child of the search container is taken to be the artist list.
		ViewGroup sections = shown(main, SearchFragment.class).getView().findViewById(R.id.search_container);
		// The scan returns the first artist row that has a name view; returning null while the
		// list is still empty keeps the wait going.
		View seed = host.until(20000, () -> {
			RecyclerView artists = (RecyclerView) sections.getChildAt(0);
			for (int i = 0; artists != null && i < artists.getChildCount(); i++) {
				if (artists.getChildAt(i).findViewById(R.id.name) != null) {
					return artists.getChildAt(i);
				}
			}
			return null;
		});
		seed.performClick();
		shown(main, UIFullPlayer.class);
		// The playlist id is compared as a string because the profile stores it as data under
		// "lastplayingstationid".
		String station = host.until(20000, () -> SrvPlayer.getInstance().getCurrentPlaylist() == null ? null
				: String.valueOf(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId()));
		assertEquals(station, SrvProfile.getInstance().getData("lastplayingstationid"));

		host.killProcess();
		main = startApp();
		// With autoplay still on, the next start must go straight to the full player with the same
		// station.
		shown(main, UIFullPlayer.class);
		assertEquals(station, String.valueOf(SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistId()));
		// This click switches autoplay off; settingsCheckBox opens settings again for it.
		settingsCheckBox(main, R.id.cbPlayBack).performClick();

		host.killProcess();
		main = startApp();
		// With autoplay off, the app must start on My Stations with no playlist loaded.
		shown(main, MyStationsFragment.class);
		assertNull(SrvPlayer.getInstance().getCurrentPlaylist());
	}

	@Test
	public void switchedOffNotificationsDropPushes() throws Exception {
		UINavigationManager main = logIn(startApp(), signUp("Sara"), PASSWORD);
		NotificationManager notifications = (NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The first click switches push notifications off; the test assumes they start switched
		// on.
		settingsCheckBox(main, R.id.cbPushNotifications).performClick();
		push("Switched off");
		// The messaging service got the push, but no notification may be posted while
		// notifications are off.
		assertEquals(0, shadowOf(notifications).size());
		settingsCheckBox(main, R.id.cbPushNotifications).performClick();
		push("Switched on");
		assertEquals(1, shadowOf(notifications).size());
		// The notification's content text must be the message given to push.
		assertEquals("Switched on", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText().toString());
	}

	@Test
	public void faqTermsAndPrivacyOpenInTheBrowser() throws Exception {
		SettingsFragment settings = openSettings(logIn(startApp(), signUp("Vera"), PASSWORD));
		// links[i], urls[i] pair each row with the resource of the address it must open.
		int[] links = { R.id.faq, R.id.term, R.id.privacy };
		int[] urls = { R.string.faq_url, R.string.terms_and_conditions_url, R.string.privacy_url };
		for (int i = 0; i < links.length; i++) {
			settings.getView().findViewById(links[i]).performClick();
			Intent browser = shadowOf(host.app()).peekNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			// The address is compared as a parsed Uri, so it must match the string resource
			// exactly.
			assertEquals(Uri.parse(settings.getString(urls[i])), browser.getData());
			host.pump();
		}
	}

	@Test
	public void logoutReturnsToTheWelcomeAndTheNextStartIsAGuest() throws Exception {
		String email = signUp("Ines");
		SettingsFragment settings = openSettings(logIn(startApp(), email, PASSWORD));
		settings.getView().findViewById(R.id.btnSignout).performClick();
		// Sign-out asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		View welcome = slide(preApp(), UIPreAppNavigation.WELCOME_POSITION);
		// After a sign-out, the welcome page hides the "maybe later" button.
		assertEquals(View.INVISIBLE, welcome.findViewById(R.id.sign_up_maybe_later_button).getVisibility());
		assertTrue(SrvProfile.getInstance().isGuestUser());

		host.killProcess();
		// The app is started as the launcher would start it, through UISplash with a MAIN/LAUNCHER
		// intent.
		host.launch(UISplash.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		slide(preApp(), UIPreAppNavigation.WELCOME_POSITION);
		assertTrue(SrvProfile.getInstance().isGuestUser());
		// The guest after the restart must not be the account that signed out.
		assertFalse(email.equals(SrvProfile.getInstance().getCurrentUser().getEmail()));
	}

	private SettingsFragment openSettings(UINavigationManager main) {
		// Drawer position 7 is the settings entry in these tests.
		drawer(main, 7);
		SettingsFragment settings = shown(main, SettingsFragment.class);
		// The placeholder "-" is replaced once the profile loads; an account without a first name
		// would keep this wait going until its 5000 limit.
		host.until(5000, () -> !settings.tvFirstName.getText().toString().equals("-"));
		return settings;
	}

	private View settingsCheckBox(UINavigationManager main, int id) {
		// Each call goes through the drawer again, so every toggle is made on a freshly shown
		// settings fragment.
		return openSettings(main).getView().findViewById(id);
	}

	/** Types the value into the field's dialog and waits until the row shows it. */
	private void edit(SettingsFragment settings, int button, String value) {
		settings.getView().findViewById(button).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(value);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Any button other than the first-name one maps to the last-name row, so edit suits only
		// these two buttons.
		TextView row = button == R.id.btnEditFirstName ? settings.tvFirstName : settings.tvLastName;
		host.until(10000, () -> row.getText().toString().equals(value));
	}

	/** Picks the radio button in the open choice dialog and confirms. */
	private void answer(int radio) {
		// The latest dialog's view must be a RadioGroup; checking a button alone changes nothing
		// until the positive button is pressed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((RadioGroup) shadowOf(dialog).getView()).check(radio);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** A push while none of the app's screens is in front: the platform hands it to the app's messaging service. */
	private void push(String message) {
		// The process list is replaced with one entry for the app at service importance, so the
		// app does not count as being in front when the push arrives.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app().getPackageName(), 1, new String[] { host.app().getPackageName() });
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
		// The intent carries the messaging-event action and is sent straight to
		// LocalFirebaseMessagingService, with the target page and the text to show.
		host.app().startService(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT).setClass(host.app(), LocalFirebaseMessagingService.class)
				.putExtra("page", "mystations").putExtra("message", message));
		host.pump();
	}
}
