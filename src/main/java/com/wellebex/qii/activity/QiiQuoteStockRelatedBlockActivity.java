/*
 * Shows a stock's realtime snapshot above a table of the blocks related to that stock, and keeps
 * both current on a timer while the screen is visible. onInitActivity reads the stock and the
 * GmuConfig from the intent, then builds the scroll view, the table headers and the realtime
 * widget. onResume requests the stock snapshot and the related-block list and registers the timer;
 * onPause stops both. Replies land on mHandler: an 8002 block list fills mBlockItems and the
 * table, then asks for a batch snapshot tagged "stocks_snapshot", whose reply refreshes the rows
 * in the same order. Tapping a row opens the block's stock-list page with that block's data.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.widget.QWStockRealtimeWidget;
import com.wellebex.quote.model.BlockItem;
import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;
import com.wellebex.quote.widget.QwScrollTableListHeadWidget;
import com.wellebex.quote.widget.QwScrollTableListWidget;
import com.wellebex.quote.widget.pullrefresh.XScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 相关板块
 */
public class QiiQuoteStockRelatedBlockActivity extends QiiSocialBaseActivity implements QiiQuoteTimer.ITimerCallback,
		XScrollView.IXScrollViewListener {

	/**
	 * Stock shown by the page, taken from the "stock" extra; each single-stock snapshot overwrites
	 * its name and previous close price.
	 */
	private Stock mStock;
	/**
	 * Latest snapshot of mStock. Once it is set, setBizFlags reads the stock from it instead of
	 * from mStock.
	 */
	protected Realtime mStockRealtime;
	/** 是否停止刷新(如果为true停止数据刷新,false则刷新数据) */
	private boolean mStopRefreshing;

	/**
	 * Data source chosen by DataCenterFactory for mStock in onInitActivity. Every load request
	 * here goes through it, with mHandler as the reply target.
	 */
	private IDataCenter mDataCenter;

	private QwScrollTableListWidget mStockRelatedBlockScollTable;

	/**
	 * View model wrapping the latest single-stock snapshot. It is rebuilt on every reply and
	 * handed to mRealtimeWidget.
	 */
	private ViewModel mRealtimeViewModel;

	/** gmu配置 */
	private GmuConfig mGmgConfig;
	/** 后台配置下发的参数 */
	private JSONArray mGumReportFormArray;
	/**
	 * Created once in initRealtimeWidget. showDefaultRealtime checks it for null, so default
	 * labels are filled only before it exists.
	 */
	private QWStockRealtimeWidget mRealtimeWidget;

	private LinearLayout mContainerView;

	private XScrollView mXScrollView;

	/**
	 * Container from the content view. The realtime widget is inserted at its index 0 so that it
	 * sits before the table.
	 */
	private LinearLayout mFrameContainer;

	/**
	 * Block rows in table order, rebuilt on each 8002 reply with block indexes left out. The batch
	 * parser looks rows up here by position, and the click listener looks them up by code.
	 */
	private ArrayList<BlockItem> mBlockItems;

	/**
	 * Field labels for the realtime widget: the first array holds the four upper fields and the
	 * second holds the rest. Both must be filled before the widget constructor receives them.
	 */
	private String[] upInfomation = null, downInfomation = null;

	/**
	 * Ascending or descending state, applied to the header column whose key equals the selected
	 * sort key.
	 */
	private int mOrderType;
	/**
	 * Index into CommonTools.getQuoteSortKey(). It defaults to 0, so the first sort key is the one
	 * matched against the headers.
	 */
	private int mSortIndex;

	private long lastRefreshTime;

	/** gmu */
	private static final String QII_RELATED_BLOCK_GMU_PARAM_KEY = "key_gmu_config";

	/** 排序变更监听器 */
	private QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener scrollTableTitleSortOnClickListener = new QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener() {

		/**
		 * @param stockRankSort
		 *            {@link CommonTools.QUOTE_SORT }
		 * @param mAscending
		 *            排序状态
		 */
		@Override
		public void changeSort(CommonTools.QUOTE_SORT stockRankSort, int mAscending) {
		}

	};

	/** item点击跳转监听器 */
	private QwScrollTableListContentWidget.ScrollTableListItemOnClickListener mListViewOnItemClickListener = new QwScrollTableListContentWidget.ScrollTableListItemOnClickListener() {

		@Override
		public void itemOnClick(Stock stock) {
			if (stock != null && mBlockItems != null && mBlockItems.size() > 0) {
				for (int k = 0; k < mBlockItems.size(); k++) {
					BlockItem item = mBlockItems.get(k);
					String code = item.getStockcode();
					if (!TextUtils.isEmpty(code) && code.equals(stock.getStockcode())) {

						JSONObject blockJsonObj = new JSONObject();

						try {
							blockJsonObj.put("stockCode", code);
							blockJsonObj.put("stockName", item.getStockName());
							blockJsonObj.put("codeType", item.getCodeType());
							blockJsonObj.put("fallCount", item.getFallCount());
							blockJsonObj.put("flatCount", item.getFlatCount());
							blockJsonObj.put("riseCount", item.getRiseCount());
							blockJsonObj.put("special_market", item.getSpecialMarker());
							blockJsonObj.put("pre_close_price", item.getPreClosePrice());
						} catch (JSONException e) {
							e.printStackTrace();
						}

						GmuManager.openGmu("gmu://block_stocks", blockJsonObj, null);
					}
				}
			}
		}
	};

	private Runnable mRefreshRunnable = new Runnable() {

		@Override
		public void run() {
			// onTimer posts this runnable with runOnUiThread, so the refresh always runs on the UI
			// thread.
			onRefresh();

		}
	};

	@Override
	public void onLoadMore() {

	}

	// 刷新完成
	private void onLoad() {
		// Ends the refresh and load-more indicators and stamps the current time. Each single-stock
		// snapshot reply calls this.
		mXScrollView.stopRefresh();
		mXScrollView.stopLoadMore();
		mXScrollView.setRefreshTime(getTime());
	}

	private String getTime() {
		// A new formatter is made on each call. It gives month-day and 24-hour time with seconds
		// in a fixed locale.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	protected void initTitle(Bundle arg0, JSONObject params) {
		super.initTitle(arg0, params);

		// Flags are set as soon as the title exists, and again after each snapshot, because a
		// snapshot changes which stock object is read.
		setBizFlags();
	}

	private void setBizFlags() {
		// Prefers the stock carried by the latest snapshot once one has arrived; otherwise it uses
		// the intent stock.
		Stock stock = mStock;
		if (mStockRealtime != null) {
			stock = mStockRealtime.getStock();
		}

		ArrayList<String> flags = QuoteUtils.getBizFlags(stock);
		this.mPageheader.setBizFlags(flags);
	}

	/**
	 * doGmu must run first: initScrollView reads mGmgConfig for the background colour, and
	 * setPrimaryTitle and getDataCenter need mStock. findViewById works only after setContentView,
	 * and the realtime widget is added last into mFrameContainer.
	 */
	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		// 解析参数
		doGmu(params);

		setContentView(initScrollView(this));

		setPrimaryTitle();

		mContext = this;

		mFrameContainer = (LinearLayout) findViewById(R.id.frame_container);
		mStockRelatedBlockScollTable = (QwScrollTableListWidget) findViewById(R.id.combining_table_view);

		List<CommonStockRankTool> headerList = getScrollTalbleRankColumnHeaders();
		mStockRelatedBlockScollTable.setTurnPage(false);// 屏蔽翻页
		mStockRelatedBlockScollTable.setScrollTableTitle(CommonTools.ScrollTableBusinessType.Block, headerList);
		mStockRelatedBlockScollTable.setScrollTableTitleSortOnClickListener(scrollTableTitleSortOnClickListener);
		mStockRelatedBlockScollTable.setScrollTableListItemOnClickListener(mListViewOnItemClickListener);

		mStockRelatedBlockScollTable.setScrollTableDefaultData(CommonTools.ScrollTableBusinessType.Block, headerList);

		// 表格设置gmu
		QiiSsContant.setScollTableViewGmuStyle(mStockRelatedBlockScollTable, mGmgConfig);

		mDataCenter = DataCenterFactory.getDataCenter(mStock);
		if (QiiStockUtils.isIndex(mStock)) {
		}

		initRealtimeWidget();

	}

	/**
	 * 初始化ScrollView
	 * 
	 * @param ctx
	 * @return
	 */
	View initScrollView(Context ctx) {
		mContainerView = (LinearLayout) View.inflate(ctx, R.layout.activity_quote_stock_related_block_scrollview, null);
		mXScrollView = (XScrollView) mContainerView.findViewById(R.id.scroll_view);
		// Pull-to-refresh, load-more and auto-load are all switched off, so data reloads come from
		// onResume and the timer rather than from gestures.
		mXScrollView.setPullRefreshEnable(false);
		mXScrollView.setPullLoadEnable(false);
		mXScrollView.setAutoLoadEnable(false);
		mXScrollView.setIXScrollViewListener(this);
		mXScrollView.setRefreshTime(getTime());

		// 表格下面的基本信息界面
		mXScrollView.setViewByRes(R.layout.activity_quote_stock_related_stock);

		// 设置相关界面的背景色
		int nBgColor = Integer.MIN_VALUE;
		// Without a GmuConfig, Integer.MIN_VALUE is passed to setBackgroundColor unchanged.
		if (mGmgConfig != null) {
			nBgColor = mGmgConfig.getStyleColor("backgroundColor");
		}
		mContainerView.setBackgroundColor(nBgColor);

		return mContainerView;
	}

	private void setPrimaryTitle() {
		String stockName = mStock.getStockName();
		// Names longer than eight characters are cut to seven characters plus "..", so a
		// ten-character name shows as nine. An empty or null name becomes "", leaving only the
		// code in parentheses.
		if (!TextUtils.isEmpty(stockName) && stockName.length() > 8) {
			// 当前标题过长，调整。
			stockName = stockName.substring(0, 7);
			stockName += "..";
		} else if (TextUtils.isEmpty(stockName)) {
			stockName = "";
		}
		mPrimaryTitle = stockName + "(" + QiiStockUtils.getDisplayCode(mStock) + ")";
		setTitle(mPrimaryTitle);
	}

	/**
	 * 解析GMU参数
	 */
	private void doGmu(JSONObject params) {

		getGmuConfigParam(params);

	}

	/**
	 * 取得GMU配置对象,根据gmu配置对象设置参数
	 */
	private void getGmuConfigParam(JSONObject params) {
		// Reads "stock" and the GmuConfig stored under QII_RELATED_BLOCK_GMU_PARAM_KEY from the
		// intent extras. Each field is replaced only when its extra is present, and params is not
		// read.
		Bundle bundle = this.getIntent().getExtras();

		if (bundle != null) {
			Stock stock = (Stock) bundle.getSerializable("stock");
			if (stock != null) {
				this.mStock = stock;
			}

			GmuConfig gmuConfig = bundle.getParcelable(QII_RELATED_BLOCK_GMU_PARAM_KEY);
			if (gmuConfig != null) {
				this.mGmgConfig = gmuConfig;
			}
		}
	}

	private void initRealtimeWidget() {
		// Labels must be chosen before the widget is built, because they are constructor
		// arguments. Without a report-form array, the fixed default set is used.
		if (mGumReportFormArray == null) {
			showDefaultRealtime();
		} else {
			showGmuRealtime();
		}

		QWStockRealtimeWidget widget = new QWStockRealtimeWidget(this, upInfomation, downInfomation, 2, false);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		widget.setLayoutParams(params);
		// Index 0 places the widget ahead of the table inside the frame container.
		mFrameContainer.addView(widget, 0);
		mRealtimeWidget = widget;

		if (mGmgConfig != null) {
			int keyColor = mGmgConfig.getStyleColor("stockFieldNameColor");
			int valColor = mGmgConfig.getStyleColor("stockFieldValueColor");
			mRealtimeWidget.setStockFieldNameColor(keyColor);
			mRealtimeWidget.setStockFieldValueColor(valColor);
		}

		mRealtimeWidget.initTextValueAndColor();

	}

	private List<CommonStockRankTool> getScrollTalbleRankColumnHeaders() {
		// Builds the five table columns afresh on each call, tinted with the configured header
		// text colour, or with Integer.MIN_VALUE when there is no config. Only columns 4134 and
		// 4137 carry a sort type other than NO.
		int headTxtBg = Integer.MIN_VALUE;
		if (mGmgConfig != null) {
			headTxtBg = mGmgConfig.getStyleColor("headerTextColor");
		}

		List<CommonStockRankTool> scrollTableColumns = new ArrayList<CommonStockRankTool>();
		scrollTableColumns.add(new CommonStockRankTool(4133, "关联板块", "", false, false,
				CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(4134, "涨跌幅", "", false, true,
				CommonTools.QUOTE_SORT.PRICE_CHANGE_PERCENT, -1, headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(4135, "领涨股", "", false, false,
				CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(4136, "领涨股", "", false, false,
				CommonTools.QUOTE_SORT.NO, -1, headTxtBg));
		scrollTableColumns.add(new CommonStockRankTool(4137, "涨跌幅", "", false, false,
				CommonTools.QUOTE_SORT.BLOCK_RISK_LEADING_PRICE_CHANGE_PERCENT, -1, headTxtBg));

		// 设置排序
		int sortKey = CommonTools.getQuoteSortKey()[mSortIndex];
		for (int k = 0; k < scrollTableColumns.size(); k++) {

			CommonStockRankTool tool = scrollTableColumns.get(k);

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

		// Cleared before loading, so the handler's mStopRefreshing check does not drop the replies
		// to the requests that follow.
		mStopRefreshing = false;

		// 取股票实时行情数据
		loadRealtimeAndRelatedBlockData();

		// 设置定时刷新器
		QiiQuoteTimer.regester(this);
	}

	/**
	 * 加载相关板块和实时行情数据
	 */
	private void loadRealtimeAndRelatedBlockData() {

		// 取股票实时行情数据
		mDataCenter.loadRealtime(mStock, mHandler, "stock_snapshot");
		// The block list replies under code 8002. The snapshot requested just above replies under
		// 3001 with the "stock_snapshot" tag, which the handler routes to stockSnapshotDataParser.
		mDataCenter.loadStockRelatedBlocks(mStock, mHandler, null);
	}

	/**
	 * 检查当前股票的市场类型在GMU配置的字段列表中是否存在
	 * 
	 * @param markets
	 * @return
	 * @throws JSONException
	 */
	private boolean checkQuoteMarketExist(JSONArray markets) throws JSONException {
		// Returns true when mStock's code type starts with any non-empty market entry after
		// upper-casing it; for example, entry "ab" matches code type "ABC". A null array gives
		// false, and a non-string entry throws ClassCastException to the caller.
		boolean isExist = false;
		if (markets != null) {
			int len = markets.length();
			String codeType = mStock.getCodeType();
			for (int k = 0; k < len; k++) {
				String market = (String) markets.get(k);
				market = market.toUpperCase();
				if (TextUtils.isEmpty(market)) {
					continue;
				}

				if (codeType.startsWith(market)) {
					isExist = true;
					break;
				}
			}
		}
		return isExist;
	}

	@Override
	protected boolean isShowShareButton() {
		return false;
	}

	private void showDefaultRealtime() {
		String[] cotent = { "今　开", "昨　收", "成交量", "总市值", "最　高", "最　低", "市盈率", "每股收益", "52周高", "52周低", "换手率", "流通值",
				"成交额", "振　幅", "涨家数", "平家数", "跌家数", "内　盘", "外　盘", "现　手", "日　增", "昨　结", "持　仓", "量　比", "涨停价", "跌停价",
				"均　价", "加权均价", "委　比", "委　差", "流通股", "总股本", "市净率" };

		// Fills the arrays only while the widget does not yet exist. The upper row takes labels 0,
		// 4, 1 and 5 of the list (open, high, previous close, low).
		if (mRealtimeWidget == null) {
			upInfomation = new String[] { cotent[0], cotent[4], cotent[1], cotent[5] };
			downInfomation = new String[] { cotent[10], cotent[11], cotent[2], cotent[23], cotent[3], cotent[12],
					cotent[7], cotent[13], cotent[17], cotent[18], cotent[24], cotent[25], cotent[10], cotent[11],
					cotent[26], cotent[27], cotent[28], cotent[29], cotent[31], cotent[30], cotent[6], cotent[32] };
		}
	}

	private void showGmuRealtime() {

		// Scans each report entry. An entry whose markets match mStock supplies its fields, each
		// mapped through QWStockRealtimeWidget.getFieldValue.
		int len = mGumReportFormArray.length();
		// isExist is overwritten for each entry, so it ends holding the result of the last entry
		// examined. Defaults are applied when that entry did not match, even if an earlier one
		// did.
		boolean isExist = false;
		for (int k = 0; k < len; k++) {
			try {
				JSONObject reportObj = (JSONObject) mGumReportFormArray.get(k);
				JSONArray reportMarkes = reportObj.getJSONArray("markets");
				isExist = checkQuoteMarketExist(reportMarkes);

				// 如果当前市场类型一致，则渲染界面
				if (isExist) {

					JSONArray reportFields = reportObj.getJSONArray("fields");
					if (reportFields != null) {
						int length = reportFields.length();

						// 4表示上面4个字段需要显示
						upInfomation = new String[4];
						// The first four fields go to the upper array and the rest to the lower
						// one, so six fields give arrays of 4 and 2.
						downInfomation = new String[length - 4];

						for (int fieldItem = 0; fieldItem < 4; fieldItem++) {
							String field = (String) reportFields.get(fieldItem);
							String fieldValue = QWStockRealtimeWidget.getFieldValue(field);
							upInfomation[fieldItem] = fieldValue;
						}

						for (int fieldItem = 0; fieldItem < length - 4; fieldItem++) {
							String field = (String) reportFields.get(fieldItem + 4);
							String fieldValue = QWStockRealtimeWidget.getFieldValue(field);
							downInfomation[fieldItem] = fieldValue;
						}
					}
				}

			} catch (Exception e) {
				// Any parse or cast error ends the whole scan instead of skipping to the next
				// entry.
				e.printStackTrace();
				break;
			}
		}

		if (!isExist) {
			showDefaultRealtime();
		}
	}

	/**
	 * 从intent中获得Stock对象
	 * 
	 * @return
	 */
	private Stock getIntentStock() {
		Bundle bundle = getIntent().getExtras();
		return bundle == null ? null : (Stock) bundle.get("stock_key");
	}

	@Override
	public void onPause() {
		// Pausing sets mStopRefreshing and unregisters the timer. Replies to requests already sent
		// are then ignored by the handler if they land after this point.
		super.onPause();

		// 设置停止刷新
		mStopRefreshing = true;

		// 移除定时刷新器
		QiiQuoteTimer.remove(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	protected void changeSecondTitle(Realtime realtime) {

		// The time part is built from the timestamp in thousandths. For example, 93015000 gives
		// 93015; inserting colons at length-4 and then length-2 gives "9:30:15". A timestamp of
		// 1000 or less shows "00:00:00".
		long timestamp = realtime.getTimestamp();
		StringBuilder stringBuilder = new StringBuilder();
		if (timestamp > 1000) {
			// 交易状态数字前的时间戳
			stringBuilder.append(timestamp / 1000);
			// insert冒号
			stringBuilder.insert(stringBuilder.length() - 4, ":");
			stringBuilder.insert(stringBuilder.length() - 2, ":");
		} else {
			stringBuilder.append("00:00:00");
		}
		// 交易状态数字前的空格
		stringBuilder.insert(0, "  ");
		// 交易时间
		long tradeDate = QuoteUtils.getMarketTypeTradeDate(mStock);
		// A positive trade date is prepended, its first four digits are removed and a slash is put
		// after the next two. An eight-digit value therefore leaves "dd/dd" before the time, and
		// the trade-status name, if any, goes in front.
		if (0 < tradeDate) {
			stringBuilder.insert(0, tradeDate);

			// insert斜线
			stringBuilder.delete(0, 4);
			stringBuilder.insert(2, "/");

			// 交易状态前的空格
			stringBuilder.insert(0, "  ");

			String tradeStatusName = QiiQuoteUtils.getTradeStatusName(realtime.getTradeStatus());
			if (!TextUtils.isEmpty(tradeStatusName)) {
				stringBuilder.insert(0, tradeStatusName);
			}
		}
		// 美股时区显示
		if (QiiStockUtils.isUsStock(mStock)) {
			// US stocks get the market's time zone appended after a space.
			stringBuilder.append(" ");
			stringBuilder.append(QuoteUtils.getMarketTypeTimeZone(mStock.getCodeType()));
		}
		mSecondTitle = stringBuilder.toString();

		setSecondTitle(mSecondTitle);

	}

	@Override
	public void onTimer() {
		// Routing the tick through runOnUiThread keeps the refresh's view work on the UI thread,
		// whichever thread calls onTimer.
		runOnUiThread(mRefreshRunnable);
	}

	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Replies that arrive after the activity starts finishing, or while it is paused, are
			// dropped without touching any view.
			if (isFinishing() || mStopRefreshing) {
				return false;
			}
			if (msg == null || msg.obj == null) {
				return false;
			}

			QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;

			// The single-stock snapshot and the batch refresh of block rows share code 3001. Only
			// a reply whose user info is exactly "stocks_snapshot" is treated as block rows, and
			// only a reply with no user info or "stock_snapshot" reaches the single-stock parser.
			if (msg.what == 3001) { // 实时行情
				Object userInfo = dataMessage.getUserInfo();
				if (userInfo != null) {
					String userInfos = (String) userInfo;
					if (!TextUtils.isEmpty(userInfos) && "stocks_snapshot".equals(userInfos)) {
						stocksSnapshotDataParser(dataMessage);
					} else if ("stock_snapshot".equals(userInfos)) {
						stockSnapshotDataParser(dataMessage);
					}
				} else {
					stockSnapshotDataParser(dataMessage);
				}

			} else if (msg.what == 8002) { // 相关板块

				// Each Realtime becomes both a view model and a BlockItem. Block indexes are left
				// out of both lists together, so position k names the same block in each.
				List<RealtimeViewModel> stockRelatedBlockViewModes = new ArrayList<RealtimeViewModel>();

				ArrayList<Realtime> allRealtimes = null;
				ArrayList<Realtime> realtimes = dataMessage.getMessageData(allRealtimes);
				int len = realtimes.size();

				mBlockItems = new ArrayList<BlockItem>();

				for (int k = 0; k < len; k++) {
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

					 blockItem.setRiseCount(Integer.parseInt(realtimeViewModelItem.getRiseCount()));
					 blockItem.setFallCount(Integer.parseInt(realtimeViewModelItem.getFallCount()));
					 blockItem.setFlatCount(Integer.parseInt(realtimeViewModelItem.getFlatCount()));

					if (!QiiStockUtils.isBlockIndex(blockItem)) {
						mBlockItems.add(blockItem);
						stockRelatedBlockViewModes.add(realtimeViewModelItem);
					}
				}

				// The headers are rebuilt here so that the sort marker is applied again to the new
				// content.
				mStockRelatedBlockScollTable.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,
						stockRelatedBlockViewModes, getScrollTalbleRankColumnHeaders(),
						false);

				BlockItem[] stockblocks = null;
				try {
					// The array is sized from the view-model list, which has the same length as
					// mBlockItems, so toArray fills it in place. The "stocks_snapshot" tag sends
					// the reply to stocksSnapshotDataParser.
					stockblocks = new BlockItem[stockRelatedBlockViewModes.size()];
					mBlockItems.toArray(stockblocks);
				} catch (Exception e) {
					e.printStackTrace();
				}

				mDataCenter.loadListRealtime(stockblocks, mHandler, "stocks_snapshot");

			} 
			return false;
		}

	});

	/**
	 * Handles the single-stock snapshot by updating the refresh indicators, the second title, the
	 * flags, the primary title and the realtime widget.
	 */
	private void stockSnapshotDataParser(QiiDataCenterMessage dataMessage) {
		onLoad();
		Realtime realtimeObj = null;
		Realtime realtime = dataMessage.getMessageData(realtimeObj);
		// Must be stored before setBizFlags runs, because setBizFlags reads mStockRealtime.
		mStockRealtime = realtime;
		changeSecondTitle(realtime);

		// 设置超级牛牛标识
		setBizFlags();

		// 刷新SuperStockName
		String stockName = mStockRealtime.getName();
		// A non-empty name from the snapshot replaces mStock's name, and the title is rebuilt,
		// truncated if needed.
		if (!TextUtils.isEmpty(stockName)) {
			mStock.setStockName(stockName);
			setPrimaryTitle();
		}
		mStock.setPreClosePrice(realtime.getPreClosePrice());

		mRealtimeViewModel = new RealtimeViewModel();
		mRealtimeViewModel.setRealtime(realtime);

		mRealtimeWidget.setRealtimeViewModel(mRealtimeViewModel);
	}

	/**
	 * Rebuilds all table rows from the batch reply, treating reply row k as mBlockItems entry k.
	 * It also updates that entry's counts, so a later tap sends the current values.
	 */
	private void stocksSnapshotDataParser(QiiDataCenterMessage dataMessage) {
		List<RealtimeViewModel> stockRelatedBlockViewModes = new ArrayList<RealtimeViewModel>();

		ArrayList<Realtime> allRealtimes = null;
		ArrayList<Realtime> realtimes = dataMessage.getMessageData(allRealtimes);
		int len = realtimes.size();

		for (int k = 0; k < len; k++) {
			Realtime realtimeItem = realtimes.get(k);
			RealtimeViewModel realtimeViewModelItem = new RealtimeViewModel();

			String comlexCodeType = QiiStockUtils.getDisplayCode(realtimeItem.getStock());
			realtimeViewModelItem.setStockCodeTypeComplexShow(comlexCodeType);

			realtimeViewModelItem.setRealtime(realtimeItem);
			
			// A failed count update, such as a missing index or a non-numeric count, is only
			// logged, and the row is still shown.
			try {
				mBlockItems.get(k).setRiseCount(Integer.parseInt(realtimeViewModelItem.getRiseCount()));
				mBlockItems.get(k).setFallCount(Integer.parseInt(realtimeViewModelItem.getFallCount()));
				mBlockItems.get(k).setFlatCount(Integer.parseInt(realtimeViewModelItem.getFlatCount()));
			} catch (Exception e) {
				e.printStackTrace();
			}

			stockRelatedBlockViewModes.add(realtimeViewModelItem);
			
		}
		
		mStockRelatedBlockScollTable.setScrollTableContent(CommonTools.ScrollTableBusinessType.Block,stockRelatedBlockViewModes, 
				getScrollTalbleRankColumnHeaders(), false);

	}

}
