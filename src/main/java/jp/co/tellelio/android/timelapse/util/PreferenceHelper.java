/*
 * Reads and writes single values in the app's default SharedPreferences, looking up that store
 * again from the given context on every call. Getters return defaultValue when the key is absent.
 * Setters use apply, which updates memory at once and writes to disk in the background.
 */
package jp.co.tellelio.android.timelapse.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Preference関連の操作のヘルパメソッド。
 *
 */
public final class PreferenceHelper {
	public static int getInt(Context context, String key, int defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// SharedPreferences throws ClassCastException if the key holds a value of another type, so
		// each key must always be read and written with the same type.
		return sharedPref.getInt(key, defaultValue);
	}

	public static String getString(Context context, String key, String defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getString(key, defaultValue);
	}

	public static boolean getBoolean(Context context, String key, boolean defaultValue) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		return sharedPref.getBoolean(key, defaultValue);
	}

	/**
	 * SharedPreferenceにIntで値を保存する
	 * @see #getInt
	 * @see #getString
	 * @see #getBoolean
	 * @see #putString
	 * @see #putBoolean
	 */
	public static void putInt(Context context, String key, int value) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Because apply updates the in-memory store before returning, an immediately following
		// getInt already sees the value, even before the disk write finishes.
		sharedPref.edit().putInt(key, value).apply();
	}

	/**
	 * SharedPreferenceにStringで値を保存する
	 * @see #getInt
	 * @see #getString
	 * @see #getBoolean
	 * @see #putInt
	 * @see #putBoolean
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// A null value removes the key, so a later getString returns its default.
		sharedPref.edit().putString(key, value).apply();
	}


	/**
	 * SharedPreferenceにBooleanで値を保存する
	 * @see #getInt
	 * @see #getString
	 * @see #getBoolean
	 * @see #putInt
	 * @see #putString
	 */
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
		// Written under the same store as the other setters, so a key reused across types makes
		// the matching getter throw.
		sharedPref.edit().putBoolean(key, value).apply();
	}

}
