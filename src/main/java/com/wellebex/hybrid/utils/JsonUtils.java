/*
 * Reads values from org.json objects without throwing. getStr and getBoolean take a caller
 * default, and the other getters fall back to null or 0.
 */
package com.wellebex.hybrid.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON取值工具，对象或键不存在时返回默认值，不抛异常
 */
public class JsonUtils {

    public static String getStr(JSONObject json, String key) {
        return getStr(json, key, null);
    }

    public static String getStr(JSONObject json, String key, String defaultValue) {
        // isNull is true for an absent key and for an explicit JSON null. Any other value is
        // turned into text, so 3 becomes "3" and a nested object becomes its JSON text.
        if (json == null || key == null || json.isNull(key)) {
            return defaultValue;
        }
        return json.opt(key).toString();
    }

    public static JSONObject getJSON(JSONObject json, String key) {
        Object o = (json == null || key == null) ? null : json.opt(key);
        // A value of another type, such as a string where an object is expected, also gives null.
        return o instanceof JSONObject ? (JSONObject) o : null;
    }

    public static JSONArray getArray(JSONObject json, String key) {
        Object o = (json == null || key == null) ? null : json.opt(key);
        return o instanceof JSONArray ? (JSONArray) o : null;
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return getBoolean(json, key, false);
    }

    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
        if (json == null || key == null) {
            return defaultValue;
        }
        // optBoolean also accepts the strings "true" and "false"; any other value gives the
        // default.
        return json.optBoolean(key, defaultValue);
    }

    public static int getInt(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        // optInt coerces numbers and numeric strings and drops any fraction, so 2.9 and "2.9" both
        // give 2.
        return json.optInt(key, 0);
    }

    public static double getDouble(JSONObject json, String key) {
        if (json == null || key == null) {
            return 0;
        }
        return json.optDouble(key, 0);
    }
}
