/*
 * Lists the outbox of unsent posts stored in the hybrid core's app data under
 * "key_sync_to_send_box_data" and lets the user resend one. listRefreshRequest reads that list on
 * most resumes and fills a new SocialSendBoxMailAdapter, or shows the empty prompt. The adapter is
 * given mHandler. Message 2307 stores the chosen index in mResendDataNum and starts
 * GetDataAsyncTask2, and getRequestHashmapParam builds the resend parameters from the entry at
 * that index. getResponseReturnDo_common then removes the entry, writes the list back and redraws.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.SocialSendBoxMailAdapter;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 发件箱
 */
@SuppressLint("HandlerLeak")
public class QiiOtherSendBoxMailActivity extends QiiSocialBaseActivity {
	public static final String TAG = QiiOtherSendBoxMailActivity.class.getName();
	/**
	 * Pull-to-refresh widget whose inner ListView, from getRefreshableView, holds the outbox rows.
	 */
	public QwGeneralRefreshListWidget mCommonBoundLv;
	/**
	 * 空ui的提示.
	 */
	private TextView mEmptyTV;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
		setContentView(R.layout.activity_qii_common_list_widget_general);
		mContext = this;

		mPrimaryTitle = getString(R.string.qii_manager_send_box_mail_title);
		mEmptyTV = (TextView) findViewById(R.id.empty);
		mCommonBoundLv = (QwGeneralRefreshListWidget) findViewById(R.id.refresh_list);
		mEmptyTV.setVisibility(View.GONE);
		// mPageCount is passed on to GetDataAsyncTask2 when a resend starts.
		mPageCount = QiiSsContant.getCurrentPageCount(this);
		setmAct(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume after super.onResume, so the cleared search-button background
		// survives any reset done there.
		mSearchBtn.setBackgroundResource(0);
		// Skips the refresh only when the last new intent named the details page in goto_page.
		// Without goto_page it always refreshes. In this class only onNewIntent sets mGotoPage, so
		// it keeps its value across later resumes.
		if (!TextUtils.isEmpty(mGotoPage)) {
			if (!(mGotoPage.equals(QiiOtherSendBoxDetailsActivity.class
					.getName()))) {
				listRefreshRequest();
			}
		} else {
			listRefreshRequest();
		}
	}

	@Override
	protected boolean isShowShareButton() {
		// Hiding mSearchBtn is a side effect of this query.
		mSearchBtn.setVisibility(View.GONE);
		return false;
	}

	private Intent mIntent;
	public String mGotoPage;

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent returns the new intent and not the one that
		// started the activity.
		setIntent(intent);
		mIntent = getIntent();
		if (mIntent != null) {
			mGotoPage = mIntent.getStringExtra("goto_page");
		}
	}

	public String getCustomeTitle() {
		return getString(R.string.qii_manager_send_box_mail_title);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void listRefreshRequest() {

		// Each entry is a map read by the keys send_time, send_content, key_send_cause, pic,
		// key_send_flag and id. A null list and an empty list both lead to the empty prompt.
		ArrayList<HashMap<String, Object>> sendBoxListData = (ArrayList<HashMap<String, Object>>) HybridApplication.getInstance(this).getCore().readAppDataForKey("key_sync_to_send_box_data");
		if (sendBoxListData == null) { // 空的处理
			emptyUiShow();
		} else {
			int size = sendBoxListData.size();
			if (size == 0) { // 空的处理
				emptyUiShow();
			} else {
				// A new adapter on each refresh, so rows from an earlier list never carry over.
				mBaseAdapter = new SocialSendBoxMailAdapter(mContext, this, mHandler);
				String publishTime = getString(R.string.qii_send_box_send_failure_time);
				String failureCause = getString(R.string.qii_send_box_send_failure_cause);
				// Row i gets index i, an empty string, the time and cause each prefixed by a
				// resource string, and the content. A missing time or cause shows as the text
				// "null" after its prefix.
				for (int i = 0; i < size; i++) {
					((SocialSendBoxMailAdapter) mBaseAdapter).addItem(i, "", publishTime+ (String) sendBoxListData.get(i).get("send_time"), (String) sendBoxListData.get(i).get("send_content"),failureCause+(String) sendBoxListData.get(i).get("key_send_cause"));
				}

				final ListView lv = mCommonBoundLv.getRefreshableView();
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						Intent sendMailBoxIntent = new Intent();
						// The index sent under extra "tag" comes from the row view's tag, not from
						// position.
						int index = (Integer) view.getTag();
						sendMailBoxIntent.putExtra("tag", index);
						sendMailBoxIntent.setClass(QiiOtherSendBoxMailActivity.this.mContext, QiiOtherSendBoxDetailsActivity.class);
						startActivity(sendMailBoxIntent);
					}
				});
				// Showing the list, completing the refresh, dismissing the progress dialog and
				// hiding the prompt undo whatever an earlier empty or loading state left.
				if (mCommonBoundLv.getVisibility() == View.GONE) {
					mCommonBoundLv.setVisibility(View.VISIBLE);
				}
				lv.setAdapter(mBaseAdapter);
				mBaseAdapter.notifyDataSetChanged();
				mCommonBoundLv.onRefreshComplete();
				QIINotificationHelper.dismissProgressDialog();
				mEmptyTV.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("deprecation")
	private void emptyUiShow() {
		mEmptyTV.setVisibility(View.VISIBLE);
		mEmptyTV.setText(getString(R.string.qii_send_box_not_data));
		mEmptyTV.setTextColor(getResources().getColor(R.color.qii_listview_no_data_empty_show_font_color));
		mEmptyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
		// Detaching the adapter clears old rows, for example after the last entry is resent, so
		// only the prompt stays.
		mCommonBoundLv.getRefreshableView().setAdapter(null);
		mCommonBoundLv.onRefreshComplete();
	}

	@SuppressWarnings("unchecked")
	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
        // 重发的请求参数
		ArrayList<HashMap<String, Object>> sendBoxListData = (ArrayList<HashMap<String, Object>>) HybridApplication
				.getInstance(this).getCore()
				.readAppDataForKey("key_sync_to_send_box_data");
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();

		currParamMap.put("token", QIIConfig.getToken());
		// mResendDataNum must already be set by message 2307 before this runs.
		currParamMap.put("content", sendBoxListData.get(mResendDataNum).get("send_content"));
		currParamMap.put("pic",sendBoxListData.get(mResendDataNum).get("pic"));
		currParamMap.put("username", QIIConfig.getUserName());
		// A "trans" entry sets mRequestFuncNum to "20001" and adds iscomment "1" and the entry's
		// id. Any other flag is sent as "share".
		if (sendBoxListData.get(mResendDataNum).get("key_send_flag").equals("trans")) {//转发
			mRequestFuncNum = "20001";
			currParamMap.put("iscomment","1");
			currParamMap.put("id", sendBoxListData.get(mResendDataNum).get("id"));
			currParamMap.put("key_send_flag", "trans");
		} else {
			currParamMap.put("key_send_flag", "share");
		}
		return currParamMap;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void getResponseReturnDo_common(QiiCommonResult returnDatas) {
		QiiSsContant.showToast(this, "重发成功!");
		ArrayList<HashMap<String, Object>> mSendBoxData = (ArrayList<HashMap<String, Object>>) HybridApplication
				.getInstance(this).getCore()
				.readAppDataForKey("key_sync_to_send_box_data");
		// Removal only runs on a stored list. The try keeps a failing removal from stopping the
		// write-back and the redraw.
		if (mSendBoxData != null && mSendBoxData.size() >= mResendDataNum) {
			try {
				mSendBoxData.remove(mResendDataNum);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The list is written back as read, with the entry removed. listRefreshRequest then
		// rebuilds the rows or the empty prompt from it.
		HybridApplication.getInstance(this).getCore().writeAppDataForKey("key_sync_to_send_box_data", mSendBoxData);
		listRefreshRequest();
	}

	/**
	 * 重发数据的下标值
	 */
	private int mResendDataNum;

	/**
	 * 处理重发请求及重发失败的消息
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 2307 carries the outbox index to resend as an Integer in obj; without authorisation
			// the auth page opens, with it the resend request for that index is sent.
			case 2307:
				mResendDataNum = (Integer) msg.obj; // 下标值
				if (!QiiSsContant.checkScAuth(mContext)) {
					QiiSsContant.checkAuth(QiiOtherSendBoxMailActivity.this, 5, "", null);
				} else {
					new GetDataAsyncTask2(mContext).execute(QiiOtherSendBoxMailActivity.this, "getData", 1, mPageCount, "");
				}
				break;
			// Resend failure shows the failure text, then the enter-symbol string, then the text
			// of msg.obj.
			case 2308:
				String enter = QiiOtherSendBoxMailActivity.this.getString(R.string.qiiss_symbol_enter);
				String clew = QiiOtherSendBoxMailActivity.this.getString(R.string.qiiss_resend_failure);
				String symbolName = clew + enter + msg.obj;
				QiiSsContant.showToast(mContext, symbolName);
				break;
			}
		}
	};

}
