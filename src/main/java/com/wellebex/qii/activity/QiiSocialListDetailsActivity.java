/*
 * Shows one post from the channel list, reloads it on each resume and fills the forward or comment
 * list on demand. The post starts as the object saved under DynamicChannelListOnclickData. query
 * records a flag and starts GetDataAsyncTask2, and getRequestHashmapParam turns that flag into the
 * function number and request fields. A detail reply replaces the post, a list reply rebuilds the
 * rows, and a failure is shown in the details widget.
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiQuoteInteractionDetailsResult;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.bean.QiiSocialContractAllContent;
import com.wellebex.qii.interfaces.QiiSocialInterfaceImpl;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.QiiSocialDetailsTransCommentListWidget;
import com.wellebex.qii.widget.QiiSocialDetailsWidget;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 社区信息详情: 动态频道列表中点击的那一条, 其转发与评论列表, 以及转发评论入口.
 * 详情 20005, 转发列表 20002, 评论列表 20003 (按 KEY_QUERY_FLAG 区分).
 */
public class QiiSocialListDetailsActivity extends QiiSocialBaseActivity {

	private QiiSocialDetailsWidget mDetailsWidget;
	/** 转发或评论列表 */
	private LinearLayout mTransCommentLL;
	private QiiSocialContractAll mSsWeiboData;
	/**
	 * Starts as the detail query; any value other than the two list flags maps to 20005.
	 */
	private String mQueryFlag = "query_social_details";

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		super.onInitActivity(arg0, params);
		mPrimaryTitle = getIntent().getStringExtra("dynamic_channel_name");
		setContentView(R.layout.activity_qii_social_list_details_main);
		mTransCommentLL = (LinearLayout) findViewById(R.id.SocialDetailsTransCommentLL);
		mDetailsWidget = (QiiSocialDetailsWidget) findViewById(R.id.CommonSsdetailsWidget);
		mDetailsWidget.setInit(this, null, ImageLoader.getInstance(), CommonApplication.mOptions);
		mDetailsWidget.setSocialDetailsQueryTransList(new QiiSocialDetailsWidget.SocialDetailsQueryTransList() {
			@Override
			public void socialDetailsQueryTransListDo() {
				query("query_trans_list");
			}
		});
		mDetailsWidget.setSocialDetailsQueryCommentList(new QiiSocialDetailsWidget.SocialDetailsQueryCommentList() {
			@Override
			public void socialDetailsQueryCommentListDo() {
				query("query_comment_list");
			}
		});
		// Both list sections are shown on this page.
		findViewById(R.id.SocialDetailsListTransLL).setVisibility(View.VISIBLE);
		findViewById(R.id.SocialDetailsListCommentLL).setVisibility(View.VISIBLE);
		findViewById(R.id.SWDFuncBtnTransLL).setOnClickListener(mOnClickListener);
		findViewById(R.id.SWDFuncBtnCommentLL).setOnClickListener(mOnClickListener);
		// 列表点击时写入的数据
		mSsWeiboData = (QiiSocialContractAll) HybridApplication.getInstance(this)
				.getCore().readAppDataForKey("DynamicChannelListOnclickData");
		// Null when nothing was saved; then no detail is drawn and onResume sends no query.
		if (mSsWeiboData != null) {
			mDetailsWidget.fillViewData(mSsWeiboData, false);
		}
	}

	/** 每次回到页面重新查询详情, 转发评论后的条数随之更新 */
	@Override
	public void onResume() {
		super.onResume();
		if (mSsWeiboData != null) {
			query("query_social_details");
		}
	}

	private void query(String flag) {
		// Set before the task starts, since getRequestHashmapParam reads it to pick 20002, 20003
		// or 20005.
		mQueryFlag = flag;
		new GetDataAsyncTask2().execute(this, "getData", 1, mPageCount, "");
	}

	/** 转发与评论都打开转发评论页 (转发同时评论) */
	@Override
	protected void onViewClick(View v) {
		// mSsWeiboData is the post from the last detail reply if one arrived, otherwise the saved
		// one.
		new QiiSocialInterfaceImpl().interactionWithWeibo(this, 0, "", "", mSsWeiboData, false);
	}

	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
		if ("query_trans_list".equals(mQueryFlag)) {
			mRequestFuncNum = "20002";
		} else if ("query_comment_list".equals(mQueryFlag)) {
			mRequestFuncNum = "20003";
		} else {
			mRequestFuncNum = "20005";
		}
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();
		currParamMap.put(QiiSsContant.KEY_QUERY_FLAG, mQueryFlag);
		currParamMap.put("token", Core.getInstance(this).readConfig("token"));
		currParamMap.put("username", QIIConfig.getUserName());
		// The id comes from the current post, which the last detail reply may have replaced.
		currParamMap.put("id", mSsWeiboData.getId());
		return currParamMap;
	}

	@Override
	public void getResponseReturnDo_(QiiQuoteInteractionDetailsResult returnDatas, boolean hasOrigDelete) {
		// A null or empty list leaves the post and view unchanged; otherwise the first entry
		// becomes the post used by later requests.
		QiiSocialContractAll[] weibos = returnDatas.getContent().getWeibolist();
		if (weibos != null && weibos.length > 0) {
			mSsWeiboData = weibos[0];
			mDetailsWidget.fillViewData(mSsWeiboData, hasOrigDelete);
		}
	}

	/** 转发或评论列表, 每条一行 */
	@Override
	public void getResponseReturnDo_channel(QiiSocialContractAllContent returnDatas, String returnJson,
			QiiSocialListBaseActivity.CacheCategory pCurrenyCacheCategory) {
		// Cleared before the null check, so a reply without a list leaves the section empty rather
		// than showing old rows.
		mTransCommentLL.removeAllViews();
		if (returnDatas.getContent().getWeibolist() == null) {
			return;
		}
		for (QiiSocialContractAll weibo : returnDatas.getContent().getWeibolist()) {
			// A new row is built for each entry; rows are not reused between replies.
			QiiSocialDetailsTransCommentListWidget row = new QiiSocialDetailsTransCommentListWidget(this);
			row.setInit(this, null, ImageLoader.getInstance(), CommonApplication.mOptions);
			row.fillViewData(weibo, false);
			mTransCommentLL.addView(row);
		}
	}

	@Override
	public void getResponseReturnFailureForSsd(String errorInfo) {
		mDetailsWidget.setClewInfo(errorInfo);
	}
}
