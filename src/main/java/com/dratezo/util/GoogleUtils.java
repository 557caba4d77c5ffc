package com.dratezo.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import com.dratezo.MyApplication;
import com.dratezo.R;

/**
 * Tells whether videos can be played. The YouTube player needs the YouTube app's player service;
 * without it the user may still get the app from the store.
 */
public class GoogleUtils {

    private static final String YOU_TUBE_PACKAGE = "com.google.android.youtube";
    private static final String YOU_TUBE_SERVICE_ACTION = "com.google.android.youtube.api.service.START";
    private static final String YOU_TUBE_STORE_URI = "market://details?id=" + YOU_TUBE_PACKAGE;

    public enum YouTubeResult {
        YOU_TUBE_RESULT_OK,
        YOU_TUBE_RESULT_RECOVERABLE_ERROR,
        YOU_TUBE_RESULT_BLOCKING_ERROR
    }

    /**
     * OK when the player service resolves. Otherwise the YouTube app is missing, disabled or too
     * old: recoverable when a store can install or update it, blocking when there is no store.
     */
    public static YouTubeResult checkYouTubeApi(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent service = new Intent(YOU_TUBE_SERVICE_ACTION).setPackage(YOU_TUBE_PACKAGE);

        if (packageManager.resolveService(service, 0) != null) {
            return YouTubeResult.YOU_TUBE_RESULT_OK;
        }
        if (getStoreIntent().resolveActivity(packageManager) != null) {
            return YouTubeResult.YOU_TUBE_RESULT_RECOVERABLE_ERROR;
        }
        return YouTubeResult.YOU_TUBE_RESULT_BLOCKING_ERROR;
    }

    public static Toast getYouTubeErrorToast() {
        return MyApplication.getLongMessageToast(R.string.youtube_error_message);
    }

    /**
     * Offers to open the store page of the YouTube app. The caller shows it.
     */
    public static AlertDialog getYouTubeAlertDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(R.string.youtube_update_message)
                .setPositiveButton(R.string.dialogUpdateOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        activity.startActivity(getStoreIntent());
                    }
                })
                .setNegativeButton(R.string.dialogUpdateCancel, null);
        return builder.create();
    }

    private static Intent getStoreIntent() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(YOU_TUBE_STORE_URI));
    }
}
