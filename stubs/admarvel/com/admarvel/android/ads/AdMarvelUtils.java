// Stand-in for the AdMarvel ad SDK, which no registry serves: keeps the publisher ids it is initialized with.
package com.admarvel.android.ads;

import android.app.Activity;

import java.util.Map;

public class AdMarvelUtils {

	/** Error code given with NO_AD_FOUND. */
	static final int NO_AD_FOUND_CODE = 205;

	/** Publisher ids of the last initialize, null after uninitialize; for a caller to look at. */
	public static volatile Map<SDKAdNetwork, String> publisherIds;

	public enum SDKAdNetwork {
		ADMARVEL, ADCOLONY
	}

	public enum ErrorReason {
		NO_AD_FOUND
	}

	public static void initialize(Activity activity, Map<SDKAdNetwork, String> publisherIds) {
		AdMarvelUtils.publisherIds = publisherIds;
	}

	public static void uninitialize(Activity activity) {
		publisherIds = null;
	}

	/** The network has an ad for every placement a request names. */
	static boolean serves(String partnerId, String siteId) {
		return partnerId != null && !partnerId.isEmpty() && siteId != null && !siteId.isEmpty();
	}
}
