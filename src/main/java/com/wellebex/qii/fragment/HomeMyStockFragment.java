/*
 * Shows the user's watchlist stocks as a list with live quotes, column sorting and a market
 * filter. getContentView builds the header and list, reads configuration and style, and triggers
 * the first load. onResume, the quote timer, pull-to-refresh, header clicks and a list-change
 * broadcast all route into loadMyStockData. That method rebuilds view models from the locally
 * stored stock strings, shows them, and sends one quote request per stock category. Responses
 * arrive on mHandler, which updates the shared models, optionally sorts, applies the market filter
 * and redisplays. mSortType and mOrderType together decide which request type is sent and how each
 * response is ordered.
 */
package com.wellebex.qii.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.gmu.GmuUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.QiiQuoteMyStockAdapter;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.ShPrefUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.qii.widget.StockSearchWindow;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidget;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeMyStockFragment extends CommonAsyncTaskFragmentBase implements QiiQuoteTimer.ITimerCallback{
	private String title = null;
	private TextView mVarFieldTv;// 自选股可滚动行情数据
	private TextView mPriceTv;//当前股价
	private LinearLayout mTableHeadLl;// 可排序的头布局
	private TextView mStockNameCodeComTv; // 股票名称及代码
	private LinearLayout mStockNameCodeComLl;// 股票名称及代码
	private RelativeLayout mVarFieldRl;// 可变行情字段布局

	private LinearLayout mStockLoginLL; //登陆
	/**
	 * Quote field used for ranking requests and local sorting; null means plain realtime requests
	 * shown in stored order. Set by header clicks and buildMyStockVarFieldInfo, cleared by the
	 * list-change broadcast.
	 */
	private CommonTools.QUOTE_SORT mSortType = null;
	/**
	 * Sort-cycle state: lastKey holds the tag key of the last clicked header column (0 before any
	 * click), and lastSortMode holds the mode that column was left in.
	 */
	private int currentSortMode = -1;
	private int lastSortMode = -1;
	private int lastKey = 0;
	private int mOrderType = 0;// 0:升序，1:降序, -1:默认
	private Drawable mAscDrawable, mDescDrawable;
	private QiiQuoteMyStockAdapter mQuoteMyStockAdapter;
	/**
	 * Full model list in the order last displayed, before the market filter;
	 * setMyStocksToApplication publishes this order.
	 */
	protected ArrayList<RealtimeViewModel> mCurrentRankStockModels;
	protected QwGeneralRefreshListWidget mGeneralRefreshListWidget;

    // 表格头滚动行情数据变化标识
	protected int mCurrentFlag = 0;

	/**
	 * Default keys of the switchable third column, indexed by mCurrentFlag; replaced by the config
	 * array thirdColumnIds when that array is present.
	 */
	private String[] mVarField = { "COL_PRICE_CHANGE_PERCENT",
			"COL_PRICE_CHANGE", "COL_MARKET_VALUE" };// 可滚动行情数据字段集合
	private GmuConfig mConfig = null;
	private int curFilterMarket = 0;// 当前选择的交易市场
	private String mMarketFilter = "";
	private int lastFilter = -1;
	/**
	 * Index into filterList of the active market filter; -1 means all markets and goes with an
	 * empty mMarketFilter.
	 */
	private int currFilter = -1;
	private ArrayList<HashMap<String, String>> filterList = null;

	//新添加样式
	int mainBg=Integer.MIN_VALUE;
	/**
	 * Integer.MIN_VALUE marks a style color as not configured, and each use checks for it before
	 * applying the color.
	 */
	int spliteLineC=Integer.MIN_VALUE;
	int selectedBgC=Integer.MIN_VALUE;
	private int loginButtonColor;
	private JSONObject mGmuStyleObj;
	
	/**
	 * Models keyed by QiiStockUtils.serializeStock. The map survives reloads, so a stock keeps its
	 * last quote until a new response replaces it; mHandler uses it to find the model for each
	 * incoming Realtime.
	 */
	protected HashMap<String, RealtimeViewModel> mRankStockModelMaps;// 表格行情实体
	protected ArrayList<RealtimeViewModel> mRankStockModelList;// 表格行情实体集合
	/**
	 * Parallel to the stored watchlist strings. Entries that are empty, "null-" or fail to parse
	 * stay null, so every loop over this array skips null slots.
	 */
	private Stock[] mStocks;// 股票数据
	private Context mContext;
	/**
	 * Set true each time the view is built; onResume then schedules an extra refresh one second
	 * later.
	 */
	boolean firstRun;

    private QiiQuoteMyStockBroadcastReceiver myStockBroadcast;
	/**
	 * When true, clicking the same column cycles through a third, unsorted state (order -1) as
	 * well as descending and ascending.
	 */
	private boolean mEnableNoneSortting;

	private AdapterView.OnItemClickListener mListViewOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long length) {
			// The adapter keeps the row's Stock under the tag mystock_key2, and rows without it
			// are ignored. The current list order is published to the application before the stock
			// page opens.
			Stock stock = (Stock) view.getTag(R.id.mystock_key2);
			if (stock != null) {
				setMyStocksToApplication();
				QiiActivityForward.openStockPage(getActivity(), stock, null);
			}
		}

		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}
	};
	
    public HomeMyStockFragment(){
       
    }

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		super.onOptionsMenuClosed(menu);
	}
	@Override
	protected String getPrimaryTitle() {
		String title;
		try {
			if (this.title == null&&mConfig!=null) {
				this.title = mConfig.getInputParams().getString("title");
			} 
			title = this.title;
		} catch (Exception e) {
			e.printStackTrace();
			title = "自选";
		}
		return title;
	}

	/**
	 * Selects the third-column field at curPosition: records it as mCurrentFlag, sets mSortType to
	 * its sort field and returns its header label from CommonTools.quoteShow. With the default
	 * keys, position 2 selects COL_MARKET_VALUE, while position 3 changes nothing and returns
	 * sTable unchanged. An empty key still sets mCurrentFlag but keeps the old sort type and the
	 * passed label.
	 */
	private String buildMyStockVarFieldInfo(int curPosition, String sTable) {
		if (mVarFieldTv != null && mVarField != null && curPosition < mVarField.length) {
			mCurrentFlag = curPosition;
			String varField = mVarField[curPosition];
			if (!TextUtils.isEmpty(varField)) {
				// 查询该字段值对应的存储位置
				int position = CommonTools.findPosition(varField);
				 mSortType = CommonTools.getSortField(varField);
				sTable = CommonTools.quoteShow[position];
			}
		}
		return sTable;

	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		mContext = getActivity();
		View view = inflater.inflate(R.layout.activity_qii_quote_my_stock,
				null);
		// The receiver registered here is unregistered in onDestroy.
		register();
		firstRun = true;
		resetSortInfo();
		// Order matters here. The header views must exist before getMyStockGumConfig styles them,
		// and the list widget must exist before showQuoteListData attaches the adapter. The
		// adapter created by showQuoteListData(null) must exist before loadMyStockData, whose
		// empty-watchlist path calls into it.
		setGeneralRefreshListWigetTableHead(view);
		setGeneralRefreshListWidget(view);
		getMyStockGumConfig();
		
		if(mGmuStyleObj!=null){
			mainBg = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "backgroundColor");
			spliteLineC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "seperatorLineColor");
			selectedBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tableCellHighlightedColor");
			loginButtonColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "loginButtonColor");
		}

		mStockLoginLL = (LinearLayout) view
				.findViewById(R.id.mystock_loginLL);
		
		
		
		if(loginButtonColor!=Integer.MIN_VALUE){
			mStockLoginLL.setBackgroundColor(loginButtonColor);
		}
		
		mStockLoginLL.setOnClickListener(headOnClickListener);
		// Creates and attaches the adapter with no rows so that later loads reuse it.
		showQuoteListData(null);
		loadMyStockData(hasRequest);
		if(mainBg!=Integer.MIN_VALUE){
			mGeneralRefreshListWidget.setBackgroundColor(mainBg);
		}
		return view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A resume load is not a user request, so loadMyStocksData shows the local list at once
		// even while a sort order is active.
		hasRequest = false;
		loadMyStockData(hasRequest);
		if (firstRun) {
			// One second after resuming, the load is repeated as a request (hasRequest true).
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					onRefresh();
				}
			}, 1000);
		}
		myStockQuoteRefreshTimeSetting();
		QiiPageHeaderWidget titleWidget=getTitleWidget();
		if(titleWidget!=null){
			Button reafreshButton=titleWidget.getRefreshButton();
			// With stocks present, the title's refresh button is reused as a transparent "编辑"
			// (edit) button that opens the edit module through onRefreshButtonClick; with none, it
			// is hidden.
			if(mStocks!=null&&mStocks.length>0){
				reafreshButton.setText("编辑");
				reafreshButton.setPadding(0, 0, 0, 0);
				titleWidget.showRefreshButton(true);
				reafreshButton.setBackgroundResource(R.color.transparent);
			}else{
				titleWidget.showRefreshButton(false);
			}	
		}
	}

	@Override
	protected void onRefreshButtonClick(View v) {
		// Publishes the current list to the application before opening the edit module.
		setMyStocksToApplication();
		GmuManager.openGmu("gmu://STOCK_EDITSTOCK");
	}
	@Override
	public View getContentView() {
		return super.getContentView();
	}
	/** 设置自选股的刷新时间 */
	private void myStockQuoteRefreshTimeSetting() {
		// Resolves the interval in this order: the watchlist preference, then the first entry of
		// the config's quoteRefreshTimeInterval (written back to that preference when nonzero),
		// then the general quote refresh setting. A final 0 unregisters the fragment from
		// QiiQuoteTimer; any other value registers it, and the timer then calls onTimer. The value
		// itself is not passed to the timer here.
		int time = ShPrefUtils.getInstance(mContext).getIntegerValue(
				"qii_gum_mystock_refresh_time_gsm");
		if(time==0){
			if(mConfig!=null){
				try {
					time = mConfig.getConfig().getJSONArray("quoteRefreshTimeInterval").getInt(0);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if(time==0){
				time = ShPrefUtils.getInstance(mContext).getIntegerValue(
						"qii_settings_quote_refresh_time_gsm");
			}else{
				ShPrefUtils.getInstance(mContext).setValue(
						"qii_gum_mystock_refresh_time_gsm", time);
			}
		}
		if (time == 0) {
			QiiQuoteTimer.remove(this);
		} else {
			QiiQuoteTimer.regester(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops timer refreshes while paused; onResume registers again if an interval is set.
		QiiQuoteTimer.remove(this);
	}

	@Override
	public void onDestroy() {
		// 取消注册广播
		try {
			if (myStockBroadcast != null){
				// Wrapped because unregistering a receiver that is not registered throws
				// IllegalArgumentException.
				mContext.unregisterReceiver(myStockBroadcast);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	protected void showStockSearch() {
		StockSearchWindow.showSearchWindow(getActivity());
	}

	@Override
	protected boolean isShowSearchButton() {
		return true;
	}

	@Override
	protected void onSearchButtonClick(View v) {
		showStockSearch();
	}

	public void onRefresh() {
		// Returns when the fragment is detached, because timer and broadcast callbacks can still
		// arrive.
		if (getActivity() == null) {
			return;
		}
		// The load touches views, so it is posted to the UI thread and callers on any thread can
		// use this method.
		getActivity().runOnUiThread(new Runnable() {
			public void run() {
				hasRequest = true;
				loadMyStockData(hasRequest);
			}
		});
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		try {
			super.onSaveInstanceState(savedInstanceState);
		} catch (Exception e) {
		}
	}

	private void getMyStockGumConfig() {
		// mConfig must be loaded first, because the column keys, market filters and style are all
		// read from it.
		mConfig = getGmuConfig();
		getAndParserGmuVarColumn();
		filterList = GmuUtils.getMarketFilterParser(mConfig);
		getMyStockGumStyleAndInitView();
	}

	//动态获取
	private void getAndParserGmuVarColumn() {
		if (mConfig != null) {
			try {
				// If the key is missing, getJSONArray throws and the default column keys stay.
				JSONArray varFieldJA = mConfig.getConfig().getJSONArray(
						"thirdColumnIds");
				if (varFieldJA != null && varFieldJA != null) {
					mVarField = new String[varFieldJA.length()];
					for (int k = 0; k < varFieldJA.length(); k++) {
						mVarField[k] = varFieldJA.getString(k);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	private void getMyStockGumStyleAndInitView() {
		if (mConfig != null) {
			mGmuStyleObj = mConfig.getStyle();
		}
		// Requires the header views found in setGeneralRefreshListWigetTableHead. The separator
		// line color is applied only inside the header-text-color branch.
		if (mGmuStyleObj != null) {
			int dHeadbgColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "headerBackgroundColor");
			int dHeadTxtbgColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "headerTextColor");
			int dSeperateLineColor =  GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "seperatorLineColor");
			// 设置头背景颜色
			if (dHeadbgColor != Integer.MIN_VALUE) {
				mTableHeadLl.setBackgroundColor(dHeadbgColor);
			}
			// 设置头字体颜色
			if (dHeadTxtbgColor != Integer.MIN_VALUE) {
				mStockNameCodeComTv.setTextColor(dHeadTxtbgColor);
				mPriceTv.setTextColor(dHeadTxtbgColor);
				mVarFieldTv.setTextColor(dHeadTxtbgColor);
				
				mTableSpliteLine.setBackgroundColor(dSeperateLineColor);
			}
		}
	}

	private void setGeneralRefreshListWigetTableHead(View view) {
		// Each header's CommonStockRankTool is kept as its view tag.
		// tableHeadColumnSortOnClickListener reads key and ascending from it to detect column
		// switches and to seed the first sort mode.
		CommonStockRankTool priceSort = new CommonStockRankTool(
				4099, "最新价", "",
				false, true, CommonTools.QUOTE_SORT.NEW_PRICE, -1);
		CommonStockRankTool pcpecSort = new CommonStockRankTool(
				4116, "涨跌幅", "",
				false, true, CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1);

		// Each drawable is loaded once and given its intrinsic bounds, which setCompoundDrawables
		// needs in order to draw it.
		if (mAscDrawable == null) {
			mAscDrawable = mContext.getResources().getDrawable(
					R.drawable.common_arrow_up_gray);
			mAscDrawable.setBounds(0, 0, mAscDrawable.getMinimumWidth(),
					mAscDrawable.getMinimumHeight());
		}
		if (mDescDrawable == null) {
			mDescDrawable = mContext.getResources().getDrawable(
					R.drawable.common_arrow_down_gray);
			mDescDrawable.setBounds(0, 0, mDescDrawable.getMinimumWidth(),
					mDescDrawable.getMinimumHeight());
		}
		mTableHeadLl = (LinearLayout) view
				.findViewById(R.id.gmu_my_stock_table_header);
		mStockNameCodeComLl = (LinearLayout) view
				.findViewById(R.id.name_code_container_head);
		mStockNameCodeComTv = (TextView) view
				.findViewById(R.id.stock_name_head);
		mPriceTv = (TextView) view.findViewById(R.id.stock_price_head);
		mVarFieldTv = (TextView) view.findViewById(R.id.VarField_head);
		mVarFieldRl = (RelativeLayout) view.findViewById(R.id.VarFieldRl);

		mTableSpliteLine = view.findViewById(R.id.mystockSpliteLine);
		mStockNameCodeComLl.setOnClickListener(headOnClickListener);
		mPriceTv.setTag(priceSort);
		mPriceTv.setOnClickListener(headOnClickListener);
		mVarFieldRl.setTag(pcpecSort);
		mVarFieldRl.setOnClickListener(headOnClickListener);
		mVarFieldTv.setCompoundDrawables(null, null, null, null);
		mVarFieldTv.setCompoundDrawablePadding(5);
		mEnableNoneSortting = true;
	}
    
	private View mTableSpliteLine;

	private View.OnClickListener headOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Routes header clicks: the login bar opens login, the name header cycles the market
			// filter, the price header sorts by price, and the third column header sorts by its
			// current field.
			switch (v.getId()) {
			case R.id.mystock_loginLL:
				QiiSsContant.openRegisterLogin(getActivity());
				break;
			case R.id.name_code_container_head:
				showStockListByFiliterMarket();
				break;
			case R.id.stock_price_head:
				mSortType = CommonTools.QUOTE_SORT.NEW_PRICE;
				tableHeadColumnSortOnClickListener(v);
				break;
			case R.id.VarFieldRl:
				// With the first field selected, mSortType is set from it here; for the other
				// fields, changeVarField already set it when the field was chosen.
				if(mCurrentFlag==0){
					buildMyStockVarFieldInfo(mCurrentFlag, "");
				}
				tableHeadColumnSortOnClickListener(v);
				break;
				
			default:
				break;
			}

		}
	};

	/**
	 * 股票名称排列炒作，用于过滤股票市场
	 */
	private void showStockListByFiliterMarket() {
		// Each click advances to the next configured filter, then wraps to all markets. With two
		// filters, clicks give filter 0, filter 1, all, then filter 0 again. Without a filter list
		// the header always shows "全部" and mMarketFilter keeps its value.
		if (filterList == null) {
			mStockNameCodeComTv.setText("全部");
		} else {
			currFilter = currFilter + 1;
			if (currFilter < filterList.size()) {
				HashMap<String, String> sFilterMap = filterList
						.get(currFilter);
				mStockNameCodeComTv.setText(sFilterMap.get("title"));
				mMarketFilter = sFilterMap.get("markets");
				lastFilter = currFilter;
			} else {
				lastFilter = -1;
				currFilter = -1;
				mStockNameCodeComTv.setText("全部");
				mMarketFilter = "";
			}
		}
		// Re-filters the full model list in stored order, not the last sorted order, and
		// redisplays it without any network request.
		if (mRankStockModelList != null) {
			ArrayList<RealtimeViewModel> tRankStockModelLis = GmuUtils
					.filterMarketWithRealtimeViewModels(mMarketFilter,
							mRankStockModelList);

			showQuoteListData(tRankStockModelLis);
		}
	}

	private void setGeneralRefreshListWidget(View view) {
		mGeneralRefreshListWidget = (QwGeneralRefreshListWidget) view
				.findViewById(R.id.refresh_list_myStock);
		mGeneralRefreshListWidget
				.setMode(1);
		setListviewRefreshLitener();
	}

	public void setListViewStyleConfig(ListView lv) {
		// Uses a 1dp divider in the configured separator color; without one, the list keeps its
		// default divider.
		if (spliteLineC != Integer.MIN_VALUE) {
			ColorDrawable colorDrawable = new ColorDrawable(spliteLineC);
			lv.setDivider(colorDrawable);
			lv.setDividerHeight(Tool.dip2px(getActivity(), 1));
		}
	}

	public void setListviewRefreshLitener() {
		mGeneralRefreshListWidget
				.setOnRefreshListener(new QwRefreshListBodyWidget.OnRefreshListener() {

					@Override
					public void onRefresh() {
						// A pull reloads as a user request only when pulling is enabled and the
						// widget is in mode 1; other modes do nothing.
						boolean isPullToRefresh = mGeneralRefreshListWidget
								.isPullToRefreshEnabled();
						int currentMode = mGeneralRefreshListWidget
								.getCurrentMode();
						if (isPullToRefresh) {
							switch (currentMode) {
							case 1:
								hasRequest = true;
								loadMyStockData(hasRequest);
								break;
							}
						}
					}
				});
	}

	/**
	 * True when a load comes from an explicit refresh or a sort click. While a sort order is
	 * active, such loads wait for the sorted response instead of showing the local list.
	 */
	private boolean hasRequest = false;

	/**
	 * Comma-separated codes built by loadMyStocksStockCodes; cleared when the watchlist is empty.
	 */
	private String mStockCodes = "";

	private void loadMyStockData(boolean hasRequest) {
		// The login bar shows only when the user is logged out and the main config does not set
		// disableUserManager true. If that flag is missing, the read throws and the bar stays
		// visible.
		boolean hasLogin = QiiSsContant.checkLoginAuth(getActivity());
		if (mStockLoginLL != null) {
			if (hasLogin) {
				mStockLoginLL.setVisibility(View.GONE);
			} else {
				mStockLoginLL.setVisibility(View.VISIBLE);
				try {
					if (GmuManager.getMainGmuConfig().getConfig().getBoolean("disableUserManager")) {
						mStockLoginLL.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		// The list is rebuilt from local storage before the quote request is sent, because the
		// request reads mStocks.
		loadMyStocksData(hasLogin, hasRequest);

		sendMyStockQuoteRequest();
	}

	private void loadMyStocksData(boolean hasLogin, boolean hasRequest) {
		if (mRankStockModelMaps == null) {
			mRankStockModelMaps = new HashMap<String, RealtimeViewModel>();
		}
		// The list is rebuilt on every load, but its models come from the map, so previous quote
		// values stay on screen until new data arrives.
		mRankStockModelList = new ArrayList<RealtimeViewModel>();
		/* 未登录状态下和已登录状态下都从本地读取自选数据 */
		String[] myStocks = CommonApplication.getInstance().getRuntimeConfig()
				.getMyStock();
		// Treated as empty when the array is null, has zero length or holds only nulls.
		boolean isMyStocksEmpty = (myStocks == null || myStocks.length == 0);
		if (!isMyStocksEmpty) {
			isMyStocksEmpty = true;
			for (int i = 0; i < myStocks.length; i++) {
				if (myStocks[i] != null) {
					isMyStocksEmpty = false;
					break;
				}
			}
		}
		if (isMyStocksEmpty) {
			myStockNullDo(hasLogin, myStocks);
		} else {
			int len = myStocks.length;
			mStocks = new Stock[len];
			for (int i = 0; i < myStocks.length; i++) {
				// 本地自选股code为空的情况 暂不处理
				String temp = myStocks[i];
				// A skipped entry leaves a null slot in mStocks at the same index.
				if (TextUtils.isEmpty(temp) || "null-".equals(temp)) {
					continue;
				}
				mStocks[i] = QiiStockUtils.parseStock(myStocks[i]);
				if (mStocks[i] != null) {
					String key = QiiStockUtils.serializeStock(mStocks[i]);
					RealtimeViewModel model;
					if (mRankStockModelMaps.containsKey(key)) {
						model = mRankStockModelMaps.get(key);
					} else {
						// A new stock gets a model holding only its code and code type; the quote
						// fields are filled when a response arrives.
						model = new RealtimeViewModel();
						Realtime realtime = new Realtime();
						model.setRealtime(realtime);
						realtime.setCode(mStocks[i].getStockcode());
						realtime.setCodeType(mStocks[i].getCodeType());
						mRankStockModelMaps.put(key, model);
						model = mRankStockModelMaps.get(key);
					}
					mRankStockModelList.add(model);
				}
			}
			mCurrentRankStockModels = mRankStockModelList;
			// The local list is shown now unless a sort order is active and the load is a request;
			// in that case the handler shows the sorted list when the response arrives. For
			// example, after a price click for descending order, mOrderType is 1 and hasRequest is
			// true, so nothing is shown until message 5001 is handled.
			if (mOrderType == -1 ? true : !hasRequest) {
				ArrayList<RealtimeViewModel> tRankStockModelLis = GmuUtils
						.filterMarketWithRealtimeViewModels(mMarketFilter,
								mRankStockModelList);
				showQuoteListData(tRankStockModelLis);
			}
		}
	}

	/** 如果自选股为空的情况 */
	private void myStockNullDo(boolean hasLogin, String[] myStocks) {
			// Resets mStocks so no quote request is sent, and detaches the adapter so the list
			// shows no rows. This needs mQuoteMyStockAdapter to exist; showQuoteListData
			// reattaches the adapter once stocks return.
			clearMyStockView();
			mStocks = null;
			mStockCodes = "";
			ListView lv = null;
			if (mGeneralRefreshListWidget != null) {
				lv = mGeneralRefreshListWidget.getRefreshableView();
			}
			if (mGeneralRefreshListWidget != null) {
				if (mGeneralRefreshListWidget.getVisibility() == View.GONE) {
					mGeneralRefreshListWidget.setVisibility(View.VISIBLE);
				}
				lv.setOnItemClickListener(mListViewOnItemClickListener);
				lv.setAdapter(null);
				setListViewStyleConfig(lv);
				mQuoteMyStockAdapter.notifyDataSetChanged();
				mGeneralRefreshListWidget.onRefreshComplete();
				mQuoteMyStockAdapter.setCurrentFlag(mCurrentFlag);
				mQuoteMyStockAdapter.setStyle(mGmuStyleObj);
			}
	}

	private void clearMyStockView() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showQuoteListData(ArrayList<RealtimeViewModel> pRankStockModelList) {
		ListView lv;
		// The first call creates and attaches the adapter; later calls only reattach it if
		// myStockNullDo detached it.
		if (mQuoteMyStockAdapter == null) {
			mQuoteMyStockAdapter = new QiiQuoteMyStockAdapter(mContext,
					getActivity());
			mQuoteMyStockAdapter
					.setMyStockVarFieldChangeOnClickListener(myStockVarFieldChangeOnClickListener);
			lv = mGeneralRefreshListWidget.getRefreshableView();
			if (mGeneralRefreshListWidget.getVisibility() == View.GONE) {
				mGeneralRefreshListWidget.setVisibility(View.VISIBLE);
			}
			lv.setOnItemClickListener(mListViewOnItemClickListener);
			lv.setAdapter(mQuoteMyStockAdapter);
			setListViewStyleConfig(lv);
		} else {
			if (mGeneralRefreshListWidget.getRefreshableView().getAdapter() == null) {
				lv = mGeneralRefreshListWidget.getRefreshableView();
				lv.setAdapter(mQuoteMyStockAdapter);
				setListViewStyleConfig(lv);
			}
		}
		// Every call pushes the rows, column keys, selected column and style, then ends any
		// pull-to-refresh spinner.
		mQuoteMyStockAdapter.setRealtimes(pRankStockModelList);
		mQuoteMyStockAdapter.setVarField(mVarField);
		mQuoteMyStockAdapter.setCurrentFlag(mCurrentFlag);
		mQuoteMyStockAdapter.setStyle(mGmuStyleObj);
		mQuoteMyStockAdapter.notifyDataSetChanged();
		mGeneralRefreshListWidget.onRefreshComplete();
	}
	
	/** 按股票类别分组请求自选股行情 */
	private void sendMyStockQuoteRequest() {
		// Sends one request per stock category, all answered on mHandler with the tag
		// "query_my_stock", so the list is redrawn once for each category response.
		IDataCenter dataCenter = DataCenterFactory.getDataCenter();
		if (mStocks != null && mStocks.length != 0) {
			Map<QiiStockUtils.StockCategory, List<Stock>> map = new HashMap<QiiStockUtils.StockCategory, List<Stock>>();
			for (int i = 0; i < mStocks.length; i++) {
				// Null slots left by unparsable entries are skipped.
				if (mStocks[i] == null) {
					continue;
				}
				QiiStockUtils.StockCategory stockType = QiiStockUtils.getStockCategory(mStocks[i]);
				if (!map.containsKey(stockType)) {
					map.put(stockType, new ArrayList<Stock>());
					map.get(stockType).add(mStocks[i]);
				} else {
					map.get(stockType).add(mStocks[i]);
				}
			}
			// With no sort field, plain realtime requests are sent. With a sort field and order 0
			// or 1, ranking requests carry that field and order. With a sort field but order -1,
			// nothing is sent and the list shown by loadMyStocksData stands.
			if (mSortType == null) {
				for (Map.Entry<QiiStockUtils.StockCategory, List<Stock>> entry : map
						.entrySet()) {
					dataCenter.loadListRealtime(
							entry.getValue()
							.toArray(new Stock[] {}), 
							mHandler,"query_my_stock");
				}
			}else if(mOrderType != -1){
				for(Map.Entry<QiiStockUtils.StockCategory, List<Stock>> entry:map.entrySet())
				dataCenter.loadRankingStocksData(
						entry.getValue().toArray(new Stock[]{}),
						mSortType,
						mOrderType,
						mHandler,
						"query_my_stock");
			}
		}

	}

	@Override
	public void registerForContextMenu(View view) {
		super.registerForContextMenu(view);
	}

	private void register() {
		if (myStockBroadcast == null) {
			myStockBroadcast = new QiiQuoteMyStockBroadcastReceiver();
		}
		// 注册广播
		IntentFilter filter = new IntentFilter();
		// Only this action reaches QiiQuoteMyStockBroadcastReceiver.
		filter.addAction("qii.change.my.stock.list.Action");
		mContext.registerReceiver(myStockBroadcast, filter);
	}

	private boolean loadMyStocksStockCodes() {
		// Reloads the local stocks without a request, then joins the codes of stocks that are
		// neither index nor US stocks; for example, shares A and C with index B give "A,C".
		// Returns true only if at least one code was joined. Returns false when mStocks is null or
		// its first slot is null, even if later slots hold stocks.
		boolean hasLogin = QiiSsContant.checkLoginAuth(getActivity());
		loadMyStocksData(hasLogin, false);
		boolean exist;
		if (mStocks != null && mStocks[0] != null) {
			int len = mStocks.length;
			if (len < 1) {
				String msg = getString(R.string.my_stock_no_exist_clew);
				QiiSsContant.showToast(mContext, msg);
				exist = false;
			} else {
				mStockCodes = "";
				for (int k = 0; k < len; k++) {
					Stock stock = mStocks[k];
					// 指数和美股不参与拼接
					if (!QiiStockUtils.isIndex(stock) && !QiiStockUtils.isUsStock(stock)) {
						if (TextUtils.isEmpty(mStockCodes)) {
							mStockCodes = mStockCodes + stock.getStockcode();
						} else {
							mStockCodes = mStockCodes + "," + stock.getStockcode();
						}
					}
				}
				if (!TextUtils.isEmpty(mStockCodes)) {
					exist = true;
				} else {
					exist = false;
				}
			}
		} else {
			exist = false;
		}
		return exist;
	}

	/**
	 * Reacts to the watchlist-change broadcast registered in register(); the action name is
	 * compared ignoring case.
	 */
	public class QiiQuoteMyStockBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent bIntent) {
			if (bIntent
					.getAction()
					.equalsIgnoreCase(
							"qii.change.my.stock.list.Action")) {

				// The params "cloudCoverLocal" and "localCoverCloud" only show a toast. The toast
				// is chosen by whether the network is connected at that moment, not by a reported
				// sync result.
				if(bIntent.getStringExtra("param")!=null&&
						bIntent.getStringExtra("param").equals(
								"cloudCoverLocal")){//云端覆盖本地
					if (!QIIHttpPost.isNetworkConnected()) {
						Toast.makeText(c, "自选列表同步失败，请检查您的网络环境，稍后再试", Toast.LENGTH_SHORT)
						.show();
					}else {
						Toast.makeText(c, "自选列表同步成功", Toast.LENGTH_SHORT)
						.show();
					}
				}else if(bIntent.getStringExtra("param")!=null&&
						bIntent.getStringExtra("param").equals(
								"localCoverCloud")){//本地覆盖云端
					if (!QIIHttpPost.isNetworkConnected()) {
						Toast.makeText(c, "云端自选列表更新失败，请检查您的网络环境，稍后再试", Toast.LENGTH_SHORT)
						.show();
					}else {
						Toast.makeText(c, "云端自选列表更新成功", Toast.LENGTH_SHORT)
						.show();
					}
				}else{
					// Any other param, or none, clears the sort type so the reload sends plain
					// realtime requests and shows stored order. Afterwards "merge" toasts success
					// or failure, "normal" shows nothing, and anything else toasts a failure only
					// when offline.
					mSortType = null;
					onRefresh();
					if(bIntent.getStringExtra("param")!=null&&
							bIntent.getStringExtra("param").equals(
									"merge")){
						if (!QIIHttpPost.isNetworkConnected()) {
							Toast.makeText(c, "自选列表同步失败，请检查您的网络环境，稍后再试", Toast.LENGTH_SHORT)
							.show();
						}else {
							Toast.makeText(c, "自选列表同步成功", Toast.LENGTH_SHORT)
							.show();
						}
					}else if(bIntent.getStringExtra("param")!=null&&
							bIntent.getStringExtra("param").equals(
									"normal")){
						if (!QIIHttpPost.isNetworkConnected()) {
						}
					}else{
						if (!QIIHttpPost.isNetworkConnected()) {
							Toast.makeText(c, "云端自选列表更新失败，请检查您的网络环境，稍后再试", Toast.LENGTH_SHORT)
							.show();
						}
					}
				}
			}
		}
	}

	/**
	 * 表格滚动行情数据字段变化
	 */
	private QiiQuoteMyStockAdapter.MyStockVarFieldChange myStockVarFieldChangeOnClickListener = new QiiQuoteMyStockAdapter.MyStockVarFieldChange() {

		@Override
		public void changeVarField(int curField) {
			// The adapter calls this when a new third-column field is chosen. It clears the
			// arrows, updates the header label and sort field, and redraws the rows. lastSortMode
			// and lastKey are left as they were, so the next click on this column continues the
			// cycle.
			resetSortInfo();//恢复排序状态
			String sTable = "";
			sTable = buildMyStockVarFieldInfo(curField, sTable);
			mVarFieldTv.setText(sTable);
			mQuoteMyStockAdapter.notifyDataSetChanged();
			mQuoteMyStockAdapter.setCurrentFlag(mCurrentFlag);
			mQuoteMyStockAdapter.setStyle(mGmuStyleObj);
		}

	};

	/**
	 * 按照股票涨跌幅或者股票价格进行排序
	 */
	private void tableHeadColumnSortOnClickListener(View v) {
		 TextView currentTv;
		 // Both arrows are cleared first so that only the clicked column shows one.
		 resetSortInfo();
		 if (v instanceof TextView) {
			 currentTv = (TextView) v;
		 }else if (v instanceof RelativeLayout) {
			 currentTv = (TextView) v.findViewById(R.id.VarField_head);
		 }else {
			 return;
		 }
		CommonStockRankTool columnData = (CommonStockRankTool) v.getTag();
		int currentKey = columnData.key;
		// On the very first sort click, the column's ascending value seeds the cycle; a seed of
		// -1, for example, yields mode 1.
		if (lastKey == 0) {
			lastSortMode = columnData.ascending;
		}
		// Switching to another column always starts at descending (1); clicking the same column
		// again advances through getNextSortMode. For example, clicking price after change percent
		// gives 1, and a second click on price gives 0.
		if (currentKey != lastKey && lastKey != 0) {
			currentSortMode = 1;
		}else{
			currentSortMode = getNextSortMode(lastSortMode);
		}
		changeColumnHeaderStatusAndSort(currentTv, columnData,
				currentKey);
	}

	private void changeColumnHeaderStatusAndSort(TextView currentTv,
			CommonStockRankTool columnData, int currentKey) {
		// A sort click counts as a request. With mode 0 or 1 the list waits for the ranking
		// response; with -1 the local list is shown at once and no request is sent.
		hasRequest = true;
		mOrderType = currentSortMode;
		switch (currentSortMode) {
		case -1:
			currentTv.setCompoundDrawables(null, null, null, null);
			currentTv.setCompoundDrawablePadding(5);
			loadMyStockData(hasRequest);
			break;
		case 0:
			currentTv.setCompoundDrawables(null, null, mAscDrawable, null);
			currentTv.setCompoundDrawablePadding(5);
			loadMyStockData(hasRequest);
			break;
		case 1:
			currentTv.setCompoundDrawables(null, null, mDescDrawable, null);
			currentTv.setCompoundDrawablePadding(5);
			loadMyStockData(hasRequest);
			break;
		default:
			break;
		}
		lastSortMode = currentSortMode;
		lastKey = currentKey;
	}

	/**
	 * Cycle: 1 (descending) goes to 0 (ascending); 0 goes to -1 (unsorted) when
	 * mEnableNoneSortting is set, otherwise back to 1; -1 goes to 1; any other value goes to 0.
	 */
	private int getNextSortMode(int currentMode) {
		int nextMode = 0;
		if (currentMode == 1) {
			nextMode = 0;
		} else if (currentMode == 0) {
			if (mEnableNoneSortting) {
				nextMode = -1;
			}else {
				nextMode = 1;
			}
		} else if (currentMode == -1) {
			nextMode = 1;
		}
		return nextMode;
	}
	/**
	 * The null checks let this run before the header views exist, as getContentView does.
	 */
	public void resetSortInfo() {
		if (mPriceTv!=null) {
			mPriceTv.setCompoundDrawables(null, null, null, null);
		}
		if (mVarFieldTv!=null) {
			mVarFieldTv.setCompoundDrawables(null, null, null, null);
		}
	}
	
	@Override
	public void onTimer() {
		onRefresh();
	}
	
	@Override
	public void setMyStocksToApplication() {
		// Collects stocks from the full list in current display order, not the market-filtered
		// one; before any load the list is empty.
		ArrayList<Stock> stocks = new ArrayList<Stock>();
		if (mCurrentRankStockModels != null) {
			for (RealtimeViewModel model : mCurrentRankStockModels) {
				stocks.add(model.getStock());
			}
		}
		CommonApplication.getInstance().setStockLists(stocks);
	}
	protected int getmOrderType() {
		return mOrderType;
	}
	
	protected CommonTools.QUOTE_SORT getmSortType() {
		return mSortType;
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 3001 keeps stored order and 5001 is sorted locally; other codes and messages
			// without data are ignored. Returning false lets Handler.handleMessage run too, which
			// does nothing for this plain Handler.
			if (msg != null && msg.obj != null) {
				QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
				switch (msg.what) {
				case 3001:
					parseRealtimes(dataMessage,false);
					break;

				case 5001:
					parseRealtimes(dataMessage,true);
					break;
				default:
					break;
				}
			}
			return false;
		}

		// Updates the model of each stock in the response, found by serialized key. Quotes whose
		// stock is no longer in the map are logged and dropped.
		private void parseRealtimes(QiiDataCenterMessage dataMessage,boolean isSort) {
			ArrayList<RealtimeViewModel> tempList = null;
			ArrayList<Realtime> allRealtimes= null;
			 allRealtimes = dataMessage.getMessageData(allRealtimes);
			if (isSort) {
				tempList = new ArrayList<RealtimeViewModel>();
			}
			for (int k = 0; k < allRealtimes.size(); k++) {
				final Realtime realtime = allRealtimes.get(k);
				String key = QiiStockUtils.serializeStock(realtime);
				RealtimeViewModel realtimeViewModel = mRankStockModelMaps
						.get(key);
				if (realtimeViewModel != null) {
					String stockCode = QiiStockUtils.getDisplayCode(realtime
							.getStock());
					realtimeViewModel.setStockCodeTypeComplexShow(stockCode);
					realtimeViewModel.setRealtime(realtime);
					if (tempList != null) {
						tempList.add(realtimeViewModel);
					}
				} else {
					Log.d("MyStocparseRealtimes", "111");
				}
			}
			if (tempList == null) {
				tempList = mRankStockModelList;
			}else {
				// The sorted order comes from a copy of the full mRankStockModelList sorted with
				// SortUtils by the current field and order, so stocks outside this category
				// response are included too.
				CommonTools.QUOTE_SORT mSortType = getmSortType();
				int mOrderType = getmOrderType();
				
				SortUtils sortComparator = SortUtils.getInstance();
				
				sortComparator.setmSortType(mSortType);
				sortComparator.setmOrderType(mOrderType);
				ArrayList<RealtimeViewModel> list = new ArrayList<RealtimeViewModel>();
				list.addAll(mRankStockModelList);
				try {
				// A comparator failure is caught, so the response is still displayed.
				Collections.sort(list, sortComparator);
				}catch(Exception e){
					e.printStackTrace();
				}
				tempList = list;
			}
			// The full ordered list is kept for setMyStocksToApplication before the market filter
			// narrows what is shown.
			mCurrentRankStockModels = tempList;
			ArrayList<RealtimeViewModel> tRankStockModelLis = GmuUtils
					.filterMarketWithRealtimeViewModels(mMarketFilter,
							tempList);
			showQuoteListData(tRankStockModelLis);
		}
	});

	/**
	 * setGeneralRefreshListWigetTableHead sets this flag to true each time the view is built,
	 * which overrides any earlier call.
	 */
	public void setEnableNoneSortting(boolean enable) {
		mEnableNoneSortting = enable;
	}
	public boolean getEnableNoneSortting() {
		return mEnableNoneSortting;
	}
}
