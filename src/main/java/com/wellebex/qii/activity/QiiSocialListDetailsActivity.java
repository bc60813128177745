package com.wellebex.qii.activity;

import android.os.Bundle;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.widget.QiiSocialDetailsWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 社区信息详情: 显示动态频道列表中点击的那一条
 */
public class QiiSocialListDetailsActivity extends QiiSocialBaseActivity {

	private QiiSocialDetailsWidget mDetailsWidget;

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		super.onInitActivity(arg0, params);
		mPrimaryTitle = getIntent().getStringExtra("dynamic_channel_name");
		mDetailsWidget = new QiiSocialDetailsWidget(this);
		mDetailsWidget.setInit(this, null, ImageLoader.getInstance(), CommonApplication.mOptions);
		setContentView(mDetailsWidget);
		// 列表点击时写入的数据
		QiiSocialContractAll ssWeiboData = (QiiSocialContractAll) HybridApplication.getInstance(this)
				.getCore().readAppDataForKey("DynamicChannelListOnclickData");
		if (ssWeiboData != null) {
			mDetailsWidget.fillViewData(ssWeiboData, false);
		}
	}
}
