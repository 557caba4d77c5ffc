// Stand-in for Fabric, which no registry serves: it sends nothing and keeps the kits it was started with.
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fabric {

	/** Kits given to with(), for a caller to look at. */
	public static final List<Kit> kits = new ArrayList<Kit>();

	private static final Fabric instance = new Fabric();

	public static Fabric with(Context context, Kit... kits) {
		Fabric.kits.addAll(Arrays.asList(kits));
		return instance;
	}
}
