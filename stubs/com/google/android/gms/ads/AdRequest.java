// Stand-in for the Google Mobile Ads SDK's AdRequest (com.google.android.gms:play-services-ads,
// which no reachable registry serves): a request for one ad, with nothing to set.
package com.google.android.gms.ads;

public class AdRequest {
	private AdRequest() {
	}

	/**
	 * Has no setters, unlike the SDK's builder.
	 */
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
