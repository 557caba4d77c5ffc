// Stand-in for the Google Cast SDK (play-services-cast), which no registry serves: the device behind a media route.
package com.google.android.gms.cast;

import android.os.Bundle;

public class CastDevice {

	private static final String EXTRA_CAST_DEVICE = "com.google.android.gms.cast.EXTRA_CAST_DEVICE";

	private final String friendlyName;

	private CastDevice(String friendlyName) {
		this.friendlyName = friendlyName;
	}

	/**
	 * Reads the device from a route's extras, where the mediarouter stand-in puts it; null when there is none.
	 */
	public static CastDevice getFromBundle(Bundle extras) {
		Bundle device = extras == null ? null : extras.getBundle(EXTRA_CAST_DEVICE);
		return device == null ? null : new CastDevice(device.getString("friendlyName"));
	}

	public String getFriendlyName() {
		return friendlyName;
	}
}
