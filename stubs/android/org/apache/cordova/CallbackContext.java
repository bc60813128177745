/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

/**
 * The page callback of one exec() call; results sent here go back to that callback.
 */
public class CallbackContext {
    private final String callbackId;
    private final CordovaWebView webView;

    public CallbackContext(String callbackId, CordovaWebView webView) {
        this.callbackId = callbackId;
        this.webView = webView;
    }

    public String getCallbackId() {
        return callbackId;
    }

    public void sendPluginResult(PluginResult pluginResult) {
        // Forwards every result; Cordova drops any result sent after a final one.
        webView.sendPluginResult(pluginResult, callbackId);
    }
}
