/*
 * Shows a sortable, pageable ranking table of futures quotes; the market, sort field, order and
 * title come from the launching intent. Every load goes through loadRankingStocksData or
 * refreshScrollTable. Each one tags its request with a flag built from the sort field, order,
 * request source and page offset. mHandler accepts only replies whose flag matches, rebuilds the
 * rows and stores them in mRealtimeViewModels. A quote timer, registered in onResume and removed
 * in onPause, re-requests the stocks already on screen. Pulls page by 20, header clicks re-sort
 * from offset 0, and the refresh button re-requests the current rows.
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
import com.wellebex.qii.tools.QiiStockUtils;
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
 * Receives onTimer calls from QiiQuoteTimer only between onResume and onPause.
 */
public class QiiQuoteFutureComplexRankStockActivity extends AbstractActivity implements QiiQuoteTimer.ITimerCallback {

	private QwScrollTableListWidget mScrollTableListView; // 通用滚动列表View
	private Context mContext;
	private QwScrollTableRefreshListWidget scrollTableRefreshView = null; // 通用滚动表格刷新列表组件

	private List<RealtimeViewModel> mRealtimeViewModels = null; // 股票实时ViewModel列表
	// 默认取得股票市场类，通用股指排行榜上海、深圳a股板块市场类
	private String marketType = "XSHG.esa,XSHE.es.smse,XSHE.esa,XSHE.es.gem";
	// 默认股指排行榜中股票排序的字段
	private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
	// 股指排行榜中股票排序字段的索引
	private int mSortIndex;
	// 默认股指排行榜中股票排序的类型
	private int mOrderType;
	// /默认分页请求数据起始位置
	private int mBegin = 0;
	// /默认分页请求数据股票数量
	private int mRequestCount = 0;
	/**
	 * Tag of the latest request: the sort type's toString, then the order, the RequestResource
	 * name and mBegin. For example, order 1, source Sort and offset 0 give a flag ending in
	 * "1Sort0".
	 */
	private String mCurrentSortFlag;
	// 排行加载请求尚未返回
	private boolean mLoadPending = false;
	// 主标题
	private String title = "";
	// 请求标识
	private RequestResource mRequestResource = RequestResource.General;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
		setContentView(R.layout.activity_qii_rank_future);
		// Must run before the headers are built, because getScrollTalbleRankColumnHeaders indexes
		// by the mSortIndex and mOrderType read from the intent.
		getParam();
		mContext = this;
		mPrimaryTitle = "股指期货";
		// Page size of each offset-based load; paging steps by 20, so consecutive pages of 50 rows
		// share 30 of them.
		mRequestCount = 50;

		mScrollTableListView = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);

		// 滚动列表初始化
		List<CommonStockRankTool> headerList = getScrollTalbleRankColumnHeaders();
		mScrollTableListView.setTurnPage(false);
		// 设置滚动表格表头数据
		mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, headerList);
		// 设置滚动表格标题排序点击监听
		mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
		// 设置滚动表格单项点击监听
		mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
		// 设置排行榜表格初始数据
		mScrollTableListView.setScrollTableDefaultData(CommonTools.ScrollTableBusinessType.Rank, headerList);

		// Gmu样式管理
		GmuConfig mGmuConfig = getGmuConfig();
		// Without a GmuConfig the table keeps its default styling.
		if (mGmuConfig != null)
			QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGmuConfig);

		// 添加下拉刷新
		setScrollTableRefreshListener();

		// The intent title replaces the fixed primary title only when it is non-empty.
		if (!TextUtils.isEmpty(title)) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// initTitle shows mPrimaryTitle after this runs (AbstractActivity.initActivity)
					mPrimaryTitle = title;
				}
			});
		}
	}

	/**
	 * 从Intent读取排行参数
	 */
	private void getParam() {
		Intent futureIntent = getIntent();
		String sortIndex = futureIntent.getStringExtra("key_qii_sorting_field");
		String orderType = futureIntent.getStringExtra("qii_sorting_order_type");
		marketType = futureIntent.getStringExtra("qii_sorting_market_type");
		title = futureIntent.getStringExtra("title");
		// Both sorting extras must be decimal integer strings; a missing or non-numeric value
		// makes parseInt throw during initialisation.
		mSortIndex = Integer.parseInt(sortIndex);
		mOrderType = Integer.parseInt(orderType);
		// mSortIndex is used as a QUOTE_SORT ordinal, so it must lie within 0 to values().length -
		// 1; changeSort keeps this by storing sortType.ordinal().
		sort_type = CommonTools.QUOTE_SORT.values()[mSortIndex];
	}


	/**
	 * 获取滚动表格列显示
	 */
	private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
		// Stays Integer.MIN_VALUE and is passed unchanged to every column when there is no
		// GmuConfig.
		int headTxtBg = Integer.MIN_VALUE;
		if (getGmuConfig() != null)
			headTxtBg = getGmuConfig().getStyleColor("headerTextColor");
		// 数据列表中的列数;
		List<CommonStockRankTool> scrollTableColumns = new ArrayList<CommonStockRankTool>();
		// 添加表体固定列;
		scrollTableColumns.add(new CommonStockRankTool(4098, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
		// 添加表头固定列;
		scrollTableColumns.add(new CommonStockRankTool(4097, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO, -1, headTxtBg));

		// 添加实时价
		scrollTableColumns.add(new CommonStockRankTool(4099, "现价", "", false, true,
				CommonTools.QUOTE_SORT.NEW_PRICE, -1, headTxtBg));

		// 涨跌幅
		scrollTableColumns.add(new CommonStockRankTool(4116, "涨跌幅", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1, headTxtBg));
		// 涨跌
		scrollTableColumns.add(new CommonStockRankTool(4117, "涨跌", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE, -1, headTxtBg));
		// 成交量
		scrollTableColumns.add(new CommonStockRankTool(4119, "成交量", "", false, true,
				CommonTools.QUOTE_SORT.TOTAL_VOLUME, -1, headTxtBg));
		// 换手率
		scrollTableColumns.add(new CommonStockRankTool(4115, "换手率", "", false, true,
				CommonTools.QUOTE_SORT.CHANGE_HAND_RADIO, -1, headTxtBg));

		// 获得当前列表排序默认key值
		int sortKey = CommonTools.getQuoteSortKey()[mSortIndex];
		// Gives mOrderType only to the first column whose key equals the key mapped from
		// mSortIndex; if none matches, no column gets an order. For example, if the index maps to
		// 4116, the 涨跌幅 column receives it.
		for (int i = 0; i < scrollTableColumns.size(); i++) {
			CommonStockRankTool tool = scrollTableColumns.get(i);
			int key = tool.key;
			if (sortKey == key) {
				tool.setAscending(mOrderType);
				break;
			}
		}
		return scrollTableColumns;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Resuming always starts a General load of the current offset. A reply still outstanding
		// from a page turn or sort no longer matches the flag and is dropped.
		mRequestResource = RequestResource.General;
		loadRankingStocksData();
		// Registered after the first load and removed first in onPause, so timer refreshes happen
		// only while the activity is resumed.
		QiiQuoteTimer.regester(this);
	}

	@Override
	protected void onPause() {
		QiiQuoteTimer.remove(this);
		super.onPause();
	}

	/**
	 * 拉取股指排行榜数据
	 */
	protected void loadRankingStocksData() {
		IDataCenter api = DataCenterFactory.getDataCenter();
		mCurrentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin;
		// Set before the call so onTimer skips refreshes until mHandler handles the reply.
		mLoadPending = true;
		// Loads mRequestCount rows starting at mBegin for the single marketType string, which may
		// hold several comma-separated market codes.
		api.loadRankingStocksData(new String[] { marketType }, mBegin, mRequestCount, sort_type, mOrderType, mHandler,
				mCurrentSortFlag);
	}

	@Override
	public void onTimer() {
		// Skipped during page turns and while an offset load awaits its reply, so a timer refresh
		// cannot replace that load's tag in mCurrentSortFlag.
		if (mRequestResource != RequestResource.TurnPage && !mLoadPending) {
			mRequestResource = RequestResource.TimeRefresh;
			refreshScrollTable();
		}
	}

	/**
	 * 更新滚动表数据
     */
	private void refreshScrollTable() {
		// With no rows yet, nothing is requested. Otherwise the stocks currently shown are
		// re-queried instead of re-ranking from the offset, and mLoadPending is not set.
		if (mRealtimeViewModels != null && mRealtimeViewModels.size() != 0) {
			int length = mRealtimeViewModels.size();
			Stock[] stocks = new Stock[length];
			int i = 0;
			for (RealtimeViewModel realtimeModel : mRealtimeViewModels) {
				stocks[i] = realtimeModel.getStock();
				i++;
			}
			mCurrentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin;
			IDataCenter api = DataCenterFactory.getDataCenter();
			api.loadRankingStocksData(stocks, sort_type, mOrderType, mHandler, mCurrentSortFlag);
		}
	}

	@Override
	protected void onRefreshButtonClick() {
		// Re-queries the shown stocks under the HandRefresh tag, so the handler redraws with the
		// same flag it uses for sorts and page turns.
		mRequestResource = RequestResource.HandRefresh;
		refreshScrollTable();
	}

	/**
	 * 设置滚动表引用
	 */
	private void setScrollTableRefreshListener() {
		scrollTableRefreshView = mScrollTableListView.getScrollTableRefreshView();
		if (scrollTableRefreshView != null) {
			scrollTableRefreshView.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

				@Override
				public void onRefresh() {
					boolean isPullToRefresh = scrollTableRefreshView.isPullToRefreshEnabled();
					int currentMode = scrollTableRefreshView.getCurrentMode();
					// Acts only when pull-to-refresh is enabled; any mode other than 1 or 2 does
					// nothing, and the refresh indicator is not completed here.
					if (isPullToRefresh) {
						switch (currentMode) {
						case 1: // 向前翻页
							// Steps back 20 but never below 0: mBegin 30 becomes 10, and mBegin 10
							// becomes 0.
							if (mBegin >= 20) {
								mBegin -= 20;
							} else {
								mBegin = 0;
							}
							// TurnPage stops timer refreshes until the handler resets the source
							// to General.
							mRequestResource = RequestResource.TurnPage;
							loadRankingStocksData();
							break;
						case 2: // 向后翻页
							// No upper bound is checked; the offset grows by 20 on each pull.
							mBegin += 20;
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

	/**
	 * 标题点击排序
     */
	private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
		@Override
		public void changeSort(CommonTools.QUOTE_SORT sortType, int Ascending) {
			// A value of -1 is ignored. Otherwise the new field and order take effect, and paging
			// restarts at offset 0.
			if (Ascending != -1) {
				// 修改成指定排序对象
				QiiQuoteFutureComplexRankStockActivity.this.sort_type = sortType;
				mSortIndex = sortType.ordinal();
				QiiQuoteFutureComplexRankStockActivity.this.mOrderType = Ascending;
				//修改标题，和升降序
				mBegin = 0; //重置分页排序
				// The header is rebuilt with the new order when the reply arrives, since the
				// handler passes fresh headers from getScrollTalbleRankColumnHeaders.
				mScrollTableListView.clearScrollTableHeader(mContext);
				mRequestResource = RequestResource.Sort;
				loadRankingStocksData();
			}
		}
	};

	/**
	 * 通用滚动列表单项点击事件
	 */
    private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
		@Override
		public void itemOnClick(Stock stock) {
			if (stock != null) {
				ArrayList<Stock> stocks = new ArrayList<Stock>();
				// Stores every row on screen, not just the clicked one, as the global stock list,
				// then opens the clicked stock's page.
				for (RealtimeViewModel realtimeModel : mRealtimeViewModels) {
					stocks.add(realtimeModel.getStock());
				}
				// 存入全局股票列表
				CommonApplication.getInstance().setStockLists(stocks);
				QiiActivityForward.openStockPage(QiiQuoteFutureComplexRankStockActivity.this, stock, null);
			}
		}
	};

	/**
	 * 请求数据来源
     */
	private enum RequestResource {
		/**
		 * Each value becomes part of the request flag, so a reply tagged with one source is not
		 * accepted while another source is current.
		 */
		General, Sort, TurnPage, TimeRefresh, HandRefresh, SwitchMarket
	};

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				QiiDataCenterMessage messageData = (QiiDataCenterMessage) msg.obj;
				String extraData = (String) messageData.getUserInfo();
				// Rebuilt from the current state with the same recipe as mCurrentSortFlag.
				String currentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin;

				// 只处理没有userInfo或与当前请求标识一致的消息
				if (extraData != null && !extraData.equals(mCurrentSortFlag)) {
					if (!currentSortFlag.equals(extraData)) {
						return false;
					}
				}

				List<RealtimeViewModel> realtimeViewModels = null;
				ArrayList<Realtime> allRealtimes = null;
				allRealtimes = messageData.getMessageData(allRealtimes);
				realtimeViewModels = new ArrayList<RealtimeViewModel>();
				for (int i = 0; i < allRealtimes.size(); i++) {
					Realtime realtimeItem = allRealtimes.get(i);
					RealtimeViewModel realtimeViewModelItem = new RealtimeViewModel();
					// 股票名称/代码显示格式

					String comlexCodeType = QiiStockUtils.getDisplayCode(realtimeItem.getStock());
					realtimeViewModelItem.setStockCodeTypeComplexShow(comlexCodeType);

					realtimeViewModelItem.setRealtime(realtimeItem);
					realtimeViewModels.add(realtimeViewModelItem);
				}

				// Only timer refreshes pass false as the last argument; every other source passes
				// true.
				if (mRequestResource != RequestResource.TimeRefresh) {
					mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank,
							realtimeViewModels, getScrollTalbleRankColumnHeaders(), true);
				} else {
					mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank,
							realtimeViewModels, getScrollTalbleRankColumnHeaders(), false);
				}
				// / <表格请求数据返回时，刷新结束
				scrollTableRefreshView.onRefreshComplete();

				// Replaced only after drawing, so later timer refreshes and item clicks use the
				// rows now shown.
				mRealtimeViewModels = realtimeViewModels;
				mLoadPending = false;
				// Only TurnPage is reset, which lets timer refreshes resume after a page reply;
				// other sources stay until the next action.
				if (mRequestResource == RequestResource.TurnPage) {
					mRequestResource = RequestResource.General;
				}
			}
			// Always returns false, so Android also passes the message on to the Handler's own
			// handleMessage.
			return false;

		}
	});


}
