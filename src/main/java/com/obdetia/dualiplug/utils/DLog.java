/*
 * Sends debug, info and verbose messages to android.util.Log under one tag, and does so only when
 * a build flag allows it.
 */
package com.obdetia.dualiplug.utils;

import android.util.Log;

import com.obdetia.dualiplug.BuildConfig;

/**
 * Log wrapper that logs only when the build enables it.
 */
public class DLog {
	private static final String TAG = "dualiplug";

	/**
	 * Either flag turns logging on; when both are false, every method here does nothing.
	 */
	private static boolean enabled() {
		return BuildConfig.isLogEnable || BuildConfig.isReleaseLogEnable;
	}

	public static void d(String msg) {
		if (enabled()) Log.d(TAG, msg);
	}

	public static void i(String msg) {
		if (enabled()) Log.i(TAG, msg);
	}

	/**
	 * Uses the shared tag, so it behaves like v(tag, msg) with that tag.
	 */
	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void v(String tag, String msg) {
		if (enabled()) Log.v(tag, msg);
	}
}
