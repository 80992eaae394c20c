/*
 * Settings entry that calls DeviceUtil.openAppInMarket and returns false, so the preference click
 * is not marked as handled.
 */
package com.lanrorio.sharedviewer;

import android.preference.Preference;

import com.lanrorio.framework.util.DeviceUtil;

class RateAppClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	RateAppClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onPreferenceClick(Preference preference) {
		DeviceUtil.openAppInMarket(activity);
		return false;
	}
}
