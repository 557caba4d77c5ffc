package com.dratezo.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.comscore.utils.InstallReferrerReceiver;

/**
 * Keeps no state: each install referrer broadcast is handed to a new comScore
 * InstallReferrerReceiver.
 */
public class CustomReferralReceiver extends BroadcastReceiver {

    /**
     *
     * This method serves to receive the installation referral and then process it using the
     * comScore plugin's InstallReferrerReceiver class.
     *
     * @param context - The application context.
     * @param intent - The received intent.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Instantiate the CS InstallReferrerReceiver.
        InstallReferrerReceiver comscoreReferer = new InstallReferrerReceiver();
        // Pass the received intent into the CS InstallReferrerReceiver.onReceive method.
        comscoreReferer.onReceive(context, intent);

    }

}
