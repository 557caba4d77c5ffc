// Stand-in for Google Play services (the common classes the Cast stand-in needs): the outcome of a call.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
