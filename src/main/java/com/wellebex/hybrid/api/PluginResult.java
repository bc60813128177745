/*
 * Adds nothing to Cordova's PluginResult: each constructor passes the status, plus an optional
 * string, JSONObject or JSONArray message, straight to the matching Cordova constructor.
 */
package com.wellebex.hybrid.api;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 插件执行结果，通过HybridView.sendPluginResult回传给页面
 */
public class PluginResult extends org.apache.cordova.PluginResult {

    public PluginResult(Status status) {
        super(status);
    }

    public PluginResult(Status status, String message) {
        super(status, message);
    }

    public PluginResult(Status status, JSONObject message) {
        super(status, message);
    }

    public PluginResult(Status status, JSONArray message) {
        super(status, message);
    }
}
