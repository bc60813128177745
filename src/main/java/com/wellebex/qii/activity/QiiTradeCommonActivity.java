/*
 * Drives one trading screen for NEEQ-listed stocks, where the page id picks one of six modes
 * (market, protocol or normal transfer, each as buy or sell). The mode fixes the button text,
 * search type, transfer property, entrust request id and help page. On start the screen requests
 * the position list and the available money, and it requests the realtime quote if a stock came in
 * the intent. Quote replies arrive on mHandler, which fills the five-level book, presets the price
 * and asks for the maximum tradable amount through mMaxAmountHandler. Every trade reply goes to
 * mTradeHandler and is routed by the request id passed as its tag.
 */
package com.wellebex.qii.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.QiiAdvanceEditText;
import com.wellebex.qii.widget.QiiEditTextWidget;
import com.wellebex.qii.widget.QiiNeeqTradeQueryListWidget;
import com.wellebex.qii.widget.QiiStockBidOfferListWidget;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quote.viewmodel.ViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:仅用于新三板交易,包括 市价转让 协议转让 委托买入 委托卖出
 */
public class QiiTradeCommonActivity extends AbstractActivity implements QiiQuoteTimer.ITimerCallback, QiiEditTextWidget.IOnStockLoaded {
	/**
	 * preEntrust shows this editor's value and entrust sends it; setEntrustPrice presets it, and
	 * tapping a level in mBidOfferList overwrites it.
	 */
	private QiiAdvanceEditText mPriceEditText;
	private QiiAdvanceEditText mAmountEditText;
	private QiiEditTextWidget mStockCodeEditText;
	private TextView mNewPrice;
	private TextView mPriceUpdownPercent;
	private TextView mAvailableMoney;
	private Button mEntrustButton;
	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;
	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;
	private QiiStockBidOfferListWidget mBidOfferList;

	/**
	 * The stock being traded; it comes from the intent, the code field or a position row, and
	 * preEntrust, entrust and loadStockQuote do nothing while it is null.
	 */
	private Stock mStock;
	/**
	 * The last realtime quote; it is handed to getMessageData on each quote reply.
	 */
	private Realtime mStockRealtime;
	private RealtimeViewModel mRealtimeViewModel;
	IDataCenter mDataCenter;

	/**
	 * Transfer property sent with the entrust and max-amount requests; it is set once from the
	 * page id in onInitActivity.
	 */
	private String otcProp;
	/**
	 * Request id used for the entrust call; it defaults to 619013 and only the two normal pages
	 * change it.
	 */
	private String entrustFunctionId;
	private String helpUrl;
	/**
	 * Code type the current page accepts, derived from helpUrl; mHandler warns when a quoted stock
	 * has another code type.
	 */
	private String nowTradeType;

	@Override
	public void initActivity(Bundle arg0, JSONObject params) {
		super.initActivity(arg0, params);
		// Turns the base search button into a help button: its icon changes here,
		// isShowSearchButton keeps it visible, and onSearchButtonClick opens the help page.
		super.mSearchBtn.setBackgroundResource(R.drawable.qii_trade_help_icon);
	}

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		setContentView(R.layout.activity_neeq_trade_common);

		//获得控件
		mPriceEditText = (QiiAdvanceEditText) findViewById(R.id.trade_price);
		mAmountEditText = (QiiAdvanceEditText) findViewById(R.id.trade_amount);
		mAmountEditText.getOriginal().setSingleLine(true);
		mStockCodeEditText = (QiiEditTextWidget) findViewById(R.id.stock_code);
		mNewPrice = (TextView) findViewById(R.id.quote_new_price);
		mPriceUpdownPercent = (TextView) findViewById(R.id.quote_updown_percent);

		//可用金额，委托按钮
		mAvailableMoney = (TextView) findViewById(R.id.available_money);
		mEntrustButton = (Button) findViewById(R.id.trade_entrust_button);

		//获得持仓控件
		mQiiNeeqTradeQueryListWidget = (QiiNeeqTradeQueryListWidget) findViewById(R.id.stock_position_widget);
		mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		mQiiNeeqTradeQueryListWidget.setColumns(4);
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[]{"市值", "持仓/可用", "现价/成本", "持仓盈亏"});
		// Four titled columns draw on seven keys from each row of the list reply; the widget
		// decides how the keys pair with the columns.
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[]{"otc_name", "hold_amount", "last_price", "income_balance", "market_value", "enable_amount", "keep_cost_price"});
		// A selected row builds a NEEQ stock from its otc_code alone and reuses onStockLoaded, so
		// the quote reply later fills in the name and code type.
		mQiiNeeqTradeQueryListWidget.setOnStockSelectedLiseneer(new QiiNeeqTradeQueryListWidget.IOnStockSelect() {
			@Override public void onStockSelected(JSONObject jsonData) {
				try {
					mStock = new Stock(jsonData.getString("otc_code"), "NEEQ");
					onStockLoaded(mStock);
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		//获得五档行情显示控件
		mBidOfferList = (QiiStockBidOfferListWidget) findViewById(R.id.quote_bid_offer_view);
		// A tapped bid or offer level copies its price text into the price field.
		mBidOfferList.setOnPriceSelected(new QiiStockBidOfferListWidget.IOnPriceSelected() {
			@Override
			public void onPriceSelected(String text) {
				mPriceEditText.setValue(text);
			}
		});

		mStockCodeEditText.setIOnStockLoaded(this);
		// The price keeps two decimals with an increase value of 0.01; the amount has no decimals
		// and an increase value of 1000.
		mPriceEditText.setNumberPoints(2);
		mPriceEditText.setIncreaseValue(0.01d);
		mPriceEditText.setHint("委托价格");
		mAmountEditText.setNumberPoints(0);
		mAmountEditText.setIncreaseValue(1000d);
		mAmountEditText.setHint("委托数量");

		mStockCodeEditText.setActivity(this);
		try {

			// If the intent has no extras, the call throws; if the key is missing, mStock stays
			// null. Either way the screen still opens, and loadStockQuote then skips the quote.
			Bundle bundle = getIntent().getExtras();
			mStock = (Stock) bundle.get("stock_key");
		} catch (Exception e) {
			e.printStackTrace();
		}
        /*
         * 加载数据
         */
		loadStockInfo();
		loadMoneyInfo();
		loadStockQuote();
		mStockCodeEditText.setStock(mStock);

        /*
         * 依据页面类型设置按钮文字、搜索类型、转让属性和帮助页面
         */
		String getPageId = getPageId();
		entrustFunctionId = "619013";
		if ("QII_NEEQ_TRADE_MARKET_BUY".equals(getPageId)) {
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(1);
			otcProp = "TB0";
			helpUrl = "http://school.example/apps/school/answer.html#a21";
		} else if ("QII_NEEQ_TRADE_MARKET_SELL".equals(getPageId)) {
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(1);
			otcProp = "TS0";
			helpUrl = "http://school.example/apps/school/answer.html#a21";
		} else if ("QII_NEEQ_TRADE_PROTOCOL_BUY".equals(getPageId)) {
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(2);
			otcProp = "OB0";
			helpUrl = "http://school.example/apps/school/answer.html#a17";
		} else if ("QII_NEEQ_TRADE_PROTOCOL_SELL".equals(getPageId)) {
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(2);
			otcProp = "OS0";
			helpUrl = "http://school.example/apps/school/answer.html#a17";
		} else if ("QII_NEEQ_TRADE_NORMAL_BUY".equals(getPageId)) {
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(3);
			entrustFunctionId = "619003";
			otcProp = "OB0";
			helpUrl = "http://school.example/apps/school/answer.html#a7";
		} else if ("QII_NEEQ_TRADE_NORMAL_SELL".equals(getPageId)) {
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(3);
			entrustFunctionId = "619003";
			otcProp = "OS0";
			helpUrl = "http://school.example/apps/school/answer.html#a7";
		}
		// The help page also serves as the key for nowTradeType: the two market pages, the two
		// protocol pages and the two normal pages each share one help page, and so one accepted
		// code type.
		if (helpUrl.equals("http://school.example/apps/school/answer.html#a21")) {
			nowTradeType = "NEEQ.ZSZR";
		} else if (helpUrl.equals("http://school.example/apps/school/answer.html#a17")) {
			nowTradeType = "NEEQ.XYZR";
		} else if (helpUrl.equals("http://school.example/apps/school/answer.html#a7")) {
			nowTradeType = "NEEQ.LWTS";
		}
		// A click only opens the confirmation dialog; the request is sent from its positive
		// button.
		mEntrustButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				preEntrust();
			}
		});
	}

	/**
	 * 打開帮助页面
	 */
	void openHelpPage() {
		QiiSsContant.openLocalWebPage(this, null, helpUrl);

	}

	/**
	 * 加载股票信息
	 * 返回动态数据，需要Handler回调
	 */
	public void loadStockInfo() {
		// The request takes no parameters; its id is also the tag that mTradeHandler uses to route
		// the reply to processStockInfoResult.
		String functionId = "619008";
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, null, mTradeHandler, functionId);
	}

    /**
     * 加载股票行情
     */
	private void loadStockQuote() {
		if (mStock != null) {

			// The data center is chosen per stock; if none is found, no quote is requested and the
			// book stays as it was.
			mDataCenter = DataCenterFactory.getDataCenter(mStock);
			if (mDataCenter != null) {
				mDataCenter.loadRealtime(mStock, mHandler, null);
			}
		}

	}

    /**
     * 进入交易委托
     */
	private void loadStockTradeEnter() {
		if (mStock != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("otcexch_type", "O1");
				params.put("otc_code", mStock.getStockcode());
				params.put("otc_prop", otcProp);
				String functionId = "619002";
				QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, params, mTradeHandler, functionId);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * 加载可用转让金额
     */
	private void loadMoneyInfo() {
		// The id tag sends the reply to processMoneyInfo.
		String functionId = "619014";
		JSONObject params = new JSONObject();
		try {
			params.put("otcexch_type", "O1");
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, params, mTradeHandler, functionId);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * 委托前确认悬窗
     */
	private void preEntrust() {
		if (mStock == null) {
			return;
		}
		// The price is formatted for the stock and the amount is shown as a whole number, matching
		// what entrust sends.
		String text = String.format("股票名称：%s \n股票代码：%s\n委托价格：%s\n委托数量：%d", mStock.getStockName(), mStock.getStockcode(), FormatUtils.formatPrice(mStock, mPriceEditText.getDoubleValue()), mAmountEditText.getIntValue());

		QIINotificationHelper.confirm(this, "委托确认", text, "确定", new DialogInterface.OnClickListener() {
			@Override public void onClick(DialogInterface dialog, int which) {
				entrust();
			}
		});
	}

	/**
	 * 交易委托
	 */
	private void entrust() {
		if (mStock != null) {
			JSONObject params = new JSONObject();
			try {
				params.put("otc_code", mStock.getStockcode());
				params.put("entrust_amount", mAmountEditText.getIntValue());
				params.put("entrust_price", mPriceEditText.getDoubleValue());
				params.put("otc_prop", otcProp);
				String functionId = "619013";
				// The tag stays 619013 even when entrustFunctionId is 619003, so replies from both
				// entrust ids reach processEntrustResult.
				QiiTradeDataCenter.sendAsyncPostRequest(this, entrustFunctionId, params, mTradeHandler, functionId);
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override public void onTimer() {

	}

	/**
	 * 设置默认的委托价格，等于买/卖一价
	 */
	private void setEntrustPrice() {
		// Nothing happens until a quote has arrived and built the view model.
		if (mRealtimeViewModel != null) {
			double entrustPrice = 0;
			try {
				// A buy starts at the best offer (the first sell level) and a sell at the best
				// bid; an empty list throws, the catch below swallows it, and the price stays 0.
				if ("买入".equals(mEntrustButton.getText().toString())) {
					entrustPrice = mRealtimeViewModel.getSellPriceList().get(0).price;
				} else {
					entrustPrice = mRealtimeViewModel.getBuyPriceList().get(0).price;
				}

			}catch (Exception e) {
				e.printStackTrace();
			}
			// Worked case: a buy with no offers falls back to the latest price, say 8.50; if that
			// is 0 too, the field keeps its current value.
			if (0.0d >= entrustPrice) {
				entrustPrice = mRealtimeViewModel.getNewPrice();
			}
			if(0.0d >= entrustPrice) {
				return;
			}
			mPriceEditText.setValue(entrustPrice);
		}
	}

	@Override
	protected boolean isShowSearchButton() {
		return true;
	}

	@Override
	protected void onSearchButtonClick() {
		openHelpPage();
	}

    /**
     * 解析并且显示可用资金
     *
     * @param result json格式的数据，通过网络请求结果
     */
	private void processMoneyInfo(JSONObject result) {
		System.out.println(result);
		try {
			// An error_no other than "0" leaves the previous text; only a missing key blanks it to
			// "￥ ".
			if ("0".equals(result.getString("error_no"))) {
				mAvailableMoney.setText("￥" + result.getString("current_balance"));
			}
		} catch (JSONException e) {
			mAvailableMoney.setText("￥ ");
			e.printStackTrace();
		}
	}

    /**
     * 解析交易进入响应结果的数据
     * @param result 响应请求的json返回值
     */
	private void processTradeEnterResult(JSONObject result) {
		try {
			if ("0".equals(result.getString("error_no"))) {
				String entrustNo = result.getString("entrust_no"); // 委托号
				String initDate = result.getString("init_date");
				String text = String.format("委托号：%s \n交易日期: %s", entrustNo, initDate);
				QIINotificationHelper.alert(this, text, null, "委托成功", "关闭");
			} else {
				QIINotificationHelper.alert(this, result.getString("error_info"));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 解析交易请求结果，提示委托成功或失败
     * @param result 响应请求的json返回值
     */
	private void processEntrustResult(JSONObject result) {
		try {
			// Success shows the entrust number and trade date; failure shows the server's
			// error_info.
			if ("0".equals(result.getString("error_no"))) {
				String entrustNo = result.getString("entrust_no"); // 委托号
				String initDate = result.getString("init_date"); //交易日期
				String text = String.format("委托号：%s \n交易日期: %s", entrustNo, initDate);
				QIINotificationHelper.alert(this, text, null, "委托成功", "关闭");
			} else {
				QIINotificationHelper.alert(this, result.getString("error_info"));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * 处理股票信息，显示的数据装载入adapter
     * @param result 响应请求的json返回值
     */
	private void processStockInfoResult(JSONObject result) {
		try {
			// The whole resultList replaces the adapter's rows; on failure an alert appears and
			// the old rows stay.
			if ("0".equals(result.getString("error_no"))) {
				JSONArray jsonArray = result.getJSONArray("resultList");
				mTodayEntrustAdapter.setDataList(jsonArray);
			} else {
				QIINotificationHelper.alert(this, result.getString("error_info"));
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     *
     * 设置五档买卖盘的交易数据
     *
     * @param viewModel 封装过的行情数据
     */
	public void setBidOfferList(ViewModel viewModel) {
		// Only a RealtimeViewModel carries the book; any other input leaves the widget unchanged.
		if (viewModel == null || !(viewModel instanceof RealtimeViewModel)) {
			return;
		}
		RealtimeViewModel realTimeViewModel = (RealtimeViewModel) viewModel;
		Stock stock = realTimeViewModel.getStock();
		double prevClose = realTimeViewModel.getPreClosePrice();
		ArrayList<Realtime.PriceVolumeItem> bidList = realTimeViewModel.getBuyPriceList();
		// Volumes are divided by the shares per hand before formatting, so 2500 shares at 100 per
		// hand are shown from 25.
		float hand = realTimeViewModel.getStocksPerHand();
		String prices[] = new String[5];
		int colors[] = new int[5];
		String valumes[] = new String[5];
		int i = 0;

		// A non-null list always fills five rows. Levels past its size get a zero price, "--" and
		// the colour for 0 against 0, so three bid levels fill rows 0 to 2 and pad rows 3 and 4. A
		// null list leaves that side untouched.
		if (bidList != null) {
			for (i = 0; i < 5; i++) {
				if (i < bidList.size()) {
					Realtime.PriceVolumeItem item = bidList.get(i);
					prices[i] = FormatUtils.formatPrice(stock, item.price);
					valumes[i] = FormatUtils.formatBigNumber(item.volume / hand);
					colors[i] = ColorUtils.getColor(item.price, prevClose);
				} else {
					prices[i] = FormatUtils.formatPrice(stock, 0.0);
					valumes[i] = String.valueOf("--");
					colors[i] = ColorUtils.getColor(0.0f, 0.0f);
				}
			}
			mBidOfferList.setBidPrices(prices, colors);
			mBidOfferList.setBidVolumes(valumes);
		}

		// The same three arrays are refilled for the offer side after the bids have been passed to
		// the widget.
		ArrayList<Realtime.PriceVolumeItem> offerList = realTimeViewModel.getSellPriceList();
		if (offerList != null) {
			for (i = 0; i < 5; i++) {
				if (i < offerList.size()) {
					Realtime.PriceVolumeItem item = offerList.get(i);
					prices[i] = FormatUtils.formatPrice(stock, item.price);
					valumes[i] = FormatUtils.formatBigNumber(item.volume / hand);
					colors[i] = ColorUtils.getColor(item.price, prevClose);
				} else {
					prices[i] = FormatUtils.formatPrice(stock, 0.0);
					valumes[i] = String.valueOf("--");
					colors[i] = ColorUtils.getColor(0.0f, 0.0f);
				}
			}
			mBidOfferList.setOfferPrices(prices, colors);
			mBidOfferList.setOfferVolumes(valumes);
		}
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Replies that arrive once the activity is finishing are dropped.
			if (isFinishing() || msg == null || msg.obj == null) {
				return false;
			}

			QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
			// 3001: 实时行情返回
			if (msg.what == 3001) {
				mStockRealtime = message.getMessageData(mStockRealtime);
				mStock.setPreClosePrice(mStockRealtime.getPreClosePrice());
				// a holdings row gives only its code and the market (NEEQ): the quote gives the name and transfer type
				mStock.setStockName(mStockRealtime.getName());
				mStock.setCodeType(mStockRealtime.getStock().getCodeType());
				mRealtimeViewModel = new RealtimeViewModel();
				mRealtimeViewModel.setRealtime(mStockRealtime);
				setBidOfferList(mRealtimeViewModel);
				mStockCodeEditText.setStock(mStock);
				// A code type that differs from the page's nowTradeType only raises a warning; the
				// stock stays selected.
				if (!mStock.getCodeType().equals(nowTradeType)) {
					QIINotificationHelper.alert(QiiTradeCommonActivity.this, "警告:当前转让类型不支持该股票");
				}
				Double value = mRealtimeViewModel.getNewPrice();
				// A latest price of zero keeps the previous text.
				if (value != 0) {
					String formatted = FormatUtils.formatPrice(mStock, value);
					mNewPrice.setText(formatted);
				}
				mPriceUpdownPercent.setText(mRealtimeViewModel.getPriceChangePercent());

				// The price must be set before the request below, because the max-amount request
				// sends the price field's current value.
				setEntrustPrice();

				/**
				 * 获取可用数量
				 */
				if (mStock != null) {
					JSONObject params = new JSONObject();
					try {
						params.put("otc_code", mStock.getStockcode());
						params.put("entrust_price", mPriceEditText.getDoubleValue());
						params.put("otc_prop", otcProp);
						String functionId = "619001";

						//当请求完行情，判断可交易的最大数量
						QiiTradeDataCenter.sendAsyncPostRequest(QiiTradeCommonActivity.this, functionId, params, mMaxAmountHandler, functionId);
						// The price editor receives the same params, just filled with the current
						// price, together with the same request id.
						mPriceEditText.setmAmountEditTextProperty(QiiTradeCommonActivity.this, mAmountEditText, params, functionId);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			return false;
		}
	});

    /**
     * 交易相关的请求回调
     * 只用于交易相关的请求回调
     */
	Handler mTradeHandler = new Handler(new Handler.Callback() {
		@SuppressWarnings("null")
		@Override
		public boolean handleMessage(Message msg) {
			// Each reply carries the request id given as the last argument when it was sent; tags
			// other than the four listed are ignored.
			if (msg == null) {
				return false;
			} else {
				QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
				JSONObject result = null;
				result = message.getMessageData(result);
				Object obj = message.getUserInfo();
				if ("619013".equals(obj)) {
					processEntrustResult(result);
				} else if ("619008".equals(obj)) {
					processStockInfoResult(result);
				} else if ("619002".equals(obj)) {
					processTradeEnterResult(result);
				} else if ("619014".equals(obj)) {
					processMoneyInfo(result);
				}
			}
			return true;
		}
	});

    /**
     * 获取最大可交易数量
     *
     */
	Handler mMaxAmountHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null) {
				return false;
			} else {
				QiiDataCenterMessage message = (QiiDataCenterMessage) msg.obj;
				JSONObject result = null;
				result = message.getMessageData(result);
				Object obj = message.getUserInfo();
				// Only the max-amount reply is handled; the figure becomes the amount field's
				// hint, not its value.
				if ("619001".equals(obj)) {
					try {

						// The hint shows enable_amount with everything from the last '.' removed,
						// so "3000.00" becomes "3000". A value with no '.' is shown as it is.
						String enableAmount = result.getString("enable_amount");
						int point = enableAmount.lastIndexOf(".");
						mAmountEditText.setHint(point < 0 ? enableAmount : enableAmount.substring(0, point));
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
			return true;
		}
	});

	@Override
	public void onStockLoaded(Stock stock) {
		// Reloads the position list and the quote for the new stock; the available money is not
		// reloaded.
		mStock = stock;
		loadStockInfo();
		//重新设置之后，必须重新获取信息
		loadStockQuote();
	}
}
