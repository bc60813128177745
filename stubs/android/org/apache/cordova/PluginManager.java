/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.content.Intent;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Holds the plugins of one web view: the services of res/xml/hybrid plus those added by code.
 * Plugins are made on first use, or at start for onload ones, and get the page's calls and the
 * activity's events.
 */
public class PluginManager {
    private static final String TAG = "PluginManager";

    private final LinkedHashMap<String, PluginEntry> entries = new LinkedHashMap<String, PluginEntry>();
    private final CordovaInterface ctx;
    private final CordovaWebView app;

    public PluginManager(CordovaWebView app, CordovaInterface ctx) {
        this.app = app;
        this.ctx = ctx;
        if (ctx != null) {
            for (PluginEntry entry : Config.getPluginEntries(ctx.getActivity())) {
                entries.put(entry.service, new PluginEntry(entry.service, entry.pluginClass, entry.onload));
            }
        }
        init();
    }

    /**
     * Drops the plugin objects of the previous page and starts the onload ones again; the
     * services stay registered.
     */
    public void init() {
        onPause(false);
        onDestroy();
        for (PluginEntry entry : entries.values()) {
            entry.plugin = null;
        }
        for (PluginEntry entry : new ArrayList<PluginEntry>(entries.values())) {
            if (entry.onload) {
                getPlugin(entry.service);
            }
        }
    }

    /**
     * Runs service.action for the page and answers callbackId: INVALID_ACTION when the plugin has
     * no such action, CLASS_NOT_FOUND_EXCEPTION when there is no such service.
     */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CallbackContext callbackContext = new CallbackContext(callbackId, app);
        CordovaPlugin plugin = getPlugin(service);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            // Null or empty arguments become an empty array here; Cordova parses the string as
            // given, so it answers JSON_EXCEPTION for them.
            JSONArray args = new JSONArray(rawArgs == null || rawArgs.isEmpty() ? "[]" : rawArgs);
            if (!plugin.execute(action, new CordovaArgs(args), callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(Status.JSON_EXCEPTION));
        }
    }

    public CordovaPlugin getPlugin(String service) {
        PluginEntry entry = entries.get(service);
        if (entry == null) {
            return null;
        }
        try {
            return entry.createPlugin(app, ctx);
        } catch (Exception e) {
            LOG.e(TAG, "cannot create plugin " + entry.pluginClass, e);
            return null;
        }
    }

    public void addService(String service, String className) {
        entries.put(service, new PluginEntry(service, className, false));
    }

    private List<CordovaPlugin> loaded() {
        List<CordovaPlugin> plugins = new ArrayList<CordovaPlugin>();
        for (PluginEntry entry : entries.values()) {
            if (entry.plugin != null) {
                plugins.add(entry.plugin);
            }
        }
        return plugins;
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : loaded()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : loaded()) {
            plugin.onResume(multitasking);
        }
    }

    public void onNewIntent(Intent intent) {
        for (CordovaPlugin plugin : loaded()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : loaded()) {
            plugin.onDestroy();
        }
    }

    /**
     * Offers the message to the loaded plugins and then to the host; the first non-null answer
     * ends the round and is returned.
     */
    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : loaded()) {
            Object obj = plugin.onMessage(id, data);
            if (obj != null) {
                return obj;
            }
        }
        return ctx == null ? null : ctx.onMessage(id, data);
    }

    /**
     * True when a loaded plugin takes the URL.
     */
    public boolean onOverrideUrlLoading(String url) {
        for (CordovaPlugin plugin : loaded()) {
            if (plugin.onOverrideUrlLoading(url)) {
                return true;
            }
        }
        return false;
    }
}
