// Stand-in for Firebase Cloud Messaging, which no registry serves: a push message, its data taken from the Intent extras.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {

	private final Map<String, String> data = new HashMap<String, String>();

	public RemoteMessage(Bundle bundle) {
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value != null) {
					data.put(key, value.toString());
				}
			}
		}
	}

	public Map<String, String> getData() {
		return data;
	}
}
