/*
 * Robolectric tests of the videos screen, which is opened through drawer position 6. One test
 * plays a tapped video in YoutubeVideoActivity and follows the player through a rotation, a
 * rotation back and a back press. The other test runs without the YouTube service, first with no
 * app store and then with one that handles market: links. Results are read from shadows (toasts,
 * dialogs, started intents) and from the fields of the YouTubePlayerSupportFragment's LocalPlayer:
 * videoId, fullscreen and released.
 */
package com.dratezo.vista.video;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dratezo.AppTestCase;
import com.dratezo.R;
import com.dratezo.vista.UINavigationManager;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.obdevik.vista.BTListItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideosTest extends AppTestCase {

	/**
	 * Package of the YouTube app, the id the market link must name.
	 */
	private static final String YOU_TUBE = "com.google.android.youtube";

	private void selectDrawerItem(UINavigationManager main, int position) {
		ListView drawer = main.findViewById(R.id.left_drawer);
		// The row view is built from the adapter and the position doubles as the item id, so the
		// click works even if the list has not laid out that row.
		drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
	}

	/** The host's part: the device turns; the activity handles the change itself (manifest configChanges). */
	private void turn(YoutubeVideoActivity video, int orientation) {
		// The new configuration is a copy of the current one with the orientation set and the
		// width and height in dp swapped, so 360 by 640 becomes 640 by 360.
		Configuration config = new Configuration(video.getResources().getConfiguration());
		config.orientation = orientation;
		int width = config.screenWidthDp;
		config.screenWidthDp = config.screenHeightDp;
		config.screenHeightDp = width;
		// The change goes to the newest entry in host.activities, which must be the video activity
		// for the player to see it.
		host.activities.get(host.activities.size() - 1).configurationChange(config);
	}

	@Test
	public void aTappedVideoPlaysInThePlayer() throws Exception {
		UINavigationManager main = startApp();
		selectDrawerItem(main, 6);
		GridView grid = shown(main, VideosFragment.class).getView().findViewById(R.id.gridviewListas);
		// Waiting for two laid-out cells makes sure the second cell exists before it is read.
		host.until(10000, () -> grid.getChildCount() >= 2);
		assertEquals(4, grid.getAdapter().getCount());
		BTListItem second = (BTListItem) grid.getAdapter().getItem(1);
		// The first text in a cell must be its item's title.
		assertEquals(second.getListItem(), host.texts(grid.getChildAt(1)).get(0));

		((ViewGroup) grid.getChildAt(1)).getChildAt(0).performClick();
		YoutubeVideoActivity video = host.until(10000, () -> host.top() instanceof YoutubeVideoActivity ? (YoutubeVideoActivity) host.top() : null);
		// Waits until the fragment tagged "video" has a local player with a video id set; until
		// then the condition returns null.
		YouTubePlayerSupportFragment.LocalPlayer player = host.until(5000, () -> {
			YouTubePlayerSupportFragment f = (YouTubePlayerSupportFragment) video.getSupportFragmentManager().findFragmentByTag("video");
			return f.getLocalPlayer() != null && f.getLocalPlayer().videoId != null ? f.getLocalPlayer() : null;
		});
		// The player must be loaded with the id of the tapped item.
		assertEquals(second.getId(), player.videoId);
		assertFalse(player.fullscreen);

		// Turning the device goes fullscreen, turning it back leaves it.
		turn(video, Configuration.ORIENTATION_LANDSCAPE);
		assertTrue(player.fullscreen);
		turn(video, Configuration.ORIENTATION_PORTRAIT);
		assertFalse(player.fullscreen);

		// Leaving with back must return to the main activity and release the player.
		video.onBackPressed();
		host.until(5000, () -> host.top() == main);
		assertTrue(player.released);
	}

	@Test
	public void withoutYouTubeTheVideoItemSaysSo() throws Exception {
		// Without the YouTube service the first tap only shows the error toast.
		shadowOf(host.app().getPackageManager()).removeService(Host.YOU_TUBE_SERVICE);
		UINavigationManager main = startApp();
		selectDrawerItem(main, 6);
		host.pump();
		assertEquals(main.getString(R.string.youtube_error_message), ShadowToast.getTextOfLatestToast());

		// With a store the user is offered to get the YouTube app there.
		ActivityInfo store = new ActivityInfo();
		// A store activity with an intent filter for VIEW, DEFAULT and the market scheme gives the
		// app a handler for market: links, so the second tap offers an update dialog instead of
		// the toast.
		store.packageName = "com.android.vending";
		store.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(host.app().getPackageManager()).addOrUpdateActivity(store);
		IntentFilter market = new IntentFilter(Intent.ACTION_VIEW);
		market.addCategory(Intent.CATEGORY_DEFAULT);
		market.addDataScheme("market");
		shadowOf(host.app().getPackageManager()).addIntentFilterForActivity(new ComponentName(store.packageName, store.name), market);
		selectDrawerItem(main, 6);
		host.pump();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(main.getString(R.string.youtube_update_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper's pending work lets the click's startActivity happen before the
		// intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(host.app()).getNextStartedActivity();
		assertEquals(Uri.parse("market://details?id=" + YOU_TUBE), next.getData());
		// The videos fragment must not be left in the content frame after the user is sent to the
		// store.
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof VideosFragment);
	}
}
