/*
 * CordovaWebView subclass that keeps all four constructors, answers whitelist checks from
 * Cordova's Config, and exposes Cordova's destroy handling as hybridDestroy, which
 * HybridView.onActivityDestroy calls after removing the view.
 */
package com.wellebex.hybrid;

import android.content.Context;
import android.util.AttributeSet;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaWebView;

public class HybridWebView extends CordovaWebView {

	public HybridWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public HybridWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public HybridWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public HybridWebView(Context context) {
		super(context);
	}

	public boolean isUrlWhiteListed(String url) {
		// Delegates to Cordova's static Config whitelist.
		return Config.isUrlWhiteListed(url);
	}
	public void hybridDestroy(){
		handleDestroy();		
	}
}
