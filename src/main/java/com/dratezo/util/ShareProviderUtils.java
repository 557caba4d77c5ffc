/*
 * Builds a plain-text share intent for the playlist now playing and attaches it to a toolbar
 * ShareActionProvider. getShareProvider deletes the share history, installs the intent from
 * getUpdatedShareActionProviderIntent, and registers a listener that reports each share to
 * analytics using the name and playlist-id extras stored on that intent. The link comes from the
 * loaded share preferences and the user's language. canShowShareActionProvider checks that those
 * settings exist and a playlist is playing, so callers should check it before calling
 * getShareProvider.
 */
package com.dratezo.util;

import android.content.Intent;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.MenuItem;

import com.dratezo.R;
import com.obdevik.CoreApplication;
import com.obdevik.aplicacion.SrvAnalytics;
import com.obdevik.aplicacion.SrvPlayer;
import com.obdevik.aplicacion.SrvProfile;
import com.obdevik.dominio.BTSettingsSplash;
import com.obdevik.dominio.vo.BTSharePreferences;
import com.obdevik.utils.Utils;

import org.apache.commons.lang3.StringUtils;

public class ShareProviderUtils {

    /**
     * Subtracted from the combined length of the unformatted share_label and the URL when working
     * out how much room is left for the playlist name.
     */
    private static final int ANCHORS_LENGTH = 8;
    private static final int MAX_MESSAGE_LENGTH = 140;

    private static final String INTENT_EXTRA_PLAYLIST = "Playlist";
    private static final String INTENT_EXTRA_NAME = "Name";
    private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";

    private static final String MESSAGE_TYPE = "text/plain";
    private static final String URL_SEPARATOR = "/";
    private static final String ELLIPSIS_CHARACTER = "\u2026";

    private static Intent getUpdatedShareActionProviderIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(MESSAGE_TYPE);
        String shareURL;
        BTSharePreferences defaultSharePreferences =
                SrvProfile.getInstance().getLoadSettings().getSharePreferences();
        String playlistId = String.valueOf(SrvPlayer.getInstance().getCurrentPlaylist().
                getPlaylistId());
        shareIntent.putExtra(INTENT_EXTRA_PLAYLIST, playlistId);
        String langParameter;
        String currentLanguage = ShareProviderUtils.getCurrentLanguage();
        // Only the English language code selects the English parameter; every other language,
        // including the default fallback, gets the Spanish one.
        if (currentLanguage.equals(CoreApplication.getAppContext().getString(R.string.language_code_english))) {
            langParameter = defaultSharePreferences.getEnglishLanguageParameter();
        } else {
            langParameter = defaultSharePreferences.getSpanishLanguageParameter();
        }
        // The URL is domain, language parameter, "/", playlist-type parameter and playlist id; the
        // only separator added is that "/".
        shareURL = defaultSharePreferences.getDomain()
                + langParameter + URL_SEPARATOR
                + defaultSharePreferences.getPlaylistTypeParameter() + playlistId;

        // Characters left for the name. Example: a 30-character label and a 50-character URL give
        // 140 - (30 + 50 - 8) = 68.
        int maxEffectiveMessageLength = MAX_MESSAGE_LENGTH -
                (CoreApplication.getAppContext().getString(R.string.share_label).length() + shareURL.length() - ANCHORS_LENGTH);
        String sharedName = SrvPlayer.getInstance().getCurrentPlaylist().getPlaylistname();
        // The full name goes into the extra so analytics see it untruncated; only the message text
        // is shortened.
        shareIntent.putExtra(INTENT_EXTRA_NAME, sharedName);
        // Example: with 68 allowed, a 100-character name keeps its first 66 characters plus the
        // ellipsis.
        if (maxEffectiveMessageLength < sharedName.length()) {
            //There`s an anchor for the name, and the ellipsis count as one character
            sharedName = sharedName.substring(0, maxEffectiveMessageLength - 2) + ELLIPSIS_CHARACTER;
        }
        // share_label is formatted with the name as its first argument and the URL as its second.
        String shareText = CoreApplication.getAppContext().getString(R.string.share_label, sharedName, shareURL);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        return shareIntent;
    }

    public static boolean canShowShareActionProvider() {
        BTSettingsSplash loadSettings = SrvProfile.getInstance().getLoadSettings();
        // The checks run in order, so getSharePreferences is reached only when the settings are
        // non-null.
        return loadSettings != null
                && loadSettings.getSharePreferences() != null
                && SrvPlayer.getInstance().isCurrentPlayableAPlaylist();
    }

    private static String getCurrentLanguage() {
        String language = SrvProfile.getInstance().getCurrentUser().getPreferredlanguage();
        if (TextUtils.isEmpty(language)) {
            language = Utils.getDefaultLanguage();
        }
        return language;
    }

    public static ShareActionProvider getShareProvider(MenuItem shareMenuItem) {
        // The menu item's action provider must be the support ShareActionProvider; any other type
        // fails this cast.
        ShareActionProvider shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(shareMenuItem);
        /*
        The file has to be deleted in order to reset the shared items order based on frequency
         */
        CoreApplication.getAppContext().deleteFile(SHARE_HISTORY_FILE_NAME);
        shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
        // The intent is built once, here, so it describes the playlist that was current when the
        // menu was set up.
        shareActionProvider.setShareIntent(ShareProviderUtils.getUpdatedShareActionProviderIntent());
        shareActionProvider.setOnShareTargetSelectedListener(new ShareActionProvider.OnShareTargetSelectedListener() {
            @Override
            public boolean onShareTargetSelected(ShareActionProvider source, Intent intent) {
                String name = intent.getStringExtra(INTENT_EXTRA_NAME);
                String playlistId = intent.getStringExtra(INTENT_EXTRA_PLAYLIST);
                // Tracking is skipped when either extra is missing or empty.
                if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(playlistId)) {
                    SrvAnalytics.getInstance().trackSeedShare(name, playlistId);
                }
                // Reports the selection as unhandled.
                return false;
            }
        });
        return shareActionProvider;
    }
}
