// Stand-in for the AdMarvel ad SDK, which no registry serves: an ad as the network hands it over; its ads have no
// close function of their own.
package com.admarvel.android.ads;

public class AdMarvelAd {

	public String getCloseFunction() {
		return null;
	}
}
