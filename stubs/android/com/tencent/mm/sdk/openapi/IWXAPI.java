/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk packages), which cannot be had here.
 * Only the members the app calls. No WeChat client is present: the app is reported as not
 * installed and a share request is not delivered (sendReq returns false).
 */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	/** true when WeChat took the request */
	boolean sendReq(SendMessageToWX.Req req);
}
