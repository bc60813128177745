/*
 * Shows a paged, sortable stock ranking table for the markets passed in the launching Intent, and
 * keeps it refreshed while the page is visible. onInitActivity reads the Intent parameters through
 * getParam, builds the table headers with getScrollTalbleRankColumnHeaders, and wires the
 * header-sort, row-click and pull-to-page listeners. Every request goes to the data center with
 * mHandler as the reply target; handleMessage wraps the returned Realtime list into view models,
 * fills the table and keeps the models in mRankStockModels. The sort field, order, page offset and
 * request source are shared fields that each request reads, so callers set them before loading.
 * onResume loads data and registers with QiiQuoteTimer, and onPause unregisters, so timer
 * refreshes run only while resumed.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;
import com.wellebex.quote.widget.QwScrollTableRefreshListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 综合排行列表页面
 * **/
public class QiiQuoteCommonComplexRankStockActivity extends AbstractActivity
implements QiiQuoteTimer.ITimerCallback{
	/**
	 * 请求来源
	 * General：通用刷新
	 * Sort：排序刷新
	 * TurnPage：翻页刷新
	 * TimeRefresh：定时刷新
	 * HandRefresh：手动刷新
	 * SwitchMarket：切换市场刷新
	 */
	private enum RequestResource{
		/**
		 * The chosen value is stored in mRequestResource before each request and is built into the
		 * request flag; handleMessage only checks whether it is TimeRefresh.
		 */
		General, Sort, TurnPage, TimeRefresh, HandRefresh, SwitchMarket,
	}

	private Context mContext;
	private GmuConfig mGmuConfig;
	private QwScrollTableRefreshListWidget scrollTableRefreshView = null;
	private QwScrollTableListWidget mScrollTableListView; // 多列表视图
	private List<RealtimeViewModel> mRankStockModels = null; //返回的数据集合
	
	private String mCurrentSortFlag; //当前请求Flag
	private String[] mMarketType = new String[]{"XSHE"}; // 市场标识
	private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT; // 排序类型
	/**
	 * Zero-based offset of the first row of the page; page turns move it by 20 and a sort change
	 * resets it to 0.
	 */
	private int mBegin = 0;
	private int mRequestCount = 0; // 请求每页的股票数量
	/**
	 * getParam maps "asc" to 0 and "desc" to 1; a header click stores whatever order value it
	 * reports, except -1.
	 */
	private int mOrderType; // 升降序
	private int mSortIndex;   //排序指标
	/**
	 * Integer.MIN_VALUE means no marker was given or it failed to parse, and selects the load
	 * overload without a marker.
	 */
	private int mSpecialMarker; // 特殊市场标识

	private int DefaultOrderType = 1;   //默认排序索引 降序
	private CommonTools.QUOTE_SORT DefaultSortType = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;  //默认类型
	private RequestResource mRequestResource = RequestResource.General;
	
	/** 表头点击事件 */
	private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {		
		// An ascending value of -1 means the sort was cleared, so the default field and descending
		// order return. mSortIndex is recomputed so the rebuilt headers mark the right column, and
		// the request restarts at the first page with source Sort.
		public void changeSort(CommonTools.QUOTE_SORT sortType, int ascending) {
			if (ascending == -1) {
				mOrderType = DefaultOrderType;
				sort_type = DefaultSortType;
			} else {
				sort_type = sortType;
				mOrderType = ascending;
			}
			mSortIndex = sort_type.ordinal();
			mBegin = 0;
			mScrollTableListView.clearScrollTableHeader(mContext);
			mRequestResource = RequestResource.Sort;
			loadRankingStocksData();
		}
	};
	
	/**
	 * 列表点击事件
	 */
	private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
		// Collects the stocks of the last reply in display order and stores them on the
		// application before opening the detail page for the clicked stock.
		public void itemOnClick(Stock stock) {
			if(stock != null){
				//列表点击跳转个股详情页面
				ArrayList<Stock> stocks = new ArrayList<Stock>();
				for (RealtimeViewModel stockRealtimeViewModel : mRankStockModels) {
					stocks.add(stockRealtimeViewModel.getStock());
				}
				CommonApplication.getInstance().setStockLists(stocks);
				QiiActivityForward.openStockPage(QiiQuoteCommonComplexRankStockActivity.this, stock,null);
			}
		}
	};

	/**接收服务器返回数据*/
	Handler mHandler = new Handler(new Handler.Callback(){

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			// Messages without a payload are ignored; the payload's data is cast to a list of
			// Realtime.
			if (msg != null && msg.obj != null) {
				QiiDataCenterMessage messageData = (QiiDataCenterMessage) msg.obj;
				ArrayList<Realtime> stockRealtimes = (ArrayList<Realtime>) messageData.getMessageData(null);
				
				// Wraps each Realtime in its own view model, keeping the server's order.
				List<RealtimeViewModel> rankStockModels = new ArrayList<RealtimeViewModel>();
				for(int k = 0; k < stockRealtimes.size(); k++){
					Realtime item = stockRealtimes.get(k);
					RealtimeViewModel stockRealtimeViewModel = new RealtimeViewModel();
					stockRealtimeViewModel.setRealtime(item);
					rankStockModels.add(stockRealtimeViewModel);
				}
		
				// Only timer refreshes pass false as the last argument; sort, page turn, manual
				// and general loads pass true. Headers are rebuilt on every reply, so the sort
				// marker follows the current fields.
				if (mRequestResource != RequestResource.TimeRefresh) {
					mScrollTableListView.setScrollTableContent(
							CommonTools.ScrollTableBusinessType.Rank, rankStockModels,
							getScrollTalbleRankColumnHeaders(), true);
				} else {
					mScrollTableListView.setScrollTableContent(
							CommonTools.ScrollTableBusinessType.Rank, rankStockModels,
							getScrollTalbleRankColumnHeaders(), false);
				}

				// Ends the pull indicator started by a page turn; the stored models become the
				// stock list for the next timer or manual refresh and for row clicks.
				scrollTableRefreshView.onRefreshComplete();
				mRankStockModels = rankStockModels;
			}	
			return false;
		}
		
	});
	
	@Override
	protected void onInitActivity(Bundle arg0, JSONObject arg1) {
		// getParam must run before the headers are built, because header building reads
		// mGmuConfig, mSortIndex and mOrderType.
		setContentView(R.layout.activity_qii_rank_future);
		getParam();
		mContext = this;
		// 每页股票数量
		mRequestCount = 20;
		mScrollTableListView = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);
		QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGmuConfig);
		mScrollTableListView.setTurnPage(true);
		mScrollTableListView.setScrollTableTitle(
				CommonTools.ScrollTableBusinessType.Rank,
				getScrollTalbleRankColumnHeaders());
		mScrollTableListView
				.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
		mScrollTableListView
				.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
		
		//设置默认背景颜色
		if (mGmuConfig != null) {
			int backgroundColor = mGmuConfig.getStyleColor(
					"backgroundColor");
			// getStyleColor returns Integer.MIN_VALUE when the style key is not configured, so the
			// widget's own color stays.
			if (backgroundColor != Integer.MIN_VALUE) {
				mScrollTableListView.setBackgroundColor(
						mGmuConfig.getStyleColor("backgroundColor"));
			}
		}
		
		// Must run before the separator color step, which uses the refresh view this call stores.
		setScrollTableRefreshListener();
		
		//设置分割线颜色
		if (mGmuConfig != null) {
			int seperatorLineColor = mGmuConfig.getStyleColor(
					"seperatorLineColor");
			if (seperatorLineColor != Integer.MIN_VALUE) {
				scrollTableRefreshView.getMoveableContentHsv().setBackgroundColor(seperatorLineColor);
			}
		}
	}
	
	/** 获取参数 */
	private void getParam() {
		mGmuConfig = getGmuConfig();

		Intent shanghaiTongIntent = this.getIntent();
		Bundle bundle = shanghaiTongIntent.getExtras();
		mMarketType = bundle.getStringArray("markets_");

		String sortIds_ = bundle.getString("sortIds_");
		String orderType_ = bundle.getString("orderType_");
		String title_ = bundle.getString("pageTitle_");
		String specialMarker = bundle.getString("specialMarker_");
		
		// Example: "3" gives 3, "abc" throws and falls back to Integer.MIN_VALUE, and a missing
		// extra stays Integer.MIN_VALUE.
		mSpecialMarker = Integer.MIN_VALUE;
		try {
			if (specialMarker != null) {
				mSpecialMarker = Integer.parseInt(specialMarker);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			mSpecialMarker = Integer.MIN_VALUE;
		}

		if (!TextUtils.isEmpty(title_)) {
			mPrimaryTitle = (title_);
		}
		// 设置默认排序方式
		if (!TextUtils.isEmpty(orderType_)) {
			// Matching is case-insensitive; any other text leaves mOrderType at its current value.
			if (orderType_.equalsIgnoreCase("asc")) {
				mOrderType = 0;
			} else if (orderType_.equalsIgnoreCase("desc")) {
				mOrderType = 1;
			}
		}

		// 设置默认排序字段
		sort_type = CommonTools.getSortField(sortIds_);
		// The sort ids string is mapped to a sort field, whose ordinal indexes the sort key table
		// used in header building.
		mSortIndex = sort_type.ordinal();
	}

	/**
	 * 排行列表列头
	 */
	private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
		// Passed to every column constructor; stays Integer.MIN_VALUE when there is no
		// configuration.
		int headFontColor = Integer.MIN_VALUE;
		if (mGmuConfig != null) {
			headFontColor = mGmuConfig.getStyleColor(
					"headerTextColor");
		}

		List<CommonStockRankTool> rankToolLists = new ArrayList<CommonStockRankTool>();

		// The name and code columns share one title and are built with QUOTE_SORT.NO, so they
		// carry no sort field.
		CommonStockRankTool nameTool = new CommonStockRankTool(4098, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO, -1, headFontColor);
		
		CommonStockRankTool codeTool = new CommonStockRankTool(4097, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO, -1, headFontColor);
		
		CommonStockRankTool nowTool = new CommonStockRankTool(4099, "现价", "", false, true,
				CommonTools.QUOTE_SORT.NEW_PRICE, -1, headFontColor);
		
		
		CommonStockRankTool chgTool = new CommonStockRankTool(4116, "涨跌幅", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1, headFontColor);
		
		CommonStockRankTool chgPriceTool = new CommonStockRankTool(4117, "涨跌", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE, -1, headFontColor);
		
		CommonStockRankTool totalVolTool = new CommonStockRankTool(4119, "成交量", "", false, true,
				CommonTools.QUOTE_SORT.TOTAL_VOLUME, -1, headFontColor);
		CommonStockRankTool handTool = new CommonStockRankTool(4115, "换手率", "", false, true,
				CommonTools.QUOTE_SORT.CHANGE_HAND_RADIO, -1, headFontColor);

		// The order of the adds is the column order of the table.
		rankToolLists.add(nameTool);
		rankToolLists.add(codeTool);
		rankToolLists.add(nowTool);
		rankToolLists.add(chgTool);
		rankToolLists.add(chgPriceTool);
		rankToolLists.add(totalVolTool);
		rankToolLists.add(handTool);

		//设置字体颜色
		if (mGmuConfig != null) {
			// Re-reads the header color and overrides the constructor value only when it is
			// configured.
			int fontColor = mGmuConfig.getStyleColor("headerTextColor");
			if (fontColor != Integer.MIN_VALUE) {
				for (CommonStockRankTool stockRankTool : rankToolLists) {
					stockRankTool.setHeadFontColor(fontColor);
				}
			}
			
			int stockNameColor = mGmuConfig.getStyleColor("stockNameColor");
			if (stockNameColor != Integer.MIN_VALUE) {
				nameTool.setContentFontColor(stockNameColor);
			}
			
			int stockCodeColor = mGmuConfig.getStyleColor("stockCodeColor");
			if (stockCodeColor != Integer.MIN_VALUE) {
				codeTool.setContentFontColor(stockCodeColor);
			}
		}
		
		// Marks the one column whose key equals the sort key of the current field with the current
		// order and stops; if no key matches, no column is marked.
		int key_ = CommonTools.getQuoteSortKey()[mSortIndex];
		for (int k = 0; k < rankToolLists.size(); k++) {
			CommonStockRankTool stockRankTool = rankToolLists.get(k);
			int key = stockRankTool.key;
			if (key_ == key) {
				stockRankTool.setAscending(mOrderType);
				break;
			}
		}

		return rankToolLists;
	}

	

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the current page as a general request and then starts the timer
		// callbacks.
		mRequestResource = RequestResource.General;
		loadRankingStocksData();
		
	    QiiQuoteTimer.regester(this);

	}
	
	@Override
	protected void onPause() {	
		QiiQuoteTimer.remove(this);
		
		super.onPause();
	}


	/**
	 * 发送请求
	 */
	protected void loadRankingStocksData() {

		IDataCenter fundDataCenter = DataCenterFactory.getDataCenter();

		// 合成请求标志
		mCurrentSortFlag = "" + sort_type.toString() + mOrderType
				+ mRequestResource.toString() + mBegin;

		// The marker overload is used only when getParam parsed a marker.
		if (mSpecialMarker == Integer.MIN_VALUE) {
			fundDataCenter.loadRankingStocksData(mMarketType, mBegin,
					mRequestCount, sort_type, mOrderType, mHandler,
					mCurrentSortFlag);
		} else {
			fundDataCenter.loadRankingStocksData(mMarketType, mBegin,
					mRequestCount, sort_type, mOrderType, mSpecialMarker,
					mHandler, mCurrentSortFlag);
		}

	}
	
	@Override
	public void onTimer() {
		// Timer ticks go through the same path as manual refresh but tag TimeRefresh, so the reply
		// passes false to the table.
		mRequestResource = RequestResource.TimeRefresh;
		refreshScrollTable();
	}

	/**
	 * 刷新表格
	 */
	private void refreshScrollTable() {
		// Re-requests quotes for exactly the stocks now shown, keeping sort field and order;
		// nothing is sent before the first reply or after an empty one.
		if (mRankStockModels != null && mRankStockModels.size() != 0) {
			int length = mRankStockModels.size();

			Stock[] stocks = new Stock[length];
			int i = 0;
			for (RealtimeViewModel rank : mRankStockModels) {
				stocks[i] = rank.getStock();
				i++;
			}

			// 合成请求标志
			mCurrentSortFlag = "" + sort_type.toString() + mOrderType
					+ mRequestResource.toString() + mBegin;

			IDataCenter dataCenter = DataCenterFactory.getDataCenter();
			dataCenter.loadRankingStocksData(stocks, sort_type, mOrderType,
					mHandler, mCurrentSortFlag);
		}
	}

	@Override
	protected void onRefreshButtonClick() {
		// Tagged HandRefresh so the reply is handled like any non-timer load.
		mRequestResource = RequestResource.HandRefresh;
		refreshScrollTable();
	}

	/**
	 * 备注: 在刷新完成之后调用onRefreshComplete()
	 */
	private void setScrollTableRefreshListener() {
		scrollTableRefreshView = mScrollTableListView
				.getScrollTableRefreshView();
		if (scrollTableRefreshView != null) {
			scrollTableRefreshView
					.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
						@Override
						public void onRefresh() {
							boolean pullToRefresh = scrollTableRefreshView
									.isPullToRefreshEnabled();
							int currentMode = scrollTableRefreshView
									.getCurrentMode();
							// Page turns happen only while pull-to-refresh is enabled; mode 1
							// means previous page and mode 2 means next page, and other modes do
							// nothing.
							if (pullToRefresh) {
								switch (currentMode) {
								case 1: // 上一页
									// Example: begin 30 becomes 10 and begin 15 becomes 0, so the
									// offset never goes negative.
									if (mBegin >= 20) {
										mBegin = mBegin - 20;
									} else
										mBegin = 0;
									mRequestResource = RequestResource.TurnPage;
									loadRankingStocksData();
									break;
								case 2: // 下一页
									// The offset grows by 20 with no upper bound, whether or not
									// the previous page was full.
									mBegin = mBegin + 20;
									mRequestResource = RequestResource.TurnPage;
									loadRankingStocksData();
									break;

								default:
									break;
								}
							}
						}
					});
		}
	}
}
