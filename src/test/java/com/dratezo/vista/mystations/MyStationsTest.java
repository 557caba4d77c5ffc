/*
 * Tests the My stations screen for a listener whose stations are made straight on the backend by
 * listenerWithStations before login. The station tests find rows by their shown name through row
 * and names, open a row's options with option, and wait for each dialog fragment by tag with
 * dialog. They then compare the list with backend.stationNames, which keeps its own order while
 * the list is sorted by name. The avatar tests write picture files, answer the gallery or camera
 * request through the host and fetch the uploaded image with servedAvatar. turn recreates the
 * activity the way a rotation does.
 */
package com.dratezo.vista.mystations;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratezo.vista.PlayerTestCase;
import com.dratezo.R;
import com.dratezo.vista.UIFullPlayer;
import com.dratezo.vista.UINavigationManager;
import com.dratezo.vista.UIPreAppNavigation;
import com.obdevik.aplicacion.SrvProfile;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import host.Host;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyStationsTest extends PlayerTestCase {

	@Test
	public void stationsAreListedByNameRenamedDeletedAndPlayed() throws Exception {
		String email = listenerWithStations(104, 300, 102);
		int id = backend.listenerId(email);
		UINavigationManager main = logIn(startApp(), email);
		drawer(main, 1);
		MyStationsFragment stations = shown(main, MyStationsFragment.class);
		ListView list = stations.getView().findViewById(R.id.listview);
		// Rows arrive after the backend answers, so the count is awaited before the order is
		// checked.
		host.until(10000, () -> names(list).size() == 3);
		// Listed alphabetically: C, H, T.
		assertEquals(asList("Coral Static", "Happy", "The Velvet Lanterns"), names(list));
		// The header counts the stations: 3 here, and 2 after the delete below.
		assertTrue(Host.texts(stations.getView()).contains("3 stations created"));

		// selectboton2 in the options dialog opens the rename dialog, tagged dialogRename.
		DialogFragment rename = option(main, list, "Happy", R.id.selectboton2, "dialogRename");
		((EditText) rename.getDialog().findViewById(R.id.renameedit)).setText("Morning Happy");
		rename.getDialog().findViewById(R.id.renameboton1).performClick();
		host.until(10000, () -> names(list).contains("Morning Happy"));
		// The backend's order is not by name, so this list differs from the one on screen.
		assertEquals(asList("The Velvet Lanterns", "Morning Happy", "Coral Static"), backend.stationNames(id));

		// selectboton1 opens the delete dialog; its right_button confirms the delete.
		DialogFragment delete = option(main, list, "Coral Static", R.id.selectboton1, "dialogDelete");
		delete.getDialog().findViewById(R.id.right_button).performClick();
		host.until(10000, () -> names(list).size() == 2);
		// "Morning Happy" now sorts before "The Velvet Lanterns", M before T.
		assertEquals(asList("Morning Happy", "The Velvet Lanterns"), names(list));
		assertEquals(asList("The Velvet Lanterns", "Morning Happy"), backend.stationNames(id));
		assertTrue(Host.texts(stations.getView()).contains("2 stations created"));

		// Tapping the row itself, not its radioboton1 options button, plays the station, and the
		// full player shows its name.
		row(list, "The Velvet Lanterns").performClick();
		UIFullPlayer player = shown(main, UIFullPlayer.class);
		host.until(20000, () -> Host.texts(player.getView()).contains("The Velvet Lanterns"));
	}

	@Test
	public void avatarPickedFromTheGalleryIsUploadedAndShown() throws Exception {
		String email = listenerWithStations(104, 300);
		UINavigationManager main = logIn(startApp(), email);
		MyStationsFragment stations = shown(main, MyStationsFragment.class);
		// Reading the gallery needs the storage permission granted up front; without it the app
		// asks first, as the permission test below shows.
		shadowOf(host.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		int purple = Color.rgb(150, 20, 170);
		int yellow = Color.rgb(230, 210, 30);
		// A 320 by 240 picture, purple on the left half and yellow on the right, marked as turned
		// by 90 degrees.
		File picture = turnedPicture(File.createTempFile("picked", ".jpg"), 320, 240, purple, yellow);

		ImageView header = stations.getView().findViewById(R.id.header_image);
		Intent asked = importFrom(main, header, 0);
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		// The gallery's answer carries a file URI to that picture.
		host.answerForResult(main, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		Bitmap served = servedAvatar();
		// Upright, the 320 by 240 picture is 240 wide and 320 tall; the uploaded square keeps the
		// 240 side.
		assertEquals(240, served.getWidth());
		assertEquals(240, served.getHeight());
		// Stood upright as its EXIF data says: the left half comes on top.
		assertTrue(near(purple, served.getPixel(200, 40)));
		// Rows 40 and 200 sit well inside each colour, away from the seam where JPEG loss blends
		// the two.
		assertTrue(near(yellow, served.getPixel(40, 200)));
		// The header may first hold a placeholder or a drawable that is not a bitmap. Polling goes
		// on until a bitmap shows purple at mid-width a quarter of the way down, in the top half
		// of the upright picture.
		host.until(20000, () -> {
			Drawable shown = header.getDrawable();
			if (!(shown instanceof BitmapDrawable)) {
				return false;
			}
			Bitmap b = ((BitmapDrawable) shown).getBitmap();
			return near(purple, b.getPixel(b.getWidth() / 2, b.getHeight() / 4));
		});
	}

	@Test
	public void avatarTakenWithTheCameraIsUploaded() throws Exception {
		UINavigationManager main = logIn(startApp(), listenerWithStations(104));
		MyStationsFragment stations = shown(main, MyStationsFragment.class);
		// The camera permission is granted so the capture request goes out at once.
		shadowOf(host.app()).grantPermissions(Manifest.permission.CAMERA);
		int teal = Color.rgb(20, 150, 140);

		// The camera writes its picture where the app asks it to.
		Intent asked = importFrom(main, stations.getView().findViewById(R.id.header_image), 1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, asked.getAction());
		// The picture is written to the path the app named in EXTRA_OUTPUT before the result
		// returns, as a camera delivers it; the result itself carries no data.
		picture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 200, 300, teal);
		host.answerForResult(main, Activity.RESULT_OK, null);

		Bitmap served = servedAvatar();
		// A 200 by 300 picture becomes a 200 square, its shorter side, just as the gallery picture
		// became 240.
		assertEquals(200, served.getWidth());
		assertEquals(200, served.getHeight());
		assertTrue(near(teal, served.getPixel(100, 100)));
	}

	@Test
	public void galleryChosenBeforeThePermissionOpensTheGalleryOnceAllowed() throws Exception {
		UINavigationManager main = logIn(startApp(), listenerWithStations(104));
		MyStationsFragment stations = shown(main, MyStationsFragment.class);
		// No storage permission is granted here, so choosing the gallery starts the system's
		// permission request instead of the gallery.
		Intent permission = importFrom(main, stations.getView().findViewById(R.id.header_image), 0);
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", permission.getAction());

		// Once the host allows the requested permissions, the app goes on to the gallery request
		// it held back.
		host.allowAsked(main);
		Intent asked = shadowOf(main).peekNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
		assertEquals("image/*", asked.getType());
	}

	/** Taps the avatar and picks a source (0 gallery, 1 camera); returns what the app asks of another app. */
	private Intent importFrom(UINavigationManager main, View header, int source) {
		// The tap opens a dialog tagged "choice" whose list items are the sources; the item's
		// position and id are both set to source.
		header.performClick();
		((AlertDialog) dialog(main, "choice").getDialog()).getListView().performItemClick(null, source, source);
		// The intent is only peeked, so it stays in the shadow's queue of activities started for a
		// result.
		return shadowOf(main).peekNextStartedActivityForResult().intent;
	}

	/** The avatar the backend holds once the upload is through. */
	private Bitmap servedAvatar() throws Exception {
		// The upload is through only once the profile's 200 avatar URL points under
		// /media/avatars/; until then the lambda returns null, so host.until keeps waiting.
		String url = host.until(20000, () -> {
			String avatar = SrvProfile.getInstance().getCurrentUser().getAvatar200();
			return avatar.contains("/media/avatars/") ? avatar : null;
		});
		// The image is fetched from that URL and decoded as the backend serves it.
		try (InputStream in = new URL(url).openStream()) {
			return BitmapFactory.decodeStream(in);
		}
	}

	@Test
	public void emptyOrTakenNamesAreRefused() throws Exception {
		String email = listenerWithStations(104, 300);
		UINavigationManager main = logIn(startApp(), email);
		ListView list = shown(main, MyStationsFragment.class).getView().findViewById(R.id.listview);
		host.until(10000, () -> names(list).size() == 2);

		// A name of three spaces must count as empty; the other is the name of the listener's
		// other station.
		for (String name : new String[] { "   ", "The Velvet Lanterns" }) {
			DialogFragment rename = option(main, list, "Happy", R.id.selectboton2, "dialogRename");
			((EditText) rename.getDialog().findViewById(R.id.renameedit)).setText(name);
			rename.getDialog().findViewById(R.id.renameboton1).performClick();
			// The refused rename leaves the dialog in place; the pause lets the toast show before
			// renameboton2 is tapped, so the next round can open the dialog anew.
			host.run(300);
			rename.getDialog().findViewById(R.id.renameboton2).performClick();
		}
		assertTrue(ShadowToast.showedToast(host.app().getString(R.string.name_cant_be_empty_error)));
		assertTrue(ShadowToast.showedToast(host.app().getString(R.string.name_already_used_error)));
		// Neither name was saved: the backend still holds both original names.
		assertEquals(asList("The Velvet Lanterns", "Happy"), backend.stationNames(backend.listenerId(email)));
	}

	@Test
	public void stationDialogsRecreatedByTurningTheDeviceActOnNoStation() throws Exception {
		String email = listenerWithStations(104, 300);
		UINavigationManager main = logIn(startApp(), email);
		ListView list = shown(main, MyStationsFragment.class).getView().findViewById(R.id.listview);
		host.until(10000, () -> names(list).size() == 2);
		// The extra second lets the list settle before its options button is tapped.
		host.run(1000);
		row(list, "Happy").findViewById(R.id.radioboton1).performClick();
		// turn returns the recreated activity, and the options dialog opened on the old one must
		// not come back in it.
		UINavigationManager turned = turn(main);
		host.run(500);
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialog"));

		ListView turnedList = shown(turned, MyStationsFragment.class).getView().findViewById(R.id.listview);
		host.until(10000, () -> names(turnedList).size() == 2);
		option(turned, turnedList, "Happy", R.id.selectboton2, "dialogRename");
		turn(turned);
		host.run(500);
		// No rename dialog is left after the second turn, and the backend names are unchanged, so
		// no dialog acted on a station.
		assertNull(turned.getSupportFragmentManager().findFragmentByTag("dialogRename"));
		assertEquals(asList("The Velvet Lanterns", "Happy"), backend.stationNames(backend.listenerId(email)));
	}

	@Test
	public void guestIsAskedToSignUp() {
		UINavigationManager main = startApp();
		drawer(main, 1);
		View signUp = shown(main, MyStationsFragment.class).getView().findViewById(R.id.signup_button);
		assertEquals(View.VISIBLE, signUp.getVisibility());
		signUp.performClick();
		host.until(10000, () -> host.top() instanceof UIPreAppNavigation);
	}

	/** The host's part: the device turns and the activity is made anew. */
	private UINavigationManager turn(UINavigationManager main) {
		// host.activities holds the activity controllers; the one driving main is picked so its
		// configuration can change.
		ActivityController<? extends Activity> controller = host.activities.stream().filter(c -> c.get() == main).findFirst().get();
		// This is a copy, so main's own configuration object is not altered.
		Configuration config = new Configuration(main.getResources().getConfiguration());
		// Landscape becomes portrait; any other orientation, undefined included, becomes
		// landscape.
		config.orientation = config.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		// configurationChange recreates the activity unless it handles the change itself;
		// visible() attaches its window so its views can be clicked.
		controller.configurationChange(config).visible();
		host.pump();
		// controller.get() now gives the new instance, not main.
		return (UINavigationManager) controller.get();
	}

	/** Signs a listener up and gives it stations on these seeds, through the endpoints the app calls. */
	private String listenerWithStations(int... seeds) throws Exception {
		// nanoTime keeps each e-mail distinct, so sign-up does not meet an address already taken.
		String email = "stations" + System.nanoTime() + "@example.com";
		post("users/signup/", "firstname=Hana&email=" + email + "&password=" + PASSWORD + "&yearofbirth=1990&gender=female");
		int id = backend.listenerId(email);
		// One station is created per seed, saved to My stations, in the order the seeds are given.
		for (int seed : seeds) {
			post("playlists/createplaylistfromseed/", "listenerdjid=" + id + "&seedid=" + seed + "&source=search&savetomyradios=true");
		}
		return email;
	}

	/** Opens the row's options and picks one; returns the dialog it opens. */
	private DialogFragment option(UINavigationManager main, ListView list, String station, int button, String tag) {
		// radioboton1 is the row's options button; the dialog it opens is tagged "dialog".
		row(list, station).findViewById(R.id.radioboton1).performClick();
		dialog(main, "dialog").getDialog().findViewById(button).performClick();
		return dialog(main, tag);
	}

	private DialogFragment dialog(UINavigationManager main, String tag) {
		return host.until(5000, () -> {
			DialogFragment d = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag(tag);
			// Null until the fragment exists and its dialog is showing, so host.until keeps
			// polling for up to 5 seconds.
			return d != null && d.getDialog() != null && d.getDialog().isShowing() ? d : null;
		});
	}

	/**
	 * Only the rows the ListView has laid out are searched; a station scrolled out of view is
	 * reported as not listed.
	 */
	private static View row(ListView list, String station) {
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (station.equals(((TextView) row.findViewById(R.id.radionombre1)).getText().toString())) {
				return row;
			}
		}
		throw new AssertionError(station + " is not listed: " + names(list));
	}

	/**
	 * Names come in screen order, which the tests compare with the expected order by name.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			names.add(((TextView) list.getChildAt(i).findViewById(R.id.radionombre1)).getText().toString());
		}
		return names;
	}

	/** A picture as a gallery or a camera keeps it: a PNG file of one colour. */
	private static File picture(File file, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// The camera's output path may point into a folder that does not exist yet.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG ignores the quality of 100 and loses nothing, so the single colour reads back
			// exactly.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	/** A photo as a camera keeps it: a JPEG of two colours, left and right, marked as taken turned by 90 degrees. */
	private static File turnedPicture(File file, int width, int height, int left, int right) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The whole bitmap starts in the right colour; clipping to the left half makes drawColor
		// paint only that half.
		bitmap.eraseColor(right);
		Canvas canvas = new Canvas(bitmap);
		canvas.clipRect(0, 0, width / 2, height);
		canvas.drawColor(left);
		try (FileOutputStream out = new FileOutputStream(file)) {
			// JPEG at 95 is lossy, which is why colours are read back with near.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		// The orientation tag is written into the finished JPEG, while the pixels themselves stay
		// unturned.
		ExifInterface exif = new ExifInterface(file.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();
		return file;
	}

	/** Equal colours but for JPEG loss. */
	private static boolean near(int expected, int actual) {
		// Each channel must differ by less than 24. For example, purple (150, 20, 170) read back
		// as (160, 28, 166) passes, with differences of 10, 8 and 4.
		return Math.abs(Color.red(expected) - Color.red(actual)) < 24 && Math.abs(Color.green(expected) - Color.green(actual)) < 24
				&& Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
	}
}
