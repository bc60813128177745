/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

/**
 * The chrome client of a CordovaWebView; the bridge needs nothing from it (see ExposedJsApi).
 */
public class CordovaChromeClient extends WebChromeClient {
    protected CordovaInterface cordova;
    protected CordovaWebView appView;

    /**
     * This stub overrides nothing, so alerts, confirms and prompts keep WebChromeClient's
     * defaults; Cordova's client overrides onJsAlert, onJsConfirm and onJsPrompt.
     */
    public CordovaChromeClient(CordovaInterface cordova) {
        this.cordova = cordova;
    }

    public CordovaChromeClient(CordovaInterface cordova, CordovaWebView app) {
        this.cordova = cordova;
        this.appView = app;
    }

    public void setWebView(CordovaWebView view) {
        this.appView = view;
    }
}
