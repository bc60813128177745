/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had here.
 * Only the members the app calls. No Weibo client is present: a share request is answered
 * through the caller's IWeiboHandler.Response with ERR_FAIL.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public String transaction;
	/** 0 success, 1 cancelled, 2 failed */
	public int errCode;
	public String errMsg;
}
