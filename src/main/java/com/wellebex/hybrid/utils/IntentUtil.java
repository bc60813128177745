/*
 * Reads typed extras from an Intent. The caller's default is returned when the Intent is null or
 * does not carry the extra.
 */
package com.wellebex.hybrid.utils;

import android.content.Intent;

/**
 * 读取Intent参数，Intent或参数不存在时返回默认值
 */
public class IntentUtil {

    public static int getIntegerProperty(Intent intent, String name, int defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        return intent.getIntExtra(name, defaultValue);
    }

    public static boolean getBooleanProperty(Intent intent, String name, boolean defaultValue) {
        if (intent == null) {
            return defaultValue;
        }
        return intent.getBooleanExtra(name, defaultValue);
    }

    public static String getStringProperty(Intent intent, String name, String defaultValue) {
        // A string extra that is present but null also yields the default.
        String value = intent == null ? null : intent.getStringExtra(name);
        return value == null ? defaultValue : value;
    }
}
