/*
 * Wraps one private preferences file behind static getters and setters that share a single static
 * handle. Only the constructor sets the handle, so some instance must be created before any static
 * call, or that call hits a null handle; a later construction just reassigns it. Setters use
 * commit, which writes synchronously and blocks the caller until the write finishes.
 */
package com.wellebex.quote.tools;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用设置的存取. 构造时打开设置文件, 之后各方法可静态调用.
 */
public class SharedPreferencesManager {

	/** 与设置页面(QiiOtherParamsSettingActivity)共用的设置文件 */
	private static final String PREF_FILE = "pref_user_info";

	private static SharedPreferences sPreferences;

	public SharedPreferencesManager(Context context) {
		sPreferences = context.getApplicationContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE);
	}

	public static boolean getBooleanPreferenceSaveValue(String key) {
		return sPreferences.getBoolean(key, false);
	}

	public static int getIntegerPreferenceSaveValue(String key) {
		return sPreferences.getInt(key, 0);
	}

	public static String getStringPreferenceSaveValue(String key) {
		// Missing keys read as "" here, and as false or 0 in the getters above.
		return sPreferences.getString(key, "");
	}

	public static void setPreferenceValue(String key, String value) {
		sPreferences.edit().putString(key, value).commit();
	}

	public static void setPreferenceValue(String key, boolean value) {
		sPreferences.edit().putBoolean(key, value).commit();
	}

	public static void setPreferenceValue(String key, int value) {
		sPreferences.edit().putInt(key, value).commit();
	}

	/**
	 * 以 "," 分隔保存的字符串数组, 没有时为空数组
	 */
	public static String[] getSharedPreferStringArray(String key) {
		String values = sPreferences.getString(key, "");
		// String.split drops trailing empty pieces, so "a,," reads back as ["a"].
		return values.length() == 0 ? new String[0] : values.split(",");
	}

	public static void saveSharePreferStringArray(String key, String[] values) {
		StringBuilder str = new StringBuilder();
		// A null or empty array saves "", which reads back as an empty array; a value containing
		// "," would split into extra entries on reading.
		for (int i = 0; values != null && i < values.length; i++) {
			if (i > 0) {
				str.append(",");
			}
			str.append(values[i]);
		}
		setPreferenceValue(key, str.toString());
	}
}
