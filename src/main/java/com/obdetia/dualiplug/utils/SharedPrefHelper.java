/*
 * Stores boolean flags in the default shared preferences, and returns the given default when a key
 * has never been written.
 */
package com.obdetia.dualiplug.utils;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes flags in the app's default shared preferences.
 */
public class SharedPrefHelper {
	public static boolean getBool(Context context, String key, boolean defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defValue);
	}

	public static void setBool(Context context, String key, boolean value) {
		// apply() commits to memory at once and writes to disk in the background, so a getBool
		// right after sees the new value.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}
}
