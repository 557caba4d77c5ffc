// Stand-in for Google Play services (the common classes the Cast stand-in needs), which cannot carry a Cast stand-in:
// why a connection failed. The local test receiver always connects, so none is ever made.
package com.google.android.gms.common;

public final class ConnectionResult {
}
