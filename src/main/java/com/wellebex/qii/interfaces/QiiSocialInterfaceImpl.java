/*
 * Opens the share screen and the repost/comment screen by packing the caller's text arguments into
 * Intent extras and starting the target activity from the calling Activity. Both methods store the
 * caller's class name under goto_page and return 1 after launching. The repost/comment path first
 * puts the post object into the app data store under SsdToTransCommentData instead of an extra.
 * When that object is null it returns 0 and launches nothing.
 */
package com.wellebex.qii.interfaces;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.activity.QiiSocialShareActivity;
import com.wellebex.qii.activity.QiiSocialTransCommentActivity;
import com.wellebex.qii.bean.QiiSocialContractAll;

import java.util.HashMap;

public class QiiSocialInterfaceImpl implements QiiSocialInterface {

	//分享微博
	@Override
	public int shareToWeibo(Activity activity,String staticTex,String defaultTxt,
			Bitmap picture, HashMap<String, Object> map) {
		// Only the two texts, the map and the caller's class name are put into the Intent; the map
		// travels as a Serializable extra.
		Intent in = new Intent(activity, QiiSocialShareActivity.class);
		in.putExtra("topic_develop", staticTex);
		in.putExtra("topic_user", defaultTxt);
		in.putExtra("share_map", map);
		in.putExtra("goto_page", activity.getClass().getName());
		activity.startActivity(in);
		return 1;
	}

	//微博转评功能实现
	@Override
	public int interactionWithWeibo(Activity activity, int type,
			String staticTex, String defaultTxt, QiiSocialContractAll jynrJSONObject, boolean topicOnRepeat) {

		if (jynrJSONObject == null)
			return 0;
		// The receiving screen has to read the post back from app data under this same key,
		// because the Intent does not carry it.
		HybridApplication.getInstance(activity).getCore().writeAppDataForKey("SsdToTransCommentData", jynrJSONObject);

		// Type and the repeat flag travel as an int extra and a boolean extra, next to the same
		// text extras the share path uses.
		Intent in = new Intent(activity, QiiSocialTransCommentActivity.class);
		in.putExtra("topic_develop", staticTex);
		in.putExtra("topic_user", defaultTxt);
		in.putExtra("qii_trans_comm_type", type);
		in.putExtra("qii_topic_on_repeat", topicOnRepeat);
		in.putExtra("goto_page", activity.getClass().getName());
		activity.startActivity(in);
		return 1;
	}

}
