/*
 * Exposes Cordova's PluginEntry under this package's name; both constructors pass their arguments
 * through unchanged.
 */
package com.wellebex.hybrid.api;

import org.apache.cordova.CordovaPlugin;

public class PluginEntry extends org.apache.cordova.PluginEntry {
    public PluginEntry(String service, CordovaPlugin plugin) {
        super(service, plugin);
    }

    public PluginEntry(String service, String pluginClass, boolean onload) {
        super(service, pluginClass, onload);
    }
}
