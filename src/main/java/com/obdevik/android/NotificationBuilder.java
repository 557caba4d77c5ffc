/*
 * Builds the ongoing media-player notification from state that setupNotifications stores once;
 * getNotification needs it set first, or the icon, intents and custom views are still null.
 * getNotification takes the title, text and playback flags from the type, wraps the stored intents
 * in PendingIntents and starts from the common settings of getBasicBuilder. For playable types it
 * adds play/pause and optional next actions with a big-picture style. getExpandableNotification
 * then swaps in the two stored custom layouts on API 16 and up. Those layouts are shared static
 * RemoteViews, so every call rewrites the same objects.
 */
package com.obdevik.android;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.obdevik.CoreApplication;
import com.obdevik.R;
import com.obdevik.utils.ImageUtils;

public class NotificationBuilder {
	
	/**
	 * Type codes for getNotification. Only the first three change behaviour; any other value,
	 * STANDARD included, is built as a plain notification with no controls.
	 */
	public static final int NOTIFICATION_TYPE_AUDIO_PLAYING = 0;
	public static final int NOTIFICATION_TYPE_AUDIO_PAUSED = 1;
	public static final int NOTIFICATION_TYPE_ERROR = 2;
	public static final int NOTIFICATION_TYPE_STANDARD = 3;
	
	private static int notificationBarIcon;
	private static Intent notificationDefaultIntent;
	private static String notificationErrorTitle;
	private static String notificationErrorText;
	private static Intent playPauseIntent;
	private static Intent nextIntent;
	private static NotificationBuilder.CustomView normalView;
	private static NotificationBuilder.CustomView expandedView;
	private static int bigNotificationSize;
	private static int smallNotificationSize;
	
	/**
	 * Pairs a RemoteViews layout with the ids of the views inside it that
	 * getExpandableNotification fills: title, content, cover image, play/pause button and next
	 * button.
	 */
	public static class CustomView {
	
		RemoteViews remoteViews;
		int titleId;
		int contentId;
		int coverId;
		int playPauseId;
		int nextId;
		
		public CustomView(RemoteViews remoteViews, int titleId, int contentId, int coverId, int playPauseId, int nextId) {
			super();
			this.remoteViews = remoteViews;
			this.titleId = titleId;
			this.contentId = contentId;
			this.coverId = coverId;
			this.playPauseId = playPauseId;
			this.nextId = nextId;
		}
	}
	
	/**
	 * Per-call data; isSkipEnabled decides whether a next control is offered in both the actions
	 * and the custom layouts.
	 */
	public static class NotificationInfo {
		
		private String title;
		private String content;
		private Bitmap bitmap;
		private boolean isSkipEnabled;
		
		public NotificationInfo(String title, String content, Bitmap bitmap, boolean isSkipEnabled) {
			super();
			this.title = title;
			this.content = content;
			this.bitmap = bitmap;
			this.isSkipEnabled = isSkipEnabled;
		}
		
		@Override
		public String toString() {
			return title+ " - " +content +" - "+ (bitmap == null ? "null" : "image");
		}
	}
	
	/**
	 * For ERROR, title and content come from the stored error strings and info is never read, so
	 * it may be null; every other type dereferences info.
	 */
	public static Notification getNotification(int type, NotificationInfo info) {
		Context context		= CoreApplication.getAppContext();
		String title		= type == NOTIFICATION_TYPE_ERROR ? notificationErrorTitle : info.title;
		String content		= type == NOTIFICATION_TYPE_ERROR ? notificationErrorText : info.content;
		boolean playable	= false;
		boolean playing		= false;
		
		// PLAYING sets both flags and PAUSED sets only playable. ERROR and anything else leave
		// both false, so they get no controls and no custom layout.
		switch(type) {
		case NOTIFICATION_TYPE_AUDIO_PLAYING:
			playing		= true;
			playable	= true;
			break;
		case NOTIFICATION_TYPE_AUDIO_PAUSED:
			playable	= true;
			break;
		case NOTIFICATION_TYPE_ERROR:
			break;
		default:
			break;
		}
		
		// The two broadcasts carry the same action and differ only in their key-event extra, which
		// PendingIntent matching ignores. The distinct request codes 0 and 1 keep them from
		// resolving to the same PendingIntent.
		PendingIntent contIntent			= PendingIntent.getActivity(context, 0, notificationDefaultIntent, 0);
		PendingIntent playPausePendingIntent	= PendingIntent.getBroadcast(context, 0, playPauseIntent, 0);
		PendingIntent nextPendingIntent		= PendingIntent.getBroadcast(context, 1, nextIntent, 0);
		
		NotificationCompat.Builder builder = getBasicBuilder(context, title, content, contIntent);
		
		// The action shows the opposite of the current state, pause while playing and play while
		// paused; both fire the same broadcast.
		if (playable) {
			if (playing) {
				builder.addAction(android.R.drawable.ic_media_pause, 
							      context.getString(R.string.notification_pause), 
							      playPausePendingIntent);
			} else {
				builder.addAction(android.R.drawable.ic_media_play, 
							  context.getString(R.string.notification_play), 
							  playPausePendingIntent);
			}
			
			if (info.isSkipEnabled) {
				builder.addAction(android.R.drawable.ic_media_next, 
							  context.getString(R.string.notification_next), 
							  nextPendingIntent);
			}
			
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle()
					.setBigContentTitle(title)
					.setSummaryText(content);
			
			// The big picture is scaled to a bigNotificationSize square; if the helper returns
			// null, the style is kept without an image.
			Bitmap bmp = ImageUtils.getSafeResizedBitmap(info.bitmap, bigNotificationSize, bigNotificationSize);
			
			if (bmp != null) {
				style.bigPicture(bmp);
			}
			
			builder.setStyle(style);
		
		}
		
		Notification notification = builder.build();
		
		// Custom views are applied after build() because they are assigned directly to the fields
		// of the built Notification.
		if (playable) {
			notification = getExpandableNotification(notification, 
													 playing, 
													 title, 
													 content, 
													 info.bitmap,
													 playPausePendingIntent, 
													 info.isSkipEnabled ? nextPendingIntent : null);
		}
		
		return notification;
	}
	
	/**
	 * Settings shared by all types: ongoing and not auto-cancelled, so tapping opens the default
	 * activity without dismissing the notification; the time is stamped at each build.
	 */
	private static NotificationCompat.Builder getBasicBuilder(Context context, String title, String content, PendingIntent contIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		
		builder.setSmallIcon(notificationBarIcon)
		   .setAutoCancel(false)
		   .setContentTitle(title)
		   .setContentText(content)
		   .setContentIntent(contIntent)
		   .setTicker(context.getString(R.string.app_name))
		   .setOngoing(true)
		   .setPriority(NotificationCompat.PRIORITY_DEFAULT)
		   .setWhen(System.currentTimeMillis())
		   .setCategory(NotificationCompat.CATEGORY_SERVICE);		
		
		return builder;
	}
	
	/**
	 * On API 16 and later this replaces the built layouts with the stored normal and expanded
	 * custom views and fills them; on older versions the notification is returned as built. A null
	 * nextPendingIntent means skip is disabled, and the next button is then hidden in both views.
	 */
	@TargetApi(16)
	private static Notification getExpandableNotification(Notification notification, boolean playing, String title, 
													      String content, Bitmap bitmap, 
													      PendingIntent playPausePendingIntent, PendingIntent nextPendingIntent) {

		if (Build.VERSION.SDK_INT >= 16) {
			notification.contentView 	  = normalView.remoteViews;
			notification.bigContentView	  = expandedView.remoteViews;
			
			// setInt calls setLines(1) on the text views, keeping title and content to one line
			// each in the collapsed layout.
			notification.contentView.setInt(normalView.titleId, "setLines", 1);
			notification.contentView.setInt(normalView.contentId, "setLines", 1);
			
			//image, title, and content
			Bitmap bmp = ImageUtils.getSafeResizedBitmap(bitmap, smallNotificationSize, smallNotificationSize);
			
			// The cover is resized separately for each layout, small size for the collapsed view
			// and big size for the expanded one. A null result leaves whatever image the shared
			// view already held from an earlier call.
			if (bmp != null) {
				notification.contentView.setImageViewBitmap(normalView.coverId, bmp);
			}
			
			bmp = ImageUtils.getSafeResizedBitmap(bitmap, bigNotificationSize, bigNotificationSize);
			
			if (bmp != null) {
				notification.bigContentView.setImageViewBitmap(expandedView.coverId, bmp);
			}
			
			notification.contentView.setTextViewText(normalView.titleId, title);
			notification.bigContentView.setTextViewText(expandedView.titleId, title);
			
			// normalView.remoteViews is the same object just assigned to contentView, so this
			// writes into the notification's layout exactly like the lines above.
			normalView.remoteViews.setTextViewText(normalView.contentId, content);
			expandedView.remoteViews.setTextViewText(expandedView.contentId, content);
			
			//control buttons
			if (playing) {
				notification.contentView.setImageViewResource(normalView.playPauseId, android.R.drawable.ic_media_pause);
				notification.bigContentView.setImageViewResource(expandedView.playPauseId, android.R.drawable.ic_media_pause);
			} else {
				notification.contentView.setImageViewResource(normalView.playPauseId, android.R.drawable.ic_media_play);
				notification.bigContentView.setImageViewResource(expandedView.playPauseId, android.R.drawable.ic_media_play);
			}
			
			notification.contentView.setOnClickPendingIntent(normalView.playPauseId, playPausePendingIntent);
			notification.bigContentView.setOnClickPendingIntent(expandedView.playPauseId, playPausePendingIntent);
			
			// Visibility is set in both directions on every call because the views are reused;
			// without the VISIBLE branch, a button hidden once would stay hidden.
			if (nextPendingIntent == null) {
				notification.contentView.setViewVisibility(normalView.nextId, View.GONE);
				notification.bigContentView.setViewVisibility(expandedView.nextId, View.GONE);
			} else {
				notification.contentView.setViewVisibility(normalView.nextId, View.VISIBLE);
				notification.bigContentView.setViewVisibility(expandedView.nextId, View.VISIBLE);
				
				notification.contentView.setOnClickPendingIntent(normalView.nextId, nextPendingIntent);
				notification.bigContentView.setOnClickPendingIntent(expandedView.nextId, nextPendingIntent);
			}
		}
		
		return notification;
	}

	/**
	 * Stores everything getNotification needs; calling it again replaces the views, sizes and
	 * intents. The default intent opens classToCall with CLEAR_TOP and SINGLE_TOP, so an existing
	 * instance of that activity is brought forward instead of a new one being stacked.
	 */
	public static void setupNotifications(int icon, String errorTitle, String errorContent, Class<?> classToCall, CustomView small, CustomView big, int smallNotificationSize, int bigNotificationSize) {
		NotificationBuilder.bigNotificationSize = bigNotificationSize;
		NotificationBuilder.smallNotificationSize = smallNotificationSize;
		notificationBarIcon=icon;
		notificationErrorTitle=errorTitle;
		notificationErrorText=errorContent;
		notificationDefaultIntent = new Intent(CoreApplication.getAppContext(), classToCall);
		
		//actions
		notificationDefaultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// Both media intents use the app's media-button action string and carry a key-down event,
		// play/pause or next, as EXTRA_KEY_EVENT. This mimics a hardware media key press for the
		// receiver of that action.
		playPauseIntent = new Intent(CoreApplication.getAppContext().getString(R.string.media_button_action));
		playPauseIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));

		nextIntent = new Intent(CoreApplication.getAppContext().getString(R.string.media_button_action));
		nextIntent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		
		normalView = small;
		expandedView = big;
	}
}
