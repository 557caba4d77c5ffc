// Stand-in for Firebase Analytics, which no registry serves: it sends nothing and keeps the user properties and events in memory.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	/** Last value of each user property and every event logged (name, params), for a caller to look at. */
	public final Map<String, String> userProperties = Collections.synchronizedMap(new HashMap<String, String>());
	public final List<Pair<String, Bundle>> events = Collections.synchronizedList(new ArrayList<Pair<String, Bundle>>());

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	public void setUserProperty(String name, String value) {
		userProperties.put(name, value);
	}

	public void logEvent(String name, Bundle params) {
		events.add(new Pair<String, Bundle>(name, params == null ? null : new Bundle(params)));
	}
}
