// Stand-in for the comScore SDK, which no registry serves: keeps the install referrer it receives.
package com.comscore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class InstallReferrerReceiver extends BroadcastReceiver {

	/** Last referrer received, for a caller to look at. */
	public static volatile String referrer;

	@Override
	public void onReceive(Context context, Intent intent) {
		referrer = intent.getStringExtra("referrer");
	}
}
