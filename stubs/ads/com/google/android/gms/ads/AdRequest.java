/*
 * Stand-in for the Google Mobile Ads AdRequest: there is no ad service here, so a request carries
 * nothing and no ad ever loads. Only the members that the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
