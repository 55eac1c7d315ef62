/*
 * Static wrapper over one private preferences file. ensureIntializePreference stores the opened
 * file in a shared static field, and both read overloads, both save overloads and delect go
 * through that field.
 */
package com.zaldario.reading.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one preferences file. Call ensureIntializePreference before any read,
 * save or delect.
 */
public class UserPreference {
	/**
	 * Stays null until ensureIntializePreference runs, so each other method here would fail on it
	 * before then.
	 */
	private static SharedPreferences preference;

	public static void ensureIntializePreference(Context context) {
		preference = context.getSharedPreferences("zaldario", Context.MODE_PRIVATE);
	}

	public static String read(String key, String defaultValue) {
		return preference.getString(key, defaultValue);
	}

	public static int read(String key, int defaultValue) {
		return preference.getInt(key, defaultValue);
	}

	public static void save(String key, String value) {
		// commit writes before returning, so a read straight after sees the new value.
		preference.edit().putString(key, value).commit();
	}

	public static void save(String key, int value) {
		preference.edit().putInt(key, value).commit();
	}

	public static void delect(String key) {
		preference.edit().remove(key).commit();
	}
}
