// Stand-in for Crashlytics, which no registry serves: it reports nothing and keeps what it is given in memory.
package com.crashlytics.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

	/** What was logged, reported and set, for a caller to look at. */
	public static final List<String> logs = Collections.synchronizedList(new ArrayList<String>());
	public static final List<Throwable> exceptions = Collections.synchronizedList(new ArrayList<Throwable>());
	public static final Map<String, Object> keys = Collections.synchronizedMap(new HashMap<String, Object>());
	public static volatile String userEmail;
	public static volatile String userIdentifier;

	public static void log(String msg) {
		logs.add(msg);
	}

	public static void logException(Throwable throwable) {
		exceptions.add(throwable);
	}

	public static void setBool(String key, boolean value) {
		keys.put(key, value);
	}

	public static void setInt(String key, int value) {
		keys.put(key, value);
	}

	public static void setString(String key, String value) {
		keys.put(key, value);
	}

	public static void setUserEmail(String email) {
		userEmail = email;
	}

	public static void setUserIdentifier(String identifier) {
		userIdentifier = identifier;
	}
}
