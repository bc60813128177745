/*
 * Shows a paged list of feature-ranked stocks under three tabs, then fills each row with live
 * quotes. A tab change or activity start calls loadStocks, which posts a request whose reply comes
 * back to mHandler as a JSONObject. That reply is parsed into mStocks_, and the same handler then
 * receives the realtime quotes for those stocks as data-center messages. Those quotes become the
 * adapter rows. Pull-to-refresh steps mSplitePages up or down between 1 and mMaxPageNo. The
 * selected tab and mark type are written to the hybrid core config in onPause and read back on the
 * next start.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.BaseStockAdapter;
import com.wellebex.qii.adapter.StockLoading;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.FeatureSorttingStockModelView;
import com.wellebex.qii.widget.HsTabView;
import com.wellebex.qii.widget.QiiStockRankViewModel;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.viewmodel.StockRankViewModel;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiQuoteFeatureSorttingActivity extends AbstractActivity {

	public static final String TAG = QiiQuoteFeatureSorttingActivity.class.getName();
	/**
	 * Config keys shared by saveStates and restoreStates, so both must use the same strings.
	 */
	public static final String KEY_FEATURE_TAB_IDX = "feature_tab_idx";
	public static final String KEY_FEATURE_MARKTYPE = "feature_marktype";

	private Context mContext;
	private TextView mEmptyTV;
	private int mTabIdx = 0;

	private BaseStockAdapter<FeatureSorttingStockModelView> mAdapter;

	private QwGeneralRefreshListWidget mCommonBoundLv;
	private ListView mListView;
	private HsTabView mTabs;
	private int mPageIdx;
	/**
	 * Sent as mark_type in every request; the tab listener sets it to 1, 2 or 0 for the search,
	 * favorites and share tabs.
	 */
	private int mMarkType;
	/**
	 * Set when a reply holds no stocks and cleared again on each tab change.
	 */
	private boolean mNoNextPage;

	/**
	 * Stock codes from the latest ranking reply, rebuilt on every reply and passed whole to the
	 * realtime quote request.
	 */
	private Stock[] mStocks_;

	private HsTabView.OnTabChangeListener mOnTabChangeListener = new HsTabView.OnTabChangeListener() {
		@Override
		public void onTabChanged(CharSequence tabTitle, int id) {
			switch (id) {
			case R.string.feature_search: {
				mMarkType = 1;
				mTabIdx = 0;
			}
				break;
			case R.string.feature_favorites: {
				mMarkType = 2;
				mTabIdx = 1;
			}
				break;
			case R.string.feature_share: {
				mMarkType = 0;
				mTabIdx = 2;
			}
				break;
			// Unknown tab ids return here, so they change no state and send no request.
			default:
				return;
			}
			// A new tab restarts paging: the page index returns to 0, the split page to 1, and the
			// request asks for the first page.
			mPageIdx = 0;
			mNoNextPage = false;
			if (!(mRankStockModels == null))
				mRankStockModels.clear();
			if (!(mAdapter == null)) {
			}
			mSplitePages = 1;
			loadStocks(0, mPageCount);
		}
	};

	private AdapterView.OnItemClickListener mOnClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			onListItemClick((ListView) parent, v, position, id);
		}
	};

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		setContentView(R.layout.activity_qii_quote_feature_sortting);
		mContext = this;
		
		activityId = "QII_STOCK_FEATURE_SORTTING";

		mPrimaryTitle = getString(R.string.qii_quote_feature_sortting_title);

		// These defaults apply only when restoreStates, run inside loadTabsView, finds no stored
		// values.
		mMarkType = 1;
		mPageIdx = 0;
		mTabIdx = 0;

		// Tabs load first so the restored mark type is already set when the first request is built
		// below.
		loadTabsView();

		loadListView();

		mEmptyTV = (TextView) findViewById(R.id.empty);
		mEmptyTV.setVisibility(View.GONE);

		// Must exist before loadStocks, which clears it on every call.
		mRankStockModels = new ArrayList<StockRankViewModel>();

		// This first request goes out with the field default of 10; the stored page count set just
		// after applies to later requests.
		loadStocks(0, mPageCount);
		
		this.mPageCount = QiiSsContant.getCurrentPageCount(this);
		
	}

	private void loadTabsView() {
		mTabs = (HsTabView) findViewById(R.id.sotting_tabs);
		mTabs.setTabHeight(40);
		mTabs.addNewTab(R.string.feature_search, R.id.refresh_list);
		mTabs.addNewTab(R.string.feature_favorites, R.id.refresh_list);
		mTabs.addNewTab(R.string.feature_share, R.id.refresh_list);

		// Restoring before selectTab makes the saved tab the visible one, and the listener is
		// attached only after that selection.
		restoreStates();
		mTabs.selectTab(mTabIdx);
		mTabs.setOnTabChangeListener(mOnTabChangeListener);
	}

	private void restoreStates() {
		try {
			Core core = HybridApplication.getInstance(this).getCore();
			String value = core.readConfig(KEY_FEATURE_TAB_IDX);
			// An empty or missing value keeps the current default, and any parse failure is
			// swallowed, so start-up goes on either way.
			if (!TextUtils.isEmpty(value)) {
				mTabIdx = (byte) Integer.parseInt(value);
			}
			value = core.readConfig(KEY_FEATURE_MARKTYPE);
			if (!TextUtils.isEmpty(value)) {
				mMarkType = (short) Integer.parseInt(value);
			}
		} catch (Exception e) {
			
		}
	}

	private void loadListView() {
		// Guards against a second lookup, so the list widget and its listeners are wired once.
		if (mCommonBoundLv != null) {

		} else {
			mCommonBoundLv = (QwGeneralRefreshListWidget) findViewById(R.id.refresh_list);
			mListView = mCommonBoundLv.getRefreshableView();

			setItemLongClickListener();
			setListviewRefreshLitener();
		}

	}

	private void setItemLongClickListener() {
		mCommonBoundLv.getRefreshableView().setOnItemLongClickListener(
				new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {

						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
	}

	protected ArrayList<StockRankViewModel> mRankStockModels;
	private int mPageCount = 10;
	private int mSplitePages = 1;// 当前页码 从1开始
	/**
	 * Upper bound for forward paging in the refresh listener below.
	 */
	private int mMaxPageNo = 1;

	private void setListviewRefreshLitener() {
		mCommonBoundLv
				.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

					@Override
					public void onRefresh() {
						boolean isPullToRefresh = mCommonBoundLv
								.isPullToRefreshEnabled();
						int currentMode = mCommonBoundLv.getCurrentMode();
						// Refreshes act only while pull-to-refresh is enabled: mode 1 pages back,
						// and modes 2 and 3 page forward.
						if (isPullToRefresh) {
							switch (currentMode) {
							case 1:
								// For example, at page 3 the page becomes 2 and loadStocks(2,
								// mPageCount) runs; at page 1 no request is sent, and a toast
								// shows before the refresh ends.
								if (mSplitePages > 1) {
									mSplitePages--;
									loadStocks(mSplitePages, mPageCount);
								} else if (mSplitePages == 1) {
									String mHasLastPageDataClews = mContext
											.getResources()
											.getString(
													R.string.common_refresh_splite_page_lv_has_first_page_data);
									QiiSsContant.showToast(mContext,
											mHasLastPageDataClews);
									if (mAdapter != null) {
										mAdapter.notifyDataSetChanged();
									}
									mCommonBoundLv.onRefreshComplete();
								}
								break;
							case 2:
							case 3:
								// When the page already equals mMaxPageNo, the refresh is ended
								// and a toast shows instead of a request.
								if (mSplitePages < mMaxPageNo) {
									mSplitePages++;
									loadStocks(mSplitePages, mPageCount);
								} else {
									mCommonBoundLv.onRefreshComplete();
									String mHasLastPageDataClews = mContext
											.getResources()
											.getString(
													R.string.common_refresh_splite_page_lv_has_last_page_data);
									QiiSsContant.showToast(mContext,
											mHasLastPageDataClews);
								}
								break;
							}
						}
					}

				});

	}

	@Override
	protected void onPause() {
		// Saving on each pause stores the current tab and mark type for restoreStates to read on
		// the next start.
		saveStates();
		super.onPause();
	}

	private void saveStates() {
		Core core = HybridApplication.getInstance(this).getCore();
		// Both values are stored as decimal strings, which restoreStates reads back with
		// Integer.parseInt.
		core.writeConfig(KEY_FEATURE_TAB_IDX, "" + mTabIdx);
		core.writeConfig(KEY_FEATURE_MARKTYPE, "" + mMarkType);
	}

	private void loadStocks(int pageIdx, int count) {

		mRankStockModels.clear();

		JSONObject reqParamObj = new JSONObject();
		try {
			reqParamObj.put("nike_name", QIIConfig.getNickName());
			reqParamObj.put("hsid", QIIConfig.getHsid());
			reqParamObj.put("mark_type", mMarkType);
			// The page argument goes out as start_index: 0 on start or tab change, and
			// mSplitePages when paging.
			reqParamObj.put("start_index", pageIdx);
			reqParamObj.put("page_size", count);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The first string comes back as serial_number, which parserFeatureSorttingData checks;
		// mHandler receives the reply.
		QIIHttpPost.sendAsyncPostRequest(this, "get_feature_sort_list_60001",
				"60001", reqParamObj, mHandler);
	}

	private void parserFeatureSorttingData(Message msg) {
		JSONObject retObj = (JSONObject) msg.obj;
		try {
			String getFeatureSortUs = "get_feature_sort_list_60001";
			// A reply with error_no counts as a failure, and it shows a message only when its
			// serial number matches this request; replies for other requests are ignored in both
			// branches.
			if (retObj.has("error_no")) {
				if (retObj.has("serial_number")&& getFeatureSortUs.equals(retObj.get("serial_number"))) {
					QIINotificationHelper.showMessage("获取特色排名信息失败");
				}

			} else {

				if (retObj.has("serial_number")&& getFeatureSortUs.equals(retObj.get("serial_number"))) {
					parserFeatureSortData(retObj);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析服务器返回的结果
	 * 
	 * @param retObj
	 * @throws JSONException
	 */
	private void parserFeatureSortData(JSONObject retObj) throws JSONException {
		// Each element of data.featureRanks must carry stock_type and stock_code; a missing key
		// throws, and the caller catches it.
		JSONArray aStockList = retObj.getJSONObject("data").getJSONArray(
				"featureRanks");

		int len = aStockList.length();
		mStocks_ = new Stock[len];
		for (int i = 0; i < len; i++) {
			JSONObject obj = aStockList.getJSONObject(i);
			Stock stock = new Stock();
			stock.setCodeType(obj.getString("stock_type"));
			stock.setStockcode(obj.getString("stock_code"));
			mStocks_[i] = stock;
		}

		// An empty result clears the list, shows the empty view and sets mNoNextPage.
		if (mStocks_ != null) {
			if (len == 0) {
				// The page index is decremented only while above 1, so an empty reply never takes
				// it below 1.
				if (mPageIdx > 1) {
					mPageIdx--;
				}
				mNoNextPage = true;
				if (mAdapter != null) {
					updateTable_(new ArrayList<StockRankViewModel>());
				}
				mEmptyTV.setVisibility(View.VISIBLE);
			} else {
				mEmptyTV.setVisibility(View.GONE);
				// The adapter is created before quotes are requested, so parseRealtimes has an
				// adapter to fill.
				FillTableData();
				loadFeatrueSorttingStockQuote();
			}
		}
	}

	protected void FillTableData() {
		// The adapter and click listener are made once, and later replies reuse them.
		if (mAdapter == null) {

			mAdapter = new BaseStockAdapter<FeatureSorttingStockModelView>(this,
					FeatureSorttingStockModelView.class);
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(mOnClickListener);
		}
	}

	/**
	 * <p>
	 * 获取排名信息的行情请求
	 * </p>
	 */
	private void loadFeatrueSorttingStockQuote() {
		IDataCenter dataCenter = DataCenterFactory.getDataCenter();
		// An empty stock array sends no quote request.
		if (mStocks_ != null && mStocks_.length != 0) {
			dataCenter.loadListRealtime(mStocks_, mHandler,
					"request_featrue_sortting_data");
		}
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Every path returns false, so Handler's own handleMessage also runs after this
			// callback.
			if (msg == null || msg.obj == null)
				return false;

			// A JSONObject is the HTTP reply; any other object is treated as a data-center
			// message, told apart by what, where 3001 and 5001 differ only in the flag passed on.
			if (msg.obj instanceof JSONObject) {

				parserFeatureSorttingData(msg);

			} else {

				QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
				switch (msg.what) {
				case 3001:
					parseRealtimes(dataMessage, false);
					break;
				case 5001:
					parseRealtimes(dataMessage, true);
					break;
				default:
					break;
				}
			}

			return false;
		}
	});

	/**
	 * 解析排名行情数据并更新表格
	 * 
	 * @param dataMessage
	 */
	private void parseRealtimes(QiiDataCenterMessage dataMessage,
			boolean isSort) {
		ArrayList<Realtime> stockRealtimes = dataMessage
				.getMessageData(null);
		// Builds one view model per realtime in the order returned, then replaces all adapter rows
		// with them.
		ArrayList<StockRankViewModel> tempList = new ArrayList<StockRankViewModel>();
		for (int k = 0; k < stockRealtimes.size(); k++) {
			Realtime item = stockRealtimes.get(k);
			StockRankViewModel model = new StockRankViewModel();
			if (model != null) {
				model.setRealTime(item);
				if (tempList != null) {
					tempList.add(model);
				}
			}
		}
		updateTable_(tempList);
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter item is looked up by row id rather than position, and StockLoading
		// placeholder rows open no page.
		Object model = mAdapter.getItem((int) id);
		if (!(model instanceof StockLoading)) {
			QiiActivityForward.openStockPage(this, (Stock) model, null);
		}
	}

	/**
	 * Replaces the whole row list, while updateTable hands Stock items to the adapter's
	 * add-and-update method.
	 */
	public void updateTable_(List<StockRankViewModel> models) {
		mAdapter.setListItems_Model(models);
	}

	public void updateTable(List<Stock> list) {
		mAdapter.addUpdateListItems(list);
	}

	protected HashMap<String, QiiStockRankViewModel> mRankStockModelMaps;
	
}
