/*
 * Clears cached data from the settings screen. It deletes the activity's database files, calls
 * clearActive on the ServerInfoStore, and then rewrites the cache summary.
 */
package com.lanrorio.sharedviewer;

import android.preference.Preference;

import com.lanrorio.sharedviewer.config.ServerInfoStore;

class CacheClearClickListener implements Preference.OnPreferenceClickListener {
	final SettingActivity activity;
	CacheClearClickListener(SettingActivity activity) {
		this.activity = activity;
	}
	@Override
	public boolean onPreferenceClick(Preference preference) {
		activity.deleteDatabaseFiles();
		ServerInfoStore.getInstance(activity).clearActive();
		// The summary is rebuilt only after the deletion, so cacheSizeText reports the size that
		// is left.
		activity.clearCachePref.setSummary(
				activity.getResources().getString(R.string.cache_size) + activity.cacheSizeText());
		return false;
	}
}
