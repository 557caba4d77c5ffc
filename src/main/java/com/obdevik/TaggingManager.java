/*
 * Wraps comScore analytics behind the tagging_prod flag. init configures the library from
 * resources, enables auto update every 60 seconds and marks the UX active; terminate marks it
 * inactive. tagForeground forwards foreground changes. Every call does nothing while the flag is
 * false.
 */
package com.obdevik;

import android.content.Context;

import com.comscore.analytics.comScore;

public class TaggingManager {
	
	public static void init(Context applicationContext) {
		if (CoreApplication.useTagging()) {
			comScore.setAppContext(applicationContext);
			comScore.setCustomerC2(applicationContext.getResources().getString(R.string.tagging_comscore_c2));
			comScore.setPublisherSecret(applicationContext.getResources().getString(R.string.tagging_comscore_secret));
			// Auto update, 60 second interval
			comScore.enableAutoUpdate(60, false);
			tagUx(true);
		}
	}
	
	public static void terminate() {
		tagUx(false);
	}

	public static void tagForeground(boolean foreground) {
		if (CoreApplication.useTagging()) {
			if (foreground)
				comScore.onEnterForeground();
			else
				comScore.onExitForeground();
		}
	}
	
	private static void tagUx(boolean active) {
		if (CoreApplication.useTagging()) {
			if (active)
				comScore.onUxActive();
			else
				comScore.onUxInactive();
		}
	}
}
