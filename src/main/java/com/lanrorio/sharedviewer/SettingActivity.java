/*
 * Settings screen built from the setting preference XML. It shows and edits the directory search
 * depth, and its cache entry shows the total size of the .db and .db-journal files in the app
 * directory. deleteDatabaseFiles works on that same set of files, so the size shown matches what
 * it removes. The +1 entry is removed unless ServerActivity found Play services, and the
 * support-author entry gets a listener but is always removed from the screen.
 */
package com.lanrorio.sharedviewer;

import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.MenuItem;

import com.google.analytics.tracking.android.EasyTracker;
import com.lanrorio.framework.util.DeviceUtil;
import com.lanrorio.framework.util.PreferenceHelper;
import com.lanrorio.sharedviewer.media.MediaScanner;
import com.lanrorio.sharedviewer.view.PlusOnePreference;

import java.io.File;

public class SettingActivity extends PreferenceActivity {

	EditTextPreference directorySearchDepthPref;
	Preference supportAuthorPref, rateAppPref, clearCachePref;
    PlusOnePreference plusOnePref;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActionBar can return null, for example when the theme has no action bar; the catch
		// ignores any failure here, so the screen still opens without the up arrow.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getActionBar().setDisplayHomeAsUpEnabled(true);
			}
		} catch (Exception ex) {
			
		}
		addPreferencesFromResource(R.xml.setting);
        PreferenceScreen root = this.getPreferenceScreen();
		directorySearchDepthPref = (EditTextPreference)root.findPreference("pref_directory_search_depth");
		// The depth is stored as a string; MediaScanner.searchDepth is the value shown when none
		// has been saved.
		String depth = PreferenceHelper.getString("pref_directory_search_depth", MediaScanner.searchDepth+"");
		directorySearchDepthPref.setSummary(getResources().getString(R.string.depth)+" = "+depth+
				"      "+getResources().getString(R.string.directory_search_depth_summary));
		directorySearchDepthPref.setText(depth);
		directorySearchDepthPref.setOnPreferenceChangeListener(new SearchDepthChangeListener(this));
		
		clearCachePref = root.findPreference("pref_clear_cache");
		clearCachePref.setSummary(getResources().getString(R.string.cache_size)+cacheSizeText());
		clearCachePref.setOnPreferenceClickListener(new CacheClearClickListener(this));
		
		supportAuthorPref = root.findPreference("pref_support_author");
		supportAuthorPref.setOnPreferenceClickListener(new AdPreferenceClickListener(this));
		
		rateAppPref = root.findPreference("pre_rate_this_app");
		rateAppPref.setOnPreferenceClickListener(new RateAppClickListener(this));

        plusOnePref = (PlusOnePreference)root.findPreference("pref_plus_one");
        // Relies on ServerActivity.onCreate having set the flag; otherwise it is false and the
        // entry is removed.
        if (!ServerActivity.playServicesAvailable)
            root.removePreference(plusOnePref);
        root.removePreference(supportAuthorPref);
	}

	/**
	 * Deletes only files ending in .db or .db-journal in the app directory, the same files
	 * cacheSizeBytes counts.
	 */
	final void deleteDatabaseFiles() {
		File[] files = new File(DeviceUtil.getAppDirPath(this)).listFiles();
    	for (File f : files) {
    		if (f.getName().endsWith(".db") || f.getName().endsWith(".db-journal"))
    			f.delete();
    	}
	}

	/**
	 * Bytes are first truncated to whole KB. Below 1024 KB, 512000 bytes gives 500 KB and " 500.0
	 * K". From 1024 KB up, 3145728 bytes gives 3072 KB and "  3.00 M".
	 */
	final String cacheSizeText() {
		long sz = cacheSizeBytes()/1024;
		float size = sz;
		if (sz >= 1024)
			size = size / 1024.0f;
		return String.format((sz >= 1024 ? "%6.2f" : "%6.1f"), size)+(sz >= 1024 ? " M" : " K");
	}
	
	private long cacheSizeBytes() {
		long bytes = 0;
    	File[] files = new File(DeviceUtil.getAppDirPath(this)).listFiles();
    	for (File f : files) {
    		if (f.getName().endsWith(".db") || f.getName().endsWith(".db-journal"))
    			bytes += f.length();
    	}
		return bytes;
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retval = true;
		switch (item.getItemId()) {
		
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			retval = super.onOptionsItemSelected(item);
		}
	
		return retval;
	}

	@Override
	protected void onResume() {
		super.onResume();
        // plusOnePref is initialised here even when onCreate removed it from the screen.
        plusOnePref.initPlusOne();
	}
}
