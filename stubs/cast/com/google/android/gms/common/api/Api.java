// Stand-in for Google Play services (the common classes the Cast stand-in needs): names an API a client is built with.
package com.google.android.gms.common.api;

public final class Api<O extends Api.ApiOptions> {

	public interface ApiOptions {
		interface HasOptions extends ApiOptions {
		}
	}
}
