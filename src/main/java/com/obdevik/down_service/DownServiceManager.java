/*
 * Static holder for one context and one listener; init must run before onServiceDown, which hands
 * the saved context to the saved listener.
 */
package com.obdevik.down_service;

import android.content.Context;

public class DownServiceManager {

    public static interface DownServiceListener {
        void onServiceDown(Context context);
    }

    public static void init(Context context, DownServiceListener listener) {

        mContext = context;
        mDownServiceListener = listener;

    }

    public static void onServiceDown() {
        mDownServiceListener.onServiceDown(mContext);
    }

    static Context mContext;
    static DownServiceListener mDownServiceListener;
}
