/*
 * Routes two JavaScript bridge actions to a LightJSAPI query bound to this plugin's web view. For
 * each action it wraps the first argument and the callback id into one request object.
 * Unrecognised actions do nothing and fall through to the same reply as handled ones. A
 * JSONException yields an ERROR result; otherwise the callback is kept open with NO_RESULT so the
 * query can answer later through callbackId.
 */
package com.wellebex.qii.plugins;

import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.lightjsapi.LightJSAPI;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Javascript桥
 * 
 */
public class LightJSBridgePlugin extends Plugin{

	/**
	 * 获取Core
	 * 
	 * @return Core
	 */
	private Core getCore() {
		return HybridApplication.getInstance(hybrid.getActivity()).getCore();
	}
	@Override
	public PluginResult execute(String action, JSONArray args, String callbackId) {
		try {
			// A new LightJSAPI is built on every call, so no query state carries over from one
			// call to the next.
			LightJSAPI queryAPI = new LightJSAPI();
			queryAPI.setHybridWebView(webView);
			
			JSONObject paramObj = new JSONObject();
			if ("quote.real".equals(action)) {
				// 用action参数定位。
				JSONObject parmas = args.getJSONObject(0);
				paramObj.put("callback", callbackId);
				paramObj.put("param", parmas);
				queryAPI.queryQuoteRealtime(paramObj);
			}
			else if("quote.wizard".equals(action)) {
				// 用action参数定位。
				JSONObject parmas = args.getJSONObject(0);
				paramObj.put("callback", callbackId);
				paramObj.put("param", parmas);
				queryAPI.queryStockSearchResult(paramObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return new PluginResult(
					org.apache.cordova.PluginResult.Status.ERROR);
		}
		PluginResult result = new PluginResult(
				org.apache.cordova.PluginResult.Status.NO_RESULT);
		// Without keeping the callback, callbackId would be closed and the query's later reply
		// could not reach the page.
		result.setKeepCallback(true);
		return result;

	}
	

}
