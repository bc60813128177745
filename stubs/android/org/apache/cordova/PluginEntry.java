/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

/**
 * A service name bound to a plugin class, or to a ready plugin object.
 */
public class PluginEntry {
    public final String service;
    public final String pluginClass;
    public final boolean onload;
    public CordovaPlugin plugin;

    public PluginEntry(String service, CordovaPlugin plugin) {
        this.service = service;
        this.plugin = plugin;
        this.pluginClass = plugin.getClass().getName();
        this.onload = false;
    }

    public PluginEntry(String service, String pluginClass, boolean onload) {
        this.service = service;
        this.pluginClass = pluginClass;
        this.onload = onload;
        this.plugin = null;
    }

    /**
     * Creates and initializes the plugin the first time it is needed.
     */
    public CordovaPlugin createPlugin(CordovaWebView webView, CordovaInterface ctx) throws Exception {
        if (this.plugin == null) {
            // Failures propagate from here, and a class that is not a plugin fails as a
            // ClassCastException; Cordova's createPlugin catches such failures and returns null.
            CordovaPlugin p = (CordovaPlugin) Class.forName(pluginClass).newInstance();
            p.initialize(ctx, webView);
            this.plugin = p;
        }
        return this.plugin;
    }
}
