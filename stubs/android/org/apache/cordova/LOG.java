/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.util.Log;

/**
 * Logging through android.util.Log.
 */
public class LOG {

    public static void d(String tag, String s) {
        // Always logs; Cordova's LOG skips levels below its setting, which is ERROR by default.
        Log.d(tag, s);
    }

    public static void v(String tag, String s) {
        Log.v(tag, s);
    }

    public static void v(String tag, String s, Object... args) {
        Log.v(tag, String.format(s, args));
    }

    public static void e(String tag, String s, Throwable e) {
        Log.e(tag, s, e);
    }
}
