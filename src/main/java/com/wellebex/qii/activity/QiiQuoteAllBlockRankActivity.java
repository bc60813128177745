/*
 * Shows a ranked table of market blocks with their leading stock, fetched through an IDataCenter
 * and re-sorted from the column headers. onInitActivity reads the fragment arguments and builds
 * the table and its headers. onResume loads a ranking page and starts the quote timer. Replies
 * come back through mHandler: a 5001 ranking rebuilds the rows and the parallel mBlockItems array,
 * and a 8001 reply only replaces the rows. Timer ticks and the refresh button re-request the
 * stocks already shown, and a row tap opens that block's stock list. mRequestResource records
 * which action sent the latest request, and the reply handlers read it.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;
import com.wellebex.quote.widget.QwScrollTableRefreshListWidget;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the timer callback lets QiiQuoteTimer call onTimer while this fragment is
 * registered, which is from onResume until onPause.
 */
public class QiiQuoteAllBlockRankActivity extends FragmentLightGmu implements QiiQuoteTimer.ITimerCallback{
	private Context mContext;
	/**
	 * Comes from the "key_gmu_config" argument and may stay null, so the style and header-color
	 * code checks it first.
	 */
	private GmuConfig mGumConfig;
	private JSONObject mGmuStyleConfig;
	private IDataCenter mDataCenter;	
	/**
	 * Filled from the "markets_block" array; it stays null when that key is absent and is then
	 * passed on as null to every ranking request.
	 */
	private String[] mBlockMarketType = null;
	private CommonTools.QUOTE_SORT sort_type = CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT;
	private int mSortIndex;
	/**
	 * 0 means ascending and 1 descending; it stays 0 until "orderType_" or a header click sets it.
	 */
	private int mOrderType;
	private QwScrollTableListWidget mScrollTableListView;
	private QwScrollTableRefreshListWidget scrollTableRefreshView = null;
	private String mCurrentSortFlag;
	/**
	 * Rows now on screen; refreshScrollTable re-requests their stocks, so timer ticks do nothing
	 * until the first ranking reply has arrived.
	 */
	private List<RealtimeViewModel> mBlockRealtimeViewModel = null;
	/**
	 * Index-aligned with the rows of the latest 5001 reply; row taps look up block details here by
	 * code.
	 */
	private BlockItem[] mBlockItems;
	
	/**
	 * Which action sent the latest request; a TimeRefresh makes the reply handlers pass false
	 * instead of true to setScrollTableContent, and onTimer stays idle after a TurnPage.
	 */
	private enum RequestResource{General,Sort,TurnPage,TimeRefresh,HandRefresh,SwitchMarket}
	/**
	 * 要查询的起始位置
	 */
	private int mBegin = 0;
	
	/**
	 * 要查询的内容数目
	 */
	private int mRequestCount = 60;	
	
	/**
	 * 是否还有分页
	 */
	private boolean canTurnPage = true;
	/**
	 * 数据请求资源
	 */
	private RequestResource mRequestResource = RequestResource.General;
	
	@Override
	protected void onInitActivity(Bundle savedInstanceState,
			JSONObject jsonData) {
		setContentView(R.layout.activity_qii_quote_all_block_ranking);
		mScrollTableListView = (QwScrollTableListWidget)findViewById(R.id.combining_table_view);
		// Default title, set before getParam so that a non-empty "pageTitle_" argument can replace
		// it.
		setTitle("热门板块");
		// Must run before the styling and header building below, since both read mGumConfig and
		// the sort direction it sets.
		getParam();
		QiiSsContant.setScollTableViewGmuStyle(mScrollTableListView, mGumConfig);
		// Kept for clearScrollTableHeader when the sort changes.
		mContext = this.getActivity();
		LinearLayout allBlockMainBg = (LinearLayout)findViewById(R.id.BlockAllRankMain);
		if(mGmuStyleConfig !=null){
			int blockRankStockMainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
			allBlockMainBg.setBackgroundColor(blockRankStockMainBgC);
		}
		List<CommonStockRankTool> headerList = getScrollTalbleRankColumnHeaders();
		mScrollTableListView.setTurnPage(false);
		mScrollTableListView.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Block, headerList);
		mScrollTableListView.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
		mScrollTableListView.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);	
		mScrollTableListView.setScrollTableDefaultData(CommonTools.ScrollTableBusinessType.Block, headerList);
		scrollTableRefreshView = mScrollTableListView.getScrollTableRefreshView();	
		// Must be set before any load, since loadRankingStocksData and refreshScrollTable call it
		// without a null check.
		mDataCenter = DataCenterFactory.getDataCenter();
	}
	
	@SuppressWarnings("unchecked")
	private void getParam(){
		Bundle bundle = this.getArguments();
		if(bundle !=null){
			// The argument is a JSON text carrying the optional keys markets_block, pageTitle_,
			// sortIds_ and orderType_.
			String arg = (String)bundle.get("hl_key_argument");//得到传递的参数
			try {
				JSONObject argObj = new JSONObject(arg);
				if(argObj !=null){
					if(argObj.has("markets_block")){
						JSONArray blockMarkes = (JSONArray)argObj.get("markets_block");						
						int len = blockMarkes.length();						
						mBlockMarketType = new String[len];
						for(int market=0;market<len;market++){
							// Each array entry is cast to String.
							mBlockMarketType[market] = (String)blockMarkes.get(market);
						}						
					}
					if(argObj.has("pageTitle_")){
						String pageTitle_ = (String)argObj.get("pageTitle_");
						if(!TextUtils.isEmpty(pageTitle_)){
							setTitle(pageTitle_);
						}
					}
					if(argObj.has("sortIds_")){
						String sortIds_ = (String)argObj.get("sortIds_");
						// Maps the given sort id onto a QUOTE_SORT through
						// CommonTools.getSortField.
						sort_type = CommonTools.getSortField(sortIds_);						
					}
					if(argObj.has("orderType_")){
						String orderType_ = (String)argObj.get("orderType_");
						if(!TextUtils.isEmpty(orderType_)){
							// Comparison ignores case; any value other than asc or desc leaves
							// mOrderType unchanged.
							if(orderType_.equalsIgnoreCase("asc")){
								mOrderType = 0;
							}else if(orderType_.equalsIgnoreCase("desc")){
								mOrderType = 1;
							}
						}						
					}
				}
				
			} catch (JSONException e) {
				// Malformed argument JSON is only printed, and the fields keep whatever was set
				// before the failure.
				e.printStackTrace();
			}
			
			// Read outside the try, so the style config still applies when the argument JSON fails
			// to parse.
			mGumConfig = (GmuConfig)bundle.get("key_gmu_config");//得到参数的配置
			if(mGumConfig !=null){
				mGmuStyleConfig = mGumConfig.getStyle();				
			}
		}			
	}	
	/**
	 * 得到股票的scrolltalbe的头部信息
	 * @return
	 */
	private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders(){		
		// Integer.MIN_VALUE is what every column gets when there is no config.
		int headTxtBg = Integer.MIN_VALUE;
		if(mGumConfig != null) {
			headTxtBg = mGumConfig.getStyleColor("headerTextColor");					
		}		
		// Five columns in display order, each built from a key, a title and the sort field that a
		// click on it sends.
		List<CommonStockRankTool> scrollTableColumns = new ArrayList<CommonStockRankTool>();
		scrollTableColumns.add(new CommonStockRankTool(0x1025, "板块名称" ,"",false, false, CommonTools.QUOTE_SORT.NO, -1,headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(0x1026, "涨跌幅","", false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1,headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(0x1027, "领涨股" ,"",false, false, CommonTools.QUOTE_SORT.NO, -1,headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(0x1028, "领涨股" ,"",false, false, CommonTools.QUOTE_SORT.NO, -1,headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(0x1029, "涨跌幅","", false, false, CommonTools.QUOTE_SORT.BLOCK_RISK_LEADING_PRICE_CHANGE_PERCENT, -1,headTxtBg));
		// mSortIndex selects a key from CommonTools.getQuoteSortKey(). Only the first column with
		// that key, or with the sort at that index (the block's 涨跌幅 has its own key 0x1026, which
		// that table does not hold), gets the sort direction; mOrderType is 0 for asc and 1 for desc.
		int key_ = CommonTools.getQuoteSortKey()[mSortIndex];
		for(int k=0;k<scrollTableColumns.size();k++){
			CommonStockRankTool tool = scrollTableColumns.get(k);
			int key = tool.key;
			// For example, after a click on the block 涨跌幅 header, mSortIndex holds
			// PRICE_CHANGE_PERCENT's ordinal, so the second column matches through its sort field
			// unless an earlier column's key equals key_.
			if(key_==key || tool.sort.ordinal()==mSortIndex){
				tool.setAscending(mOrderType);
				break;
			}
		}
		return scrollTableColumns;
	}
	
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {		
		// Rebuilds the whole layout each time the view is created, then returns the view that
		// setContentView installed.
		onInitActivity(bundle, getJsonArguments());		
		return getContentView();
	}	
	
	@Override
	public void onResume() {		
		super.onResume();
		// Resets the source so the first reply after resuming redraws the table with true; mBegin
		// keeps its last value.
		mRequestResource = RequestResource.General; 
		loadRankingStocksData();
		QiiQuoteTimer.regester(this);
	}

	@Override
	public void onPause() {
		// Unregistering before super.onPause stops ticks from sending requests while the fragment
		// is paused.
		QiiQuoteTimer.remove(this);
		super.onPause();
	}
	
	@Override
	public void onTimer() {
		if(mRequestResource != RequestResource.TurnPage){
			mRequestResource = RequestResource.TimeRefresh;
			refreshScrollTable();
		}
	}
	
	/**
	 * Takes the same path as a timer tick, but the source is HandRefresh, so the reply is applied
	 * with true.
	 */
	protected void  onRefreshButtonClick() {
		mRequestResource = RequestResource.HandRefresh;
		refreshScrollTable();
	}
	
    private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {
		
		@Override
		public void changeSort(CommonTools.QUOTE_SORT sortType,int mAscending) {
			// -1 means the header carries no direction, and the click is ignored.
			if(mAscending != -1){
				sort_type = sortType;
				mOrderType = mAscending;
				// The ordinal is what getScrollTalbleRankColumnHeaders matches against when it
				// marks the sorted column.
				mSortIndex = sort_type.ordinal();
				// A new order restarts the ranking from its first entry.
				mBegin = 0;
				mScrollTableListView.clearScrollTableHeader(mContext);
				mRequestResource = RequestResource.Sort;
				loadRankingStocksData();
			}			
		}
	};
	
	private void refreshScrollTable() {			
		// With no rows shown yet there are no stocks to re-request, so nothing is sent.
		if (mBlockRealtimeViewModel != null && mBlockRealtimeViewModel.size() != 0) {
			int length = mBlockRealtimeViewModel.size();
			Stock[] stocks = new Stock[length];			
			int i = 0;
			for (RealtimeViewModel c_realtimeViewModel : mBlockRealtimeViewModel) {
				stocks[i] = c_realtimeViewModel.getStock();
				i++;
			}
			// The tag joins sort field, order, source and offset; for a tick at offset 0 in
			// descending order it ends in "1TimeRefresh0".
			mCurrentSortFlag = sort_type.toString() + mOrderType+mRequestResource.toString()+mBegin;
			mDataCenter.loadRankingStocksData(stocks, sort_type, mOrderType, mHandler, mCurrentSortFlag);
		}
	}	
	
	protected void loadRankingStocksData() {
		// Requests mRequestCount (60) blocks starting at mBegin in the markets from the arguments,
		// with the fixed tag "all_block_request".
		mDataCenter.loadRankingStocksData(mBlockMarketType,mBegin, mRequestCount, sort_type, mOrderType, mHandler,"all_block_request");
	}
	
	/**
	 * Built without an explicit Looper, so replies are handled on the thread that constructed the
	 * fragment; messages with a null obj are dropped.
	 */
	Handler mHandler = new Handler(new Handler.Callback() {		
		@Override
		public boolean handleMessage(Message msg) {			
			if(msg !=null && msg.obj !=null){
				QiiDataCenterMessage messageData = (QiiDataCenterMessage)msg.obj;
				switch (msg.what) {
				case 5001://板块排行数据
					processBlockData(messageData);
					break;
				case 3001:
					processBlockRealtime(messageData);				
					break;
				case 8001:
					processBlockRankingData(messageData);	
					break;
				}
			}
			// Returning true marks every message as consumed, including codes not listed.
			return true;
		}
	});
	
	protected void processBlockData(QiiDataCenterMessage messageData) {
		List<RealtimeViewModel> blockRankRealtimeViewModels = new ArrayList<RealtimeViewModel>();
		ArrayList<Realtime> allRealtimes =null;
		ArrayList<Realtime> realtimes = messageData.getMessageData(allRealtimes);		
		int len = realtimes.size();
		// Replaced on every ranking reply so that row taps only ever see the blocks now on screen.
		mBlockItems = new BlockItem[len];
		for (int k=0; k<len; k++){
			Realtime realtimeItem = realtimes.get(k);
			RealtimeViewModel realtimeViewModelItem = new RealtimeViewModel();
			String comlexCodeType = QiiStockUtils.getDisplayCode(realtimeItem.getStock());
			realtimeViewModelItem.setStockCodeTypeComplexShow(comlexCodeType);
			realtimeViewModelItem.setRealtime(realtimeItem);
			BlockItem blockItem = new BlockItem();
			blockItem.setCodeType(realtimeItem.getCodeType());
			blockItem.setStockcode(realtimeItem.getCode());
			blockItem.setSpecialMarker(realtimeItem.getSpecialMarker());
			blockItem.setStockName(realtimeItem.getName());
			blockItem.setPreClosePrice(realtimeItem.getPreClosePrice());
			// The rise, fall and flat counts come as strings from the view model and are parsed
			// back into ints for the block item.
			blockItem.setRiseCount(Integer.parseInt(realtimeViewModelItem.getRiseCount()));
			blockItem.setFallCount(Integer.parseInt(realtimeViewModelItem.getFallCount()));
			blockItem.setFlatCount(Integer.parseInt(realtimeViewModelItem.getFlatCount()));
			mBlockItems[k] = blockItem;
			blockRankRealtimeViewModels.add(realtimeViewModelItem);
		}
		// Only timer ticks pass false; a general load, sort or button refresh passes true.
		if (mRequestResource != RequestResource.TimeRefresh) {
			mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,blockRankRealtimeViewModels, getScrollTalbleRankColumnHeaders(), true);
		} else {
			mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,blockRankRealtimeViewModels, getScrollTalbleRankColumnHeaders(), false);
		}
		scrollTableRefreshView.onRefreshComplete();
		// Saved after drawing so that the next timer tick re-requests exactly these stocks.
		mBlockRealtimeViewModel = blockRankRealtimeViewModels;
		// Asks for realtime quotes of the same blocks, with an empty tag.
		mDataCenter.loadListRealtime(mBlockItems, mHandler, "");
	}
	
	/**
	 * Applies a re-sorted reply for known stocks; mBlockItems is left alone, so row taps still use
	 * the block details from the last 5001 reply.
	 */
	private void processBlockRankingData(QiiDataCenterMessage messageData) {
		String userInfo = (String)messageData.getUserInfo();
		ArrayList<Realtime> allRealtimes = null;
		ArrayList<Realtime> realtimes = messageData.getMessageData(allRealtimes);
		List<RealtimeViewModel> realtimeVewiModels = new ArrayList<RealtimeViewModel>();
		int len = realtimes.size();
		for(int k=0;k<len;k++){
			Realtime allRealtimeItem = realtimes.get(k);
			RealtimeViewModel realtimeVewiModelItem = new RealtimeViewModel();
			String comlexCodeType = QiiStockUtils.getDisplayCode(allRealtimeItem.getStock());
			realtimeVewiModelItem.setStockCodeTypeComplexShow(comlexCodeType);
			realtimeVewiModelItem.setRealtime(allRealtimeItem);
			realtimeVewiModels.add(realtimeVewiModelItem);
		}	
		
		if (mRequestResource != RequestResource.TimeRefresh) {
			mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,realtimeVewiModels, getScrollTalbleRankColumnHeaders(), true);
		} else {			
			mScrollTableListView.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,realtimeVewiModels, getScrollTalbleRankColumnHeaders(), false);
		}			
		
		scrollTableRefreshView.onRefreshComplete();
		mBlockRealtimeViewModel = realtimeVewiModels;
	}	
	
	private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {
		@Override
		public void itemOnClick(Stock stock) {
			// Matches the tapped stock against mBlockItems by code string, skipping blocks whose
			// code is empty.
			if(stock != null && mBlockItems !=null && mBlockItems.length>0){
				for(int k=0;k<mBlockItems.length;k++){
					BlockItem item = mBlockItems[k];
					String code = item.getStockcode();
					if(!TextUtils.isEmpty(code)&&code.equals(stock.getStockcode())){
						JSONObject blockJsonObj = new JSONObject();
						try {						
							blockJsonObj.put("stockCode",code);
							blockJsonObj.put("stockName",item.getStockName());
							blockJsonObj.put("codeType",item.getCodeType());
							blockJsonObj.put("fallCount",item.getFallCount());
							blockJsonObj.put("flatCount",item.getFlatCount());
							blockJsonObj.put("riseCount",item.getRiseCount());
							blockJsonObj.put("special_market", item.getSpecialMarker());
							blockJsonObj.put("pre_close_price", item.getPreClosePrice());						

						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Opens the block-stocks page and passes the block's code, name, type,
						// counts, special marker and previous close.
						GmuManager.openGmu("gmu://block_stocks",blockJsonObj,null);									
					}
				}				
			}
		}
	};
	
	private void processBlockRealtime(QiiDataCenterMessage messageData) {
		
	}
	
	private void setScrollTableRefreshListener() {
		scrollTableRefreshView = mScrollTableListView
				.getScrollTableRefreshView();
		if (scrollTableRefreshView != null) {
			scrollTableRefreshView.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {
				@Override
				public void onRefresh() {
					boolean isPullToRefresh = scrollTableRefreshView.isPullToRefreshEnabled();
					int currentMode = scrollTableRefreshView.getCurrentMode();
					if (isPullToRefresh) {
						switch (currentMode) {
						case 1://上一页
							if(mBegin>=20){
								mBegin -=20;
							}else{
								mBegin = 0;
							}
							mRequestResource = RequestResource.TurnPage;
							loadRankingStocksData();
							break;
						case 2://下一页
							if (!canTurnPage) {
								scrollTableRefreshView.onRefreshComplete();
							}else{
								mBegin +=20;
								mRequestResource = RequestResource.TurnPage;
								loadRankingStocksData();
							}
							break;
						}
					}
					
				}
			});
		}
	}	
}
