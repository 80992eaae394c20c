/*
 * Shows an interstitial ad through MyNewAdView when the settings entry is tapped, then returns
 * false, so the click is not reported as handled.
 */
package com.lanrorio.sharedviewer;

import android.preference.Preference;

import com.lanrorio.sharedviewer.view.MyNewAdView;

class AdPreferenceClickListener implements Preference.OnPreferenceClickListener {

	final SettingActivity activity;
	AdPreferenceClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		MyNewAdView.showInterstitial(activity);
		return false;
	}
}
