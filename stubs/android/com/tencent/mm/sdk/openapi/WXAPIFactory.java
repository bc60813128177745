/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk packages), which cannot be had here.
 * Only the members the app calls. No WeChat client is present: the app is reported as not
 * installed and a share request is not delivered (sendReq returns false).
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always false here, unlike the real SDK, which checks for WeChat.
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				return false;
			}
		};
	}
}
