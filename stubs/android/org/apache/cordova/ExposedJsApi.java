/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.webkit.JavascriptInterface;

/**
 * The page's way in: assets/www/cordova.js calls window._cordovaNative.exec(service, action,
 * callbackId, argsJson); the answer comes back as cordova.callbackFromNative(..).
 */
public class ExposedJsApi {
    public static final String NAME = "_cordovaNative";

    private final CordovaWebView webView;

    ExposedJsApi(CordovaWebView webView) {
        this.webView = webView;
    }

    /**
     * Called on the bridge thread; plugins run on the UI thread because several change views.
     */
    @JavascriptInterface
    public void exec(final String service, final String action, final String callbackId, final String arguments) {
        // Cordova's exec runs the plugin on this bridge thread and returns queued replies as a
        // String; this stub returns nothing.
        webView.runOnUi(new Runnable() {
            public void run() {
                webView.pluginManager.exec(service, action, callbackId, arguments);
            }
        });
    }
}
