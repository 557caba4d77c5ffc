package com.dratezo.down_service;

import android.content.Context;
import android.content.Intent;

import com.dratezo.vista.DownServiceManagerActivity;
import com.obdevik.down_service.DownServiceManager;

/**
 * Implementation of the DownServiceListener.
 * When a service down message is received, it is forwarded to the down service activity.
 */
public class DownServiceHandler implements DownServiceManager.DownServiceListener {
    @Override
    public void onServiceDown(Context context) {
        Intent intent = new Intent(context, DownServiceManagerActivity.class);
        // The given context may not be an activity; starting an activity from a non-activity
        // context requires FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
