package com.wellebex.qii.activity;

import android.os.Bundle;

import com.wellebex.qii.R;

import org.json.JSONObject;

/**
 * 我的频道: 关联账号页解绑后返回的页面
 */
public class QiiSocialMyChannelActivity extends QiiSocialBaseActivity {

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		super.onInitActivity(arg0, params);
		mPrimaryTitle = getString(R.string.qii_social_my_channel_title);
	}
}
