/*
 * Simulates pushes by starting the app's LocalFirebaseMessagingService with a MESSAGING_EVENT
 * intent whose extras are the given key/value pairs. With the app in front, a push with a station
 * id (sId) or a page shows a dialog titled with the app name. Its positive button starts that
 * station or opens that page. After inBackground() puts the process at service importance, a push
 * becomes a notification instead, and tapping it opens the page. The second test checks that a
 * push with neither key changes nothing, and neither does a push sent after notifications_enabled
 * is set to "false".
 */
package com.dratezo.extra;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.UIArtistas;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UIGeneros;
import com.dratezo.vista.UINavigationManager;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestCase {

	/** The platform hands a push to the app's messaging service as an Intent with the data as extras. */
	private void push(String... data) {
		// setClass aims the intent at the app's own service, so the action string alone doesn't
		// pick the receiver.
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(host.app(), LocalFirebaseMessagingService.class);
		// Arguments come as key/value pairs: ("sId", "103", "message", "...") puts extras sId=103
		// and message=.... An odd count reads past the end and throws.
		for (int i = 0; i < data.length; i += 2) {
			intent.putExtra(data[i], data[i + 1]);
		}
		// The pump right after the start lets the service's work run before the caller looks for a
		// dialog or notification.
		host.app().startService(intent);
		host.pump();
	}

	private UINavigationManager main() {
		return host.until(30000, () -> host.top() instanceof UINavigationManager ? (UINavigationManager) host.top() : null);
	}

	/** Waits for the push dialog with this message. */
	private AlertDialog dialog(String message) {
		return host.until(10000, () -> {
			AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			// Only a showing dialog whose message view reads exactly this text matches. An older
			// dialog that is still the latest doesn't satisfy a wait for a new push.
			return d != null && d.isShowing() && message.equals(((TextView) d.findViewById(android.R.id.message)).getText().toString()) ? d : null;
		});
	}

	/** The app's process runs (its service does) but none of its screens is in front. */
	private void inBackground() {
		// This is the app's own package as a single running process. Setting IMPORTANCE_SERVICE
		// instead of foreground is what the tests pair with notifications rather than dialogs.
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(host.app().getPackageName(), 1, new String[] {host.app().getPackageName()});
		process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
		shadowOf((ActivityManager) host.app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) host.app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The person taps the notification that shows this text. */
	private void tap(String text) throws Exception {
		for (Notification notification : notifications().getAllNotifications()) {
			// String.valueOf turns a null content text into "null", so the comparison never
			// throws.
			if (text.equals(String.valueOf(shadowOf(notification).getContentText()))) {
				// Sends the notification's PendingIntent as a tap would; only the first
				// notification that matches is used.
				notification.contentIntent.send();
				return;
			}
		}
		throw new AssertionError("no notification shows " + text);
	}

	@Test
	public void pushesOpenTheirPageOrPlayTheirStation() throws Exception {
		startApp();
		push("sId", "103", "message", "A station for you: Marisol Duarte", "okBtn", "Listen");
		AlertDialog station = dialog("A station for you: Marisol Duarte");
		assertEquals("Listen", station.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The dialog's title is the app name, not anything taken from the push.
		assertEquals(host.app().getString(R.string.app_name), shadowOf(station).getTitle().toString());
		station.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown(main(), UIFullPlayer.class);
		assertEquals("Marisol Duarte", host.until(10000, () -> SrvPlayer.getInstance().getCurrentPlaylist() != null ? SrvPlayer.getInstance().getTitle() : null));

		push("page", "genres", "message", "New genres to try", "okBtn", "Go");
		dialog("New genres to try").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shown(main(), UIGeneros.class);

		// While the app is away, the push waits as a notification and the page opens on its tap.
		inBackground();
		// There is no okBtn here, because in the background the push shows as a notification, not
		// a dialog.
		push("page", "artists", "message", "Meet the artists");
		tap("Meet the artists");
		shown(main(), UIArtistas.class);
	}

	@Test
	public void pushesTheAppLeavesAlone() throws Exception {
		UINavigationManager main = startApp();
		push("message", "Neither a station nor a page");
		// This is set after the first push, so that push tests the case with neither key, and the
		// sId push tests the switch.
		SrvProfile.getInstance().setData("notifications_enabled", "false");
		push("sId", "101", "message", "Notifications are off");
		// Running 3 s gives a late dialog or a station start time to appear before the asserts.
		host.run(3000);
		assertEquals(main, host.top());
		assertNull(SrvPlayer.getInstance().getCurrentPlaylist());

		inBackground();
		push("page", "genres", "message", "Notifications are still off");
		// Even in the background, with notifications off, the page push posts nothing.
		assertTrue(notifications().getAllNotifications().isEmpty());
	}
}
