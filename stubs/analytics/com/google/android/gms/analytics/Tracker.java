// Stand-in for Google Analytics for Android, which no registry serves: a tracker that keeps the hits it is sent.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	/** Every hit sent, with the tracker's own fields (&tid, &cd) added, for a caller to look at. */
	public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	public volatile boolean advertisingIdCollection;
	public volatile boolean exceptionReporting;

	private final String trackingId;
	private volatile String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}

	public void enableExceptionReporting(boolean enable) {
		exceptionReporting = enable;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(params);
		hit.put("&tid", trackingId);
		if (screenName != null) {
			hit.put("&cd", screenName);
		}
		hits.add(hit);
	}
}
