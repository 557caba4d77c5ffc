// Stand-in for the Fiksu install tracking SDK, which no registry serves: it uploads nothing and keeps the events in memory.
package com.fiksu.asotracking;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FiksuTrackingManager {

	/** The application it was started with and each event, e.g. "Registration|user" or "Purchase|user|1.0|USD". */
	public static volatile Application application;
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void initialize(Application app) {
		application = app;
	}

	public static void uploadRegistrationEvent(Context context, String username) {
		events.add("Registration|" + username);
	}

	public static void uploadPurchaseEvent(Context context, String username, double price, String currency) {
		events.add("Purchase|" + username + "|" + price + "|" + currency);
	}
}
