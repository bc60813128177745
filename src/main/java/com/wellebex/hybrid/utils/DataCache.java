/*
 * Holds process-wide key-value data in static maps: one flat map for app data, plus named sets
 * that are maps of their own. Every method is synchronized on the class, so callers on different
 * threads see one consistent state.
 */
package com.wellebex.hybrid.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存数据缓存：应用数据（键值）和数据集（集合名 -> 键值），进程结束即失效
 */
public class DataCache {
    private static final Map<String, Object> appData = new HashMap<String, Object>();
    private static final Map<String, Map<String, Object>> dataSets = new HashMap<String, Map<String, Object>>();

    public static synchronized Object readAppDataForKey(String key) {
        return appData.get(key);
    }

    public static synchronized void writeAppDataForKey(String key, Object data) {
        appData.put(key, data);
    }

    public static synchronized Object readDataSetWithSet(String setName, String key) {
        // A missing set, a missing key and a key stored with a null value all return null.
        Map<String, Object> set = dataSets.get(setName);
        return set == null ? null : set.get(key);
    }

    public static synchronized void writeDataSet(String setName, String key, Object data) {
        // A set is created on its first write; removeDataSet discards it together with all its
        // keys.
        Map<String, Object> set = dataSets.get(setName);
        if (set == null) {
            set = new HashMap<String, Object>();
            dataSets.put(setName, set);
        }
        set.put(key, data);
    }

    public static synchronized void removeDataSet(String setName) {
        dataSets.remove(setName);
    }
}
