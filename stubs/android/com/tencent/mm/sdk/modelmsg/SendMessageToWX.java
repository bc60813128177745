/*
 * Stand-in for the WeChat SDK (old com.tencent.mm.sdk packages), which cannot be had here.
 * Only the members the app calls. No WeChat client is present: the app is reported as not
 * installed and a share request is not delivered (sendReq returns false).
 */
package com.tencent.mm.sdk.modelmsg;

public class SendMessageToWX {

	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		/** 0 chat, 1 moments */
		public int scene;
	}
}
