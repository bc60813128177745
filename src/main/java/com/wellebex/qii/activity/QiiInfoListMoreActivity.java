/*
 * Shows a paged list of info items fetched from a server, 15 per page. onInitActivity reads the
 * intent extras and sends the first request. The base class's GetInfoDataAsyncTask then asks
 * getRequestHashmapParam for the query fields and hands the reply to parserInfoResponse. Each
 * parsed page is appended to the items already held, and the last item's id becomes the start id
 * for the next request. Tapping load more bumps the page number and repeats the cycle, while
 * mCurrentInfoRequestStatus decides whether the widget's whole-list or footer callbacks report
 * progress and failure.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.QiiInfoDataListAdapter;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.qii.tools.InfoParserTools;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.widget.QwLoadingRequestListViewWidget;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 资讯列表更多
 */
public class QiiInfoListMoreActivity extends QiiSocialBaseActivity {
	private QwLoadingRequestListViewWidget mLoadingRequestWidget;
	private Context mContext;

	/**
	 * Set before every request so the reply or error goes to the whole-list loading state or to
	 * the load-more footer.
	 */
	private InfoRequestStatus mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;
	/**
	 * Stays null until the first successful page, then holds every item shown so far.
	 */
	private ArrayList<QiiInfoListDetails> mInfoDetailsList;

	/**
	 * Page number sent as page_no, starting at 1 and raised before each load-more request.
	 */
	private int splitePage = 1;

	private String mRequestFuncNum = "20104001";
	private int mInfoType = 1;

	private String mStockType;
	private String mStockCode;

	/**
	 * Sent as start_id; it is "0" until a page returns a last item with a non-empty id.
	 */
	private String mStartId = "0";

	private QwLoadingRequestListViewWidget.QwLoadingMoreOnClickListener loadingMoreOnClickListener = new QwLoadingRequestListViewWidget.QwLoadingMoreOnClickListener() {

		@Override
		public void loadingMore() {
			// The status must change before sendInfoRequest so that parserInfoResponse reports
			// through the footer callbacks.
			mCurrentInfoRequestStatus = InfoRequestStatus.LoadingMoreRequest;
			mLoadingRequestWidget.loadingMoreStart();
			splitePage++;
			sendInfoRequest();
		}
	};

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		setContentView(R.layout.activity_qii_info_more);
		mContext = this;
		mLoadingRequestWidget = (QwLoadingRequestListViewWidget) findViewById(R.id.LoadingRequestWidget);
		mLoadingRequestWidget
				.setLoadingMoreOnClickListener(loadingMoreOnClickListener);

		// A type of 0 marks a stock-specific list: it adds prod_code to the request, picks the
		// parser by function number, and opens details with a true flag.
		mInfoType = getIntent().getIntExtra(QiiSsContant.KEY_INFO_TYPE, 1);
		mStockCode = getIntent().getStringExtra("stockcode");
		mStockType = getIntent().getStringExtra("stocktype");
		// This may be null when the extra is absent, in which case getRequestHashmapParam restores
		// the default.
		mRequestFuncNum = getIntent().getStringExtra("func_no");
		String title = getIntent().getStringExtra("title");
		mPrimaryTitle = title;
		mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;
		sendInfoRequest();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private enum InfoRequestStatus {
		InitRequest, LoadingMoreRequest
	}

	private void sendInfoRequest() {
		if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
			// Only the first request shows the full loading state, because the load-more footer
			// was already started by the listener.
			mLoadingRequestWidget.loadingRequestStart();
		}
		String url = QIIConfig.QII_INFO_PATH_NEWS;
		// The base task reads these as this, a method name, the page number, the page size and the
		// url, and the page size of 15 matches page_count and the last-page check.
		Object[] params = new Object[] { this, "getInfomation", splitePage,
				15, url };
		new QiiSocialBaseActivity.GetInfoDataAsyncTask(this).execute(params);
	}

	@Override
	public HashMap<String, Object> getRequestHashmapParam() {
		HashMap<String, Object> currParamMap = new HashMap<String, Object>();

		if (TextUtils.isEmpty(mRequestFuncNum)) {
			mRequestFuncNum = "20104001";
		}

		// prod_code is added only for stock-specific lists.
		if (mInfoType == 0) {
			currParamMap.put("prod_code", mStockCode);
		}

		currParamMap.put("function_id", mRequestFuncNum);
		currParamMap.put("page_no", splitePage);
		currParamMap.put("page_count", 15);
		currParamMap.put("order", QiiSsContant.KEY_TIME_DESC);
		currParamMap.put("filter", "content");
		currParamMap.put("start_id", mStartId);

		return currParamMap;
	}

	@Override
	public void parserInfoResponse(String result, boolean flag) {
		ArrayList<QiiInfoListDetails> infoDetailsList;// 请求返回的列表
		ArrayList<QiiInfoListDetails> infoDetailsListModel = new ArrayList<QiiInfoListDetails>();// 用于返回的列表拼接

		if (mInfoType == 0) {
			InfoParserTools.InfoType infoType = InfoParserTools.InfoType.News;
			// Any other function number keeps the News parser.
			if ("20103001".equals(mRequestFuncNum)) {
				infoType = InfoParserTools.InfoType.News;
			} else if ("20103002".equals(mRequestFuncNum)) {
				infoType = InfoParserTools.InfoType.Notice;
			} else if ("20103004".equals(mRequestFuncNum)) {
				infoType = InfoParserTools.InfoType.StudyReport;
			}
			infoDetailsList = InfoParserTools.parserInfo(this, infoParserHandler,
					infoType, result, getRequestHashmapParam());
		} else {
			infoDetailsList = InfoParserTools.parserInfo(infoParserHandler,
					result, getRequestHashmapParam());
		}

		QiiInfoListDetails detail;
		// A null list means parsing failed, so the items already shown stay untouched.
		if (infoDetailsList == null) {
			// 加载失败
			if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
				mLoadingRequestWidget.loadingRequestDataRefailure();
			} else {
				mLoadingRequestWidget.loadingMoreFailure();
			}
			mLoadingRequestWidget.setVisibility(View.VISIBLE);
		} else {
			int len = infoDetailsList.size();

			// 解析与分析成功，组合仓库拼接
			if (len < 15) {
				// A page with fewer than 15 items is the last one, so the footer closes: 7 items
				// closes it, while 15 keeps it open.
				mLoadingRequestWidget.closeLoadingMoreWidget();
			} else {
				if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
					mLoadingRequestWidget.loadingRequestFinish();
				} else {
					mLoadingRequestWidget.loadingMoreFinish();
				}
			}

			// A new list is built from the old items plus the new ones rather than adding to the
			// old list in place.
			if (mInfoDetailsList != null) {
				infoDetailsListModel.addAll(mInfoDetailsList);
			}

			for (int item = 0; item < len; item++) {
				detail = infoDetailsList.get(item);
				// Only the last item's id is kept, so after a page ending in an item with id 120
				// the next start_id is 120, and an empty id leaves the previous value.
				if (item == (len - 1)) {
					String recordId = detail.getId();
					if(!TextUtils.isEmpty(recordId)){
						mStartId = recordId;
					}
					
				}
				infoDetailsListModel.add(detail);
			}

			mInfoDetailsList = infoDetailsListModel;

			showInfoView(infoDetailsListModel);
		}
	}

	private void showInfoView(ArrayList<QiiInfoListDetails> infoDetailsList) {
		// Each call builds a fresh adapter from the full list and sets the click listener again.
		QiiInfoDataListAdapter infoAapter = new QiiInfoDataListAdapter(
				mContext, this);

		int len = infoDetailsList.size();
		QiiInfoListDetails detail;
		for (int item = 0; item < len; item++) {
			detail = infoDetailsList.get(item);
			infoAapter.addItem(detail.getTitle(), detail.getDate(), detail);
		}

		mLoadingRequestWidget.setAdapter(infoAapter);
		
		mLoadingRequestWidget.setOnItemClickListener(new QwLoadingRequestListViewWidget.QwLoadingListItemClickListener() {
			
			@Override
			public void onItemClickListener(Object details) {
				if (details != null) {
					QiiInfoListDetails detail = (QiiInfoListDetails) details;
					if (mInfoType == 0) {
						QiiSsContant.loadInfoListDetailsData(QiiInfoListMoreActivity.this,
								detail, true);
					} else {
						QiiSsContant.loadInfoListDetailsData(QiiInfoListMoreActivity.this,
								detail, false);
					}
				}
			}
		});
		
		infoAapter.notifyDataSetChanged();
	}

	/**
	 * 异常捕获
	 * 
	 * @param obj
	 */
	protected void parserInfoError(String obj) {
		// A failed next page keeps the items already shown.
		if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
			// Only a failed first request passes the error text to the widget.
			mLoadingRequestWidget.loadingRequestDataRefailure(obj);
		} else {
			mLoadingRequestWidget.loadingMoreFailure();
		}
	}
	
	/**
	 * This Handler is created with no looper argument, so it binds to the looper of the thread
	 * that builds the activity.
	 */
	Handler infoParserHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Message codes 2343 and 2344 both expect a String in msg.obj, and all other codes are
			// ignored.
			case 2343:
			case 2344:
				parserInfoError((String) msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

}
