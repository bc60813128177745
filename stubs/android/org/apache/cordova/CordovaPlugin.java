/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.content.Intent;

import org.json.JSONException;

/**
 * Base of the plugins that the page reaches through cordova.exec(service, action, args).
 */
public class CordovaPlugin {
    public CordovaWebView webView;
    public CordovaInterface cordova;

    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        this.cordova = cordova;
        this.webView = webView;
    }

    /**
     * Runs an action; false means the plugin has no such action.
     */
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Always false in this stub; Cordova's version passes the arguments on to execute(action,
        // JSONArray, callbackContext), the overload most plugins implement.
        return false;
    }

    public void onPause(boolean multitasking) {
    }

    public void onResume(boolean multitasking) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * True keeps the URL out of the web view.
     */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }
}
