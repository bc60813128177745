/*
 * Builds one radio button per channel read from the channel file, each tagged with its channel id.
 * Checking a button stores the id and refreshes the list, and each reply replaces the list
 * adapter. The first button is checked at start-up, which sends the first request through the same
 * listener.
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.SocialMyChannelAdapter;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannel;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelContent;
import com.wellebex.qii.bean.QiiSocialContractSimple;
import com.wellebex.qii.bean.QiiSocialContractSimpleContent;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;

import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 我的频道: 选一个频道 (频道文件 channel/info.json), 列出当前微博账号在该频道发的微博 (20004).
 */
public class QiiSocialMyChannelActivity extends QiiSocialBaseActivity {

	/**
	 * Empty until a channel is checked.
	 */
	private String mChannelId = "";

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		super.onInitActivity(arg0, params);
		mPrimaryTitle = getString(R.string.qii_social_my_channel_title);
		setContentView(R.layout.activity_qii_social_my_channel_main);
		mCommonBoundLv = (QwGeneralRefreshListWidget) findViewById(R.id.refresh_list);
		mAccessToken = Core.getInstance(this).readConfig("token");
		RadioGroup channelRG = (RadioGroup) findViewById(R.id.SocialMyChannelRG);
		try {
			// A missing or unreadable file is caught below; buttons added before the failure stay,
			// and with none no request is ever sent.
			InputStreamReader in = new InputStreamReader(new FileInputStream(QIIConfig.QII_CHANNEL_PATH), "UTF-8");
			QiiSocialContractDynamicChannelContent channels = new Gson().fromJson(in,
					QiiSocialContractDynamicChannelContent.class);
			in.close();
			for (QiiSocialContractDynamicChannel channel : channels.getContent().getChlist()) {
				RadioButton rb = new RadioButton(this);
				rb.setText(channel.getTitle());
				rb.setTag(channel.getId());
				channelRG.addView(rb);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Set before the first button is checked, so that checking it fires this listener.
		channelRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tag holds the channel id set when the button was made.
				mChannelId = (String) group.findViewById(checkedId).getTag();
				listRefreshRequest();
			}
		});
		if (channelRG.getChildCount() > 0) {
			((RadioButton) channelRG.getChildAt(0)).setChecked(true);
		}
	}

	@Override
	public void listRefreshRequest() {
		// The channel id goes as the last task argument as well as in the request fields.
		new GetDataAsyncTask2().execute(this, "getData", 1, mPageCount, mChannelId);
	}

	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
		mRequestFuncNum = "20004";
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();
		currParamMap.put("token", mAccessToken);
		currParamMap.put("username", QIIConfig.getUserName());
		currParamMap.put("id", mChannelId);
		return currParamMap;
	}

	@Override
	public void getResponseReturnDo(QiiSocialContractSimpleContent returnDatas) {
		// A new adapter per reply, so the list shows only this reply's entries instead of
		// appending to the old ones.
		SocialMyChannelAdapter adapter = new SocialMyChannelAdapter(this, this);
		if (returnDatas.getContent().getShortweibolist() != null) {
			for (QiiSocialContractSimple weibo : returnDatas.getContent().getShortweibolist()) {
				adapter.addItem("", weibo);
			}
		}
		mBaseAdapter = adapter;
		mCommonBoundLv.getRefreshableView().setAdapter(adapter);
		// Ends the widget's refreshing state once the new adapter is in place.
		mCommonBoundLv.onRefreshComplete();
	}
}
