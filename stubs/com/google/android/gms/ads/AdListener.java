// Stand-in for the Google Mobile Ads SDK's AdListener (com.google.android.gms:play-services-ads,
// which no reachable registry serves): AdView tells it when its ad has loaded.
package com.google.android.gms.ads;

/**
 * Only onAdLoaded exists here, unlike the SDK's AdListener, which also has failure, open, close
 * and click callbacks.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}
}
