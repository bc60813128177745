/*
 * Thin CordovaChromeClient subclass that only forwards its two constructors; HybridView.init
 * creates one and hands it the web view.
 */
package com.wellebex.hybrid;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;

public class HybridChromeClient extends CordovaChromeClient {

	public HybridChromeClient(CordovaInterface ctx, CordovaWebView app) {
		super(ctx, app);
	}

	public HybridChromeClient(CordovaInterface cordova) {
		super(cordova);
	}

}
