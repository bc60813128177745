/*
 * Runs the detail page for one security: a pull-to-refresh scroll view holding a quote header, a
 * chart area that switches between trend, K-line, fund net worth and Level2 views, a configurable
 * bottom menu, and an info section whose tabs depend on the market. onInitActivity must read the
 * stock and the GMU config from params first, because the chart buttons, quote fields, info tab
 * type, colours and bottom menu are all built from that config. Quote data comes back
 * asynchronously on mHandler, sorted by message code; info lists arrive through the inherited
 * async task in parserInfoResponse; plain HTTP replies arrive on handler_. onResume starts loading
 * and registers the quote timer, whose onTimer drives onRefresh; onPause sets mStopRefreshing and
 * removes the timer, so late quote messages are dropped. Static fields carry the chart and period
 * choice back from the landscape page and keep the last parsed fund net worth list.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.QiiInfoDataListAdapter;
import com.wellebex.qii.bean.ExchangeRealtime;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.qii.bean.pageconfig.QiiDisplay;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.qii.data.Keys;
import com.wellebex.qii.data.RuntimeConfig;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.InfoParserTools;
import com.wellebex.qii.tools.InfoParserTools.InfoType;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.tools.XinglangweiboUtils;
import com.wellebex.qii.widget.QWStockRealtimeWidget;
import com.wellebex.qii.widget.QiiAccordionWidget;
import com.wellebex.qii.widget.QiiButtonGroup;
import com.wellebex.qii.widget.QiiFundNetWorthWidget;
import com.wellebex.qii.widget.QiiLevel2LandscapeWidget;
import com.wellebex.qii.widget.QiiLevel2Widget;
import com.wellebex.qii.widget.QiiStockInfoFinalsWidget;
import com.wellebex.qii.widget.QiiStockInfoMeansWidget;
import com.wellebex.qii.widget.QiiStockMoneyFlowWidget;
import com.wellebex.qii.widget.QiiTrendWidget;
import com.wellebex.qii.widget.StockFinalInfoData;
import com.wellebex.qii.widget.StockFinalInfoViewModel;
import com.wellebex.qii.widget.StockMeansInfoData;
import com.wellebex.qii.widget.StockMeansInfoViewModel;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockFundNetWorthData;
import com.wellebex.quote.model.StockFundNetWorthItem;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.QwKlineView;
import com.wellebex.quote.widget.QwScrollNavigateView;
import com.wellebex.quote.widget.QwScrollNavigateView.CommonColumnHeaderListener;
import com.wellebex.quote.widget.QwTrendView;
import com.wellebex.quote.widget.pullrefresh.XScrollView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个股行情详情页
 */
public class QiiQuoteStockActivity extends QiiSocialBaseActivity
		implements QiiQuoteTimer.ITimerCallback,XScrollView.IXScrollViewListener,IWeiboHandler.Response{
	
	private static final int WX_THUMB_SIZE = 1920;
	/**
	 * Read only in onResume, and only when isFromLandScape is true, to restore mChartId and
	 * mPeroid. Because these fields are static they belong to the class rather than to one page,
	 * so they survive after this instance is recreated.
	 */
	public static int mChartIdFromLandScape ;
	public static int mPeroidFromLandScape ;
	/** 基金净值数据缓存 */
	public static ArrayList<StockFundNetWorthItem> sFundNetWorthLists;
	/** 是否从横屏返回 */
	public static Boolean isFromLandScape = false;
	/** 支持资金流向的市场 */
	static String[] markets = new String[] { "XSHG.ESA", "XSHE.ESA","XSHE.ESA.M","XSHE.ESA.GEM" };
	/** Level2是否继续使用 */
	public static boolean mContinueUse = false;
	
	/**
	 * Selects the request function id, the URL in sendInfoRequest, the parser in
	 * parserInfoResponse and the cache list in buildInfoModel. It must stay consistent with
	 * mRequestFuncNum, which is always set in the same place.
	 */
	private InfoType mCurrentInfoType = InfoType.News;
	/** 是否是f10数据 */
	private Boolean isF10Info = false;
	/** 是否是定制资讯 */
	private Boolean isCustomInfo = false;
	/** 定制资讯数据 */
	private JSONObject mGmuConfigStockInfo = null;
	/** 股票资讯对应gmu的type */
	private String mStockInfoType = "default";
	private RelativeLayout containerView;
	/** 资讯请求状态 */
	private enum InfoRequestStatus {
		/**
		 * InitRequest and switchRequest show the progress bar in sendInfoRequest and hide it in
		 * closeProgressClew. In buildInfoModel only InitRequest on the News tab replaces the
		 * cached list. Every other combination appends the new page to what is already cached.
		 */
		InitRequest, switchRequest, LoadingMoreRequest
	};
	/** 用来标记是从首次请求还是从更多请求*/
	private InfoRequestStatus mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;
	/** 资讯分页标志 */
	private int mCurrentInfoSplitePage = 1;
	private TextView mCommentTv;
	private TextView mAddMyStockTv;
	private LinearLayout webviewLL;
	private TextView mStockF10InfoView;
	
	private ArrayList<QiiInfoListDetails> mNewsList = null;
	private ArrayList<QiiInfoListDetails> mNoticeList = null;
	private ArrayList<QiiInfoListDetails> mStudyReportList = null;
	private StockFinalInfoData mFinals = null;
	private StockMeansInfoData mMeans = null;
	
	/** 普通资讯 */
	private ListView mInfoListView;
	/** 侧边栏标签 */
	private QwScrollNavigateView mScrollNavigateView;
	private QiiInfoDataListAdapter mAdapter = null;
	/** 加载更多 */		
	private TextView mCommonLoadingMoreTV;
	/** 加载进度 */
	private LinearLayout mRefreshLoadingPb;
	/**
	 * Holds the id of the last item in the most recently filled list page and is sent as start_id
	 * for the News, Notice and StudyReport tabs. It is reset to "0" only when a tab with no cache
	 * is requested again from the column listener.
	 */
	private String mStartId = "0";
	
	private LinearLayout mFrameContainer;
	private FrameLayout mChartContainer;
	private QiiButtonGroup mQuoteBar;
	/** 基本面*/
	private QiiStockInfoMeansWidget mStockMeansWidget;
	/** 报表资讯 */
	private QiiStockInfoFinalsWidget mStockFinalWidget;
	/** 展示港股、美股资讯 */
	private WebView mUsStockInfoView;
	/** 当前图表 */
	private QwTrendView mQwTrendView;
	/** 当前图表 */
	private QiiTrendWidget mTrendView;
	private QwKlineView mKlineView;
	private QiiFundNetWorthWidget mFundNetWorthView;
	private QiiLevel2Widget mLevel2View;
	private QWStockRealtimeWidget mRealtimeWidget;
	private QiiStockMoneyFlowWidget mFundFlowWidget;
	/** 当前图表周期 */
	private int mPeroid;
	private XScrollView mXScrollView;
	//------------------------------数据---------------------------------------------
	private TrendViewModel mTrendViewModel;
	private KlineViewModel mKlineViewModel;
	/**
	 * Rebuilt from scratch on every realtime (3001) message. It stays null until the first
	 * realtime arrives, and in that state assembleExchangeRealtime returns null, so custom bottom
	 * actions open without a snapshot.
	 */
	private ViewModel mRealtimeViewModel;
	private FundNetWorthViewModel mFundNetWorthViewModel;
	/**
	 * Holds the latest realtime snapshot. Refresh logic reads its trade status,
	 * showIndexLeadStocks reads its rise and fall lists, and the trend and fund net worth view
	 * models attach it. Before the first 3001 message it is null, and each of those readers checks
	 * for that.
	 */
	protected Realtime mStockRealtime;
	/** 报价字段配置 */
	private JSONArray mGumReportFormArray;
	/** 图表配置 */
	private JSONArray mGumQuoteChartArray;
	private JSONObject mGmuStyleObj;
	/** 股票对象 */
	private Stock mStock;
	/** 是否显示指数领涨、领跌个股 */
	private boolean isShowIndexLeadStocks;
	private QiiAccordionWidget mIndexLeadAccordion;
	/** 标记是显示领涨还是领跌*/
	private int mLeadingType;
	/** 当前图表ID */
	private int mChartId;
	/** K线数据下载标志位 */
	private boolean mIsKlineDataLoading;
	/** 是否停止刷新 */
	private boolean mStopRefreshing;
	/** 定位帮助类 */
	private MyStockQiiLoactionHelper myStockQiiLoactionHelper;
	/** 行情数据中心 */
	IDataCenter mDataCenter;
	/** 现价 */
	private String mPrice;
	/** GMU配置 */
	private GmuConfig mGmuConfig;
	/** Level2状态 */
	int mLevelStatus = 0;
	/** 是否配置了Level2 */
	private boolean haveLevel2 = false;
	/** 是否正在打开新页面 */
	private boolean mActivityOpenning;
	protected GestureDetector mGestureDetector;
	/** 报价区上方字段 */
	private String[] upInfomation = null;
	/** 报价区下方字段 */
	private String[] downInfomation = null;
	//----------------------------------函数----------------------------------------------
	@Override
	public void onLoadMore() {
		
	}
	/**
	 * 结束加载状态
	 */
	private void onLoad() {
		// Ends both pull states and updates the shown refresh time. It runs on every realtime
		// message and on a pull during trade status 5, so the pull indicator never stays open once
		// a quote answer arrives.
		mXScrollView.stopRefresh();
		mXScrollView.stopLoadMore();
		mXScrollView.setRefreshTime(getTime());
	}
	
	/**
	 * 获取时间
	 * 
	 * @return
	 */
	private String getTime() {
		// A new formatter is built on every call, so no formatter state is shared between calls.
		// The pattern gives month-day and a time to the second, and Locale.CHINA fixes the digit
		// and separator style no matter what the device locale is.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date());
	}
	/**
	 * 创建ScrollView
	 * 
	 * @param ctx
	 * 
	 * @return
	 */
	View initScrollView(Context ctx) {
		// Inflates the outer container and places the page layout inside the XScrollView through
		// setViewByRes. This must happen before any findViewById call in onInitActivity, because
		// every page view comes from that inner layout. Only pull-to-refresh is enabled; load-more
		// and auto-load are off, so onLoadMore is not triggered by scrolling. The background
		// colour reads mGmuStyleObj, so doGmu must already have run.
		containerView = (RelativeLayout) View.inflate(ctx, R.layout.qii_neeq_quote_stock_refresh_scroll_view, null);
		mXScrollView = (XScrollView) containerView.findViewById(R.id.scroll_view);
		mXScrollView.setPullRefreshEnable(true);
		mXScrollView.setPullLoadEnable(false);
		mXScrollView.setAutoLoadEnable(false);
		mXScrollView.setIXScrollViewListener(this);
		mXScrollView.setRefreshTime(getTime());
		//设置滚动区域内容布局
		mXScrollView.setViewByRes(R.layout.activity_qii_stock);
		int nBgColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "backgroundColor");
		containerView.setBackgroundColor(nBgColor);
		return containerView;
	}

	@Override
	public void onCreate(Bundle saveStateBundle) {
		// The Weibo helper is created and registered after super.onCreate, and shareToXinlangWeibo
		// uses it later. It must exist before any share menu action reaches that method.
		super.onCreate(saveStateBundle);
		//新浪微博
		mXinglangweiboUtils = new XinglangweiboUtils(this);
		mXinglangweiboUtils.initiateAndregisterApp();
	}
	@Override
	protected void initTitle(Bundle savedInstanceState, JSONObject params) {
		super.initTitle(savedInstanceState, params);
		// setBizFlags runs after super.initTitle because it writes into mPageheader, which the
		// base title set-up provides.
		setBizFlags();
	}

	/** 设置标签 */
	private void setBizFlags() {
		// Prefers the stock held by the latest realtime, because that one carries server fields.
		// It falls back to the stock built from params. The method runs both at title set-up and
		// on every realtime message, so the flags follow the newest data.
		Stock stock = mStock;
		if (mStockRealtime != null) {
			stock = mStockRealtime.getStock();
		}
		ArrayList<String> flags = QuoteUtils.getBizFlags(stock);
		mPageheader.setBizFlags(flags);
	}
	/**
     * 初始化Activity
     */
	@TargetApi(11)
	@Override                                                                                                        
	protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
		// Order matters here. doGmu builds mStock and the config arrays that almost every later
		// step reads. setContentView must come before findViewById. mContext is assigned before
		// register() because register calls registerReceiver through mContext. mPeroid starts at
		// -1, which means trend, and mChartId starts at the trend button to match.
		doGmu(params);
		setContentView(initScrollView(this));
		mContext = this;
		register();
		mPeroid = -1;
		//默认选中为分时
		mChartId = R.id.qii_bar_trend_button;
		
		//设置主标题
		setPrimaryTitle();
		
		mFrameContainer = (LinearLayout)findViewById(R.id.frame_container);
		mChartContainer = (FrameLayout)findViewById(R.id.quote_widget);
		webviewLL = (LinearLayout)findViewById(R.id.webviewLL);
		// 添加点击事件-调用横屏
		mChartContainer.setOnClickListener(mOnClickListener);
		
		mQuoteBar = (QiiButtonGroup) findViewById(R.id.qii_quote_bar);
		mQuoteBar.setOnButtonClick(mOnClickListener);
		stockQuoteChartInit();
		//底部区域
		final LinearLayout stockDetailLeftBtnArea = (LinearLayout)findViewById(R.id.StockDetailLeftBtnArea);
		final LinearLayout stockDetailRightBtnArea = (LinearLayout)findViewById(R.id.StockDetailRightBtnArea);
		buildBottomMeans(stockDetailLeftBtnArea, stockDetailRightBtnArea);

		// The data center is chosen for this stock and must exist before showTrend, because
		// showTrend calls loadTrendData, which goes through mDataCenter. The K-line model is
		// created here but receives no data until a K-line button is pressed.
		mDataCenter = DataCenterFactory.getDataCenter(mStock);
		//Kline数据
		mKlineViewModel = new KlineViewModel(mStock);
		mKlineViewModel.setStock(mStock);
		showTrend();
		showRealtime();
		
		// Integer.MIN_VALUE serves throughout as the "colour not configured" value returned by the
		// style lookups. When it comes back, the resource colour is used for the navigator
		// background instead.
		int tabviewBgColor = Integer.MIN_VALUE;
		if(mGmuConfig != null) {
			tabviewBgColor = mGmuConfig.getStyleColor("tabViewBackgroundColor");
		}
		if(tabviewBgColor == Integer.MIN_VALUE) {
			tabviewBgColor = getResources().getColor(R.color.common_hsv_bg);
		}
		//显示侧边栏
		mScrollNavigateView = (QwScrollNavigateView) findViewById(R.id.StockNavigageView);
		mScrollNavigateView.setBackgroundColor(tabviewBgColor);
		mScrollNavigateView.setScroll(false);
		mScrollNavigateView.setVisibility(View.GONE);
		mScrollNavigateView.setType("StockInfo");
		
		// mStockInfoType comes from parseStockInfoType and stays "default" when no stockInfo entry
		// matches the code type. A value other than f10, default or custom builds no info section
		// at all, leaving the navigator hidden.
		if ("f10".equalsIgnoreCase(mStockInfoType)) {
			showF10StockInfo();
		} else if("default".equalsIgnoreCase(mStockInfoType)){
			showDefaultStockInfo();
		} else if("custom".equalsIgnoreCase(mStockInfoType)){
			showCustomStockInfo();
		}
		if(isSupportFundFlow()){
			initStockFundFlow();
		}
		//设置默认的显示图表
		View view = mQuoteBar.findViewById(mChartId);
		if(view != null) {
			view.performClick();
		} else {
			mQuoteBar.selectTabItem(0);
		}
	}
	/**
	 * 获取F10资讯
	 */
	private void showF10StockInfo() {
		// Setting isF10Info makes the column listener send every tab value straight to
		// loadF10StockInfo as a filter. The title list comes back as message 2006, which builds
		// the tabs, and the content for filter 0 comes back as message 2007.
		isF10Info = true;
		mScrollNavigateView.setVisibility(View.VISIBLE);
		mStockF10InfoView = (TextView) findViewById(R.id.qii_stock_f10info_tv);
		mStockF10InfoView.setVisibility(View.VISIBLE);
		loadF10StockInfoTitleList();
		loadF10StockInfo(0);
	}
	/**
	 * 是否支持资金流向
	 */
	private boolean isSupportFundFlow() {
		// The code type is upper-cased and then prefix-matched against markets. For example,
		// "xshe.esa.gem" becomes "XSHE.ESA.GEM", which starts with "XSHE.ESA", so the result is
		// true. A null or empty code type returns false.
		boolean supported = false;
		String codeType = mStock.getCodeType();
		if(!TextUtils.isEmpty(codeType)) {
			codeType = codeType.toUpperCase();
			for(String market : markets) {
				if(codeType.startsWith(market)) {
					return true;
				}
			}
		}
		return supported;
	}
	/**
	 * 显示默认的资讯
	 */
	private void showDefaultStockInfo() {
		// The result map is expected to hold both "type" and "flag", because both are unboxed
		// directly. "type" decides whether the web page info path is used; "flag" is the tab
		// number passed on to it.
		HashMap<String, Object> tempMap = QiiStockUtils.getOtherStockTypeResult(mStock);
		boolean type = (Boolean) tempMap.get("type");
		int flag = (Integer) tempMap.get("flag");
		ArrayList<CommonStockRankTool> list = getStockInfoColumnHeaderList();
		// A single tab whose name equals the index-info string means there is nothing to switch
		// between, so the navigator stays hidden. Every other list is installed as the column
		// headers and the navigator is shown.
		if (list.size() == 1 && list.get(0)
				.name.equals(getString(R.string.qii_quote_index_info))) {
			mScrollNavigateView.setVisibility(View.GONE);
		} else {
			mScrollNavigateView.setColumnHeader(list);
			mScrollNavigateView.setVisibility(View.VISIBLE);
		}
		mScrollNavigateView.buildScrollNavigateView();
		mScrollNavigateView.setCommonColumnHeaderListener(commonColumnHeaderListener);
		
		// Indexes and the web page info types return before the list views are looked up, so
		// mInfoListView and the mean and final widgets stay null for them. If either path throws,
		// the code falls through and builds the normal news list instead.
		try {
			//领涨领跌股
			if(QiiStockUtils.isIndex(mStock)) {
				isShowIndexLeadStocks = true;
				showIndexLeadStocks();
				return;
			}
			if(type) {
				showUsHkIndexFundBondStockInfo(flag);
				return;
			}
		}catch (Exception e) {
			isCustomInfo = false;
			e.printStackTrace();
		}
		//初始化加入等待view
		ViewStub viewstub = (ViewStub) findViewById(R.id.qii_stock_info_stub);
		viewstub.setVisibility(View.VISIBLE);
		mRefreshLoadingPb = (LinearLayout) findViewById(R.id.CommonRefreshLoadingProgressBarLayout);
		mCommonLoadingMoreTV = (TextView) findViewById(R.id.CommonLoadingMoreTV);
		//加载更多的提示文本
		mCommonLoadingMoreTV.setOnClickListener(mLoadingMoreOnClickListener);
	
		mInfoListView = (ListView) findViewById(R.id.refresh_list);
		mStockMeansWidget = (QiiStockInfoMeansWidget) findViewById(R.id.StockMeansView);
		mStockFinalWidget = (QiiStockInfoFinalsWidget) findViewById(R.id.StockFinalView);
		
		int listSelectBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tableCellHighlightedColor");
		int listSpliteLineBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "seperatorLineColor");
		int meansInfoBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "infoBackgroundColor");
		//列表选中背景色
		if(listSelectBgC != Integer.MIN_VALUE) {
			ColorDrawable listSelectCd = new ColorDrawable();
			listSelectCd.setColor(listSelectBgC);
			mInfoListView.setSelector(listSelectCd);
		}
		//列表分割线背景色
		if(listSpliteLineBgC != Integer.MIN_VALUE) {
			ColorDrawable spliteLineCD = new ColorDrawable();
			spliteLineCD.setColor(listSpliteLineBgC);
			mInfoListView.setDivider(spliteLineCD);
			mInfoListView.setDividerHeight(Tool.dip2px(mContext, 1.0F));
		}
		//基本面，报表背景色
		if(meansInfoBgC != Integer.MIN_VALUE) {
			mStockMeansWidget.setBackgroundColor(meansInfoBgC);
		}
		// changeInfoView clears the adapter and shows the list. The first request is News with
		// InitRequest, so buildInfoModel replaces mNewsList rather than appending to it.
		changeInfoView();
		//初始化展示
		mCurrentInfoType = InfoType.News;
		mRequestFuncNum = "20103001";
		mCurrentInfoRequestStatus = InfoRequestStatus.InitRequest;
		sendInfoRequest();
	}
	/**
	 * 初始化资金流向
	 */
	private void initStockFundFlow() {
		// The feature needs both a supported market, checked by the caller, and the StockFundFlow
		// switch in the config. The stub is inflated only once; after inflation findViewById no
		// longer finds it, which the null check covers. COLOR_TEXT is a static field, so the
		// configured text colour applies to every QiiStockMoneyFlowWidget. onRefresh later calls
		// loadFundFlow on the widget set up here.
		boolean isOpenStockFundFlow = QiiStockUtils.isOpenStockFundFlow(mGmuConfig.getConfig(), "StockFundFlow");
		if(isOpenStockFundFlow) {
			ViewStub viewStub = (ViewStub)findViewById(R.id.qii_stock_fund_flow_stub);
			if(viewStub != null) {
				viewStub.setVisibility(View.VISIBLE);
				String txt = mContext.getResources().getString(R.string.qii_fund_flow);
				QiiButtonGroup fundFlowBar = (QiiButtonGroup) findViewById(R.id.qii_quote_fund_flow_bar);
				fundFlowBar.addButton(txt, 0,R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
				int tabviewBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tabViewBackgroundColor");
				if(tabviewBgC != Integer.MIN_VALUE) {
					fundFlowBar.setTabBackgroundColor(tabviewBgC);
				}
				if(mGmuConfig != null) {
					int textColor = mGmuConfig.getStyleColor("textColor");
					if(textColor != Integer.MIN_VALUE) {
						QiiStockMoneyFlowWidget.COLOR_TEXT = textColor;
					}
				}
				mFundFlowWidget = (QiiStockMoneyFlowWidget)findViewById(R.id.qii_quote_fund_flow_widget);
				mFundFlowWidget.setStock(mStock);
			}
		}
	}
	
	/**
	 * 设置主标题
	 */
	private void setPrimaryTitle() {
		// Builds the title as the name followed by the display code in brackets, with an empty
		// name when none is known. For example, name "ABC" and display code "600001" give
		// "ABC(600001)". It runs again whenever a realtime message supplies a non-empty name.
		String stockName = mStock.getStockName();
		if(TextUtils.isEmpty(stockName)){
			stockName = "";
		}
		mPrimaryTitle = stockName+"("+QiiStockUtils.getDisplayCode(mStock)+")";
		setTitle(mPrimaryTitle);
	}

	/**
	 * 解析Gmu Config 配置文件
	 * 1. 获取GmuConfig 
	 * @param params
	 */
	private void doGmu(JSONObject params) {
		// The order is fixed: the stock must be built from params before the config is parsed,
		// because parseStockInfoType matches entries against the stock's code type.
		getGmuConfigParam(params);
		//获取GmuConfig
		mGmuConfig = getGmuConfig();
		parserGmuConfig();
	}
	private void getGmuConfigParam(JSONObject params){
		// mStock is created only when params is non-null. A key that is absent leaves its field
		// unset. One try block covers all three keys, so a failure while reading one key skips the
		// keys after it.
		if(params != null) {
			mStock = new Stock();
			try {
				if (params.has("stockCode")) {
					mStock.setStockcode(params.getString("stockCode"));
				}
				if (params.has("stockName")) {
					mStock.setStockName(params.getString("stockName"));
				}
				if (params.has("codeType")) {
					mStock.setCodeType(params.getString("codeType"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * getJSONArray throws when a key is absent. A config without "reportForm" therefore also
	 * leaves mGumQuoteChartArray null and skips stockInfo parsing. Later code treats a null array
	 * as "use the defaults", so such a config still gives the default chart buttons and quote
	 * fields.
	 */
	private void parserGmuConfig() {
		if(mGmuConfig != null) {
			JSONObject gmuConfigObj = mGmuConfig.getConfig();
			mGmuStyleObj = mGmuConfig.getStyle();
			if(gmuConfigObj != null) {
				try {
					mGumReportFormArray = gmuConfigObj.getJSONArray("reportForm");
					mGumQuoteChartArray = gmuConfigObj.getJSONArray("quoteChart");
					//解析资讯栏目
					parseStockInfoType(gmuConfigObj.optJSONArray("stockInfo"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * 查找到对应栏目的资讯类型
	 * @param args
	 */
	void parseStockInfoType(JSONArray args) {
		// Tries the full code type first, then drops one trailing ".segment" at a time until the
		// string is empty. For example, "XSHE.ESA.GEM" tries "XSHE.ESA.GEM", then "XSHE.ESA", then
		// "XSHE". At each level the first item in array order whose markets list matches wins, so
		// a more specific entry beats a broader one. With no match, mStockInfoType keeps "default"
		// and mGmuConfigStockInfo stays null.
		if(args != null) {
			if(mStock != null) {
				String codeType = mStock.getCodeType();
				int length = args.length();
				boolean flag = false;
				JSONObject resultConfig = null;
				while(!TextUtils.isEmpty(codeType) && !flag) {
					for (int i = 0; i < length; i++) {
						JSONObject configItem = args.optJSONObject(i);
						flag = isExistMarketType(configItem.optJSONArray("markets"), codeType);
						if(flag) {
							resultConfig = configItem;
							break;
						}
					}
					if(codeType.contains(".")) {
						codeType = codeType.substring(0, codeType.lastIndexOf('.'));
					} else {
						codeType = "";
					}
				}
				if(resultConfig != null) {
					mStockInfoType = resultConfig.optString("type");
					//处理定制资讯
					mGmuConfigStockInfo = resultConfig;
				}
			}
		}
	}
	/**
	 * 查找当前股票代码是否存在定义的市场块中
	 * @param markets
	 * @param marketType
	 * @return
	 */
	private boolean isExistMarketType(JSONArray markets, String marketType) {
		// Unlike checkQuoteMarketExist, this is an exact, case-insensitive equality test, not a
		// prefix match, which is why parseStockInfoType shortens the code type itself. An empty or
		// null markets array returns false.
		boolean exists = false;
		if(markets != null && markets.length() != 0 && !TextUtils.isEmpty(marketType)) {
			int len = markets.length();
			for (int i = 0; i < len; i++) {
				String market = markets.optString(i);
				if(marketType.equalsIgnoreCase(market)) {
					return true;
				}
			}
		}
		return exists;
	}
	/**
	 * 根据配置初始化图表按钮
	 */
	private void stockQuoteChartInit() {
		// Every config item whose markets match adds one button per chart key, in array order, so
		// two matching items both add their buttons. An exception stops the scan but keeps any
		// buttons already added. If the array is missing or nothing matches, the four default
		// buttons are added.
		if(mGumQuoteChartArray == null) {
			showStockQuoteChartValue("");
			return;
		}
		boolean isExist = false;
		int len = mGumQuoteChartArray.length();
		for (int chItem = 0; chItem < len; chItem++) {
			try {
				JSONObject quoteChartObj = (JSONObject) mGumQuoteChartArray.get(chItem);
				JSONArray quoteChartMarket = quoteChartObj.getJSONArray("markets");
				if(checkQuoteMarketExist(quoteChartMarket)) {
					isExist = true;
					JSONArray quoteChartChart = quoteChartObj.getJSONArray("chart");
					if(quoteChartChart != null) {
						int length = quoteChartChart.length();
						for (int chartItem = 0; chartItem < length; chartItem++) {
							String charts = (String) quoteChartChart.get(chartItem);
							showStockQuoteChartValue(charts);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		if(!isExist) {
			showStockQuoteChartValue("");
		}
	}
	/**
	 * 当前股票是否属于配置的市场
	 */
	private boolean checkQuoteMarketExist(JSONArray markets) throws JSONException {
		// Only the configured market is upper-cased; the stock's code type is compared as it is.
		// So "xshg" in the config matches a code type starting with "XSHG", but not one starting
		// with "xshg". Empty market strings are skipped.
		if(markets != null) {
			int len = markets.length();
			String codeType = mStock.getCodeType();
			for (int marketItem = 0; marketItem < len; marketItem++) {
				String market = (String) markets.get(marketItem);
				market = market.toUpperCase();
				if(!TextUtils.isEmpty(market) && codeType.startsWith(market)) {
					return true;
				}
			}
		}
		return false;
	}
	/**
	 * 添加图表按钮，key为空时添加默认按钮
	 */
	private void showStockQuoteChartValue(String key) {
		// An empty key adds trend, day, week and month in that order. Each known key adds its
		// single button, and keys are matched case-insensitively. An unknown key adds nothing but
		// still reapplies the tab colour. "Level2" also sets haveLevel2, which
		// switchToStockLandspace passes on to the landscape page.
		if(TextUtils.isEmpty(key)) {
			mQuoteBar.addButton(R.string.qii_trend, R.id.qii_bar_trend_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
			mQuoteBar.addButton(R.string.qii_kline_period_day, R.id.qii_bar_kline_period_day_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
			mQuoteBar.addButton(R.string.qii_kline_period_week, R.id.qii_bar_kline_period_week_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
			mQuoteBar.addButton(R.string.qii_kline_period_month, R.id.qii_bar_kline_period_month_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("TrendLine".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_trend, R.id.qii_bar_trend_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("KLineDay".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_kline_period_day, R.id.qii_bar_kline_period_day_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("KLineWeek".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_kline_period_week, R.id.qii_bar_kline_period_week_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("KLineMonth".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_kline_period_month, R.id.qii_bar_kline_period_month_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("NetValue".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_fund_net_worth, R.id.qii_bar_fund_net_worth_button, R.style.qii_quote_bar_nomal_value, mGmuStyleObj);
		} else if("Level2".equalsIgnoreCase(key)) {
			mQuoteBar.addButton(R.string.qii_level2, R.id.qii_bar_level2_button, R.style.qii_quote_bar_special_value, mGmuStyleObj);
			haveLevel2 = true;
		}
		int tabviewBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tabViewBackgroundColor");
		if(tabviewBgC != Integer.MIN_VALUE) {
			mQuoteBar.setTabBackgroundColor(tabviewBgC);
		}
	}
	/**
	 * 显示底部菜单
	 */
		
	private void buildBottomMeans(final LinearLayout stockDetailLeftBtnArea,
			final LinearLayout stockDetailRightBtnArea) {
		// Reads the optional "bottomMenu" object. Its "left" and "right" arrays fill the two
		// button areas independently, so either side may be empty. Bad JSON in one part stops the
		// rest of the menu.
		JSONObject config = mGmuConfig.getConfig();
		if(config != null && config.has("bottomMenu")) {
			try {
				JSONObject bottomMenuJb = config.getJSONObject("bottomMenu");
				if(bottomMenuJb != null) {
					if(bottomMenuJb.has("left")) {
						JSONArray leftBtnArr = bottomMenuJb.getJSONArray("left");
						if(leftBtnArr != null) {
							buildBottomMeanItem(stockDetailLeftBtnArea, leftBtnArr);
						}
					}
					if(bottomMenuJb.has("right")) {
						JSONArray rightBtnArr = bottomMenuJb.getJSONArray("right");
						if(rightBtnArr != null) {
							buildBottomMeanItem(stockDetailRightBtnArea, rightBtnArr);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 展示底部区域
	 */
	private void buildBottomMeanItem(LinearLayout mStockDetailBtnArea, JSONArray btnArrays) throws JSONException{
		// Builds one text button per entry, in array order. Only "custom" reads title and action;
		// the action travels to bottomBtnOnClickListener through the helper. The comment button
		// keeps a reference in mCommentTv so later count replies can relabel it, and the
		// add-my-stock button keeps mAddMyStockTv so its label can flip.
		int len = btnArrays.length();
		if(len > 0) {
			for (int i = 0; i < len; i++) {
				JSONObject btnItemObj = (JSONObject) btnArrays.get(i);
				if(btnItemObj != null && btnItemObj.has("type")) {
					String type = btnItemObj.getString("type");
					if(!TextUtils.isEmpty(type)) {
						TextView bottomTv = null;
						String title = "";
						String action = "";
						if("custom".equals(type)) {
							if(btnItemObj.has("title")) {
								title = btnItemObj.getString("title");
							}
							if(btnItemObj.has("action")) {
								action = btnItemObj.getString("action");
							}
							bottomTv = QiiSsContant.getBottomMenuTv(mContext, "custom", title, action, bottomBtnOnClickListener);
						} else if("comment".equals(type)) {
							// Because this flag is set during set-up, the first onResume and every
							// later one calls loadRecommendStockInfo to refresh the count.
							enableRcmd = true;
							title = "0条评论";
							bottomTv = QiiSsContant.getBottomMenuTv(mContext, "comment", title, action, bottomBtnOnClickListener);
							Drawable leftD = mContext.getResources().getDrawable(R.drawable.jiangu);
							leftD.setBounds(0, 0, leftD.getMinimumWidth(), leftD.getMinimumHeight());
							 bottomTv.setCompoundDrawables(leftD, null, null, null);
							 bottomTv.setPadding(0, 15, 0, 0);
							mCommentTv = bottomTv;
						} else if("addMyStock".equals(type)) {
							title = getAddMyStockShowTxt();
							bottomTv = QiiSsContant.getBottomMenuTv(mContext, "addMyStock", title, action, bottomBtnOnClickListener);
							mAddMyStockTv = bottomTv;
						}
						mStockDetailBtnArea.addView(bottomTv);
					}
				}
			}
		}
	}
	/**
	 * 获取添加自选股按钮文本
	 */
	private String getAddMyStockShowTxt() {
		// Uses the same membership test as setAddMyStockButtonText, but returns literal text for
		// the initial label instead of string resources.
		RuntimeConfig runtimeConfig = CommonApplication.getInstance().getRuntimeConfig();
		String txt;
		if(mStock != null && runtimeConfig.existMyStock(mStock)) {
			txt = "－删除自选";
		} else {
			txt = "+添加自选";
		}
		return txt;
	}
	/**
	 * 设置添加自选股按钮文本
	 */
	private void setAddMyStockButtonText() {
		RuntimeConfig runtimeConfig = CommonApplication.getInstance().getRuntimeConfig();
		if(mAddMyStockTv != null) {
			if(mStock != null && runtimeConfig.existMyStock(mStock)) {
				mAddMyStockTv.setText(R.string.qii_delete_mystock);
			} else {
				mAddMyStockTv.setText(R.string.qii_add_mystock);
			}
		}
	}
	/**
	 * 资讯列表加载更多事件
	 */
	private View.OnClickListener mLoadingMoreOnClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Load-more does not append here. It opens a separate list page with the tab's
			// function id and a title made of the tab name plus a suffix, so the detail page's own
			// list keeps its current content.
			String title = "";
			String funcNo = "20103001";
			if(mCurrentInfoType == InfoType.News) {
				title += getString(R.string.my_stock_navigate_bar_news)+"更多资讯";
				funcNo = "20103001";
			} else if(mCurrentInfoType == InfoType.Notice) {
				title += getString(R.string.my_stock_navigate_bar_notice)+"更多资讯";
				funcNo = "20103002";
			} else if(mCurrentInfoType == InfoType.StudyReport) {
				title += getString(R.string.my_stock_navigate_bar_study_report)+"更多资讯";
				funcNo = "20103004";
			}
			Intent intent = new Intent();
			intent.putExtra("func_no", funcNo);
			intent.putExtra("title", title);
			intent.putExtra(QiiSsContant.KEY_INFO_TYPE, 0);
			if(mStock != null) {
				intent.putExtra("stockcode", QiiStockUtils.getDisplayCode(mStock));
				intent.putExtra("stocktype", mStock.getCodeType());
			}
			QiiActivityForward.forward(QiiQuoteStockActivity.this, "STOCK_INFO_TITLE_LIST_MORE", intent);
		}
	};

	/**
	 * 股票侧边拦栏目选择事件
	 */
	private CommonColumnHeaderListener commonColumnHeaderListener = new CommonColumnHeaderListener() {
		
		@Override
		public void loadData(String value) {
			// value is the tab's filepk string: "1" to "5" for the list, means and finals tabs,
			// "6" and "7" for leading stocks, "8" to "13" for the web info types. In F10 mode the
			// number goes straight through as the content filter. A non-numeric value makes
			// parseInt throw.
			int tag = Integer.parseInt(value);
			ArrayList<QiiInfoListDetails> tempInfoDetails = null;
			StockFinalInfoData finals = null;
			StockMeansInfoData means = null;
			if(isF10Info) {
				loadF10StockInfo(tag);
			} else {
				//资讯类型选择
				switch (tag) {
				case 1:
					mCurrentInfoRequestStatus = InfoRequestStatus.switchRequest;
					mCurrentInfoType = InfoType.News;
					mRequestFuncNum = "20103001";
					tempInfoDetails = mNewsList;
					changeInfoView();
					break;
				case 2:
					mCurrentInfoRequestStatus = InfoRequestStatus.switchRequest;
					mCurrentInfoType = InfoType.Notice;
					mRequestFuncNum = "20103002";
					tempInfoDetails = mNoticeList;
					changeInfoView();
					break;
				case 3:
					mCurrentInfoRequestStatus = InfoRequestStatus.switchRequest;
					mCurrentInfoType = InfoType.StudyReport;
					mRequestFuncNum = "20103004";
					tempInfoDetails = mStudyReportList;
					changeInfoView();
					break;
				case 4:
					mCurrentInfoType = InfoType.Means;
					mRequestFuncNum = "20101002,20101004,20101005,20101011";
					means = mMeans;
					changeMeanView();
					break;
				case 5:
					mCurrentInfoType = InfoType.Finals;
					mRequestFuncNum = "20101009,20101010";
					finals = mFinals;
					changeFinalView();
					break;
				case 6:
					mLeadingType = 6;
					showIndexLeadStocks();
					break;
				case 7:
					mLeadingType = 7;
					showIndexLeadStocks();
					break;
				case 8:
					showUsHkIndexFundBondStockInfo(8);
					break;
				case 9:
					showUsHkIndexFundBondStockInfo(9);
					break;
				case 10:
					showUsHkIndexFundBondStockInfo(10);
					break;
				case 11:
					showUsHkIndexFundBondStockInfo(11);
					break;
				case 12:
					showUsHkIndexFundBondStockInfo(12);
					break;
				case 13:
					showUsHkIndexFundBondStockInfo(13);
					break;
				default:
					mCurrentInfoRequestStatus = InfoRequestStatus.switchRequest;
					mCurrentInfoType = InfoType.News;
					mRequestFuncNum = "20103001";
					changeInfoView();
					break;
				}
				// Applies only to stocks that are not indexes or US stocks and not in F10 mode. If
				// nothing is cached for the tab, the page and start id reset and a request goes
				// out; this also happens for tabs 6 to 13 and the default, which cache nothing. A
				// cached list is shown at once, and five or more items bring back the load-more
				// hint. Cached means and finals are redrawn without parsing again.
				if(!QiiStockUtils.isIndex(mStock) && !QiiStockUtils.isUsStock(mStock) && !isF10Info) {
					if (tempInfoDetails == null && finals == null && means == null) {
						mCurrentInfoSplitePage = 1;
						mStartId = "0";
						sendInfoRequest();
					} else if (InfoType.News == mCurrentInfoType
							|| InfoType.Notice == mCurrentInfoType
							|| InfoType.StudyReport == mCurrentInfoType) {
						if (tempInfoDetails.size() < 5) {
							closeLoadingMoreDataClew();
						} else {
							loadingMoreDataClew();
						}
						showInfoView(tempInfoDetails);
					} else if (InfoType.Means == mCurrentInfoType) {
						showStockMeansInfoView(means, false);
					} else if (InfoType.Finals == mCurrentInfoType) {
						showStockFinalsInfoView(finals);
					}
				}
			}
		}
	};
	/**
	 * 股票资讯ListItem点击事件
	 */
	private OnItemClickListener mInfoListOnItemClickListener = new OnItemClickListener() {
		
		@Override
		protected Object clone() throws CloneNotSupportedException {
			return super.clone();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The row view must carry its QiiInfoListDetails as its tag; a row without one is
			// ignored. The position and id are not used.
			QiiInfoListDetails details =  (QiiInfoListDetails)view.getTag();
			if(details != null) {
				QiiSsContant.loadInfoListDetailsData(QiiQuoteStockActivity.this, details, true);
			}
		}
	};
	/**
	 * QiiQuoteStockActivity首页底部按钮点击事件
	 */
	private OnClickListener bottomBtnOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			//跳转到评论界面
			if(id == R.id.StockDetailsBottmMenu_Comment) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("stock_key", mStock);
				bundle.putInt(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_UP, mRecommendStockUp);
				bundle.putInt(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_DOWN, mRecommendStockDown);
				bundle.putString(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_PRICE, mPrice);
				bundle.putParcelable("key_gmu_config", mGmuConfig);
				GmuManager.openGmu("gmu://QII_QUOTE_RECOMMEND_STOCK", null, bundle);
			} else if(id == R.id.StockDetailsBottmMenu_AddMyStock) {//添加到自选股
				onAddMyStockClick();
			} else {
				String tag = (String) v.getTag();
				if(!TextUtils.isEmpty(tag) && tag.contains("gmu://") && tag.contains("%stockCode")) {
					String stockCode = mStock.getStockcode();
					tag = tag.replace("%stockCode", stockCode);
					JSONObject exchangeRealtimeJsonObject=assembleExchangeRealtime();
					GmuManager.openGmu(tag, exchangeRealtimeJsonObject, null);
				}
			}
		}
	};
	
	/**
	 * Both start at 0 and change only when a 50004 reply has a non-zero reference count.
	 */
	private int mRecommendStockUp = 0;
	private int mRecommendStockDown = 0;
	/**
	 * 相关板块跳转回调
	 */
	private QWStockRealtimeWidget.StockRelatedBlockI mStockRelatedBlockI = new QWStockRealtimeWidget.StockRelatedBlockI() {
		
        @Override
        public void goToStockRelatedBlock() {
            // Opens the related block page with this page's config and stock. It is attached only
            // when showRealtime decides the related block is enabled.
            Bundle bundle = new Bundle();
            bundle.putParcelable("key_gmu_config", getGmuConfig());
            bundle.putSerializable("stock",mStock);
            GmuManager.openGmu("gmu://STOCK_RELATED_BLOCK", null, bundle);
        }
    };
    /** 推荐涨跌数广播接收器 */
    private QiiStockRecommendUpDownNumberBroadcastReceiver mSRUDNumberBroadcast = null;
    /**
     * 是否启用评论
     */
    boolean enableRcmd = false;
    private Handler mMyStockHandler = new Handler(){
    	@Override
    	public void handleMessage(Message msg) {
    		// Handles the reply to the location share post. Success is defined by a "data" object
    		// containing "id"; any reply missing either throws a JSONException and shows the
    		// failure toast. Messages whose object is not a JSONObject are ignored.
    		if (msg.obj instanceof JSONObject){
    			JSONObject retObj = (JSONObject) msg.obj;
    			if (retObj != null){
    				try {
						JSONObject data=retObj.getJSONObject("data");
						data.getString("id");
						Toast.makeText(QiiQuoteStockActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(QiiQuoteStockActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
					}
    			}
    		}
    	}
    };
	/**
	 * 分享链接前缀
	 */
	public 	String goTolightURL="http://light.example/apps/quote-YOUR_APP_ID/index.html#quote/";
	
	/**
	 * 网络请求结果处理
	 */
	Handler handler_ = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// what 1024 carries a server reply, identified by serial_number; what 1025 carries a
			// network error text under "RequestNetworkException". An "error_no" key marks a failed
			// reply, and only the two known serials get a message. Any exception during handling
			// is caught, so one bad reply does not break later ones.
			if(msg != null && msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject) msg.obj;
				int msgWhat = msg.what;
				try {
					switch (msgWhat) {
					case 1024:
						if (retObj.has("error_no")) {
							if (retObj.has("serial_number") && "get_Recommend_Stock_Info_50004".equals(retObj.get("serial_number"))) {
								QIINotificationHelper.showMessage("获取评论信息失败");
							} else if (retObj.has("serial_number") && "getFundNetWorth".equals(retObj.get("serial_number"))) {
								QIINotificationHelper.showMessage("获取基金净值信息失败");
							}
						} else if (retObj.has("serial_number") && "get_Recommend_Stock_Info_50004".equals(retObj.get("serial_number"))) {
							JSONObject recoStockInfo = retObj.getJSONObject("data");
							if(recoStockInfo != null){
								// A count of 0 only relabels the button and keeps the previous up
								// and down values. A non-zero count updates the label and both
								// values used by the comment page.
								if((Integer)recoStockInfo.get("referencecount") == 0){
									setRecommendNumber(0);
								}else{
									setRecommendNumber(recoStockInfo.getInt("referencecount"));
									mRecommendStockUp = (Integer)recoStockInfo.get("up");
									mRecommendStockDown = (Integer)recoStockInfo.get("down");
								}
							} else {
								if(mCommentTv != null) {
									mCommentTv.setText("");
								}
							}
						} else if(retObj.has("serial_number") && "getFundNetWorth".equals(retObj.get("serial_number"))){
							parserFundNetWorth(retObj);
						}
						break;
					case 1025:
						QIINotificationHelper.showMessage((String) retObj.get("RequestNetworkException"));
						break;

					default:
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * Codes 2343 and 2344 carry error text from InfoParserTools. parserInfoError shows it only on
	 * the three list tabs; on the mean and final tabs it has no visible effect.
	 */
	Handler infoParserHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 2343:
				case 2344:
					parserInfoError((String)msg.obj);
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * 解析资讯请求资讯错误
	 * @param obj 错误原因
	 */
	protected void parserInfoError(String obj) {
		if (InfoType.News == mCurrentInfoType
				|| InfoType.Notice == mCurrentInfoType
				|| InfoType.StudyReport == mCurrentInfoType) {
			loadingExceptionDataClew(obj);
		} else if (InfoType.Means == mCurrentInfoType) {
		} else if (InfoType.Finals == mCurrentInfoType) {
		}
	}
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Messages are dropped once the page is finishing or paused, so views are not touched
			// after onPause. Returning false lets the Handler's own handleMessage run, which does
			// nothing for a plain Handler. A message without an object is also dropped, because
			// every branch reads a QiiDataCenterMessage.
			if (isFinishing()) {
				return false;
			}
			if (mStopRefreshing) {
				return false;
			}
			if (msg == null || msg.obj == null) {
				return false;
			}
			QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
			// 3001 carries realtime. onLoad runs first so the pull indicator closes.
			// mStockRealtime is stored before setBizFlags because that method reads it. The
			// pre-close price is copied onto mStock for assembleExchangeRealtime. US stocks and
			// indexes redraw QwTrendView, and indexes also refresh their leading lists; all other
			// stocks feed QiiTrendWidget. The quote widget always gets the new model.
			if (msg.what == 3001) {
				onLoad();//更新时间(加载入口)
				Realtime realtimeObj =null;
				Realtime realtime= dataMessage.getMessageData(realtimeObj); 
				mStockRealtime = realtime;
				changeSecondTitle(realtime);
				//设置股票标签
				setBizFlags();
				String stockName = mStockRealtime.getName();
				if(!TextUtils.isEmpty(stockName)) {
					mStock.setStockName(stockName);
					setPrimaryTitle();
				}
				if (mTrendViewModel != null) {
					mTrendViewModel.setRealtime(mStockRealtime);
				}
				mStock.setPreClosePrice(realtime.getPreClosePrice());

				mRealtimeViewModel = new RealtimeViewModel();
				mRealtimeViewModel.setRealtime(realtime);
				if(QiiStockUtils.isUsStock(mStock)) {
					mQwTrendView.invalidate();
				} else if(QiiStockUtils.isIndex(mStock)) {
					mQwTrendView.invalidate();
					showIndexLeadStocks();
				} else if (QiiStockUtils.isFuture(mStock)) {
					mTrendView.setRealtimeViewModel(mRealtimeViewModel);
					mTrendView.invalidate();
				} else {
					mTrendView.setRealtimeViewModel(mRealtimeViewModel);
					mTrendView.invalidate();
				}
				mRealtimeWidget.setRealtimeViewModel(mRealtimeViewModel);
				//现价
				try {
					// The price is kept as text only for the comment page. If reading it throws,
					// the previous value stays.
					mPrice = Double.toString(mRealtimeViewModel.getRealtime().getNewPrice());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == 6002) {
				// 6002 carries a K-line page. After showKline the model's data is null, so the
				// first page replaces it and dataAdded stays 0. Later pages are prepended as older
				// history. For example, 120 held plus 120 new gives 240, and dataAdded 120 lets
				// the view keep its position. Clearing mIsKlineDataLoading allows the next page.
				ArrayList<StockKlineItem> klineItems = null;
				ArrayList<StockKlineItem> newKlineItems = dataMessage.getMessageData(klineItems);
				int dataAdded = 0;
				ArrayList<StockKlineItem> datas = mKlineViewModel.getStockDatas();
				if(datas == null) {
					datas = newKlineItems;
				} else {
					dataAdded = newKlineItems.size();
					datas.addAll(0, newKlineItems);
				}
				mKlineViewModel.setStockDatas(datas);
				if (mKlineView != null) {
					mKlineView.dataAdded(dataAdded);
					mKlineView.invalidate();
				}
				mIsKlineDataLoading = false;
			} else if (msg.what == 6001) {
				// 6001 fills the model that loadTrendData just created and attaches the latest
				// realtime, which may still be null. The view chosen follows the same US-or-index
				// rule as showTrend.
				StockTrendData trendData = null;
				trendData = dataMessage.getMessageData(trendData); 
				mTrendViewModel.setTrends(trendData);
				mTrendViewModel.setRealtime(mStockRealtime);
				if(QiiStockUtils.isUsStock(mStock) || QiiStockUtils.isIndex(mStock)) {
					mQwTrendView.setTrendViewModel(mTrendViewModel);
					mQwTrendView.invalidate();
				} else {
					mTrendView.setTrendViewModel(mTrendViewModel);
					mTrendView.invalidate();
				}
			} else if (msg.what == 2006) {
				// 2006 carries the F10 title list as maps with "title" and "filepk". Each map
				// becomes a tab, and its filepk later comes back to loadData as the filter. A
				// single index-info tab hides the navigator, as on the default path.
				ArrayList<HashMap<String, Object>> emptyMaps = new ArrayList<HashMap<String, Object>>();
				ArrayList<CommonStockRankTool> columnHeaders = new ArrayList<CommonStockRankTool>();
				ArrayList<HashMap<String, Object>> maps = dataMessage.getMessageData(emptyMaps);
				int headTxtBg = Integer.MIN_VALUE;
				int selectedTxtBg = Integer.MIN_VALUE;
				if(mGmuConfig != null) {
					headTxtBg = mGmuConfig.getStyleColor("tabViewTextColor");
					selectedTxtBg = mGmuConfig.getStyleColor("tabViewSelectedTextColoe");
				}
				int size = maps.size();
				for (int i = 0; i < size; i++) {
					String title = String.valueOf(maps.get(i).get("title"));
					String filepk = ""+maps.get(i).get("filepk");
					columnHeaders.add(new CommonStockRankTool(title, filepk, headTxtBg, selectedTxtBg));
				}
				if(columnHeaders.size() == 1 
						&& columnHeaders.get(0).name.equals(getString(R.string.qii_quote_index_info))) {
					mScrollNavigateView.setVisibility(View.GONE);
				} else {
					mScrollNavigateView.setColumnHeader(columnHeaders);
				}
				mScrollNavigateView.buildScrollNavigateView();
				mScrollNavigateView.setCommonColumnHeaderListener(commonColumnHeaderListener);
			} else if (msg.what == 2007) {
				// 2007 carries F10 text, and only the first string is shown. The text view is
				// looked up again if showF10StockInfo did not set it.
				ArrayList<String> emptyList = new ArrayList<String>();
				ArrayList<String> texts = dataMessage.getMessageData(emptyList);
				if(texts == null || texts.size() == 0) {
					return false;
				}
				if(mStockF10InfoView == null) {
					mStockF10InfoView = (TextView) findViewById(R.id.qii_stock_f10info_tv);
				}
				mStockF10InfoView.setText(texts.get(0));
			}
			return false;
		}
	});
	/**
	 * 切换到横屏
	 */
	private void switchToStockLandspace() {
		// Passes everything the landscape page needs to show the same chart: Level2 availability
		// and state, the period and button id, the stock and the config.
		Intent intent = new Intent();
		intent.putExtra("level2_config", haveLevel2);
		intent.putExtra("level2_process_status", mLevelStatus);
		intent.putExtra("level2_continue_use", mContinueUse);
		intent.putExtra("kline_period_type", mPeroid);
		intent.putExtra("kline_chart_id", mChartId);
		intent.putExtra("stock_key", mStock);
		intent.putExtra("key_gmu_config", mGmuConfig);
		QiiActivityForward.forward(this, "stock_landscape", intent);
	}
	@Override
	protected void onViewClick(View view) {
		// The period codes are: -1 for trend, 0, 1 and 2 for day, week and month (mapped again by
		// getKlinePeroid), and 7 for Level2. The fund net worth button leaves mPeroid unchanged. A
		// tap on the chart area itself opens landscape instead of switching charts.
		int id = view.getId();
		if (id == R.id.quote_widget) {
			switchToStockLandspace();
		} else if (R.id.qii_bar_kline_period_day_button == id) {
			mPeroid = 0;
			mChartId = id;
			showKline();
		}else if (R.id.qii_bar_kline_period_week_button == id) {
			mPeroid = 1;
			showKline();
			mChartId = id;
		}else if (R.id.qii_bar_kline_period_month_button == id) {
			mChartId = id;
			mPeroid = 2;
			showKline();
		} else if (R.id.qii_bar_trend_button == id) {
			mChartId = id;
			showTrend();
			mPeroid = -1;
		} else if (R.id.qii_bar_fund_net_worth_button == id) {
			showFundNetWorth();
			mChartId = id;
		} else if (R.id.qii_bar_level2_button == id) {
			mPeroid = 7;
			mChartId = id;
			doLevel2();
		}
	}
	/**
	 * 点击“添加自选股”或者“删除自选股”
	 */
	private void onAddMyStockClick() {
		// Toggles membership in the runtime my-stock list, then broadcasts the change action so
		// any listening screen can reload. The label flips afterwards through
		// setAddMyStockButtonText.
		RuntimeConfig runtimeConfig = CommonApplication.getInstance().getRuntimeConfig();
		if(mStock != null && runtimeConfig.existMyStock(mStock)) {
			runtimeConfig.deleteMyStock(mStock);
			Intent sIntent = new Intent();
			sIntent.setAction("qii.change.my.stock.list.Action");
			sendBroadcast(sIntent); 
		} else {
			runtimeConfig.addMyStock(mStock);
			Intent sIntent = new Intent();
			sIntent.setAction("qii.change.my.stock.list.Action");
			sendBroadcast(sIntent); 
		}
		setAddMyStockButtonText();
	}
	private void loadRealtime() {
		// The answer arrives on mHandler as message 3001.
		mDataCenter.loadRealtime(mStock, mHandler,null);
	}
	/**
	 * 显示报价区
	 */
	private void showRealtime() {
		// The field arrays must be filled before the widget is built, because its constructor
		// receives them. The widget is inserted at index 0 so it sits above everything else in the
		// frame container. The related block click and its callback are attached only for stocks
		// that isHkHsStock accepts with this config.
		if(mGumReportFormArray == null) {
			showDefaultRealtime();
		} else {
			showGmuRealtime();
		}
		boolean isOpenRelatedBlock = QiiStockUtils.isHkHsStock(mStock, mGmuConfig.getConfig());
		QWStockRealtimeWidget widget = new QWStockRealtimeWidget(this, upInfomation, downInfomation, 3, isOpenRelatedBlock);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		widget.setLayoutParams(params);
		mFrameContainer.addView(widget, 0);
		mRealtimeWidget = widget;
		if(mGmuConfig != null) {
			int keyColor = mGmuConfig.getStyleColor("stockFieldNameColor");
			int valColor = mGmuConfig.getStyleColor("stockFieldValueColor");
			mRealtimeWidget.setStockFieldNameColor(keyColor);
			mRealtimeWidget.setStockFieldValueColor(valColor);
		}
		mRealtimeWidget.initTextValueAndColor();
		if(isOpenRelatedBlock) {
			mRealtimeWidget.setIsOpenOnclick(true);
			mRealtimeWidget.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("stock", mStock);
					intent.putExtra("key_gmu_config", mGmuConfig);
					intent.putExtra("key_gum_stock_related_block_report_from", mGumReportFormArray.toString());
					QiiActivityForward.forwarOpenPage(QiiQuoteStockActivity.this, mGmuStyleObj, intent.getExtras(), "STOCK_RELATED_BLOCK");
				}
			});
			mRealtimeWidget.setStockRelatedBlockI(mStockRelatedBlockI);
		}
	}
	/**
	 * 默认的报价字段
	 */
	private void showDefaultRealtime() {
		// cotent holds 23 label strings. Each branch below picks labels by index: four for the
		// upper row and the rest for the lower row. Reordering this array changes every layout, so
		// indexes must be kept in step with it.
		String[] cotent = {"\u4eca\u3000\u5f00", "\u6628\u3000\u6536", "\u6210\u4ea4\u91cf", "\u603b\u5e02\u503c",
				"\u6700\u3000\u9ad8", "\u6700\u3000\u4f4e", "\u5e02\u76c8\u7387", "\u6bcf\u80a1\u6536\u76ca",
				"52\u5468\u9ad8", "52\u5468\u4f4e", "\u6362\u624b\u7387", "\u6d41\u901a\u503c", "\u6210\u4ea4\u989d",
				"\u632f\u3000\u5e45", "\u6da8\u5bb6\u6570", "\u5e73\u5bb6\u6570", "\u8dcc\u5bb6\u6570",
				"\u5185\u3000\u76d8", "\u5916\u3000\u76d8", "\u73b0\u3000\u624b", "\u65e5\u3000\u589e",
				"\u6628\u3000\u7ed3", "\u6301\u3000\u4ed3"};
		// The mRealtimeWidget null checks mean the arrays are set only before the widget exists.
		// Because showRealtime runs once, the layout is fixed for the life of the page. The checks
		// run in order: US stock, finance future, commodity future, then index and all others.
		if(QiiStockUtils.isUsStock(mStock)) {
			if(mRealtimeWidget == null) {
				upInfomation = new String[]{cotent[0], cotent[2], cotent[1], cotent[3]};
				downInfomation = new String[]{cotent[4], cotent[5], cotent[6], cotent[8], cotent[9], cotent[7]};
			}
		} else if(QiiStockUtils.isFinanceFuture(mStock)) {
			if(mRealtimeWidget == null) {
				upInfomation = new String[]{cotent[0], cotent[22], cotent[20], cotent[21]};
				downInfomation = new String[]{cotent[4], cotent[17], cotent[2], cotent[5], cotent[18], cotent[12]};
			}
		} else if(QiiStockUtils.isCommdityFuture(mStock)) {
			if(mRealtimeWidget == null) {
				upInfomation = new String[]{cotent[0], cotent[2], cotent[22], cotent[13]};
				downInfomation = new String[]{cotent[4], cotent[17], cotent[2], cotent[5], cotent[18], cotent[12]};
			}
		} else if(mRealtimeWidget == null) {
			if(QiiStockUtils.isIndex(mStock)) {
				upInfomation = new String[]{cotent[0], cotent[2], cotent[1], cotent[13]};
				downInfomation = new String[]{cotent[4], cotent[5], cotent[12], cotent[14], cotent[15], cotent[16]};
			} else {
				upInfomation = new String[]{cotent[0], cotent[2], cotent[1], cotent[13]};
				downInfomation = new String[]{cotent[4], cotent[5], cotent[12], cotent[17], cotent[18], cotent[3],
						cotent[6], cotent[10], cotent[11]};
			}
		}
	}
	/**
	 * 根据配置显示报价字段，前4个为上方字段
	 */
	private void showGmuRealtime() {
		// The first four fields go to the upper row and the rest to the lower row. For example, 10
		// fields give 4 up and 6 down. Later matching entries overwrite earlier ones. An entry
		// with fewer than four fields throws and is caught, which ends the scan. With no matching
		// entry the defaults are used.
		int len = mGumReportFormArray.length();
		boolean isExist = false;
		for (int reportItem = 0; reportItem < len; reportItem++) {
			try {
				JSONObject reportObj = (JSONObject) mGumReportFormArray.get(reportItem);
				JSONArray reportMarkes = reportObj.getJSONArray("markets");
				if(checkQuoteMarketExist(reportMarkes)) {
					isExist = true;
					JSONArray reportFields = reportObj.getJSONArray("fields");
					if(reportFields != null) {
						int length = reportFields.length();
						upInfomation = new String[4];
						downInfomation = new String[length - 4];
						int fieldItem;
						for (fieldItem = 0; fieldItem < 4; fieldItem++) {
							String field = (String) reportFields.get(fieldItem);
							upInfomation[fieldItem] = QWStockRealtimeWidget.getFieldValue(field);
						}
						for (fieldItem = 0; fieldItem < length - 4; fieldItem++) {
							String field = (String) reportFields.get(fieldItem + 4);
							downInfomation[fieldItem] = QWStockRealtimeWidget.getFieldValue(field);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				break;
			}
		}
		if(!isExist) {
			showDefaultRealtime();
		}
	}
	/**
	 * 显示分时
	 */
	private void showTrend() {
		// Hides the other chart views and lazily creates either QwTrendView, for indexes and US
		// stocks, or QiiTrendWidget. loadTrendData replaces mTrendViewModel with a new, empty
		// model before the view receives it, so the chart stays empty until 6001 fills that model.
		if(mKlineView !=null){
			mKlineView.setVisibility(View.GONE);
		}
		if(mFundNetWorthView != null) {
			mFundNetWorthView.setVisibility(View.GONE);
		}
		if(mLevel2View !=null){
			mLevel2View.setVisibility(View.GONE);
		}
		//指数、美股
		if(QiiStockUtils.isIndex(mStock)|| QiiStockUtils.isUsStock(mStock)) {
			if(mQwTrendView == null) {
				mQwTrendView = new QwTrendView(this);
				mChartContainer.addView(mQwTrendView);
				//坐标轴绘制在图表内部
				mQwTrendView.setIsDrawAxisInside(true);
			}
			mQwTrendView.setVisibility(View.VISIBLE);
			loadTrendData();
			mQwTrendView.setTrendViewModel(mTrendViewModel);
			mQwTrendView.invalidate();
		} else {
			if(mTrendView == null) {
				mTrendView = new QiiTrendWidget(this);
				mTrendView.setIsDrawAxisInside(true);
				mChartContainer.addView(mTrendView);
			}
			mTrendView.setVisibility(View.VISIBLE);
			loadTrendData();
			mTrendView.setTrendViewModel(mTrendViewModel);
			mTrendView.invalidate();
		}
	}

	/**
	 * 显示K线
	 */
	private void showKline() {
		// A stored period of -1, meaning trend, becomes day. The view is created once and bound to
		// mKlineViewModel, which it keeps. Clearing the data first makes the next 6002 message
		// replace the history instead of prepending to it. The loading flag is set after the
		// request is sent.
		if (-1 == mPeroid) {
			mPeroid = 0;
		}
		int peroid = QiiStockUtils.getKlinePeroid(mStock,mPeroid);
		if(mKlineView == null) {
			mKlineView = new QwKlineView(this);
			mChartContainer.addView(mKlineView);
			mKlineView.setData(mKlineViewModel);
			//设置技术指标
			setKlineTechType();
		}
		if(mTrendView !=null){
			mTrendView.setVisibility(View.GONE);
		}
		if(mQwTrendView !=null){
			mQwTrendView.setVisibility(View.GONE);
		}
		if(mFundNetWorthView !=null){
			mFundNetWorthView.setVisibility(View.GONE);
		}
		if(mLevel2View !=null){
			mLevel2View.setVisibility(View.GONE);
		}
		mKlineViewModel.setStockDatas(null);
		mKlineView.setVisibility(View.VISIBLE);
		mKlineView.invalidate();
		loadKlineData(peroid);
		mIsKlineDataLoading = true;
	}
	/**
	 * 显示基金净值图
	 */
	private void showFundNetWorth() {
		// Only switches visibility. The chart is filled when a getFundNetWorth reply reaches
		// parserFundNetWorth, and that method needs the view created here.
		if(mKlineView !=null && mKlineView.isShown()){
			mKlineView.setVisibility(View.GONE);
		}
		if(mTrendView !=null && mTrendView.isShown()){
			mTrendView.setVisibility(View.GONE);
		}
		if(mQwTrendView !=null && mQwTrendView.isShown()){
			mQwTrendView.setVisibility(View.GONE);
		}
		if(mLevel2View !=null && mLevel2View.isShown()){
			mLevel2View.setVisibility(View.GONE);
		}
		if(mFundNetWorthView == null){
			mFundNetWorthView = new QiiFundNetWorthWidget(this);
			mChartContainer.addView(mFundNetWorthView);
			mFundNetWorthView.setViewType(false);
			mFundNetWorthView.setStock(mStock);
			mFundNetWorthView.setIsDrawAxisInside(true);
		}
		mFundNetWorthView.setVisibility(View.VISIBLE);
	}
	private Stock getIntentStock() {
		// Returns null when the intent has no extras; otherwise it returns whatever is stored
		// under "stock_key", cast to Stock.
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return null;
		}
		return (Stock) bundle.get("stock_key");
	}
	/**
	 * 加载分时数据
	 */
	private void loadTrendData() {
		// A new model is made on every call, so older trend points are dropped until the next 6001
		// message refills the model. Views holding the previous model keep drawing it until they
		// are given the new one.
		mTrendViewModel = new TrendViewModel();
		mDataCenter.loadTrends(mStock, mHandler,null);
	}
	/**
	 * 加载K线数据
	 * 
	 * @param type
	 */
	private void loadKlineData(int type) {
		if(mStock != null) {
		// Requests the K-line for the mapped period; the page arrives as message 6002.
		mDataCenter.loadKline(mStock, 0, 0, type, 120,mHandler,null);
		}
	}
	/**
	 * 加载基金净值数据
	 */
	private void loadFundNetWorthData() {
		if(mStock != null) {
			// Builds the query URL with page 1 and 120 items per page for the display code. The
			// reply returns to handler_ under serial "getFundNetWorth", which routes it to
			// parserFundNetWorth.
			String en_prod_code = QiiStockUtils.getDisplayCode(mStock);
			String page_no_ = "1";
			String page_count_ = "120";
			String fundNetWorthUrl = QIIConfig.QII_INFO_PATH_QUERY ;
			fundNetWorthUrl += "/fund_netvalue?en_prod_code=" + en_prod_code + "&page_no="+page_no_+"&page_count="+page_count_;
			QIIHttpPost.sendAsyncPostRequest(this, "getFundNetWorth","", null, handler_,fundNetWorthUrl);
		}
	}
	
	/**
	 * 设置评论数量
	 * @param num
	 */
	private void setRecommendNumber(int num) {
		if(mCommentTv != null) {
			// For example, 12 gives "    12 条评论" with four leading spaces, matching the padded
			// layout of the comment button. Nothing happens when no comment button was configured.
			mCommentTv.setText(String.format("    %d 条评论", num));
		}
	}
	@Override
	public void onResume() {
		// Clearing mStopRefreshing first lets mHandler accept the replies requested below. A
		// Level2 view that is visible is checked again, because login state may have changed while
		// paused. Location discovery restarts only while a share is still waiting for a fix.
		super.onResume();
		mStopRefreshing = false;
		if (mLevelStatus != 0) {
			if(mLevel2View != null && mLevel2View.getVisibility() == View.VISIBLE) {
				mLevelStatus = QiiSsContant.checkLevelLogin(this);
				doLevel2();
			}
		}
		loadRealtime();
		loadTrendData();
		//启动定时器
		QiiQuoteTimer.regester(this);
		if(myStockQiiLoactionHelper != null && !myStockQiiLoactionHelper.isGetLoaction){
			try {
				myStockQiiLoactionHelper.startTelphoneLocationDiscover();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		setKlineTechType();
		registerGestureChangeActivity();
		if(enableRcmd) {
			loadRecommendStockInfo();
		}
		//从横屏切回竖屏
		if(isFromLandScape){
				isFromLandScape = false;
		 		mPeroid = mPeroidFromLandScape;
		 		mChartId = mChartIdFromLandScape; 
		 		//模拟点击
		 		View view = mQuoteBar.findViewById(mChartId);
				if(view != null) {
					view.performClick();
				} else {
					mQuoteBar.selectTabItem(0);
				}
		}
	}
	protected void changeSecondTitle(Realtime realtime) {
		// For example, timestamp 93015000 gives 93015, then "9:3015", then "9:30:15". Values up to
		// 1000 show "00:00:00". With a positive tradeDate "12345678", the first four digits are
		// dropped and a slash is inserted, giving "56/78  9:30:15", with the status name in front
		// when known. US stocks get their time zone appended.
		long timestamp = realtime.getTimestamp();
		StringBuilder stringBuilder = new StringBuilder();
		if (timestamp > 1000) {
			stringBuilder.append(timestamp / 1000);
			stringBuilder.insert(stringBuilder.length() - 4, ":");
			stringBuilder.insert(stringBuilder.length() - 2, ":");
		} else {
			stringBuilder.append("00:00:00");
		}
		stringBuilder.insert(0, "  ");
		long tradeDate = QuoteUtils.getMarketTypeTradeDate(mStock);
		if (0 < tradeDate) {
			stringBuilder.insert(0, tradeDate);
			stringBuilder.delete(0, 4);
			stringBuilder.insert(2, "/");
			stringBuilder.insert(0, "  ");
			String tradeStatusName = QiiQuoteUtils.getTradeStatusName(realtime.getTradeStatus());
			if (!TextUtils.isEmpty(tradeStatusName)) {
				stringBuilder.insert(0, tradeStatusName);
			}
		}
		if (QiiStockUtils.isUsStock(mStock)) {
			stringBuilder.append(" ");
			stringBuilder.append(QuoteUtils.getMarketTypeTimeZone(mStock.getCodeType()));
		}
		mSecondTitle = stringBuilder.toString();
		setSecondTitle(mSecondTitle);
	}
	@Override
	public void onPause() {
		// Setting mStopRefreshing makes mHandler drop late quote replies. Removing the timer stops
		// onTimer. Location updates are removed so a paused page does not keep the provider
		// running.
		super.onPause();
		mStopRefreshing = true;
		QiiQuoteTimer.remove(this);
		if(myStockQiiLoactionHelper != null){
			myStockQiiLoactionHelper.removeLocationUpdate();
		}
	}
	/**
	 * Runs one location fix for a cloud share. GPS is requested first; after three seconds the
	 * network provider is added if nothing has arrived. The first fix removes all updates and
	 * sends the share once, and later callbacks are ignored through isGetLoaction.
	 */
	class MyStockQiiLoactionHelper implements LocationListener{
		private double latitude ;
		private double longitude ;
		private LocationManager locationManager;
		private Boolean isGetLoaction=false;
		private boolean isRemoved=false;
		private JSONObject mReqParamObj;
	     public MyStockQiiLoactionHelper(JSONObject reqParamObj) {
	    	 mReqParamObj=reqParamObj;
		}
	     public double getLatitude() {
			return latitude;
		}
	     public double getLongitude() {
				return longitude;
			}
		public void startTelphoneLocationDiscover() {
			isGetLoaction=false;
			isRemoved=false;
			// 使用GPS定位
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			 locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
			// 三秒后检查是否已经定位成功，如果没有成功，则使用网络定位
			mScrollNavigateView.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					//获取不到GPS信号
					if(!isRemoved && !isGetLoaction && latitude==0 && longitude==0){
						 locationManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 1000, 1, MyStockQiiLoactionHelper.this);
					}
				}
			}, 3000);

		}
		public void removeLocationUpdate() {
			isRemoved = true;
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				System.out.println("移除了位置监听..................");
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if(!isGetLoaction){
				isGetLoaction=true;
				removeLocationUpdate();
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				System.out.println("您的位置是...."+"="+latitude+"  , "+longitude);
				//发送分享内容到后台
				sendShareData(latitude,longitude,mReqParamObj);
			}
			
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}
		
		/**
		 * 分享到云端
		 */
		@Override
		protected void shareToHopesCloud() {
			// The checks run in order: network (abort when offline), GPS (only a hint, the flow
			// continues), then login (opens the login page and stops). A logged-in user gets a
			// dialog with a screenshot and editable text. Confirm starts the location helper, and
			// the actual post happens only once a fix arrives.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}	
			if (!QIIHttpPost.isNetworkConnected()) {
				Toast.makeText(QiiQuoteStockActivity.this,"请确认您的网络已经开启",Toast.LENGTH_SHORT).show();
				return;
			}
			//是否开启GPS,若没有开启，需要提醒开启，才能获得精准GPS
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER ) ){
				 Toast.makeText(QiiQuoteStockActivity.this,"如需获得更精确的定位，请打开您的GPS",Toast.LENGTH_SHORT).show();
				 
			}
			//是否已登录
			if(!QiiSsContant.checkLoginAuth(this)) {
					String Url=QIIConfig.QII_SERVER_ROOT + "login.jsp";
					String title="登陆";
					try {
						JSONObject param = new JSONObject();
						param.put("title", title);
						param.put("startPage", Url);
						GmuManager.openGmu("qiionepage", null, param, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
			} else {
				try {
					final JSONObject reqParamObj = new JSONObject();
					String stockName=mStock.getStockName();
					if (TextUtils.isEmpty(stockName)){
						stockName = "";
					}
					reqParamObj.put("description", stockName+"("+QiiStockUtils.getDisplayCode(mStock)+")");
					View dialogView = getLayoutInflater().inflate(R.layout.qii_sharetohopescloudinmystock_dialog_layout, null);
					final ImageView shareToHopesCloudPic=(ImageView)dialogView.findViewById(R.id.shareToHopesCloudPic);
					final TextView shareToHopesCloudStockBriefInfo=(TextView)dialogView.findViewById(R.id.shareToHopesCloudStockBriefInfo);
					final EditText contentView=(EditText)dialogView.findViewById(R.id.content);
					final Button confirm=(Button)dialogView.findViewById(R.id.confirm);
					Button cancle=(Button)dialogView.findViewById(R.id.cancle);
					
					
					Bitmap screenShot=getScreenShot(this);
					shareToHopesCloudPic.setImageBitmap(screenShot);
					//设置默认文字
					contentView.setText(stockName+"("+QiiStockUtils.getDisplayCode(mStock)+")");
					contentView.setSelection(contentView.getText().toString().length());
					//股票的简介
					shareToHopesCloudStockBriefInfo.setText(stockName+"("+QiiStockUtils.getDisplayCode(mStock)+")");
					
					final AlertDialog dialog = new AlertDialog.Builder(this).create();
					dialog.setView(dialogView,0,0,0,0);
					dialog.show();
					//取消或者确认
					confirm.setTag(contentView);
					confirm.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							try {
								dialog.dismiss();
								TextView  contentView_backup=(TextView)v.getTag();
								// Blank or whitespace-only input keeps the default description of
								// name and display code.
								if(!contentView_backup.getText().toString().trim().equals("")){
									reqParamObj.put("description", contentView_backup.getText().toString());
								}
								//开始定位
								myStockQiiLoactionHelper=new MyStockQiiLoactionHelper(reqParamObj);
								myStockQiiLoactionHelper.startTelphoneLocationDiscover();
							} catch (JSONException e) {
								e.printStackTrace();
							} catch (Exception e) {
								e.printStackTrace();
							}
				            
						}
					});
					cancle.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		/**
		 * 向后台发送位置坐标
		 * @param latitude
		 * @param longitude
		 * @param reqParamObj
		 */
		protected void sendShareData(double latitude, double longitude,JSONObject reqParamObj ) {
			// Adds the app and user identity, the coordinates, a gmu link back to this stock and a
			// new screenshot taken at send time. That screenshot is PNG encoded as Base64 without
			// line breaks. The reply goes to mMyStockHandler.
			System.out.println("向后台发送位置坐标.......");
			try {
				String hsid = QIIConfig.getHsid();
				String src=mContext.getPackageName();
				reqParamObj.put("hsid", hsid);
				reqParamObj.put("src", src);
				reqParamObj.put("type", "stock");
				
				reqParamObj.put("longitude", longitude);
				reqParamObj.put("latitude", latitude);
				
				String content="gmu://stock_detail?stockCode="+mStock.getStockcode()+"&codeType="+mStock.getCodeType();
				
				reqParamObj.put("content", content);
				String image = Base64.encodeToString(bmpToByteArray(getScreenShot(this), true), Base64.NO_WRAP);
				reqParamObj.put("image", image);
				QIIHttpPost.sendAsyncPostRequest(this, "", "100002", reqParamObj, mMyStockHandler);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
	        // Compresses to PNG, which is lossless, so the quality argument has no visible effect.
	        // When needRecycle is true the bitmap is recycled after compression, and the caller
	        // must not use it again.
	        ByteArrayOutputStream output = new ByteArrayOutputStream();
	        bmp.compress(CompressFormat.PNG, 100, output);
	        if (needRecycle) {
	            bmp.recycle();
	        }
			 
	        byte[] result = output.toByteArray();
	        try {
	            output.close();
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	        return result;
	    }
		/** 
		 * 分享到微博
		 */
		@Override
		protected void shareToWeibo(Stock stock) {
			// Dismisses the share menu first. The share text and link are built from mStock, not
			// from the stock argument.
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			shareToXinlangWeibo(stock);
		}
		/**
		 * 分享到微信
		 */
		@Override
		protected void shareToWeiXin(int type) {
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// The shared link is goTolightURL followed by the display code.
			Tool.shareToWeiXinWithURLinSoloStock(this, goTolightURL+QiiStockUtils.getDisplayCode(mStock), mStock.getStockName(),mStock,type,true,"");
		}
		//---------------新浪微博分享-----------------------
		private IWeiboShareAPI mWeiboShareAPI = null;
		private XinglangweiboUtils mXinglangweiboUtils;
		@Override
	    protected void onNewIntent(Intent intent) {
	        super.onNewIntent(intent);
	        // Weibo replies are handed on only when mWeiboShareAPI has been set; otherwise the new
	        // intent is ignored here.
	        if (mWeiboShareAPI != null) {
	            mWeiboShareAPI.handleWeiboResponse(intent, this);
	        }
	    }

	    @Override
	    public void onResponse(BaseResponse baseResp) {
	        // Codes 0, 1 and 2 mean success, cancel and failure; the failure message includes the
	        // SDK's error text. Other codes show nothing.
	        switch (baseResp.errCode) {
	        case 0:
	            Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
	            break;
	        case 1:
	            Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
	            break;
	        case 2:
	            Toast.makeText(this, 
	                    "分享失败" + "Error Message: " + baseResp.errMsg, 
	                    Toast.LENGTH_LONG).show();
	            break;
	        default:
	            break;
	        }
	    }
	    
		private static Bitmap getScreenShot(final Activity activity) {
			// Captures the decor view's drawing cache and crops off the status bar, whose height
			// is taken from the top of the visible frame. For example, with a 1920-pixel display
			// and a frame top of 60, a 1860-pixel-high bitmap is taken from y 60. The cache is
			// destroyed after the crop so it is not kept around.
			View view = activity.getWindow().getDecorView();
			view.setDrawingCacheEnabled(true);
			view.buildDrawingCache();
			Bitmap bitmap = view.getDrawingCache();
			Rect frame = new Rect();
			view.getWindowVisibleDisplayFrame(frame);
			int statusBarHeight = frame.top;
			int screenW = activity.getWindowManager().getDefaultDisplay().getWidth();
			bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, screenW, activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight);
			view.destroyDrawingCache();
			return bitmap;
		}
		private String shareText;
 		private String shareURL;
		/**
		 * 分享到新浪微博
		 */
		private void shareToXinlangWeibo(Stock stock) {
			// Shows a message when the Weibo client is missing. Otherwise it builds the same link
			// and "name(code)" text used elsewhere and sends them with a default screen image.
			if(!mXinglangweiboUtils.checkXinglangweiboIsInstalled()){
				QIINotificationHelper.showMessage("请确认您手机上已安装新浪微博");
			}else{
				 shareURL = goTolightURL+QiiStockUtils.getDisplayCode(mStock);
				 shareText=mStock.getStockName()+"("+QiiStockUtils.getDisplayCode(mStock)+")";
				 mXinglangweiboUtils.sendMultiMessageByDefaultScreenImageView(this,true,true,true,shareText,shareURL);
			}
		}
		//---------------新浪微博分享-----------------------
	/**
	 * 清除更新资讯内容
	 */
	private void clearInfoCache() {
	}
	
	/**
	 * Callbacks from the Level2 widget. Buying or renewing sets state 2 and checks authorisation
	 * again. continueUse writes the static flag that doLevel2 and the landscape intent read.
	 */
	private QiiLevel2Widget.Level2FunctionI mLevel2Func = new QiiLevel2Widget.Level2FunctionI(){

		@Override
		public void login() {
			QiiSsContant.openRegisterLogin(QiiQuoteStockActivity.this);
		}

		@Override
		public void haveToBuy() {
			mLevelStatus = 2;
			mLevel2View.changeLevel2WidgetShow(mLevelStatus, "");
			doCheckLevel2Auth();
		}

		@Override
		public void order() {
			GmuManager.openGmu("gmu://webpage?startpage=http://quote.example/mall/index.htm?source=hopes");
		}

		@Override
		public void continueUse(boolean continueUse) {
			mContinueUse = continueUse;
		}

		@Override
		public void haveToRenew() {
			mLevelStatus = 2;
			mLevel2View.changeLevel2WidgetShow(mLevelStatus, "");
			doCheckLevel2Auth();
		}

		@Override
		public void renew() {
			GmuManager.openGmu("gmu://webpage?startpage=http://quote.example/mall/index.htm?source=hopes");

		}
		
		@Override
		public void landspaceCallback(QiiLevel2LandscapeWidget level2LandspaceWidget){
		}
	};
	
	private void doLevel2() {
		// Hides every other chart view. The login state is read again on each call, and the widget
		// is created once. mContinueUse shows data straight away. Otherwise states 1, 2 and 3 each
		// update the widget's display, and state 2 also starts an authorisation check.
		if(mKlineView != null) {
			mKlineView.setVisibility(View.GONE);
		}
		if(mTrendView != null) {
			mTrendView.setVisibility(View.GONE);
		}
		if(mQwTrendView != null) {
			mQwTrendView.setVisibility(View.GONE);
		}
		if(mFundNetWorthView != null && mFundNetWorthView.isShown()) {
			mFundNetWorthView.setVisibility(View.GONE);
		}
		
		if(mLevel2View != null && !mLevel2View.isShown()) {
			mLevel2View.setVisibility(View.VISIBLE);
			mLevel2View.setLevel2Func(mLevel2Func);
		}
		mLevelStatus = QiiSsContant.checkLevelLogin(this);
		if(mLevel2View == null) {
			mLevel2View = new QiiLevel2Widget(this);
			mChartContainer.addView(mLevel2View);
			mLevel2View.setVisibility(View.VISIBLE);
			mLevel2View.setLevel2Func(mLevel2Func);
			mLevel2View.setGmuStyleConfig(mGmuStyleObj);
		}
		if (mContinueUse) {
			mLevel2View.showLevel2Data(this, mStock);
		} else if(mLevelStatus == 1){
			mLevel2View.changeLevel2WidgetShow(mLevelStatus, "");
		} else if(mLevelStatus == 2){
			mLevel2View.changeLevel2WidgetShow(mLevelStatus, "");
			doCheckLevel2Auth();
		} else if(mLevelStatus == 3){
			mLevel2View.changeLevel2WidgetShow(mLevelStatus, "");
		}
	}
	/**
	 * 检测Level2权限
	 */
	private void doCheckLevel2Auth() {
		QiiSsContant.level2UserAuth(this, mLevel2View, mStock);
	}
	

	/**
	 * 设置K线技术指标类型
	 */
	private void setKlineTechType() {
		// Reads the indicator saved in the hybrid core config and applies it to the K-line view.
		// The stored name must match a TechnicalIndicatorType constant, or valueOf throws. Before
		// the K-line view exists this returns early; showKline calls it again once the view is
		// created.
		String typeValue = HybridApplication.getInstance(this).getCore().readConfig("kline_technical_indicator_type");
		if(TextUtils.isEmpty(typeValue) || mKlineView == null) {
			return;
		}
		mKlineView.setTechnicalIndicatorType(QwKlineView.TechnicalIndicatorType.valueOf(typeValue));
	}
	
	@Override
	protected void onDestroy() {
		// The receiver registered in onInitActivity is removed here. Failures are caught so
		// super.onDestroy always runs.
		try {
			if (mSRUDNumberBroadcast != null) {
			mContext.unregisterReceiver(mSRUDNumberBroadcast);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		clearInfoCache();
		super.onDestroy();
	}
	/**
	 * 显示领涨、领跌股票
	 */
	private void showIndexLeadStocks() {
		//指数领涨、领跌开关
		if(!isShowIndexLeadStocks) {
			return;
		}
		// The accordion is created once, shows up to 10 rows as a plain list without title or
		// more-link, and is added to the frame container below the quote widget. The method
		// returns early unless showDefaultStockInfo has marked the stock as an index.
		if(mIndexLeadAccordion == null) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
			QiiWidgetItem item = new QiiWidgetItem();
			item.display = new QiiDisplay();
			item.display.displayCount = 10;
			item.hasMore = false;
			item.showTitle = false;
			item.display.displayType = "list";
			mIndexLeadAccordion = new QiiAccordionWidget(this, mGmuConfig);
			mFrameContainer.addView(mIndexLeadAccordion, params);
			mIndexLeadAccordion.setConfig(item);
			OnItemClickListener onItemClickListener = new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Caches every stock in the list before opening the tapped one, so swiping on
					// the new page moves through this leading list. Rows whose item is not a view
					// model are skipped.
					Adapter quoteAdapter = parent.getAdapter();
					ViewModel viewmodel = (ViewModel) quoteAdapter.getItem(position);
					if (viewmodel != null) {
						ArrayList<Stock> stocks = new ArrayList<Stock>();
						int len = quoteAdapter.getCount();
						for (int i = 0; i < len; i++) {
							try {
								stocks.add(((ViewModel)quoteAdapter.getItem(i)).getStock());
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						//缓存股票列表数据
						CommonApplication.getInstance().setStockLists(stocks);
						QiiActivityForward.openStockPage(QiiQuoteStockActivity.this, viewmodel.getStock(), null);
					}
				}
			};
			mIndexLeadAccordion.setOnItemClickListener(onItemClickListener);
		}
		if(mStockRealtime != null) {
			ArrayList<Realtime> realtimes = null;
			if(mStockRealtime != null) {
				// Type 7 shows fallers. Any other value, including the initial 0 and type 6, shows
				// risers. Nothing changes until a realtime with lists has arrived.
				if(mLeadingType == 7) {
					realtimes = mStockRealtime.getFallLeading();
				} else {
					realtimes = mStockRealtime.getRiseLeading();
				}
			}
			if(realtimes != null) {
				ArrayList<RealtimeViewModel> viewModels = new ArrayList<RealtimeViewModel>();
				for (Realtime stockRealtime : realtimes) {
					RealtimeViewModel viewModel = new RealtimeViewModel();
					viewModel.setRealtime(stockRealtime);
					viewModels.add(viewModel);
				}
				mIndexLeadAccordion.setRealtimeViewModels(viewModels, "");
			}
		}
	}
	/**
	 * 是否显示自定义分享按钮
	 * 支持为true
	 */
	@Override
	protected boolean isShowShareButton() {
		// The share button appears only when "enableSocialShare" is present and true; a missing
		// key or an unreadable value hides it.
		JSONObject config = mGmuConfig.getConfig();
		if(config != null && config.has("enableSocialShare")) {
			try {
				return config.getBoolean("enableSocialShare");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	/**
	 * 加载F10资讯列表
	 */
	protected void loadF10StockInfoTitleList() {
		if(mDataCenter != null) {
			mDataCenter.loadF10StockInfoTitleList(mStock, mHandler);
		}
	}
	/**
	 * 加载F10资讯
	 */
	protected void loadF10StockInfo(int filter) {
		if(mDataCenter != null) {
			mDataCenter.loadF10StockInfo(mStock, mHandler, filter);
		}
	}
	/**
	 * 资讯栏目标题列表
	 */
	private ArrayList<CommonStockRankTool> getStockInfoColumnHeaderList() {
		// Market checks run in a fixed order, index first, so a stock matching several categories
		// gets the first one's tabs. Other stocks get either one custom tab titled from the
		// matched config or the five tabs News, Notice, StudyReport, Means and Finals with tags 1
		// to 5.
		int headTxtBg = Integer.MIN_VALUE;
		int selectedTxtBg = Integer.MIN_VALUE;
		if(mGmuConfig != null) {
			headTxtBg = mGmuConfig.getStyleColor("tabViewTextColor");
			selectedTxtBg = mGmuConfig.getStyleColor("tabViewSelectedTextColoe");
		}
		ArrayList<CommonStockRankTool> myStockColumnHeader;
		if(QiiStockUtils.isIndex(mStock)) {
			myStockColumnHeader = getIndexInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else if(QiiStockUtils.isUsStock(mStock)) {
			myStockColumnHeader = getUsStockInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else if(QiiStockUtils.isHKStock(mStock)) {
			myStockColumnHeader = getHkStockInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else if(QiiStockUtils.isFuture(mStock)) {
			myStockColumnHeader = getFuturesStockInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else if(QiiStockUtils.isBond(mStock)) {
			myStockColumnHeader = getBondStockInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else if(QiiStockUtils.isFund(mStock)) {
			myStockColumnHeader = getFundStockInfoColumnHeaderList(headTxtBg, selectedTxtBg);
		} else {
			myStockColumnHeader = new ArrayList<CommonStockRankTool>();
			try {
				if("custom".equalsIgnoreCase(mStockInfoType)) {
					String s_news = mGmuConfigStockInfo.getString("title");
					myStockColumnHeader.add(new CommonStockRankTool(s_news, "1", headTxtBg, selectedTxtBg));
				} else {
					String s_news = getString(R.string.my_stock_navigate_bar_news);
					String s_notice = getString(R.string.my_stock_navigate_bar_notice);
					String s_study_report = getString(R.string.my_stock_navigate_bar_study_report);
					String s_means = getString(R.string.stock_info_means);
					String s_finals = getString(R.string.stock_info_finals);
					myStockColumnHeader.add(new CommonStockRankTool(s_news, "1", headTxtBg, selectedTxtBg));
					myStockColumnHeader.add(new CommonStockRankTool(s_notice, "2", headTxtBg, selectedTxtBg));
					myStockColumnHeader.add(new CommonStockRankTool(s_study_report, "3", headTxtBg, selectedTxtBg));
					myStockColumnHeader.add(new CommonStockRankTool(s_means, "4", headTxtBg, selectedTxtBg));
					myStockColumnHeader.add(new CommonStockRankTool(s_finals, "5", headTxtBg, selectedTxtBg));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getIndexInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		String stockcode = mStock.getStockcode();
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		// Only these two codes get rise and fall tabs, tags 6 and 7. Every other index gets the
		// single index-info tab, tag 9, which showDefaultStockInfo then hides.
		if(!"2a01".equalsIgnoreCase(stockcode) && !"1a0001".equalsIgnoreCase(stockcode)) {
			String indexTxt = getString(R.string.qii_quote_index_info);
			myStockColumnHeader.add(new CommonStockRankTool(indexTxt, "9", headTxtBg, selectedTxtBg));
		} else {
			String riseText = getString(R.string.qii_quote_index_lead_rise_stocks);
			String fallText = getString(R.string.qii_quote_index_lead_fall_stocks);
			myStockColumnHeader.add(new CommonStockRankTool(riseText, "6", headTxtBg, selectedTxtBg));
			myStockColumnHeader.add(new CommonStockRankTool(fallText, "7", headTxtBg, selectedTxtBg));
		}
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getUsStockInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		myStockColumnHeader.add(new CommonStockRankTool("资料", "8", headTxtBg, selectedTxtBg));
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getHkStockInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		String showName = getString(R.string.qii_quote_hk_company_info);
		myStockColumnHeader.add(new CommonStockRankTool(showName, "10", headTxtBg, selectedTxtBg));
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getFuturesStockInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		String showName = getString(R.string.qii_quote_futures_contract_info);
		myStockColumnHeader.add(new CommonStockRankTool(showName, "11", headTxtBg, selectedTxtBg));
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getBondStockInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		String showName = getString(R.string.qii_quote_bond_info);
		myStockColumnHeader.add(new CommonStockRankTool(showName, "12", headTxtBg, selectedTxtBg));
		return myStockColumnHeader;
	}
	private ArrayList<CommonStockRankTool> getFundStockInfoColumnHeaderList(int headTxtBg, int selectedTxtBg) {
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		String showName = getString(R.string.qii_quote_fund_info);
		myStockColumnHeader.add(new CommonStockRankTool(showName, "13", headTxtBg, selectedTxtBg));
		return myStockColumnHeader;
	}
	/**
	 * 显示定制资讯
	 */
	protected void showCustomStockInfo() {
		// Installs one tab titled from the matched config entry and loads its "url" in the web
		// view, which is created once. A URL without "://" is treated as relative to the local web
		// path. The stock code and code type are appended as query parameters, so the page
		// receives them on load.
		int headTxtBg = Integer.MIN_VALUE;
		int selectedTxtBg = Integer.MIN_VALUE;
		if(mGmuConfig != null) {
			headTxtBg = mGmuConfig.getStyleColor("tabViewTextColor");
			selectedTxtBg = mGmuConfig.getStyleColor("tabViewSelectedTextColoe");
		}
		ArrayList<CommonStockRankTool> myStockColumnHeader = new ArrayList<CommonStockRankTool>();
		String s_news = mGmuConfigStockInfo.optString("title");
		myStockColumnHeader.add(new CommonStockRankTool(s_news, "1", headTxtBg, selectedTxtBg));
		mScrollNavigateView.setColumnHeader(myStockColumnHeader);
		mScrollNavigateView.buildScrollNavigateView();
		mScrollNavigateView.setCommonColumnHeaderListener(commonColumnHeaderListener);
		mScrollNavigateView.setVisibility(View.VISIBLE);
		if(mUsStockInfoView == null) {
			createWebview();
			webviewLL.addView(mUsStockInfoView);
		}
		if(mGmuConfigStockInfo != null && mStock != null) {
			String url = mGmuConfigStockInfo.optString("url");
			if(!TextUtils.isEmpty(url)) {
				//相对路径时使用本地网页目录
				if(!url.contains("://")) {
					url = CommonApplication.getInstance().getLocalWebPath() + url;
				}
				url = url + "?stockCode=" + mStock.getStockcode() + "&codeType=" + mStock.getCodeType();
				mUsStockInfoView.loadUrl(url);
			}
		}
	}
	/**
	 * 通过本地网页显示资讯界面
	 */
	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	protected void showUsHkIndexFundBondStockInfo(final int type) {
		if(mUsStockInfoView == null) {
			createWebview();
			// 页面加载完成后设置查询参数和颜色
			mUsStockInfoView.setWebViewClient(new WebViewClient(){
				@Override
				public void onPageFinished(WebView view, String url) {
					// Runs after every page load. Bond codes get "sh" in front for XSHG code types
					// and "sz" otherwise. JSONObject.quote escapes the code into a JavaScript
					// string literal. The colour CSS drops the alpha byte: 0xFF1A2B3C becomes
					// "ff1a2b3c", then "1a2b3c". It is injected only when both colours are
					// configured.
					String productType = QiiStockUtils.getProdctType(type);
					String stockCode = mStock.getStockcode();
					if(QiiStockUtils.isBond(mStock)) {
						String codeType = mStock.getCodeType();
						if(!TextUtils.isEmpty(codeType)) {
							if(codeType.startsWith("XSHG")) {
								stockCode = "sh" + stockCode;
							} else {
								stockCode = "sz" + stockCode;
							}
						}
					}
					mUsStockInfoView.loadUrl("javascript:setQueryString(" + JSONObject.quote(stockCode) + ",'" + productType + "')");
					//动态设置颜色
					int bgcolor = mGmuConfig.getStyleColor("backgroundColor");
					int txtcolor = mGmuConfig.getStyleColor("stockNameColor");
					if(bgcolor != Integer.MIN_VALUE && txtcolor != Integer.MIN_VALUE) {
						mUsStockInfoView.loadUrl("javascript:$('head').append('<style> body {background: #"+Integer.toHexString(bgcolor).substring(2)+";} .content{color: #"+Integer.toHexString(txtcolor).substring(2)+";}</style>')");
					}
					super.onPageFinished(view, url);
				}
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// The page's finishLoad signal is swallowed so the web view does not try to
					// load it.
					if ("action://finishLoad".equals(url)) {
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}
			});
			webviewLL.addView(mUsStockInfoView);
		}
		// The bundled asset page is loaded again on every call. The query string and colours are
		// set in onPageFinished, not through this URL.
		String path = "file:///android_asset/www/";
		String url = "cmpInfo.html";
		mUsStockInfoView.loadUrl(path+url);
	}

	/**
	 * JavaScript and file access are enabled for the local pages. On API 16 and above the
	 * universal file access switch is set by reflection, and a failure there is caught.
	 */
	private void createWebview() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT); 
		mUsStockInfoView = new WebView(this);
		mUsStockInfoView.setLayoutParams(params);
		// 设置能与Javascript交互，即是否支持 javascript
		WebSettings setting = mUsStockInfoView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setAllowFileAccess(true);
		setting.setLoadWithOverviewMode(true);
		setting.setUseWideViewPort(true);
		setting.setSupportZoom(true);
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				Class<?> clazz = mUsStockInfoView.getSettings().getClass();
				Method method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", boolean.class);
				if (method != null) {
					method.invoke(mUsStockInfoView.getSettings(), true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 切换资讯类型
	 */
	protected void changeInfoView() {
		//清除之前资讯视图
		if (mInfoListView != null) {
			// Does nothing until the list views exist, which happens only on the default path.
			// Clearing the adapter first keeps the previous tab's rows from flashing.
			clearInfoView();
			mInfoListView.setVisibility(View.VISIBLE);
			mStockMeansWidget.setVisibility(View.GONE);
			mStockFinalWidget.setVisibility(View.GONE);
		}
	}
	/**
	 * 清除资讯展示界面
	 */
	private void clearInfoView() {
		mInfoListView.setAdapter(null);
	}
	protected void changeMeanView() {
		mStockMeansWidget.setVisibility(View.VISIBLE);
		mInfoListView.setVisibility(View.GONE);
		mCommonLoadingMoreTV.setVisibility(View.GONE);
		mStockFinalWidget.setVisibility(View.GONE);
	}
	protected void changeFinalView() {
		mStockFinalWidget.setVisibility(View.VISIBLE);
		mInfoListView.setVisibility(View.GONE);
		mCommonLoadingMoreTV.setVisibility(View.GONE);
		mStockMeansWidget.setVisibility(View.GONE);
	}
	/**
	 * 请求资讯数据
	 */
	private void sendInfoRequest() {
		// Init and switch requests reset the progress bar to visible and hide the load-more text;
		// closeProgressClew hides the bar again. List tabs use the news path; means and finals use
		// the query path. The task receives this activity, a serial, the page number, the page
		// size and the URL.
		if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest
				|| mCurrentInfoRequestStatus == InfoRequestStatus.switchRequest) {
			if (mRefreshLoadingPb.getVisibility() == View.VISIBLE) {
				mRefreshLoadingPb.setVisibility(View.GONE);
			}
			mRefreshLoadingPb.setVisibility(View.VISIBLE);
			mCommonLoadingMoreTV.setVisibility(View.GONE);
		}
		
		String url = QIIConfig.QII_INFO_PATH_NEWS;
		if(InfoType.News == mCurrentInfoType
				|| InfoType.Notice == mCurrentInfoType
				|| InfoType.StudyReport == mCurrentInfoType) {
			url = QIIConfig.QII_INFO_PATH_NEWS;
		} else if (InfoType.Means == mCurrentInfoType) {
			url = QIIConfig.QII_INFO_PATH_QUERY;
		} else if (InfoType.Finals == mCurrentInfoType) {
			url = QIIConfig.QII_INFO_PATH_QUERY;
		}
		Object[] params = new Object[5];
		params[0] = this;
		params[1] = "getInfomation";
		params[2] = mCurrentInfoSplitePage;
		params[3] = QIIConfig.LIST_ITEM_NUM;
		params[4] = url;
        new QiiSocialBaseActivity.GetInfoDataAsyncTask(this).execute(params);
	}
	@Override
	public HashMap<String, Object> getRequestHashmapParam_Info(){
		if (mStock != null) {
			mStock.getStockcode();
			mStock.getMarketType();
		}
		// LinkedHashMap keeps the parameters in insertion order. List tabs send prod_code and
		// start_id for paging; means and finals send en_prod_code instead.
		LinkedHashMap<String, Object> infoParam = new LinkedHashMap<String, Object>();
		infoParam.put("function_id", mRequestFuncNum);
		infoParam.put("page_no", mCurrentInfoSplitePage);
		infoParam.put("page_count", QIIConfig.LIST_ITEM_NUM);
		infoParam.put("order", QiiSsContant.KEY_TIME_DESC);
		infoParam.put("filter", "content");
		if (InfoType.News == mCurrentInfoType
				|| InfoType.Notice == mCurrentInfoType
				|| InfoType.StudyReport == mCurrentInfoType) {
			infoParam.put("prod_code", QiiStockUtils.getDisplayCode(mStock));
			infoParam.put("start_id", mStartId );
		} else if (InfoType.Means == mCurrentInfoType) {
			infoParam.put("en_prod_code", QiiStockUtils.getDisplayCode(mStock));
		} else if (InfoType.Finals == mCurrentInfoType) {
			infoParam.put("en_prod_code", QiiStockUtils.getDisplayCode(mStock));
		}
		return infoParam;
	}
	@Override
	public void parserInfoResponse(String result, boolean isUpdateConfig) {
		// An empty reply ends the progress and shows the disabled no-data text. Otherwise the
		// current info type picks the parser, and the progress bar is hidden after parsing.
		if (TextUtils.isEmpty(result)) {
			closeProgressClew();
			noDataClew();
		} else {
			if (InfoType.News == mCurrentInfoType
					|| InfoType.Notice == mCurrentInfoType
					|| InfoType.StudyReport == mCurrentInfoType) {
				parserInfoBaseResponse(result, isUpdateConfig);
			} else if (InfoType.Means == mCurrentInfoType) {
				parserInfoMeanResponse(result, isUpdateConfig);
			} else if (InfoType.Finals == mCurrentInfoType) {
				parserInfoFinalResponse(result, isUpdateConfig);
			}
			closeProgressClew();
		}
	}
	/**
	 * 提示无更多数据
	 */
	private void noDataClew() {
		// The text is disabled and made non-focusable so it cannot open the load-more page.
		mCommonLoadingMoreTV.setVisibility(View.VISIBLE);
		mCommonLoadingMoreTV.setEnabled(false);
		mCommonLoadingMoreTV.setFocusable(false);
		mCommonLoadingMoreTV.setText(getString(R.string.CommonLoadingNoDataLable));
	}
	/**
	 * 提示加载异常
	 * @param msg
	 */
	private void loadingExceptionDataClew(String msg) {
		mCommonLoadingMoreTV.setVisibility(View.VISIBLE);
		mCommonLoadingMoreTV.setEnabled(false);
		mCommonLoadingMoreTV.setFocusable(false);
		mCommonLoadingMoreTV.setText(msg);
	}
	/**
	 * 提示加载更多数据
	 */
	private void loadingMoreDataClew() {
		mCommonLoadingMoreTV.setVisibility(View.VISIBLE);
		mCommonLoadingMoreTV.setEnabled(true);
		mCommonLoadingMoreTV.setFocusable(true);
		mCommonLoadingMoreTV.setText(getString(R.string.CommonLoadingMoreDataLable));
	}
	private void closeLoadingMoreDataClew() {
		mCommonLoadingMoreTV.setVisibility(View.GONE);
	}
	private void closeProgressClew() {
		if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest
				|| mCurrentInfoRequestStatus == InfoRequestStatus.switchRequest) {
			if (mRefreshLoadingPb.getVisibility() == View.VISIBLE) {
				mRefreshLoadingPb.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * 更新资讯数据
	 */
	public void parserInfoBaseResponse(String result, boolean isUpdateConfig) {
		// If the list views were never built, as on the index and web paths, the reply only shows
		// no-data.
		if (mInfoListView == null) {
			noDataClew();
			return;
		}
		ArrayList<QiiInfoListDetails> infoData = InfoParserTools.parserInfo(this, infoParserHandler, mCurrentInfoType, result, getRequestHashmapParam_Info());
		ArrayList<QiiInfoListDetails> infoModel = buildInfoModel(infoData);
		showInfoView(infoModel);
	}
	private ArrayList<QiiInfoListDetails> buildInfoModel(ArrayList<QiiInfoListDetails> infoModel) {
		// A null parse result hides the info views and returns null, which showInfoView turns into
		// no-data. Five or more new items show the load-more hint. Only News on InitRequest
		// replaces the cache; everything else appends. For example, 20 cached notices plus 20 new
		// give 40, and mStartId becomes the last new id.
		ArrayList<QiiInfoListDetails> infoModels = new ArrayList<QiiInfoListDetails>();
		if(infoModel == null) {//无数据显示
			hideInfoView();
			return null;
		}
		if (infoModel.size() < 5) {
			closeLoadingMoreDataClew();
		} else {
			loadingMoreDataClew();
		}
		ArrayList<QiiInfoListDetails> tempInfoDetails;
		if (InfoType.News == mCurrentInfoType) {
			//首次请求直接使用新数据，否则追加到之前的资讯后
			if (mCurrentInfoRequestStatus == InfoRequestStatus.InitRequest) {
				infoModels = infoModel;
			} else {
				tempInfoDetails = mNewsList;
				if (tempInfoDetails != null) {
					infoModels.addAll(tempInfoDetails);
				}
				fillInfoModels(infoModels, infoModel);
			}
			mNewsList = infoModels;
		} else if (InfoType.Notice == mCurrentInfoType) {
			tempInfoDetails = mNoticeList;
			if (tempInfoDetails != null) {
				infoModels.addAll(tempInfoDetails);
			}
			fillInfoModels(infoModels, infoModel);
			mNoticeList = infoModels;
		} else if (InfoType.StudyReport == mCurrentInfoType) {
			tempInfoDetails = mStudyReportList;
			if (tempInfoDetails != null) {
				infoModels.addAll(tempInfoDetails);
			}
			fillInfoModels(infoModels, infoModel);
			mStudyReportList = infoModels;
		}
		return infoModels;
	}
	/**
	 * 隐藏资讯界面
	 */
	private void hideInfoView() {
		mStockFinalWidget.setVisibility(View.GONE);
		mInfoListView.setVisibility(View.GONE);
		noDataClew();
		mStockMeansWidget.setVisibility(View.GONE);
	}
	private void fillInfoModels(ArrayList<QiiInfoListDetails> infoModels,
			ArrayList<QiiInfoListDetails> infoModel) {
		// Appends every new item and records the last one's id as the next start_id. An empty page
		// or an empty last id leaves mStartId unchanged.
		int len =infoModel.size();
		for (int i = 0; i < len; i++) {
			QiiInfoListDetails details = infoModel.get(i);
			//最后一项
			if (i == len-1) {
				String recordId = details.getId();
				if(!TextUtils.isEmpty(recordId)) {
					mStartId = recordId;
				}
			}
			infoModels.add(details);
		}
	}
	/**
	 * 展示数据
	 * @param infoModel
	 */
	private void showInfoView(ArrayList<QiiInfoListDetails> infoModel) {
		// A new adapter is built for every call. Because the list sits inside a scroll view, its
		// height is set explicitly from its children so that all rows show.
		if (infoModel == null || mInfoListView == null) {
			noDataClew();
		} else {
			//展示资讯列表
			mAdapter = new QiiInfoDataListAdapter(mContext, this);
			//设置配置文件，动态设置颜色
			mAdapter.setGmuStyleConfig(mGmuStyleObj);
			int len = infoModel.size();
			for (int m = 0; m < len; m++) {
				QiiInfoListDetails details =  infoModel.get(m);
				mAdapter.addItem(details.getTitle(), details.getDate(), details);
			}
			mInfoListView.setOnItemClickListener(mInfoListOnItemClickListener);
			mInfoListView.setAdapter(mAdapter);
			mAdapter.notifyDataSetChanged();
			mInfoListView.setFocusable(false);
			CommonTools.setListViewHeightBasedOnChildren(mInfoListView);
		}
	}
	public void parserInfoMeanResponse(String result, boolean isUpdateConfig) {
		if (mStock != null) {
			mStock.getStockcode();
		}
		// The parsed means are cached in mMeans, so switching back to the tab redraws them without
		// parsing again (needParser false). A null result hides all info views and shows no-data.
		StockMeansInfoData means = InfoParserTools.parserMeansInfo(infoParserHandler, mCurrentInfoType, result,QiiStockUtils.getDisplayCode(mStock));
		if (means == null) {
			//隐藏基本面信息
			hideStockMeansView();
		} else {
			mMeans = means;
			showStockMeansInfoView(means, true);
		}
	}
	/**
	 * 隐藏基本面资讯展示
	 */
	private void hideStockMeansView() {
		mStockFinalWidget.setVisibility(View.GONE);
		mInfoListView.setVisibility(View.GONE);
		noDataClew();
		mStockMeansWidget.setVisibility(View.GONE);
	}
	/**
	 * 股票基本面信息展示
	 * @param means
	 */
	private void showStockMeansInfoView(StockMeansInfoData means, boolean needParser) {
		mStockMeansWidget.clearAllChildrenView();
		StockMeansInfoViewModel model =  new StockMeansInfoViewModel();
		model.setMeansData(means);
		mStockMeansWidget.setStockMeansInfoData(model, needParser,mGmuStyleObj);
	}
	private void parserInfoFinalResponse(String result, boolean isUpdateConfig) {
		if (mStock != null) {
			mStock.getStockcode();
		}
		// The parsed finals are cached in mFinals for tab switches, in the same way as the means.
		StockFinalInfoData finals = InfoParserTools.parserFinalsInfo(infoParserHandler, mCurrentInfoType, result,QiiStockUtils.getDisplayCode(mStock));
		if (finals == null) {
			//隐藏报表信息
			hideStockFinalsView();
		} else {
			mFinals = finals;
			showStockFinalsInfoView(finals);
		}
	}
	/**
	 * 隐藏报表资讯展示
	 */
	private void hideStockFinalsView() {
		mStockFinalWidget.setVisibility(View.GONE);
		mInfoListView.setVisibility(View.GONE);
		noDataClew();
		mStockMeansWidget.setVisibility(View.GONE);
	}
	/**
	 * 股票报表信息展示
	 * @param finals
	 */
	private void showStockFinalsInfoView(StockFinalInfoData finals) {
		mStockFinalWidget.clearAllChildrenView();
		StockFinalInfoViewModel model =  new StockFinalInfoViewModel();
		model.setFinalData(finals);
		mStockFinalWidget.setStockMeansInfoData(model,mGmuConfig);
	}
	protected void requestUpdateInfoBaseData() {
		// Shows the list and turns off focus on the info views, so the surrounding scroll view is
		// not pulled to them. It then resends the current info request.
		mInfoListView.setVisibility(View.VISIBLE);
		mStockMeansWidget.setVisibility(View.GONE);
		mStockFinalWidget.setVisibility(View.GONE);

		mScrollNavigateView.setFocusable(false);
		mInfoListView.setFocusable(false);
		mStockMeansWidget.setFocusable(false);
		mStockFinalWidget.setFocusable(false);
		mInfoListView.setFocusable(false);
		mStockMeansWidget.setFocusable(false);
		mStockFinalWidget.setFocusable(false);
		sendInfoRequest();
	}
	/**
	 * 股票推荐涨跌数变化广播
	 */
	public class QiiStockRecommendUpDownNumberBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context c, Intent bIntent) {
			 // The action is checked in a case-insensitive way. When cloud auth passes, nothing is
			 // done for now.
			 if (bIntent.getAction().equalsIgnoreCase("qii.change.stock.recommend.up.down.number.list.Action")) {
				 if(QiiSsContant.checkCloudAuth(QiiQuoteStockActivity.this)) {
					 
				 }
			 }
		}
	}
	/**
	 * 注册推荐涨跌数广播
	 */
	private void register() {
		// The receiver object is made once, but each call registers it again. It is called once
		// from onInitActivity and unregistered in onDestroy.
		if (mSRUDNumberBroadcast == null) {
			mSRUDNumberBroadcast = new QiiStockRecommendUpDownNumberBroadcastReceiver();
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("qii.change.stock.recommend.up.down.number.list.Action");
		mContext.registerReceiver(mSRUDNumberBroadcast, filter);
	}
	/**
	 * 加载推荐/评论个数
	 */
	private void loadRecommendStockInfo(){
		// Sends the user identity and stock code and type with serial and function 50004. The
		// reply reaches handler_ as message 1024, which relabels the comment button.
		JSONObject reqParamObj = new JSONObject();
		try {
			reqParamObj.put("hsid", QIIConfig.getHsid());
			reqParamObj.put("nike_name", QIIConfig.getNickName());
			reqParamObj.put("stock_code", mStock.getStockcode());
			reqParamObj.put("stock_type", mStock.getMarketType());
			String src=QIIConfig.getAppId();
			reqParamObj.put("src", src);
			QIIHttpPost.sendAsyncPostRequest(QiiQuoteStockActivity.this,"get_Recommend_Stock_Info_50004","50004", reqParamObj, handler_);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新分时数据
	 */
	protected Runnable mRefreshDataRunnable = new Runnable() {

		@Override
		public void run() {
			// Reloads the trend only while refreshing is on, the K-line is not on screen, a
			// realtime is known and trade status is not 5.
			if(mStopRefreshing) {
				return;
			}
			if (mKlineView != null && mKlineView.isShown()) {
				return;
			}
			//已收盘不刷新
			if (mStockRealtime == null || mStockRealtime.getTradeStatus() == 5) {
				return;
			}
			loadTrendData();
		}
	};
	/**
	 * 定时刷新
	 */
	private Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			// Wraps onRefresh so onTimer can post it to the UI thread.
			onRefresh();
		}
	};
	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		//已收盘只结束刷新状态
		if (mStockRealtime != null && mStockRealtime.getTradeStatus() == 5) {
			// During trade status 5 a pull only closes the indicator. Otherwise realtime always
			// reloads. The trend reloads only while its view is on screen, picking QiiTrendWidget
			// or QwTrendView by the same US-or-index rule, and fund flow refreshes only for other
			// stocks. The K-line is never reloaded here.
			onLoad();
		} else {
			loadRealtime();
			if (!QiiStockUtils.isUsStock(mStock) && !QiiStockUtils.isIndex(mStock)) {
				if (mTrendView != null && mTrendView.isShown()) {
					loadTrendData();
				}
				if (mFundFlowWidget != null) {
					mFundFlowWidget.loadFundFlow();
				}
			} else if (mQwTrendView != null && mQwTrendView.isShown()) {
				loadTrendData();
			}
		}
	}
		/**
		 * 定时刷新
		 */
		@Override
		public void onTimer() {
			// runOnUiThread makes the timer's refresh touch views only on the UI thread.
			runOnUiThread(mRefreshRunnable);
		}
		/** 切换到指定股票页面 */
		protected boolean startActivity(Stock stock, int rightAnim, int leftAnim) {
			// Acts as a two-second guard against double opens. Each call posts a reset of the
			// flag, and a second fling within two seconds of an open is refused and returns false.
			// A null stock, meaning no previous or next stock, is also refused.
			boolean started = true;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					mActivityOpenning = false;
				}
			}, 2000);
			if(stock != null && !mActivityOpenning) {
				mActivityOpenning = true;
				Log.d("startActivity","startActivity code: " + stock.getStockcode());
				QiiActivityForward.openStockPage(this, stock, null);
				overridePendingTransition( rightAnim,leftAnim);
			} else {
				started = false;
			}
			return started;
		}
		/**
		 * 上一只股票
		 */
		protected Stock getPrevStock() {
			return CommonApplication.getInstance().getPrevStock(mStock);
		}
		/**
		 * 下一只股票
		 */
		protected Stock getNextStock() {
			return CommonApplication.getInstance().getNextStock(mStock);
		}
		/**
		 * 注册滑动切换股票的手势
		 */
		@Override
		protected void registerGestureChangeActivity() {
			// A new detector is built on each resume, bound to the fling listener below.
			mGestureDetector = new GestureDetector(this, mGestureChangeActivityListener);
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// call super class to handle other event
			return Keys.USE_GESTURE && mGestureDetector != null &&  mGestureDetector.onTouchEvent(event) ? true: super.onTouchEvent(event);
		}
		@SuppressWarnings("deprecation")
		@Override    
		public boolean dispatchTouchEvent(MotionEvent ev) {      
			// Children get the event first, and their result is returned. The event is then also
			// fed to the gesture detector, so a fling over the scroll view or charts still changes
			// the stock.
			boolean result = super.dispatchTouchEvent(ev);  
			if(mGestureDetector != null) {
				onTouchEvent(ev);        
			}
			return result;
		}
		
		@Override
		public Stock getCurrentStock() {
			return mStock;
		}
		/**
		 * 手指滑动切换股票
		 */
		protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {

				// Vertical-dominant flings are ignored. A horizontal speed above 1000 px/s to the
				// right opens the previous stock, and one below -1000 opens the next. For example,
				// velocityX 1500 with velocityY 300 opens the previous stock. Slower flings do
				// nothing.
				boolean result = false;
				Log.d("QiiQuoteStockActivity","MotionEvent is : " + e1.getAction());
				if (Math.abs(velocityX) < Math.abs(velocityY)) {
					return result;
				}
				if(velocityX > 1000f) {
					Stock stock = getPrevStock();
					result = startActivity(stock, R.anim.slide_in_left,R.anim.slide_out_right);    
				} else if(velocityX < -1000f) {
					Stock stock = getNextStock();
					result = startActivity(stock, R.anim.slide_in_right,R.anim.slide_out_left);    
				}
				return result;
			}

			@Override  
			public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {  
				return false;
			}
		};

		private void parserFundNetWorth(JSONObject fundObj){
			// The reply key is the stock code plus "." plus the abbreviated market type. Items sit
			// at data[0]["20201001"][0][key], and each is inserted at index 0, which reverses the
			// server order. The list also goes into the static cache. On any parse failure the
			// chart still gets a model, with empty data.
			String fundCode = mStock.getStockcode();
			String type = QiiQuoteUtils.getAbbreviationMarketType(mStock.getCodeType());
			fundCode = fundCode + "." + type;
			mFundNetWorthViewModel = new FundNetWorthViewModel();
			StockFundNetWorthData fundNetWorthData = new StockFundNetWorthData();
			if(fundObj != null && fundObj.has("data")) {
				try {
					JSONArray fundNetWorthArray = fundObj.getJSONArray("data").getJSONObject(0).getJSONArray("20201001");
					if(fundNetWorthArray != null) {
						JSONArray fundCodeArray = fundNetWorthArray.getJSONObject(0).getJSONArray(fundCode);
						if(fundCodeArray != null) {
							int len = fundCodeArray.length();
							ArrayList<StockFundNetWorthItem> fundNetWorthLists = new ArrayList<StockFundNetWorthItem>(len); 
							for (int i = 0; i < len; i++) {
								JSONObject fundNWObj = fundCodeArray.getJSONObject(i);
								if(fundNWObj != null) {
									StockFundNetWorthItem stockFNWItem = new StockFundNetWorthItem();
									stockFNWItem.setUnitNetValue(JsonUtils.getDouble(fundNWObj, "unit_nv"));
									stockFNWItem.setAddUpUnitNetValue(JsonUtils.getDouble(fundNWObj, "a_unit_nv"));
									stockFNWItem.setLatestWeeklyYield(JsonUtils.getDouble(fundNWObj, "latest_weekly_yield"));
									stockFNWItem.setDailyProfit(JsonUtils.getDouble(fundNWObj, "daily_profit"));
									// 净值日期
									if(fundNWObj.has("end_date")) {
										String enddate = fundNWObj.getString("end_date");
										Date endDate = QiiSsContant.getFundNetWorthTime(enddate);
										stockFNWItem.setEndDate(endDate);
									} else {
										stockFNWItem.setEndDate(null);
									}
									fundNetWorthLists.add(0, stockFNWItem);
								}
							}
							sFundNetWorthLists = fundNetWorthLists;
							fundNetWorthData.setFundNetWorthItems(fundNetWorthLists);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			mFundNetWorthViewModel.setFundNetWorthData(fundNetWorthData);
			mFundNetWorthViewModel.setRealtime(mStockRealtime);
			mFundNetWorthView.setFundNetWorthViewModel(mFundNetWorthViewModel);
			mFundNetWorthView.invalidate();
		}

	/**
	 * 组装交易所需的实时行情数据
	 */
	private JSONObject assembleExchangeRealtime() {
		// Returns null before the first realtime. Gson turns the snapshot object into JSON, which
		// is then split into a "fields" name array and a value array in the same key order, with
		// values keyed by display code. The result nests as extra, data, snapshot. Numbers become
		// strings through concatenation.
		if (mRealtimeViewModel == null) {
			return null;
		}
		Realtime realtime = mRealtimeViewModel.getRealtime();
		JSONObject temp;
		try {
			ExchangeRealtime exchangeRealtime = new ExchangeRealtime();
			exchangeRealtime.trade_status = "" + realtime.getTradeStatus();
			exchangeRealtime.open_px = realtime.getOpenPrice() + "";
			exchangeRealtime.last_px = realtime.getNewPrice() + "";
			exchangeRealtime.high_px = realtime.getHighPrice() + "";
			exchangeRealtime.low_px = realtime.getLowPrice() + "";
			exchangeRealtime.business_amount = realtime.getTotalVolume() + "";
			exchangeRealtime.business_balance = realtime.getTotalMoney() + "";
			exchangeRealtime.w52_low_px = realtime.get52WeekLowPrice() + "";
			exchangeRealtime.w52_high_px = realtime.get52WeekHighPrice() + "";
			exchangeRealtime.px_change = "" + realtime.getPriceChange();
			exchangeRealtime.px_change_rate = "" + realtime.getPriceChangePrecent();
			exchangeRealtime.money_type = realtime.getCurrency();
			exchangeRealtime.up_px = realtime.getHighLimitPrice() + "";
			exchangeRealtime.down_px = realtime.getLowLimitPrice() + "";
			exchangeRealtime.business_amount_out = realtime.getOutside() + "";
			exchangeRealtime.business_amount_in = realtime.getInside() + "";
			exchangeRealtime.vol_ratio = "" + realtime.getVolumeRatio();
			exchangeRealtime.entrust_rate = "" + realtime.getEntrustRate();
			exchangeRealtime.entrust_diff = "" + realtime.getEntrustDiff();
			exchangeRealtime.preclose_px = mStock.getPreClosePrice() + "";
			Gson gson = new Gson();
			String jsonString = gson.toJson(exchangeRealtime);
			JSONObject target = new JSONObject(jsonString);
			//拆分为字段名数组和字段值数组
			JSONArray keyJSONArray = new JSONArray();
			JSONArray valueJSONArray = new JSONArray();
			Iterator<String> iterator = target.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				String value = target.optString(key);
				keyJSONArray.put(key);
				valueJSONArray.put(value);
			}
			JSONObject snapshotJsonObject = new JSONObject();
			snapshotJsonObject.put("fields", keyJSONArray);
			snapshotJsonObject.put(QiiStockUtils.getDisplayCode(mStock), valueJSONArray);
			JSONObject dataObj = new JSONObject();
			dataObj.put("snapshot", snapshotJsonObject);
			JSONObject extraObj = new JSONObject();
			extraObj.put("data", dataObj);
			temp = new JSONObject();
			temp.put("extra", extraObj);
		} catch (JSONException e) {
			e.printStackTrace();
			temp = null;
		}
		return temp;
	}
}
