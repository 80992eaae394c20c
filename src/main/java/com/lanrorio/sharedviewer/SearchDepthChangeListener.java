/*
 * Validates a new directory search depth. Only a non-negative integer is accepted: it updates the
 * summary text and the static MediaScanner.searchDepth. Returning false rejects the change.
 */
package com.lanrorio.sharedviewer;

import android.preference.Preference;

import com.lanrorio.sharedviewer.media.MediaScanner;

class SearchDepthChangeListener implements Preference.OnPreferenceChangeListener {
	final SettingActivity activity;
	SearchDepthChangeListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		boolean ok = false;
		try {
			// Text such as "2.5" or empty input makes Integer.valueOf throw, and "-1" fails the
			// check below. In both cases ok stays false.
			int value = Integer.valueOf(newValue.toString());
			if (value >= 0) {
				activity.directorySearchDepthPref.setSummary(
						activity.getResources().getString(R.string.depth) + " = " + value + "      " + activity.getResources().getString(R.string.directory_search_depth_summary));
				MediaScanner.searchDepth = value;
				ok = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ok;
	}
}
