/*
 * For each push message, checks a stored preference and whether the data carries a seed ID or a
 * page name. When both hold, builds an intent to the splash activity with title, message and
 * either seed and image extras or page-index and article extras. It starts that activity directly
 * when MyApplication.isBackgroundRunning() is true, and otherwise posts a notification that opens
 * it. Messages with neither seed nor page go to the superclass. The page-name constants are also
 * the keys of the deep link screen dictionary.
 */
package com.dratezo.extra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dratezo.MyApplication;
import com.dratezo.R;
import com.dratezo.vista.UISplash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Implementation of the @Link{FirebaseMessagingService}.
 * When a notification is received, a new intent is created to open the splash screen.
 */
public class LocalFirebaseMessagingService extends FirebaseMessagingService {

    private static String TAG = "MessagingService";

    public static final String INTENT_EXTRA_FROM_NOTIFICATION = "fromNotification";

    public static final String INTENT_EXTRA_FROM_PAGE = "fromPage";
    /**
     * The "pageToGo" extra carries an AppNavigator index produced by getFragmentToGo, not the page
     * name.
     */
    public static final String INTENT_EXTRA_DATA_PAGE_TO_GO = "pageToGo";

    public static final String INTENT_EXTRA_NOTIFICATION_MESSAGE_TEXT = "message";
    public static final String INTENT_EXTRA_NOTIFICATION_ALERT = "alert";
    public static final String INTENT_EXTRA_NOTIFICATION_TITLE_TEXT = "title";
    public static final String INTENT_EXTRA_NOTIFICATION_OK_BUTTON_TEXT = "okBtn";
    public static final String INTENT_EXTRA_NOTIFICATION_IMAGE_URL = "imageUrl";
    public static final String INTENT_EXTRA_NOTIFICATION_SEED_ID = "sId";
    public static final String INTENT_EXTRA_NOTIFICATION_PAGE = "page";
    public static final String INTENT_EXTRA_NOTIFICATION_ARTICLE = "article";

    public static final String INTENT_EXTRA_MUST_SHOW_DIALOG = "mustShowDialog";

    public static final String PAGE_SEARCH = "search";
    public static final String PAGE_MY_STATIONS = "mystations";
    public static final String PAGE_HOT = "hot";
    public static final String PAGE_ARTISTS = "artists";
    public static final String PAGE_GENRES = "genres";
    /**
     * "trending" has no case in getFragmentToGo, so it maps to INDEX_AUTO.
     */
    public static final String PAGE_TRENDING = "trending";
    public static final String PAGE_VIDEOS = "videos";

    //region Overridden Methods

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String, String> data = message.getData();
        SharedPreferences sharedPrefs = MyApplication.getAppContext().getSharedPreferences("DratezoUserInfo", MODE_PRIVATE);
        // The preference is stored as a string and defaults to "true" when absent. Any other value
        // drops the message without reaching the superclass.
        String notificationsEnabledPrefs = sharedPrefs.getString("notifications_enabled", "true");

        if (notificationsEnabledPrefs.equals("true")) {
            String sId = data.get(INTENT_EXTRA_NOTIFICATION_SEED_ID);
            String page = data.get(INTENT_EXTRA_NOTIFICATION_PAGE);

            if (hasSeedOrPage(sId, page)) {

                Intent intent = new Intent(this, UISplash.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_TITLE_TEXT, getString(R.string.app_name));

                // If "message" is empty or absent, the text falls back to "alert" and may still be
                // null. The same text is used for the notification body.
                String temp = data.get(INTENT_EXTRA_NOTIFICATION_MESSAGE_TEXT);
                if (TextUtils.isEmpty(temp)) {
                    temp = data.get(INTENT_EXTRA_NOTIFICATION_ALERT);
                }
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_MESSAGE_TEXT, temp);
                intent.putExtra(INTENT_EXTRA_FROM_NOTIFICATION, true);
                intent.putExtra(INTENT_EXTRA_NOTIFICATION_OK_BUTTON_TEXT, data.get(INTENT_EXTRA_NOTIFICATION_OK_BUTTON_TEXT));
                // When both a seed ID and a page are present, the seed wins and no page extras are
                // added.
                if (!TextUtils.isEmpty(sId)) {
                    intent.putExtra(INTENT_EXTRA_NOTIFICATION_SEED_ID, data.get(INTENT_EXTRA_NOTIFICATION_SEED_ID));
                    if (!isSimplePush(data)) {
                        intent.putExtra(INTENT_EXTRA_NOTIFICATION_IMAGE_URL, data.get(INTENT_EXTRA_NOTIFICATION_IMAGE_URL));
                    }
                } else if (!TextUtils.isEmpty(page)) {
                    intent.putExtra(INTENT_EXTRA_DATA_PAGE_TO_GO, getFragmentToGo(page));
                    intent.putExtra(INTENT_EXTRA_NOTIFICATION_ARTICLE, data.get(INTENT_EXTRA_NOTIFICATION_ARTICLE));

                    intent.putExtra(INTENT_EXTRA_FROM_PAGE, true);

                    // This is the same call that picks the delivery path below, so the dialog flag
                    // follows the choice between starting directly and notifying.
                    boolean mustShowDialog = MyApplication.isBackgroundRunning();
                    intent.putExtra(INTENT_EXTRA_MUST_SHOW_DIALOG, mustShowDialog);
                }

                if (MyApplication.isBackgroundRunning()) {
                    startActivity(intent);
                } else {
                    // With request code 1 and FLAG_UPDATE_CURRENT, an existing matching pending
                    // intent has its extras replaced, so tapping opens the latest message's data.
                    final int pendingFlags = PendingIntent.FLAG_UPDATE_CURRENT;
                    PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, intent, pendingFlags);

                    NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this).
                            setSmallIcon(getSmallIcon()).setContentTitle(getString(R.string.app_name)).setContentText(temp).
                            setStyle(new NotificationCompat.BigTextStyle().bigText(temp)).
                            setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true);
                    NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    // A fixed ID means each new notification replaces the previous one rather than
                    // stacking.
                    final int DEFAULT_ID = 0;
                    notificationManager.notify(DEFAULT_ID, notificationBuilder.build());
                }
            } else {
                super.onMessageReceived(message);
            }
        }
    }
    //endregion

    //region Private Methods

    private int getFragmentToGo(String page) {

        int fragment;
        // This is only called with a non-empty page, so the string switch never receives null.
        // Names not listed, including "trending", give INDEX_AUTO (-1).
        switch (page) {
            case PAGE_ARTISTS:
                fragment = AppNavigator.INDEX_ARTISTS;
                break;
            case PAGE_GENRES:
                fragment = AppNavigator.INDEX_GENRES;
                break;
            case PAGE_HOT:
                fragment = AppNavigator.INDEX_HOT_RADIOS;
                break;
            case PAGE_MY_STATIONS:
                fragment = AppNavigator.INDEX_MY_STATIONS;
                break;
            case PAGE_SEARCH:
                fragment = AppNavigator.INDEX_SEARCH;
                break;
            case PAGE_VIDEOS:
                fragment = AppNavigator.INDEX_VIDEOS;
                break;
            default:
                fragment = AppNavigator.INDEX_AUTO;
                break;
        }

        return fragment;
    }

    private boolean hasSeedOrPage(String sId, String page) {
        return !TextUtils.isEmpty(sId) || !TextUtils.isEmpty(page);
    }

    private int getSmallIcon() {
        // Lollipop and later use notification_icon, while earlier versions use the regular app
        // icon.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return R.drawable.notification_icon;
        }

        return R.drawable.icon;
    }

    private boolean isSimplePush(Map<String, String> data) {
        // This returns true when imageUrl is empty or the API level is below Jelly Bean. For
        // example, an image URL on API 15 still counts as simple, so no image extra is added.
        return !(!TextUtils.isEmpty(data.get(INTENT_EXTRA_NOTIFICATION_IMAGE_URL)) &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN);
    }
    //endregion
}
