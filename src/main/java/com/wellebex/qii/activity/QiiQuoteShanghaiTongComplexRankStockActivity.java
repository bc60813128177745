/*
 * Shows a paged ranking table of stocks for the markets given at launch and keeps it current.
 * Launch extras choose the sort column, order, markets and title, and every load passes a flag
 * built from the sort, order, request source and page offset. Header sort clicks,
 * pull-to-turn-page and the first load in onResume ask for a page by offset. Timer ticks and the
 * refresh button ask again for the stocks already shown. Replies reach mHandler, which rebuilds
 * the rows, keeps them for later refreshes and item taps, and clears the shared pending and
 * page-turn state that gates the timer.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.tools.QiiQuoteTimer;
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
 * 沪股通复合排行榜
 * 
 */
public class QiiQuoteShanghaiTongComplexRankStockActivity extends AbstractActivity implements QiiQuoteTimer.ITimerCallback {

	private QwScrollTableRefreshListWidget scrollTableRefreshView = null;
 	private Context mContext;
	/**
	 * Rows of the last accepted reply; timer or button refreshes and item taps all read this list.
	 */
	private List<RealtimeViewModel> mRankStockModels = null;//沪股通的组合数据
	private QwScrollTableListWidget mScrollTableListView;
	/**
	 * Echoed back by the data center as the reply's user info; a reply counts only if its flag
	 * matches this value or one rebuilt from current state.
	 */
	private String mCurrentSortFlag;//请求时传递的标识字段
	
	/**
	 * Ordinal into CommonTools.QUOTE_SORT, also used as an index into
	 * CommonTools.getQuoteSortKey(), so it must be in range for both.
	 */
	private int mSortIndex;	
    /**
     * Sent as one array element, so the whole comma-separated list forms a single market argument.
     */
    private String marketType = "XSHG.esa,XSHE.es.smse,XSHE.esa,XSHE.es.gem";
	private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
	/**
	 * Row offset of the current page; page turns move it in steps of 20, the same as
	 * mRequestCount.
	 */
	private int mBegin = 0;
	private int mRequestCount = 0;
	private int mOrderType;
	private enum RequestResource { General, Sort, TurnPage, TimeRefresh, HandRefresh , SwitchMarket };
	/**
	 * Records what started the latest request; the reply handler uses it to choose header reset
	 * and to end a page turn.
	 */
	private RequestResource mRequestResource = RequestResource.General; 
	private boolean mLoadPending = false;//排行加载请求尚未返回
/**** 复合排行榜 ***/
	@Override
	protected void onInitActivity(Bundle savedInstanceState , JSONObject jsonParam) {
		setContentView(R.layout.activity_qii_rank_future);
		
		// Must run before the header columns are built, because they read mSortIndex and
		// mOrderType set here.
		getParam();
		
		mContext = this;
		mPrimaryTitle = "沪股通";
		mRequestCount = 20;

		mScrollTableListView = (QwScrollTableListWidget)findViewById(R.id.combining_table_view);
		mScrollTableListView.setTurnPage(true);
		mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Rank, getScrollTalbleRankColumnHeaders());
		mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
		mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);
		
		setScrollTableRefreshListener();
	}
	/** 获取启动页面时的参数 **/
	private void getParam(){
		
		Intent shanghaiTongIntent = getIntent();
		
		Bundle bundle = shanghaiTongIntent.getExtras();
				
		//排序的字段
		mSortIndex = bundle.getInt("key_qii_sorting_field");
		 // 保存业务传上来的排序方式
	    mOrderType = bundle.getInt("qii_sorting_order_type");		
	    
	    //排行的市场分类，未传入时保留默认市场
	    marketType = bundle.getString("qii_sorting_market_type", marketType);
	    
	    // 获得启动页面时的上个页面传过来的标题
	    String title = bundle.getString("title");
	    if (!TextUtils.isEmpty(title)) {
	    	mPrimaryTitle = title;
	    }
	    
	
	    //设置排序的字段
	    sort_type = CommonTools.QUOTE_SORT.values()[mSortIndex];
	}
	
	/** 行情页面滚动表组合表格 和 公共的排行版列头项 **/
	private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
		List<CommonStockRankTool> listModels = null;
		// Integer.MIN_VALUE stays as the color when no GMU config is present.
		int headTxtBg = Integer.MIN_VALUE;
		if(null!=getGmuConfig()){
			headTxtBg = getGmuConfig().getStyleColor("headerTextColor");
		}
		listModels = new ArrayList<CommonStockRankTool>();
		listModels.add(new CommonStockRankTool(4098, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO,-1,  headTxtBg));
		
		listModels.add(new CommonStockRankTool(4097, "名称/代码", "", true, false,
				CommonTools.QUOTE_SORT.NO,-1,  headTxtBg));
		
		/** 第三列 **/ // 4099 : 现价 ; 4116 : 涨跌幅 ; 4117 : 涨跌 ; 4119 : 成交量
		listModels.add(new CommonStockRankTool(4099, "现价", "", false, true,
				CommonTools.QUOTE_SORT.NEW_PRICE,-1, headTxtBg));

		/** 第四列 **/ // 4099 : 现价 ; 4116 : 涨跌幅 ; 4117 : 涨跌 ; 4119 : 成交量
		listModels.add(new CommonStockRankTool(4116, "涨跌幅", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT,-1, headTxtBg));

		/** 第五列 **/  //4117 : 涨跌
		listModels.add(new CommonStockRankTool(4117, "涨跌", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE,-1, headTxtBg));
		
		/** 第六列 **/  //4119 : 成交量		
		listModels.add(new CommonStockRankTool(4119, "成交量", "", false, true,
				CommonTools.QUOTE_SORT.TOTAL_VOLUME,-1, headTxtBg));
		
		/** 第七列 **/  //4115 : 换手率		
		listModels.add(new CommonStockRankTool(4115, "换手率", "", false, true,
				CommonTools.QUOTE_SORT.CHANGE_HAND_RADIO,-1, headTxtBg));

		
		//根据传入的排序字段，设置对应表头的排序状态
		int sortKey = CommonTools.getQuoteSortKey()[mSortIndex];
		// Marks only the first column whose key matches the chosen sort; the loop stops there, so
		// at most one header shows the sort order.
		for (int i = 0 ; i < listModels.size() ; i ++) {
			CommonStockRankTool rankTool = listModels.get(i);
			//表头列的排序字段与选中的排序字段相同
			if( sortKey == rankTool.key){
				rankTool.setAscending(mOrderType);
				break;
			}
		}
		return listModels;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the page starts as a general load from the current offset, sort and
		// order.
		mRequestResource = RequestResource.General;
		
		//进入页面后加载数据
		loadRankingStocksData();
		//监听timer定时器的回调
		QiiQuoteTimer.regester(this);
	}

	@Override
	protected void onPause(){
		//退出页面后移除timer定时器的回调
		QiiQuoteTimer.remove(this);
		super.onPause();
	}
	
	/** 加载排行数据 **/
	protected void loadRankingStocksData() {
		IDataCenter api = DataCenterFactory.getDataCenter();
		// For example order 1, source Sort and offset 40 give the sort's text followed by
		// "1Sort40".
		mCurrentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin ;
		// Cleared when any accepted reply arrives; until then onTimer skips its refresh.
		mLoadPending = true;
	    api.loadRankingStocksData(new String[]{marketType}, mBegin, mRequestCount, sort_type, mOrderType, mHandler, mCurrentSortFlag);
	}
	
	/**
	 * QiiQuoteTimer的回调，实时刷新
	 */
	@Override
	public void onTimer(){
		// Timer ticks wait while a page turn or another load waits for its reply; the page
		// turn's reply sets the source back to General.
		if (mRequestResource != RequestResource.TurnPage && !mLoadPending){
		  mRequestResource = RequestResource.TimeRefresh;
		  refreshScrollTable();
		}
	}
	
	
	/****
	 * 实时刷新当前列表
	 */
	private void refreshScrollTable() {
		// With no page loaded yet there are no stocks to refresh, so the call does nothing.
		if ( mRankStockModels == null || mRankStockModels.size() == 0) {
			return;
		}
		
		// Asks for the same stocks now shown rather than for a range, so the page keeps its rows
		// while prices update.
		Stock[] stocks = new Stock[mRankStockModels.size()];
		int i = 0;
		for (RealtimeViewModel realtimeViewModel : mRankStockModels) {
			stocks[i++] = realtimeViewModel.getStock();
		}
		mCurrentSortFlag = sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin ;
		IDataCenter api = DataCenterFactory.getDataCenter();
		api.loadRankingStocksData(stocks, sort_type, mOrderType, mHandler, mCurrentSortFlag);
	}
	
	
	@Override
	protected void onRefreshButtonClick() { 
		// The reply to this request is not a timer refresh, so the header position is reset when
		// it arrives.
		mRequestResource = RequestResource.HandRefresh;
		refreshScrollTable();
	}

	
	/** 表头的点击排序 */
	private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {

		@Override
		public void changeSort(CommonTools.QUOTE_SORT sortType, int orderType) {
			// An order type of -1 is ignored, so the current sort stays in place.
			if (orderType != -1) {
				sort_type = sortType;
				mSortIndex = sortType.ordinal();
				mOrderType = orderType;
				// A new sort always starts again from the first page.
				mBegin = 0;
				mScrollTableListView.clearScrollTableHeader(mContext);
				mRequestResource = RequestResource.Sort;
				loadRankingStocksData();
			}
		}
	};
	/** 表格的条目点击事件监听 */
	private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new  QwScrollTableListContentWidget.ScrollTableListItemOnClickListener(){

		@Override
		public void itemOnClick(Stock stock) {
			if (stock != null) {
				ArrayList<Stock> stocks = new ArrayList<Stock>();
				// Collects every stock on the current page, in table order, for the
				// application-wide list set before the stock page opens.
				for(RealtimeViewModel model : mRankStockModels){
					stocks.add(model.getStock());
				}
				CommonApplication.getInstance().setStockLists(stocks);
				QiiActivityForward.openStockPage(QiiQuoteShanghaiTongComplexRankStockActivity.this, stock, null);
			}			
		}
	};
	/**
	 * 异步方式接受返回的数据
	 */
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null && msg.obj != null) {
				QiiDataCenterMessage msgInfo = (QiiDataCenterMessage) msg.obj;
				String resultFlag = (String) msgInfo.getUserInfo();
				// Rebuilt from current state so a reply still counts when mCurrentSortFlag has
				// changed but the sort, order, source and offset are the same.
				String flag =  sort_type.toString() + mOrderType + mRequestResource.toString() + mBegin ;
				
				// A reply with no flag is accepted as well; any other flag is dropped as out of
				// date.
				if (resultFlag == null || resultFlag.equals(mCurrentSortFlag) || flag.equals(resultFlag)) {
					ArrayList<Realtime> realtimeType = null;
					ArrayList<Realtime> realtimeList = msgInfo.getMessageData(realtimeType);
					List<RealtimeViewModel> combiningRealtimeViewModels = new ArrayList<RealtimeViewModel>();
					
					for (int i = 0; i < realtimeList.size(); i++) {
						Realtime realtime = realtimeList.get(i);
						RealtimeViewModel realtimeViewModel = new RealtimeViewModel();
						realtimeViewModel.setRealtime(realtime);
						combiningRealtimeViewModels.add(realtimeViewModel);
					}

					// Only timer refreshes pass false, keeping the header where the user left it;
					// every other source passes true.
					if (mRequestResource != RequestResource.TimeRefresh) {
						// Headers are rebuilt for each reply so the sorted column matches
						// sort_type and mOrderType at this moment.
						mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, combiningRealtimeViewModels, getScrollTalbleRankColumnHeaders(), true);
					} else { // 定时刷新时不还原表头位置
						mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Rank, combiningRealtimeViewModels, getScrollTalbleRankColumnHeaders(), false);
					}
					scrollTableRefreshView.onRefreshComplete(); 
					// Replaces the page list, so later timer refreshes ask for these stocks.
					mRankStockModels = combiningRealtimeViewModels;
					mLoadPending = false;
					// Ending the page turn here lets onTimer start refreshing the new page again.
					if (mRequestResource == RequestResource.TurnPage) {
						mRequestResource = RequestResource.General;
					}
				}
			}
			// Returning false reports the message as unhandled by this callback.
			return false;
		}
	});	
	
	/** 设置业务表格的刷新监听 **/
	private void setScrollTableRefreshListener(){
		scrollTableRefreshView  = mScrollTableListView.getScrollTableRefreshView();
		// With no refresh view, paging never starts and the reply handler's call to
		// onRefreshComplete has nothing to act on.
		if( null!= scrollTableRefreshView ){
			scrollTableRefreshView.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

				@Override
				public void onRefresh() {
					boolean isEnable = scrollTableRefreshView.isPullToRefreshEnabled();//是否可以分页刷新
					int mode = scrollTableRefreshView.getCurrentMode();
					// When pull-to-refresh is disabled, and for modes other than 1 and 2, the pull
					// loads nothing.
					if (isEnable) {
						switch (mode) {
							case 1: // 上一页
								// The offset stops at zero: 45 becomes 25, while 10 becomes 0 and
								// shows the first page.
								if (mBegin >= 20) {
									mBegin -= 20;
								} else {
									mBegin = 0;
								}
								mRequestResource = RequestResource.TurnPage;
								loadRankingStocksData();
								break;
							case 2: // 下一页
								// No upper bound is checked here; an offset of 40 becomes 60.
								mBegin += 20;
								mRequestResource = RequestResource.TurnPage;
								loadRankingStocksData();
								break;
						}
					}
				}
			});
		}
	}
}
