package com.wellebex.hybrid.api;

import android.content.Intent;

import com.wellebex.hybrid.HybridWebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult.Status;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that lets plugins written against a result-returning execute run on the callback-based
 * Cordova plugin API.
 */
public abstract class Plugin extends CordovaPlugin {
    public HybridWebView webView;
    public Hybrid hybrid;

    /**
     * Super constructor calls for plugin creation.
     */
    public Plugin() {
    }

    /**
     * Sets the context of the Command. This can then be used to do things like
     * get file paths associated with the Activity.
     *
     * @param cordova The context of the main Activity.
     * @param hybridWebView The CordovaWebView Cordova is running in.
     */
    public void initialize(Hybrid cordova, HybridWebView hybridWebView) {

        // The Cordova base must be initialized first; the typed fields below only shadow what it
        // already holds.
        super.initialize(cordova, hybridWebView);

        this.hybrid = cordova;
        this.webView = hybridWebView;
    }

    /**
     * Delegates to the Hybrid-specific initializer when both arguments are Hybrid types.
     */
    @Override
    public void initialize(CordovaInterface cordova, org.apache.cordova.CordovaWebView webView) {
        // Both checks are needed, because without them the cast would fail for a plain Cordova
        // host. In that case the typed fields stay null, and the send helpers below would then
        // throw.
        if (cordova instanceof Hybrid && webView instanceof HybridWebView) {
            initialize((Hybrid) cordova, (HybridWebView) webView);
        } else {
            super.initialize(cordova, webView);
        }
    }

    /**
     * Executes the request.
     * <p/>
     * This method is called from the WebView thread. To do a non-trivial amount of work, use:
     * cordova.getThreadPool().execute(runnable);
     * <p/>
     * To run on the UI thread, use:
     * cordova.getActivity().runOnUiThread(runnable);
     *
     * @param action          The action to execute.
     * @param rawArgs         The exec() arguments in JSON form.
     * @param callbackContext The callback context used when calling back into JavaScript.
     * @return Whether the action was valid.
     */
    @Override
    public boolean execute(final String action, final CordovaArgs rawArgs, final CallbackContext callbackContext) throws JSONException {
        // A null result means the action is unknown. Cordova then reports it as invalid and
        // nothing is sent back to JavaScript.
        PluginResult pluginResult = execute(action, rawArgs.getBaseArgs(), callbackContext.getCallbackId());
        if (pluginResult == null) {
            return false;
        } else {
            // Every non-null result is sent through success, whatever its status. An ERROR result
            // therefore still reaches JavaScript unchanged.
            success(pluginResult, callbackContext.getCallbackId());
            return true;
        }
    }

    /**
     * Executes the request and returns PluginResult.
     *
     * @param action          The action to execute.
     * @param args            JSONArry of arguments for the plugin.
     * @param callbackId      The callback id used when calling back into JavaScript.
     * @return                A PluginResult object with a status and message.
     */
    public abstract PluginResult execute(String action, JSONArray args, String callbackId);

    /**
     * Identifies if action to be executed returns a value and should be run synchronously.
     *
     * @param action The action to execute
     * @return T=returns value
     */
    public boolean isSynch(String action) {
        // False by default, so every action counts as asynchronous unless a subclass says
        // otherwise.
        return false;
    }

    /**
     * Replaces only the typed field. The context held by the Cordova base is left as it is.
     */
    public void setContext(Hybrid hybrid) {
        this.hybrid = hybrid;
    }

    /**
     * Replaces only the typed field. Later sends go to this view, but the view held by the Cordova
     * base is unchanged.
     */
    public void setView(HybridWebView webView) {
        this.webView = webView;
    }

    /**
     * Called when the system is about to start resuming a previous activity.
     */
    public void onPause(boolean multitasking) {
    }

    /**
     * Called when the activity will start interacting with the user.
     */
    public void onResume(boolean multitasking) {
    }

    /**
     * Called when the activity receives a new intent
     **/
    public void onNewIntent(Intent intent) {
    }

    /**
     * The final call you receive before your activity is destroyed.
     */
    public void onDestroy() {
    }

    /**
     * Called when a message is sent to plugin.
     *
     * @param id The message id
     * @param data The message data
     * @return Object or null
     */
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Called when an activity you launched exits, giving you the requestCode you started it with,
     * the resultCode it returned, and any additional data from it.
     *
     * @param requestCode The request code originally supplied to startActivityForResult(),
     *                    allowing you to identify who this result came from.
     * @param resultCode  The integer result code returned by the child activity through its setResult().
     * @param intent      An Intent, which can return result data to the caller (various data can be
     *                    attached to Intent "extras").
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * Allows plugins to intercept URL strings before they are loaded in the Cordova webview.
     * <p/>
     * Plugins should not override this doing so would change the default behavior of preventing
     * URLs from loading in the webview. To change the default behavior return false just like the
     * CordovaWebViewClient do in shouldOverrideUrlLoading(webView, url).
     *
     * This is intended to replicate WebViewClient.shouldOverrideUrlLoading().
     *
     * @param url The URL that is being requested.
     * @return Return false to allow the URL to load, return true to prevent the URL from loading.
     *         The default is to return false.
     */
    public boolean onOverrideUrlLoading(String url) {
        return false;
    }

    /**
     * Needs webView to be set, or this call throws a NullPointerException.
     */
    public void sendJavascript(String statement) {
        webView.sendJavascript(statement);
    }

    /**
     * Updates the result of the javascript interface with a successful result
     * with the given message.
     * @param pluginResult
     */
    public void success(PluginResult pluginResult, String callbackId) {
        webView.sendPluginResult(pluginResult, callbackId);
    }

    /**
     * Updates the result of the javascript interface with a successful result
     * with the given message.
     *
     * @param message JSONObject to send back to the JS UI
     */
    public void success(JSONObject message, String callbackId) {
        webView.sendPluginResult(new PluginResult(Status.OK, message), callbackId);
    }

    /**
     * Updates the result of the javascript interface with a successful result
     * with the given message.
     *
     * @param message String to send back to the JS UI
     */
    public void success(String message, String callbackId) {
        webView.sendPluginResult(new PluginResult(Status.OK, message), callbackId);
    }

    /**
     * Updates the result of the javascript interface with an error result
     * with the given message.
     */
    public void error(PluginResult pluginResult, String callbackId) {
        // Same path as success. The status inside pluginResult alone tells JavaScript whether this
        // is an error.
        webView.sendPluginResult(pluginResult, callbackId);
    }

    /**
     * Updates the result of the javascript interface with an error result
     * with the given message.
     *
     * @param message JSONObject to send back to the JS UI
     */
    public void error(JSONObject message, String callbackId) {
        webView.sendPluginResult(new PluginResult(Status.ERROR, message), callbackId);
    }

    /**
     * Updates the result of the javascript interface with an error result
     * with the given message.
     *
     * @param message String to send back to the JS UI
     */
    public void error(String message, String callbackId) {
        webView.sendPluginResult(new PluginResult(Status.ERROR, message), callbackId);
    }
}
