package com.google.android.gms.ads;

/**
 * Stand-in for the Mobile Ads SDK's AdListener: ad events, each ignored unless a subclass
 * overrides it. The stand-in ads only ever report onAdFailedToLoad.
 */
public abstract class AdListener {

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
