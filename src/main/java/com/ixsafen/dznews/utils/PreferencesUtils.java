/*
 * Reads and writes strings in one private preferences file. getString without a default returns
 * null for a missing key, and setString commits the change before it returns.
 */
package com.ixsafen.dznews.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesUtils {
	private static final String NAME = "dznews";

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key) {
		return getString(context, key, null);
	}

	public static String getString(Context context, String key, String defaultValue) {
		return preferences(context).getString(key, defaultValue);
	}

	public static void setString(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}
}
