/*
 * Shows a cancelable loading spinner while a page loads: onPageStarted replaces any open dialog
 * with a new one and onPageFinished dismisses it, with spinnerDialog holding the single dialog
 * between calls. It answers every action with NO_RESULT.
 */
package com.wellebex.hybrid.plugins;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.api.PluginResult;

import org.json.JSONArray;

public class PageLoadingPlugin extends Plugin {
	protected ProgressDialog spinnerDialog = null;
	
	@Override
	public Object onMessage(String id, Object data) {
		if("onPageStarted".equals(id)){
            if (spinnerDialog != null) {
                spinnerDialog.dismiss();
                spinnerDialog = null;
            }
            

        	final Activity aActivity = hybrid.getActivity();
        	// Checked again inside the runnable because the activity may start finishing before
        	// the posted code runs on the UI thread.
        	if(!aActivity.isFinishing()){
	            aActivity.runOnUiThread(new Runnable() {
	                public void run() {
	                	if(!aActivity.isFinishing()){
			                String title = "";
			                String message = "页面加载中，请稍候...";
			                // The dialog is indeterminate and cancelable; cancelling clears the
			                // field, so a later finish event has nothing to dismiss.
			                spinnerDialog = ProgressDialog.show(aActivity, title, message, true, true, new DialogInterface.OnCancelListener(){
		
			                    @Override
			                    public void onCancel(DialogInterface dialog) {
			                        spinnerDialog.dismiss();
			                        spinnerDialog = null;
			                    }
			                });
	                	}
	                }
	           });
        	}
		}else if("onPageFinished".equals(id)){
            if (spinnerDialog != null) {
            	spinnerDialog.dismiss();
            	spinnerDialog = null;
            }
		}

		return null;
	}
	
	@Override
	public PluginResult execute(String action, JSONArray args,
			String callbackId) {
		
		return new PluginResult(org.apache.cordova.PluginResult.Status.NO_RESULT);
	}

}
