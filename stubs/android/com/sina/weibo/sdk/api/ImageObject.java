/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had here.
 * Only the members the app calls. No Weibo client is present: a share request is answered
 * through the caller's IWeiboHandler.Response with ERR_FAIL.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {
	public String actionUrl;
	public Bitmap imageData;

	public void setImageObject(Bitmap bitmap) {
		imageData = bitmap;
	}
}
