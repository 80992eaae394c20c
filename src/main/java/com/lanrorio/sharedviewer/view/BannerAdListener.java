package com.lanrorio.sharedviewer.view;

import com.google.android.gms.ads.AdListener;

/**
 * Listens to the exit panel's banner: one that fails to load is hidden, the panel's buttons stay.
 */
final class BannerAdListener extends AdListener {
	final MyNewAdView view;

	BannerAdListener(MyNewAdView view) {
		this.view = view;
	}

	@Override
	public void onAdFailedToLoad(int errorCode) {
		view.adView.setVisibility(android.view.View.GONE);
	}
}
