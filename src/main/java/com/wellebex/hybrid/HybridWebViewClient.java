/*
 * CordovaWebViewClient subclass that adds nothing beyond its two constructors; HybridView.init
 * builds it with the activity and the web view.
 */
package com.wellebex.hybrid;

import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

/**
 * 外部WebView代理类
 * 
 */
public class HybridWebViewClient extends CordovaWebViewClient {

	public HybridWebViewClient(CordovaInterface cordova) {
		super(cordova);
	}

	public HybridWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
	}
}
