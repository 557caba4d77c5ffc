// Stand-in for the AdMarvel ad SDK, which no registry serves: an ad as the network hands it over. This stand-in
// never has one to give, so none is ever made.
package com.admarvel.android.ads;

public class AdMarvelAd {

	public String getCloseFunction() {
		return null;
	}
}
