/*
 * Reads and writes string and boolean values in the app's default SharedPreferences, so every
 * instance created from the same app sees the same values.
 */
package com.valrotec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 读写应用默认的 SharedPreferences。
 */
public class PreferencesWrapper {
	private SharedPreferences mPreferences;

	public PreferencesWrapper(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/** 没有保存过时返回 null */
	public String getPreferenceStringValue(String key) {
		return mPreferences.getString(key, null);
	}

	public void setPreferenceStringValue(String key, String value) {
		// commit writes synchronously, so a read made right after this returns the new value.
		mPreferences.edit().putString(key, value).commit();
	}

	/** 没有保存过时返回 false */
	public boolean getPreferenceBooleanValue(String key) {
		return mPreferences.getBoolean(key, false);
	}

	public void setPreferenceBooleanValue(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).commit();
	}
}
