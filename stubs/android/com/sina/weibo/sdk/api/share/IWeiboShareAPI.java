/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had here.
 * Only the members the app calls. No Weibo client is present: a share request is answered
 * through the caller's IWeiboHandler.Response with ERR_FAIL.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

	boolean registerApp();

	boolean isWeiboAppInstalled();

	/** Hands the request to the Weibo client, which answers the activity with an Intent. */
	boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

	/** Passes a Weibo answer carried by the Intent to the handler; false when it carries none. */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
