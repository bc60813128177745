/*
 * Stand-in for the Sina Weibo share SDK (com.sina.weibo.sdk), which cannot be had here.
 * Only the members the app calls. No Weibo client is present: a share request is answered
 * through the caller's IWeiboHandler.Response with ERR_FAIL.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	static final String EXTRA_TRANSACTION = "_weibo_transaction";
	static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
	static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
	static final int ERR_FAIL = 2;

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				// Always false here; the real SDK checks the device for the Weibo client.
				return false;
			}

			/** With no Weibo client the answer comes back to the activity at once, as failed. */
			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				// The real SDK opens the Weibo client; this stub relaunches the caller with a
				// failed answer instead.
				Intent answer = new Intent(activity, activity.getClass());
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				answer.putExtra(EXTRA_TRANSACTION, request.transaction);
				answer.putExtra(EXTRA_ERR_CODE, ERR_FAIL);
				answer.putExtra(EXTRA_ERR_MSG, "Weibo client not installed");
				activity.startActivity(answer);
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
				resp.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
