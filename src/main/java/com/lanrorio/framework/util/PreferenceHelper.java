package com.lanrorio.framework.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences. getPrefs(Context) must run once (ServerInfoStore does it
 * in ServerActivity.onCreate) before the static calls that take no Context.
 */
public class PreferenceHelper {
	private static SharedPreferences prefs;

	public static SharedPreferences getPrefs(Context context) {
		prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
		return prefs;
	}

	public static int getInt(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	public static String getString(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public static SharedPreferences.Editor getEditor() {
		return prefs.edit();
	}
}
