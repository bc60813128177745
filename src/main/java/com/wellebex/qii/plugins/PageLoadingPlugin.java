/*
 * Shows a progress dialog when the page-start message arrives and dismisses it on the page-finish
 * message, running both on the UI thread; other messages are ignored, and execute always answers
 * NO_RESULT.
 */
package com.wellebex.qii.plugins;

import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.qii.tools.QIINotificationHelper;

import org.json.JSONArray;

/**
 * 进度条
 * 
 */
public class PageLoadingPlugin extends Plugin {
	
	@Override
	public Object onMessage(String id, Object data) {
		if ("onPageStarted".equals(id)) {
			// runOnUiThread runs the call at once when already on the UI thread and otherwise
			// queues it there.
			hybrid.getActivity().runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					QIINotificationHelper.showProgressDilalog(hybrid.getActivity(), true);
				}
				
			});
			
		}else if ("onPageFinished".equals(id)) {
			hybrid.getActivity().runOnUiThread(new Runnable(){
				
				@Override
				public void run() {
					QIINotificationHelper.dismissProgressDialog();
				}
				
			});
		}
		return null;
	}

	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		return new PluginResult(org.apache.cordova.PluginResult.Status.NO_RESULT);
	}
}
