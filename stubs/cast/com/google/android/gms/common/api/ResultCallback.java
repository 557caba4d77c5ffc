// Stand-in for Google Play services (the common classes the Cast stand-in needs): gets the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
