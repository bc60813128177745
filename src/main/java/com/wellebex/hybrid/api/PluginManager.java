/*
 * Exposes Cordova's PluginManager under this package's name; the constructor passes the web view
 * and interface straight through.
 */
package com.wellebex.hybrid.api;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class PluginManager extends org.apache.cordova.PluginManager {
    public PluginManager(CordovaWebView cdvWebView, CordovaInterface cordova) {
        super(cdvWebView, cordova);
    }

}
