/*
 * Implements both SocialContractI calls by starting an activity whose extras carry the given texts
 * and the caller's class name under "goto_page". Sharing always opens the share screen and returns
 * 1. Interaction returns 0 without opening anything when no post is given. Otherwise it opens the
 * repost or comment screen and returns 1.
 */
package com.wellebex.qii.bean;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.activity.QiiSocialShareActivity;
import com.wellebex.qii.activity.QiiSocialTransCommentActivity;

import java.util.HashMap;

public class SocialContractImpl implements SocialContractI{

	@Override
	public int shareToWeibo(Activity activity, String staticTex, String defaultTxt, Bitmap bitmap, HashMap<String, Object> actionMap) {
		Intent in = new Intent(activity,QiiSocialShareActivity.class);
		in.putExtra("topic_develop", staticTex);
		in.putExtra("topic_user", defaultTxt);
		in.putExtra("share_map", actionMap);
		in.putExtra("goto_page", activity.getClass().getName());
		activity.startActivity(in);
		return 1;
	}

	@Override
	public int interactionWithWeibo(Activity activity, int type, String staticTex,String defaultTxt, 
			QiiSocialContractAll mOrienalSinaWeiboDetails,boolean isTopic) {
		//微博详情为空时不跳转页面
		int isGoto = 0;
		if (mOrienalSinaWeiboDetails == null) {
			return isGoto;
		}else {
			isGoto = 1;
		}
		// The post goes to the hybrid core's app data under "SsdToTransCommentData" rather than
		// into the intent, and it is written before the screen starts so that the screen can read
		// it.
		HybridApplication.getInstance(activity).getCore().writeAppDataForKey("SsdToTransCommentData",mOrienalSinaWeiboDetails);
		Intent in = new Intent(activity,QiiSocialTransCommentActivity.class);
		in.putExtra("topic_develop", staticTex);
		in.putExtra("topic_user", defaultTxt);
		in.putExtra("qii_trans_comm_type", type);
		in.putExtra("qii_topic_on_repeat", isTopic);
		in.putExtra("goto_page", activity.getClass().getName());
		activity.startActivity(in);
		return isGoto;
	}

}
