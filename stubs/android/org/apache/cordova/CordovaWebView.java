/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * A WebView with plugins: the page calls them through ExposedJsApi, their results and the
 * native events go back to the page as JavaScript.
 */
public class CordovaWebView extends WebView {
    private static final String TAG = "CordovaWebView";

    public PluginManager pluginManager;
    public CordovaWebViewClient viewClient;
    protected CordovaInterface cordova;
    /** Counts finished or failed loads, so a load timeout knows whether its page came. */
    int loadUrlTimeout = 0;
    private boolean bound = false;
    /** Posts to the UI thread whether or not the view is attached yet. */
    private final Handler uiHandler = new Handler(Looper.getMainLooper());

    public CordovaWebView(Context context) {
        super(context);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public CordovaWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup();
    }

    @SuppressWarnings("deprecation")
    public CordovaWebView(Context context, AttributeSet attrs, int defStyle, boolean privateBrowsing) {
        super(context, attrs, defStyle, privateBrowsing);
        setup();
    }

    private void setup() {
        if (getContext() instanceof CordovaInterface) {
            cordova = (CordovaInterface) getContext();
        }
        Config.init(getContext());
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ExposedJsApi(this), ExposedJsApi.NAME);
        pluginManager = new PluginManager(this, cordova);
    }

    void runOnUi(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            uiHandler.post(r);
        }
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        if (client instanceof CordovaWebViewClient) {
            this.viewClient = (CordovaWebViewClient) client;
        }
        super.setWebViewClient(client);
    }

    /**
     * "javascript:" URLs run in the current page; any other URL starts a new page, with fresh
     * plugins.
     */
    @Override
    public void loadUrl(String url) {
        if (url.startsWith("javascript:") || "about:blank".equals(url)) {
            loadUrlNow(url);
        } else {
            // No timeout is set here, so a page that never loads is never reported; Cordova sets
            // one by default from its LoadUrlTimeoutValue preference, 20 seconds unless
            // configured.
            loadUrlIntoView(url, 0);
        }
    }

    /**
     * Loads a page; if it has neither finished nor failed after timeoutMs, the load is reported
     * as failed (error -6).
     */
    public void loadUrl(String url, int timeoutMs) {
        loadUrlIntoView(url, timeoutMs);
    }

    private void loadUrlNow(final String url) {
        runOnUi(new Runnable() {
            public void run() {
                CordovaWebView.super.loadUrl(url);
            }
        });
    }

    private void loadUrlIntoView(final String url, final int timeoutMs) {
        runOnUi(new Runnable() {
            public void run() {
                pluginManager.init();
                final int currentLoad = loadUrlTimeout;
                if (timeoutMs > 0) {
                    uiHandler.postDelayed(new Runnable() {
                        @SuppressWarnings("deprecation")
                        public void run() {
                            if (loadUrlTimeout == currentLoad && viewClient != null) {
                                viewClient.onReceivedError(CordovaWebView.this, -6,
                                        "The connection to the server was unsuccessful.", url);
                            }
                        }
                    }, timeoutMs);
                }
                CordovaWebView.super.loadUrl(url);
            }
        });
    }

    public void sendJavascript(String statement) {
        // The statement runs at once through a javascript: URL; Cordova instead queues it and
        // delivers it through its bridge mode.
        loadUrlNow("javascript:" + statement);
    }

    /**
     * Answers the page callback callbackId: cordova.callbackFromNative(id, success, status,
     * [message], keepCallback). A NO_RESULT that keeps the callback sends nothing; the answer
     * comes later.
     */
    public void sendPluginResult(PluginResult result, String callbackId) {
        int status = result.getStatus();
        if (status == Status.NO_RESULT.ordinal() && result.getKeepCallback()) {
            return;
        }
        boolean success = status == Status.OK.ordinal() || status == Status.NO_RESULT.ordinal();
        sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
                + status + ",[" + result.getMessage() + "]," + result.getKeepCallback() + ");");
    }

    /**
     * Sends a message to the loaded plugins and to the host activity.
     */
    public void postMessage(String id, Object data) {
        if (pluginManager != null) {
            pluginManager.postMessage(id, data);
        }
    }

    /**
     * Opens url in this view when it is a file or whitelisted, otherwise (or when asked) in an
     * outside app.
     */
    public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params) {
        if (clearHistory) {
            clearHistory();
        }
        if (!openExternal && (url.startsWith("file://") || Config.isUrlWhiteListed(url))) {
            loadUrl(url);
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            LOG.e(TAG, "Error loading url " + url, e);
        }
    }

    public boolean backHistory() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /** The page takes the back button (it gets a 'backbutton' document event). */
    public void bindButton(boolean override) {
        this.bound = override;
    }

    public boolean isBackButtonBound() {
        return this.bound;
    }

    /**
     * Ends the page and its plugins.
     */
    protected void handleDestroy() {
        // This only blanks the page; Cordova first runs script that fires the page's
        // cordova/channel onDestroy event, which this stub never does.
        loadUrlNow("about:blank");
        if (pluginManager != null) {
            pluginManager.onDestroy();
        }
    }
}
