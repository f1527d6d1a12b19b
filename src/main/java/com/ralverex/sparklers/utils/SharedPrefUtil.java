/*
 * Static helpers that read and write typed values in one private SharedPreferences file, reached
 * through the application context. Each setter opens its own editor and commits synchronously,
 * returning whether the write succeeded. Getters return null, 0 or false for absent keys unless a
 * default is passed.
 */
package com.ralverex.sparklers.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralverex.sparklers.Application;

public final class SharedPrefUtil {
	
	/**
	 * Every helper shares this one file; MODE_PRIVATE limits access to this app.
	 */
	private static final String PREF_NAME = "com.ralverex.sparklers_pref";
	
	public static boolean setString(String key, String value) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		// commit() blocks the calling thread until the value is written, so main-thread callers
		// wait on disk I/O.
		return editor.commit();
	}
	
	public static boolean setInt(String key, int value) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		return editor.commit();
	}
	
	public static boolean setLong(String key, long value) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		SharedPreferences.Editor editor = pref.edit();
		editor.putLong(key, value);
		return editor.commit();
	}
	
	public static boolean setBoolean(String key, boolean value) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		return editor.commit();
	}
	
	public static String getString(String key) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		return pref.getString(key, null);
	}
	
	public static int getInt(String key) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		return pref.getInt(key, 0);
	}
	
	public static int getInt(String key, int defaultValue) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		return pref.getInt(key, defaultValue);
	}
	
	public static long getLong(Context context, String key) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		return pref.getLong(key, 0L);
	}
	
	public static boolean getBoolean(String key) {
		SharedPreferences pref = getSharedPreferences(Application.context());
		return pref.getBoolean(key, false);
	}
	
	/**
	 * Returns the same file that the typed helpers use, opened from the given context.
	 */
	public static SharedPreferences getSharedPreferences(Context context) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}
}
