/*
 * Stand-in for Apache Cordova 3.x (org.apache.cordova), written from the calls the app makes:
 * the Cordova served today (10+) has another API. Not the original library.
 */
package org.apache.cordova;

import org.apache.cordova.PluginResult.Status;
import org.json.JSONException;

/**
 * navigator.app: clearCache, loadUrl, clearHistory, backHistory, overrideBackbutton, exitApp.
 */
public class App extends CordovaPlugin {

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if ("clearCache".equals(action)) {
            webView.clearCache(true);
        } else if ("loadUrl".equals(action)) {
            webView.loadUrl(args.getBaseArgs().getString(0));
        } else if ("clearHistory".equals(action)) {
            webView.clearHistory();
        } else if ("backHistory".equals(action)) {
            webView.backHistory();
        } else if ("overrideBackbutton".equals(action)) {
            webView.bindButton(args.getBaseArgs().getBoolean(0));
        } else if ("exitApp".equals(action)) {
            // Finishes the activity directly, whereas Cordova's App plugin posts an exit message
            // to the web view.
            cordova.getActivity().finish();
        } else {
            return false;
        }
        callbackContext.sendPluginResult(new PluginResult(Status.OK));
        return true;
    }
}
