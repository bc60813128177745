/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had here.
 * Only the members the app calls. No Weibo client is present: a share request is answered
 * through the caller's IWeiboHandler.Response with ERR_FAIL.
 */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;

	/** A message needs at least one object. */
	public boolean checkArgs() {
		return textObject != null || imageObject != null || mediaObject != null;
	}
}
