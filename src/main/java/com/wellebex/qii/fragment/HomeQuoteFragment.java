/*
 * Builds the quote home screen: each configured tab becomes a pull-to-refresh scroll view of
 * accordion widgets, one per widget item, created the first time that tab is shown. For each item
 * loadData picks a data-center request from the item's data source action or custom display class.
 * It tags the request with a userInfo key made of tab name, item name and display class, plus
 * "#sortId" for rank lists. Replies return through mHandler, which finds the matching accordion in
 * mAccordionWidgetMap by that key and fills it. A quote timer, held only between onResume and
 * onPause, and pull-to-refresh both re-request the visible tab, while row, "more" and button
 * clicks open other pages through GmuManager.
 */
package com.wellebex.qii.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.bean.pageconfig.QiiActionPage;
import com.wellebex.qii.bean.pageconfig.QiiBlockStocksParam;
import com.wellebex.qii.bean.pageconfig.QiiDataSource;
import com.wellebex.qii.bean.pageconfig.QiiDisplay;
import com.wellebex.qii.bean.pageconfig.QiiDisplayParam;
import com.wellebex.qii.bean.pageconfig.QiiFutrueDisplayParam;
import com.wellebex.qii.bean.pageconfig.QiiFutrueList;
import com.wellebex.qii.bean.pageconfig.QiiRanklistParam;
import com.wellebex.qii.bean.pageconfig.QiiRealtimeParam;
import com.wellebex.qii.bean.pageconfig.QiiTabItem;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.widget.QiiAccordionWidget;
import com.wellebex.qii.widget.QiiButtonGroup;
import com.wellebex.qii.widget.QiiQuoteAdapter;
import com.wellebex.qii.widget.QiiQuoteIndexAdapter;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.pullrefresh.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 行情首页
 * 
 */
public class HomeQuoteFragment extends FragmentLightGmu implements
		QiiQuoteTimer.ITimerCallback, XScrollView.IXScrollViewListener {
	/**
	 * Shared by every request in this fragment; each call is given mHandler, so replies arrive on
	 * handleMessage below.
	 */
	private IDataCenter mDataCenter = DataCenterFactory.getDataCenter();
	/**
	 * 列表项的点击事件
	 */
	AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		// One listener serves the rows of every accordion in every tab, so it works out from the
		// adapter alone whether the row is a future market or a stock.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			boolean isFuture = false;
			QiiQuoteAdapter commAdapter = null;
			QiiQuoteIndexAdapter indexAdapter = null;
			// Only these two adapter types are read; with any other adapter both stay null,
			// isFuture stays false and the stock branch below finds no view model, so the click
			// does nothing.
			if (parent.getAdapter() instanceof QiiQuoteAdapter) {
				commAdapter = (QiiQuoteAdapter) parent.getAdapter();
				isFuture = commAdapter.isFuture;
			} else if (parent.getAdapter() instanceof QiiQuoteIndexAdapter) {
				indexAdapter = (QiiQuoteIndexAdapter) parent.getAdapter();
				isFuture = indexAdapter.isFuture;
			}
			if (isFuture) {
				// Future rows keep the market code in the row view's tag and the display name in
				// this text view; without the text view the page opens with an empty title.
				TextView futureTv = (TextView) view
						.findViewById(R.id.future_list_item_display_tv);
				String showName = "";
				if (futureTv != null) {
					showName = futureTv.getText().toString();
				}
				String futureMarket = (String) view.getTag();
				openFutureListPage(showName, futureMarket);
			} else {
				ViewModel viewModel = null;
				ArrayList<Stock> stocks = null;
				if (commAdapter != null) {
					viewModel = commAdapter.getItem(position);
					stocks = commAdapter.getStocks();
				} else if (indexAdapter != null) {
					viewModel = indexAdapter.getItem(position);
					stocks = indexAdapter.getStocks();
				}
				if (viewModel != null) {
					// The clicked adapter's whole stock list goes to the application object before
					// either kind of page is opened.
					CommonApplication.getInstance().setStockLists(stocks);
					Stock stock = viewModel.getStock();
					// Block stocks open the block_stocks page with a JSON summary; any other stock
					// opens the regular stock page.
					if (QiiStockUtils.isBlock(stock)) {
						BlockItem item = new BlockItem();
						int rise = 0;
						int flat = 0;
						int fall = 0;
						String stockCode = "";
						String stockName = "";
						String codeType = "";
						double preClosePrice = 0;
						long specialMarket = 0;
						// When the view model is not a RealtimeViewModel, the JSON below carries
						// empty strings and zero counts.
						if (viewModel != null
								&& viewModel instanceof RealtimeViewModel) {
							RealtimeViewModel realtimeVM = (RealtimeViewModel) viewModel;
							String riseCount = realtimeVM.getRiseCount();
							String fallCount = realtimeVM.getFallCount();
							String flatCount = realtimeVM.getFlatCount();
							// These counts must be numeric strings; a null or non-numeric count
							// means the click is ignored.
							try {
								rise = Integer.parseInt(riseCount);
								fall = Integer.parseInt(fallCount);
								flat = Integer.parseInt(flatCount);
							} catch (NumberFormatException e) {
								return;
							}
							stockCode = stock.getStockcode();
							stockName = stock.getStockName();
							codeType = stock.getCodeType();
							preClosePrice = stock.getPreClosePrice();
							specialMarket = stock.getSpecialMarker();
						}
						// JSONObject.put with a double throws only for NaN or infinity, so the
						// catch covers a non-finite pre-close price, after which the page still
						// opens with the keys written so far.
						JSONObject blockJsonObj = new JSONObject();
						try {
							blockJsonObj.put("stockCode", stockCode);
							blockJsonObj.put("stockName", stockName);
							blockJsonObj.put("codeType", codeType);
							blockJsonObj.put("fallCount", fall);
							blockJsonObj.put("flatCount", flat);
							blockJsonObj.put("riseCount", rise);
							blockJsonObj.put("pre_close_price", preClosePrice);
							blockJsonObj.put("special_market", specialMarket);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						GmuManager.openGmu("gmu://block_stocks", blockJsonObj,
								null);
					} else {
						QiiActivityForward.openStockPage(getActivity(), stock,
								null);
					}
				}
			}
		}
	};
	/**
	 * 处理行情数据与配置消息
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		// Handles two kinds of message: data-center realtime replies, which fill an accordion, and
		// JSON replies, which are turned into a stock list and re-requested so they come back as
		// realtime replies.
		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.obj instanceof QiiDataCenterMessage) {
				// Runs for every realtime reply, so the refresh indicator of the visible tab stops
				// even when the reply belongs to a widget of another tab.
				onLoad();
				QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
				ArrayList<Realtime> datas = null;
				// 实时消息过来
				ArrayList<Realtime> realtimeList = dataMessage
						.getMessageData(datas);
				// One view model per Realtime, in the order the data center returned them.
				ArrayList<RealtimeViewModel> viewModels = new ArrayList<RealtimeViewModel>(
						realtimeList.size());
				for (int i = 0, size = realtimeList.size(); i < size; i++) {
					Realtime realtime = realtimeList.get(i);
					RealtimeViewModel viewmodel = new RealtimeViewModel();
					viewmodel.setRealtime(realtime);
					viewModels.add(viewmodel);
				}
				String userInfo = (String) dataMessage.getUserInfo();
				String sorts = "";
				//发送msg时，为显示排序 在userinfo后添加"#"以及sorts参数
				if(userInfo.contains("#")){
					sorts = userInfo.substring(userInfo.indexOf("#") + 1, userInfo.length());
					userInfo = userInfo.substring(0,userInfo.indexOf("#"));
				}
				// Replies whose key was never registered by createTabContent are dropped; index
				// widgets (key ending in HsIndexCollapseEx) take their own setter, which gets no
				// sort id.
				if (mAccordionWidgetMap.containsKey(userInfo)) {
					if (userInfo.endsWith("HsIndexCollapseEx")) {
						mAccordionWidgetMap.get(userInfo)
								.setIndexRealtimeViewModels(viewModels);
					} else {
						mAccordionWidgetMap.get(userInfo).setRealtimeViewModels(
								viewModels,sorts);
					}

				}

			} else if (msg.obj instanceof JSONObject) {
				// 配置消息过来
				JSONObject result = (JSONObject) msg.obj;
				try {
					QIIConfig.getMarketTypeItems();
					// Expects content.stocklist; a missing key or a bad entry throws and the catch
					// below drops the whole batch, so no realtime request is made.
					JSONArray aStockList = result.getJSONObject("content")
							.getJSONArray("stocklist");
					int len = aStockList.length();
					ArrayList<Stock> stocks = new ArrayList<Stock>(len);
					for (int i = 0; i < len; i++) {
						JSONObject obj = aStockList.getJSONObject(i);
						// Only stocktype 4353 (code type SS) and 4614 (code type SZ) are kept;
						// entries of any other type are logged but left out of the request.
						int type = obj.getInt("stocktype");
						Stock stock = new Stock(obj.getString("stockcode"),obj.getString("stocktype"));
						if (4353 == type) {
							stock.setCodeType("SS");
							stocks.add(stock);
						} else if (4614 == type) {
							stocks.add(stock);
							stock.setCodeType("SZ");
						}
						Log.d("JSONObject",
								obj.getString("stockcode") + " - "
										+ obj.getInt("stocktype"));
					}
					// The reply's own userinfo becomes the request key, so the realtime answer
					// comes back through the first branch and lands in the accordion registered
					// under that key.
					mDataCenter.loadListRealtime(
							stocks.toArray(new Stock[0]), mHandler,
							result.getString("userinfo"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Returning true marks every message as handled, whichever branch ran.
			return true;
		}
	});
	/**
	 * tab配置
	 */
	private ArrayList<QiiTabItem> mTabConfigs;
	/**
	 * 按钮组
	 */
	private QiiButtonGroup mTabBar;
	/**
	 * tab内容
	 */
	private XScrollView[] mContents;
	/**
	 * Key is tab name + item name + display class, built the same way in createTabContent and
	 * loadData; two items giving the same key leave only the later accordion in the map. Rebuilt
	 * in getContentView.
	 */
	private HashMap<String, QiiAccordionWidget> mAccordionWidgetMap;
	/**
	 * The visible tab's scroll view; stays null until changeTabContent first creates a tab, and
	 * onLoad and onTimer work on it.
	 */
	private XScrollView mCurrentTabContent;
	/**
	 * Config of this fragment, read in getContentView; the button listener passes it on to the
	 * pages it opens.
	 */
	private GmuConfig gmuConfig;
	protected LinearLayout mQuoteItemsContainer;
	protected ScrollView mScrollView;

	@Override
	protected String getPrimaryTitle() {
		return "行情";
	}

	/**
	 * Pull-to-refresh is on and load-more is off; the fragment is the listener, so a pull calls
	 * onRefresh.
	 */
	XScrollView initScrollView(Context ctx){
		XScrollView containerView = (XScrollView) View.inflate(ctx,R.layout.qii_neeq_refresh_scroll_view,
						null);
		containerView.setPullRefreshEnable(true);
		containerView.setPullLoadEnable(false);
		containerView.setAutoLoadEnable(false);
		containerView.setIXScrollViewListener(this);
		containerView.setRefreshTime(getTime());
		return containerView;
	}

	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Made anew each time the view is built, so keys from an earlier view are not kept.
		mAccordionWidgetMap = new HashMap<String, QiiAccordionWidget>();
		gmuConfig = getGmuConfig();
		Context context = inflater.getContext();
		try {
			// The header is hidden only when the navigation bar's "show" flag reads false; a
			// JSONException while reading it leaves the header as it was.
			if (gmuConfig != null
					&& !Boolean.valueOf(gmuConfig.getNavigationBar().getBoolean("show"))) {
				// 设置是否有标题栏
				showHeader(false);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		LinearLayout gridView = (LinearLayout) View.inflate(context,
				R.layout.home_quote_fragment, null);
		mTabBar = (QiiButtonGroup) gridView.findViewById(R.id.qii_quote_bar);
		mTabBar.setButtonBackgroundResId(R.drawable.selector_top_tabbar_btn_background);
		// Without a gmu config no tab is built and the bare inflated layout is returned.
		if (gmuConfig != null) {
			

			if (gmuConfig != null) {
				int backgroundColor = gmuConfig
						.getStyleColor("backgroundColor");
				// getStyleColor gives Integer.MIN_VALUE when no color is set, so each color is
				// applied only when configured.
				if (backgroundColor != Integer.MIN_VALUE)
					gridView.setBackgroundColor(backgroundColor);
			}
			applyGmuStyle(gmuConfig);
			// One tab hides the bar. Otherwise button ids are the tab indexes 0, 1, 2..., which
			// the click listener below reads back with view.getId().
			mTabConfigs = QiiQuoteUtils.getHomeQuoteSettings("");
			mContents = new XScrollView[mTabConfigs.size()];
			if (mTabConfigs.size() == 1) {
				mTabBar.setVisibility(View.GONE);
			} else {
				int index = 0;
				for (QiiTabItem tab : mTabConfigs) {
					mTabBar.addButton(tab.name, index++,
							R.style.qii_home_bar_nomal_value,
							gmuConfig.getStyle());
				}
			}
			// Shows tab 0 at once, which also builds it and sends its first requests.
			changeTabContent(gridView, null, 0);
			// 点击tab 切换内容
			mTabBar.setOnButtonClick(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int idx = view.getId();
					changeTabContent(gridView, view, idx);
				}
			});
		}
		return gridView;
	}

	private void applyGmuStyle(GmuConfig gmuConfig) {
		int color = gmuConfig.getStyleColor("tabViewBackgroundColor");
		if (color != Integer.MIN_VALUE)
			mTabBar.setTabBackgroundColor(color);

		color = gmuConfig.getStyleColor("tabViewTextColor");
		if (color != Integer.MIN_VALUE)
			mTabBar.setTextColor(color);

		color = gmuConfig.getStyleColor("tabViewSelectedTextColoe");
		if (color != Integer.MIN_VALUE)
			mTabBar.setSelectedTextColor(color);
	}

	/**
	 * 切换tab的内容
	 * 
	 * @param gridView
	 * @param view
	 * @param idx
	 */
	public void changeTabContent(LinearLayout gridView, View view, int idx) {
		// Hides the visible tab first. An index outside mContents then shows nothing and leaves
		// mCurrentTabContent pointing at the hidden tab. A tab is built and its data loaded only
		// on its first visit; later visits just show the kept view. Example: with three tabs, the
		// first click on button 1 fills mContents[1], and the next click on it only makes it
		// visible.
		if (mCurrentTabContent != null) {
			mCurrentTabContent.setVisibility(View.GONE);
		}
		if (idx >= 0 && idx < mContents.length) {
			if (mContents[idx] == null) {
				QiiTabItem config = mTabConfigs.get(idx);
				mCurrentTabContent = createTabContent(config,
						gridView.getContext());
				mContents[idx] = mCurrentTabContent;
				gridView.addView(mCurrentTabContent);
				// onTimer reads this tag to know which items to reload.
				mCurrentTabContent.setTag(config);
			} else {
				mCurrentTabContent = mContents[idx];
				mContents[idx].setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 请求数据 显示内容
	 * 
	 * @param accordion
	 * @param tabConfig
	 * @param item
	 */
	private void loadData(QiiAccordionWidget accordion, QiiTabItem tabConfig,
			QiiWidgetItem item) {
		// The later branches read dataSource.action directly; they are reached only when action is
		// non-empty, which needs a non-null dataSource.
		QiiDataSource dataSource = item.dataSource;
		String action = null;
		String displayClassName = item.display.className;
		String displayType = item.display.displayType;
		// Must match the key createTabContent registers, or replies to this request find no
		// accordion.
		String userInfo = tabConfig.name + item.name + displayClassName;
		if (dataSource != null) {
			action = dataSource.action;
		}
		if (TextUtils.isEmpty(action)) {
			boolean isCustom = false;
			if (!TextUtils.isEmpty(displayType)
					&& !TextUtils.isEmpty(displayClassName)
					&& "custom".equals(displayType)) {
				isCustom = true;
			}
			if (isCustom
					&& "HsIndexCollapseEx".equals(displayClassName)) {
				// Index widgets take their stock list from the display param rather than from a
				// data source.
				Stock[] stocks = item.display.param.stocks;
				if (stocks != null) {
					mDataCenter.loadListRealtime(stocks, mHandler, userInfo);
				}
			} else if (isCustom
					&& "HsFutrueCollapse"
							.equals(displayClassName) && accordion != null) {
				// Future lists are built locally from config with no request. onTimer passes a
				// null accordion, so this runs only when the tab is created.
				accordion.setDisplayType("future_lists");
				ArrayList<HashMap<String, Object>> futureList = new ArrayList<HashMap<String, Object>>();
				QiiDisplay display = item.display;
				if (display != null
						&& display.futureParam != null
						&& display.futureParam.list != null) {
					QiiFutrueDisplayParam futrueDisplay = display.futureParam;
					ArrayList<QiiFutrueList> futureLists = futrueDisplay.list;
					int i = 0, len = futureLists.size();
					for (; i < len; i++) {
						QiiFutrueList fu = futureLists.get(i);
						HashMap<String, Object> fuMap = new HashMap<String, Object>();
						fuMap.put("market", fu.market);
						fuMap.put("title", fu.title);
						futureList.add(fuMap);
					}
				}
				accordion.setFutureData(true, futureList);
			}
		} else if ("getRankList".equalsIgnoreCase(dataSource.action)) {
			QiiRanklistParam param = dataSource.ranklistParam;
			if (param != null) {
				String[] markets = param.markets;
				String sOrderType = param.orderType;
				String sSortId = param.sortId;
				String sCount = param.count;// 数据条数
				// Order "asc" gives 0 and "desc" gives 1; empty or other text keeps 0. An empty
				// count stays 0, while a non-numeric count throws NumberFormatException out of
				// this method.
				int count = 0;
				int orderType = 0;
				if (!TextUtils.isEmpty(sOrderType)) {
					if (sOrderType.equalsIgnoreCase("asc")) {
						orderType = 0;
					} else if (sOrderType.equalsIgnoreCase("desc")) {
						orderType = 1;
					}
				}
				if (!TextUtils.isEmpty(sCount)) {
					count = Integer.parseInt(sCount);
				}
				CommonTools.QUOTE_SORT sortField = CommonTools
						.getSortField(sSortId);
				//发送msg时，为显示排序 在userinfo后添加"#"以及sorts参数
				String userInfoWithSort = userInfo+"#"+sSortId;
				mDataCenter.loadRankingStocksData(markets, 0,
						count, sortField, orderType, mHandler, userInfoWithSort);
			}
		} else if ("getRealtime".equalsIgnoreCase(dataSource.action)) {
			QiiRealtimeParam param = dataSource.realtimeParam;
			if (param != null) {
				Stock[] stocks = param.stocks;
				if (stocks != null) {
					mDataCenter.loadListRealtime(stocks, mHandler, userInfo);
				}
			}
		} else if ("getBlockStocks".equalsIgnoreCase(dataSource.action)) {
			System.out.println(dataSource);
			QiiBlockStocksParam blockStocksParam = dataSource.blockStocksParam;
			if(blockStocksParam!=null){
				// Block rankings ignore any configured sort: they always start at row 0, sorted by
				// price change percent with order type 1, the value "desc" maps to above.
				mDataCenter.loadBlockRankingStocksData(blockStocksParam.block, 0, blockStocksParam.count, 
						CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, 
						1, mHandler, userInfo);
				
			}
		}
	}

	/**
	 * 创建一个tab的内容
	 * 
	 * @param tabConfig
	 * @param context
	 * @return
	 */
	private XScrollView createTabContent(QiiTabItem tabConfig,
			Context context) {
		// Builds one vertical column of accordions, one per widget item in config order. Each
		// accordion is registered in the map before its data is requested, so replies can find it,
		// and each gets the shared row listener and its own "more" and button listeners.
		XScrollView scrollview = initScrollView(context);
		LinearLayout container = new LinearLayout(context);
		container.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// A 2 px bottom margin lets the background show between accordions as a divider.
		params.bottomMargin = 2;// 设置分割线
		for (int i = 0, size = tabConfig.items.size(); i < size; i++) {
			final QiiWidgetItem item = tabConfig.items.get(i);

			final QiiAccordionWidget accordion = new QiiAccordionWidget(
					context, getGmuConfig());
			container.addView(accordion, params);
			accordion.setConfig(item);
			String userInfo = tabConfig.name + item.name + item.display.className;
			if(item.display.className.equals("HsIndexCollapseEx") &&item.display.param != null ){
				accordion.setIndexBtnDisplayTxt(item.display.param.buttonTitle);
			}
			mAccordionWidgetMap.put(userInfo, accordion);
			if (i == 0) {
				// Only the first accordion of a tab asks for title focus.
				accordion.requestTitleFocus();
			}
			loadData(accordion, tabConfig, item);
			//列表的点击事件
			accordion.setOnItemClickListener(mOnItemClickListener);
			//打开新页面
			accordion.setOnOpenMoreClickListener(new QiiAccordionWidget.IOnOpenMoreClickListener() {
				@TargetApi(19)
				@Override
				public void onClick(final QiiActionPage action,
						final QiiAccordionWidget widget) {
					// Nothing opens unless both the action and its ranklist param are present.
					if(action != null){
						QiiRanklistParam rankListP = action.param;
						if(rankListP != null){
							String[] markets = rankListP.markets;
							String sortId = rankListP.sortId;
							String orderT = rankListP.orderType;
							String pageTitle = rankListP.pageTitle;
							
							// block_rank gets the markets array under two keys together with sort
							// id, order and title; any other action opens by its name and page id
							// with title, markets, the sort id upper-cased, order and an optional
							// block.
							if("block_rank".equalsIgnoreCase(action.name)){
								JSONObject blockJsonObj = new JSONObject();
								try {
									JSONArray marketArrs = new JSONArray();
									if (markets != null) {
										for (String market : markets) {
											marketArrs.put(market);
										}
									}
									blockJsonObj.put("markets_block", marketArrs);
									blockJsonObj.put("markets_", marketArrs);
									blockJsonObj.put("sortIds_", sortId);
									blockJsonObj.put("orderType_", orderT);
									blockJsonObj.put("pageTitle_", pageTitle);
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								GmuManager.openGmu("gmu://block_rank", blockJsonObj, null);
							}else{
								JSONObject extraParam = new JSONObject();
								try {
									extraParam.put("title", pageTitle);
									JSONArray marketArrs = new JSONArray();
									if (markets != null) {
										for (String market : markets) {
											marketArrs.put(market);
										}
									}
									extraParam.put("markets", marketArrs);
									// A null sortId leaves the key out.
									extraParam.put("sortId", sortId == null ? null : sortId.toUpperCase());
									extraParam.put("orderType", orderT);
									if (rankListP.blockItem != null) {
										JSONObject blockJson = new JSONObject();
										blockJson.put("stockCode",
												rankListP.blockItem
														.getStockcode());
										blockJson.put("codeType",
												rankListP.blockItem.getCodeType());
										extraParam.put("block",
												blockJson);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								GmuManager.openGmu(action.name, action.pageId,
										extraParam, null);
							}
						}
					}
					
				}
			});
			//打开新页面
			accordion.setIOnBtnClickListener(new QiiAccordionWidget.IOnBtnClickListener() {
				@Override
				public void onClick(QiiDisplay display, QiiAccordionWidget widget) {
					boolean selfDefine = false;
					if(display != null){
						if(!TextUtils.isEmpty(display.className) && "HsIndexCollapseEx".equals(display.className)){
							selfDefine = true;
						}
					}
					// The button only acts for HsIndexCollapseEx displays: the Shanghai-HK action opens
					// that page in this tab, any other passes this fragment's gmu config to its page.
					if(selfDefine){
						QiiDisplayParam displayParam = display.param;
						if(displayParam != null && "qiihkhgtquote".equals(displayParam.actionPage)){
							openHkShanghaiTong();
						}else if(displayParam != null){
							try {
								// The fragment's gmu config rides in the arguments bundle under
								// "key_gmu_config".
								Bundle arguments = new Bundle();
								arguments.putParcelable(
										"key_gmu_config", gmuConfig);
								GmuManager.openGmu(displayParam.actionPage, null, arguments);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
			});
		}
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(params1);
		
		GmuConfig gmuConfig = getGmuConfig();
		// The scroll view stays transparent unless the config sets backgroundColor.
		int color = getResources().getColor(android.R.color.transparent);
		if (gmuConfig != null) {
			int clr = gmuConfig.getStyleColor("backgroundColor");
			if (clr != Integer.MIN_VALUE) {
				color = clr;
			}
		}
		scrollview.setBackgroundColor(color);
		
		// The column becomes the scroll view's content, and the scroll view fills its parent.
		scrollview.setView(container);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollview.setLayoutParams(params2);
		return scrollview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The timer calls onTimer only while the fragment is resumed; onPause removes it, so
		// hidden screens stop polling.
		QiiQuoteTimer.regester(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		QiiQuoteTimer.remove(this);
	}

	private void loadFeatureSottingStocks(int markType, int count,
			String userInfo) {
		// Posts request "30001" with token, user name, market type 1, page 1 and the given count,
		// handing mHandler to QIIHttpPost.post.
		JSONObject params = new JSONObject();
		try {
			params.put("token", CommonApplication.getInstance().getToken());
			params.put("username", CommonApplication.getInstance()
					.getUserName());
			params.put("marktype", 1);// 市场类型
			params.put("pageid", 1);// 页码
			params.put("count", count);// 每页请求行情条数
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QIIHttpPost.post("30001", userInfo, params, mHandler);
	}

	@Override
	public void onTimer() {
		// Only the visible tab's items are reloaded, and a null accordion is passed, so local
		// future lists are not rebuilt on each tick.
		if (mCurrentTabContent != null) {
			QiiTabItem config = (QiiTabItem) mCurrentTabContent.getTag();
			ArrayList<QiiWidgetItem> items = config.items;
			for (QiiWidgetItem qiiWidgetItem : items) {
				//发送消息
				loadData(null, config, qiiWidgetItem);
			}
		}
	}

	@Override
	public void onRefresh() {
		// A pull reuses the timer reload; the indicator stops in onLoad when a realtime reply
		// arrives.
		onTimer();
	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 打开沪港通专题
	 */
	protected void openHkShanghaiTong() {
		// Opens the qiihkhgtquote page with a fixed title through the host activity, then applies
		// the slide transition.
		FragmentActivity activity = getActivity();
		JSONObject param = new JSONObject();
		try {
			param.put("title", "沪股通专题");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		activity.onOpenPage("qiihkhgtquote", param);
		overridePendingTransition(getActivity());
	}
	
	/**
	 * 打开期货页面
	 * @param showName
	 * @param futureMarket 
	 */
	protected void openFutureListPage(String showName, String futureMarket) {
		// Sorting field "13" and order "1" are fixed; the market type is added only when the row
		// carried a non-empty market.
		Intent intent = new Intent();
		intent.putExtra("title", showName);
		intent.putExtra("key_qii_sorting_field", "13");
		intent.putExtra("qii_sorting_order_type", "1");
		if (!TextUtils.isEmpty(futureMarket)) {
			intent.putExtra("qii_sorting_market_type", futureMarket);
		}
		GmuManager.openGmu("STOCK_FUTURE", null, null, intent.getExtras());
	}

	/**
	 * 设置过渡效果
	 * 
	 * @param activity
	 */
	private void overridePendingTransition(Activity activity) {
		// With no activity attached the transition is skipped.
		if (activity != null) {
			int animIn,animOut;
			animIn = R.anim.slide_in_right;
			animOut = R.anim.slide_out_left;
			activity
					.overridePendingTransition(
							animIn,
							animOut);
		}
	}

	private void onLoad() {
		// Stops both indicators on the visible tab and stamps the refresh time.
		mCurrentTabContent.stopRefresh();
		mCurrentTabContent.stopLoadMore();
		mCurrentTabContent.setRefreshTime(getTime());
	}

	/** 获取当前时间 */
	private String getTime() {
		// A new formatter on each call gives month-day hour:minute:second with no year.
		return new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
				.format(new Date());
	}
}
