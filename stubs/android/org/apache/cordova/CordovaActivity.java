/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;

/**
 * A plain activity that hosts a CordovaWebView and serves as its CordovaInterface.
 */
public class CordovaActivity extends Activity implements CordovaInterface {

    /** The web view of the page, handed over by the view that creates it. */
    protected CordovaWebView appView;

    @Override
    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    public void setAppView(CordovaWebView appView) {
        this.appView = appView;
    }

    /** Reads a string extra of the intent that started the activity. */
    public String getStringProperty(String name, String defaultValue) {
        String value = getIntent() == null ? null : getIntent().getStringExtra(name);
        return value == null ? defaultValue : value;
    }

    /**
     * In this stub every message is ignored and null is returned; Cordova's activity acts on some
     * of them and ends itself on "exit".
     */
    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }
}
