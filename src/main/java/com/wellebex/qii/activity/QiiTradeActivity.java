/*
 * Screen for placing an order on one over-the-counter stock. onInitActivity wires the views and,
 * from the page id, picks the button label, search type, order property, order function id and
 * help page. It then fires asynchronous requests for the cash balance, the realtime quote and the
 * list of tradable rows. Quote replies arrive on mHandler and fill the five-level book and a
 * suggested price. Trade replies arrive on mTradeHandler, which dispatches on the function id
 * passed as user info. The order button opens a confirmation dialog and sends the order only when
 * the user confirms it.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The timer callback and the stock-loaded callback from the code field are both implemented here.
 * Only the stock-loaded callback does any work.
 */
public class QiiTradeActivity extends AbstractActivity implements
		QiiQuoteTimer.ITimerCallback, QiiEditTextWidget.IOnStockLoaded {
	private QiiAdvanceEditText mAmountEditText;
	private QiiAdvanceEditText mPriceEditText;
	private QiiStockBidOfferListWidget mBidOfferList;

	private QiiEditTextWidget mStockCodeEditText;
	private QiiEditTextWidget mAgreementNumberEditText;
	private Stock mStock;

	private RealtimeViewModel mRealtimeViewModel;
	private TextView mNewPrice;
	private TextView mPriceUpdownPercent;
	private TextView mAvailableMoney;

	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;
	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;
	private Button mEntrustButton;
	private Button mButtonAll, mButtonHalf, mButtonDoubleHalf;
	private Realtime mStockRealtime;
	/**
	 * Replaced on each loadStockQuote call with the data center for the current stock.
	 */
	IDataCenter mDataCenter;

	/**
	 * pageId chooses the trading mode. mEntrustFunctionId is the function id that entrust sends to
	 * the server.
	 */
	private String pageId, mEntrustFunctionId; // 界面Id
	/**
	 * Sent as trans_type by loadStockInfo and as otc_prop by loadStockTradeEnter and entrust.
	 * Stays null when the page id matches no branch.
	 */
	private String mOtcProp; // 委托属性
	/**
	 * Set only when a list row is selected, from the row's quantity, and otherwise 0. It caps the
	 * amount field and feeds the all, half and quarter buttons.
	 */
	private double mMaxVlaue; // 最大可卖
	private String mHelpUrl; // 帮助文档地址

	@Override
	public void initActivity(Bundle savedInstanceState, JSONObject param) {
		super.initActivity(savedInstanceState, param);
		// Puts the help icon on the search button. onSearchButtonClick makes that button open the
		// help page.
		mSearchBtn.setBackgroundResource(R.drawable.qii_trade_help_icon);
	}

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject param) {
		setContentView(R.layout.activity_neeq_trade);

		mPriceEditText = (QiiAdvanceEditText) findViewById(R.id.trade_price);
		mAmountEditText = (QiiAdvanceEditText) findViewById(R.id.trade_amount);
		mAmountEditText.getOriginal().setSingleLine(true);

		mStockCodeEditText = (QiiEditTextWidget) findViewById(R.id.stock_code);
		mAgreementNumberEditText = (QiiEditTextWidget) this
				.findViewById(R.id.agreementNumber);
		mNewPrice = (TextView) findViewById(R.id.quote_new_price);
		mPriceUpdownPercent = (TextView) findViewById(R.id.quote_updown_percent);
		mAvailableMoney = (TextView) findViewById(R.id.available_money);

		mEntrustButton = (Button) findViewById(R.id.trade_entrust_button);

		mButtonAll = (Button) findViewById(R.id.all);
		mButtonHalf = (Button) findViewById(R.id.half);
		mButtonDoubleHalf = (Button) findViewById(R.id.doubleHalf);
		mButtonAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the whole maximum, truncated to int, without rounding to a multiple of
				// 1000.
				mAmountEditText.setValue((int) mMaxVlaue);
			}
		});

		mButtonHalf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Half the maximum, rounded down to a multiple of 1000. For example, 5500 gives
				// 2750, then multiple 2, so 2000 is entered. Under 1000 the field gets "0".
				int orignalValue = (int) (mMaxVlaue / 2);
				if (orignalValue < 1000) {
					mAmountEditText.setValue("0");
				} else {
					int multiple = orignalValue / 1000;

					mAmountEditText.setValue(multiple * 1000);
				}
			}
		});

		mButtonDoubleHalf.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A quarter of the maximum, rounded the same way. For example, 5500 gives 1375, so
				// 1000 is entered.
				int orignalValue = (int) (mMaxVlaue / 4);
				if (orignalValue < 1000) {
					mAmountEditText.setValue("0");
				} else {
					int multiple = orignalValue / 1000;
					mAmountEditText.setValue(multiple * 1000);
				}
			}
		});
		mQiiNeeqTradeQueryListWidget = (QiiNeeqTradeQueryListWidget) this
				.findViewById(R.id.stock_simulation_trade_widget);
		mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		// Titles and data keys are paired by position, so both arrays must keep the same
		// four-column order.
		mQiiNeeqTradeQueryListWidget.setColumns(4);
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[] { "约定号",
				"股票代码", "数量", "价格" });
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[] { "YXZDYDH",
				"YXZQDM", "YXSBSL", "YXSBJG" });
		mQiiNeeqTradeQueryListWidget.setOnStockSelectedLiseneer(new QiiNeeqTradeQueryListWidget.IOnStockSelect() {

			@Override
			public void onStockSelected(JSONObject item) {
				try {
					mStock = new Stock(item.getString("YXZQDM"), "NEEQ");
					// The agreement number is shown with a leading space.
					mAgreementNumberEditText.setText(" "
							+ item.getString("YXZDYDH"));
					mAmountEditText.setValue(item.getString("YXSBSL").trim());
					mMaxVlaue = Integer.parseInt(item.getString("YXSBSL")
							.trim());
					mAmountEditText.setMaxValue(mMaxVlaue);
					String value = item.getString("YXSBJG");
					// Blank or "--" prices leave the price field unchanged. Otherwise the price
					// shows to two decimals, for example 3.5 becomes 3.50.
					if (value != null && !value.trim().equals("")
							&& !value.trim().equals("--")) {
						try {
							DecimalFormat fmt = new DecimalFormat("0.00");
							mNewPrice.setText(fmt.format(Double
									.parseDouble(value)));
							mPriceEditText.setValue(Double.parseDouble(value));
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
					}
					// When the quote reply arrives, setEntrustPrice may overwrite the row's price
					// with the best opposite quote.
					loadStockQuote();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		});

		mBidOfferList = (QiiStockBidOfferListWidget) findViewById(R.id.quote_bid_offer_view);
		mBidOfferList.setOnPriceSelected(new QiiStockBidOfferListWidget.IOnPriceSelected() {
			@Override
			public void onPriceSelected(String price) {
				mPriceEditText.setValue(price);
			}
		});

		mStockCodeEditText.setIOnStockLoaded(this);
		// Price takes two decimals and steps by 0.01. Amount takes whole numbers and steps by
		// 1000.
		mPriceEditText.setNumberPoints(2);
		mPriceEditText.setIncreaseValue(0.01);

		mAmountEditText.setNumberPoints(0);
		mAmountEditText.setIncreaseValue(1000.0);

		mAmountEditText.setHint("大概可买数量 ");
		mStockCodeEditText.setActivity(this);

		// 获取参数
		try {
			// Missing extras are caught and leave mStock null, so the quote load that follows does
			// nothing.
			mStock = (Stock) this.getIntent().getExtras().get("stock_key");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The balance request does not depend on the page mode, so it can go out before the mode
		// is set up.
		loadMoneyInfo();
		loadStockQuote();
		mStockCodeEditText.setStock(mStock);

		pageId = getPageId();
		// Default order function id. Only the normal buy and sell pages replace it.
		mEntrustFunctionId = "619013";
		// Each page id sets the label, the code-search type, the order property and the help page.
		// An unknown id changes none of these.
		if ("QII_NEEQ_TRADE_MARKET_BUY".equals(pageId)) {// 做市买
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(1);
			mOtcProp = "TB0";
			mHelpUrl = "http://school.example/apps/school/answer.html#a21";
		} else if ("QII_NEEQ_TRADE_MARKET_SELL".equals(pageId)) {// 做市卖
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(1);
			mOtcProp = "TS0";
			mHelpUrl = "http://school.example/apps/school/answer.html#a21";
		} else if ("QII_NEEQ_TRADE_CONFIRM_BUY".equals(pageId)) {// 协议买
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(2);
			mOtcProp = "6S";
			mHelpUrl = "http://school.example/apps/school/answer.html#a17";
		} else if ("QII_NEEQ_TRADE_CONFIRM_SELL".equals(pageId)) {// 协议卖
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(2);
			mOtcProp = "6B";
			mHelpUrl = "http://school.example/apps/school/answer.html#a17";
		} else if ("QII_NEEQ_TRADE_NORMAL_BUY".equals(pageId)) {// 普通买 
			mEntrustButton.setText("买入");
			mStockCodeEditText.setSearchType(3);
			// The function id changes, but entrust still tags the reply with "619013", so it still
			// reaches processEntrustResult.
			mEntrustFunctionId = "619003";
			mOtcProp = "OB0";
			mHelpUrl = "http://school.example/apps/school/answer.html#a7";
		} else if ("QII_NEEQ_TRADE_NORMAL_SELL".equals(pageId)) {// 普通卖
			mEntrustButton.setText("卖出");
			mStockCodeEditText.setSearchType(3);
			mEntrustFunctionId = "619003";
			mOtcProp = "OS0";
			mHelpUrl = "http://school.example/apps/school/answer.html#a7";
		}

		// Must run after the page branches because it sends mOtcProp, which those branches set.
		loadStockInfo();

		mEntrustButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				preEntrust();
			}
		});
	}

	@Override
	protected boolean isShowSearchButton() {
		return true;
	}

	@Override
	protected void onSearchButtonClick() {
		// The search button serves as the help button on this screen.
		openHelpPage();
	}

	/** 服务器返回数据处理器 **/
	Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {
			// Replies that arrive after the screen starts finishing are dropped, along with empty
			// messages.
			if (isFinishing()) {
				return false;
			}
			if (message == null) {
				return false;
			}
			if (message.obj == null) {
				return false;
			}
			QiiDataCenterMessage msg = (QiiDataCenterMessage) message.obj;
			// Message code 3001 carries realtime quote data for the stock requested by
			// loadStockQuote.
			if (message.what == 3001) {// 加载实时行情数据
				mStockRealtime = msg.getMessageData(mStockRealtime);
				mStock.setPreClosePrice(mStockRealtime.getPreClosePrice());
				mStock.setStockName(mStockRealtime.getName()); // an agreement row gives only the code
				mRealtimeViewModel = new RealtimeViewModel();
				mRealtimeViewModel.setRealtime(mStockRealtime);
				setBidOfferList(mRealtimeViewModel);
				// Pushes the stock, now carrying its name and previous close, back into the code
				// field.
				mStockCodeEditText.setStock(mStock);

				// The new price is shown to two decimals next to the change percent. For example,
				// 12.5 shows as 12.50.
				String value = String.valueOf(mRealtimeViewModel.getNewPrice());
				if (value == null || value.trim().equals("")
						|| value.trim().equals("--")) {
				} else {
					try {
						DecimalFormat fmt = new DecimalFormat("0.00");
						mNewPrice.setText(fmt.format(Double.parseDouble(value)));
						mPriceUpdownPercent.setText(mRealtimeViewModel.getPriceChangePercent());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs last so the suggested price uses the book that has just been loaded.
				setEntrustPrice();
			}
			return false;
		}
	});

	/**
	 * Every trade request passes its function id as user info, and this handler routes the reply
	 * on it. Unknown ids are consumed without action.
	 */
	Handler mTradeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			if (message == null) {
				return false;
			}
			QiiDataCenterMessage msg = (QiiDataCenterMessage) message.obj;
			JSONObject json = msg.getMessageData((JSONObject) null);
			Object userInfo = msg.getUserInfo();
			if ("619013".equals(userInfo)) {// 委托结果
				processEntrustResult(json);
			} else if ("6177".equals(userInfo)) {
				processStockInfoResult(json);
			} else if ("619002".equals(userInfo)) {
				processTradeEnterResult(json);
			} else if ("619014".equals(userInfo)) {
				processMoneyInfo(json);
			}

			return true;
		}
	});

	/**
	 * Fills five bid and five offer rows. Volumes are shown in lots: a volume of 3000 with 1000
	 * shares per hand shows 3. Levels the quote lacks show a zero price and "--". A side whose
	 * list is null is left as it was.
	 */
	public void setBidOfferList(ViewModel viewModel) {
		if (viewModel == null || !(viewModel instanceof RealtimeViewModel)) {
			return;
		}

		RealtimeViewModel realTimeViewModel = (RealtimeViewModel) viewModel;
		Stock stock = realTimeViewModel.getStock();
		double prevClose = realTimeViewModel.getPreClosePrice();
		ArrayList<Realtime.PriceVolumeItem> bidList = realTimeViewModel
				.getBuyPriceList();
		float hand = realTimeViewModel.getStocksPerHand();

		String[] prices = new String[5];
		int[] colors = new int[5];
		String[] volumes = new String[5];

		if (bidList != null) {
			for (int i = 0; i < 5; ++i) {
				if (i < bidList.size()) {
					Realtime.PriceVolumeItem item = bidList.get(i);
					prices[i] = FormatUtils.formatPrice(stock, item.price);
					volumes[i] = FormatUtils
							.formatBigNumber(item.volume / hand);
					// Each price is colored against the previous close.
					colors[i] = ColorUtils.getColor(item.price, prevClose);
				} else {
					prices[i] = FormatUtils.formatPrice(stock, 0.0);
					volumes[i] = String.valueOf("--");
					colors[i] = ColorUtils.getColor(0.0f, 0.0f);
				}
			}
			mBidOfferList.setBidPrices(prices, colors);
			mBidOfferList.setBidVolumes(volumes);
		}

		ArrayList<Realtime.PriceVolumeItem> offerList = realTimeViewModel
				.getSellPriceList();
		if (offerList != null) {
			for (int i = 0; i < 5; ++i) {
				if (i < offerList.size()) {
					Realtime.PriceVolumeItem item = offerList.get(i);
					prices[i] = FormatUtils.formatPrice(stock, item.price);
					volumes[i] = FormatUtils
							.formatBigNumber(item.volume / hand);
					colors[i] = ColorUtils.getColor(item.price, prevClose);
				} else {
					prices[i] = FormatUtils.formatPrice(stock, 0.0);
					volumes[i] = String.valueOf("--");
					colors[i] = ColorUtils.getColor(0.0f, 0.0f);
				}
			}
			mBidOfferList.setOfferPrices(prices, colors);
			mBidOfferList.setOfferVolumes(volumes);
		}
	}

	/**
	 * Opens the help page chosen for this page id. For an unknown page id the address is null.
	 */
	void openHelpPage() {
		QiiSsContant.openLocalWebPage(this, null, mHelpUrl);
	}

	@Override
	public void onStockLoaded(Stock stock) {
		mStock = stock;
		loadStockInfo();
		loadStockQuote();
	}

	/**
	 * An error_no of "0" shows the order number and trade date. Any other code shows the server's
	 * error_info. A missing key only prints a stack trace.
	 */
	private void processEntrustResult(JSONObject json) {
		try {
			if ("0".equals(json.getString("error_no"))) {
				String entrustNo = json.getString("entrust_no");
				String initDate = json.getString("init_date");
				String resultMessage = String.format(
						"委托号：%s \n交易日期: %s",
						entrustNo, initDate);
				QIINotificationHelper.alert(this, resultMessage, null, "委托成功",
						"关闭");
			} else {
				QIINotificationHelper.alert(this, json.getString("error_info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the list shown in the table, filtered by this page's order property. The reply is
	 * handled by processStockInfoResult.
	 */
	public void loadStockInfo() {
		try {
			String functionId = "6177";
			JSONObject json = new JSONObject();
			json.put("trans_type", mOtcProp);
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, json,
					mTradeHandler, functionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * On success the list widget adapter is replaced with resultList.
	 */
	private void processStockInfoResult(JSONObject json) {
		try {
			if ("0".equals(json.getString("error_no"))) {
				JSONArray resultList = json.getJSONArray("resultList");
				mTodayEntrustAdapter.setDataList(resultList);
			} else {
				QIINotificationHelper.alert(this, json.getString("error_info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats its result exactly like processEntrustResult: order number and date on success,
	 * error_info otherwise.
	 */
	private void processTradeEnterResult(JSONObject json) {

		try {
			if ("0".equals(json.getString("error_no"))) {
				String entrustNo = json.getString("entrust_no");
				String initDate = json.getString("init_date");
				String resultMessage = String.format(
						"委托号：%s \n交易日期: %s",
						entrustNo, initDate);
				QIINotificationHelper.alert(this, resultMessage, null, "委托成功",
						"关闭");
			} else {
				QIINotificationHelper.alert(this, json.getString("error_info"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the stock code with market type "O1" and this page's order property. The reply is
	 * handled by processTradeEnterResult.
	 */
	private void loadStockTradeEnter() {
		if (mStock == null) {
			return;
		}

		JSONObject json = new JSONObject();

		try {
			json.put("otcexch_type", "O1");
			json.put("otc_code", mStock.getStockcode());
			json.put("otc_prop", mOtcProp);
			String functionId = "619002";
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, json,
					mTradeHandler, functionId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests cash information for market type "O1". processMoneyInfo shows the result.
	 */
	private void loadMoneyInfo() {

		String functionId = "619014";
		JSONObject params = new JSONObject();
		try {
			params.put("otcexch_type", "O1");
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, params,
					mTradeHandler, functionId);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * On success the current balance is shown after a yuan sign. A non-zero error code leaves the
	 * text unchanged. A missing key leaves only the sign.
	 */
	private void processMoneyInfo(JSONObject json) {
		System.out.println(json);
		try {
			if ("0".equals(json.getString("error_no"))) {
				mAvailableMoney.setText("￥" + json.getString("current_balance"));
			}
		} catch (JSONException e) {
			mAvailableMoney.setText("￥ ");
			e.printStackTrace();
		}
	}

	/**
	 * Shows the stock name, code, the price formatted for the stock and the integer amount. The
	 * order is sent only if the user confirms.
	 */
	private void preEntrust() {
		if (mStock == null) {
			return;
		}
		String resultMessage = String.format(
				"股票名称：%s \n股票代码：%s\n委托价格：%s\n委托数量：%d", mStock.getStockName(),
				mStock.getStockcode(),
				FormatUtils.formatPrice(mStock, mPriceEditText.getDoubleValue()),
				mAmountEditText.getIntValue());

		QIINotificationHelper.confirm(this, "委托确认", resultMessage, "确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						entrust();
					}
				});
	}

	/**
	 * Builds the order from the current field values. Nothing is sent when no stock is selected.
	 */
	private void entrust() {
		if (mStock == null) {
			return;
		}

		JSONObject json = new JSONObject();

		try {
			json.put("otc_code", mStock.getStockcode());
			json.put("entrust_amount", mAmountEditText.getIntValue());
			json.put("entrust_price", mPriceEditText.getDoubleValue());
			// Agreement pages send 1B0 or 1S0 at submit time. The field keeps the page's
			// query code, so later stock-info requests still use it.
			String otcProp = mOtcProp;
			if ("QII_NEEQ_TRADE_CONFIRM_BUY".equals(pageId)) {
				otcProp = "1B0";
			} else if ("QII_NEEQ_TRADE_CONFIRM_SELL".equals(pageId)) {
				otcProp = "1S0";
			}
			json.put("otc_prop", otcProp);

			String functionId = "619013";
			// The function id depends on the page, but the reply tag stays "619013", so every
			// order result reaches processEntrustResult.
			QiiTradeDataCenter.sendAsyncPostRequest(this, mEntrustFunctionId,
					json, mTradeHandler, functionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTimer() {
	}

	/**
	 * The data center is chosen per stock. With no stock, or no data center for it, no request is
	 * made.
	 */
	private void loadStockQuote() {
		if (mStock != null) {
			mDataCenter = DataCenterFactory.getDataCenter(mStock);
			if (mDataCenter != null) {
				mDataCenter.loadRealtime(mStock, mHandler, null);
			}
		}
	}

	/**
	 * A buy page suggests the best ask and a sell page the best bid. An empty list leaves the
	 * price at 0 and falls back to the last price. For example, no asks and a last price of 3.20
	 * give 3.20. A price still at or below zero leaves the field untouched.
	 */
	private void setEntrustPrice() {
		if (mRealtimeViewModel == null) {
			return;
		}

		double price = 0.0d;
		try {
			if ("买入".equals(mEntrustButton.getText().toString())) {
				price = mRealtimeViewModel.getSellPriceList().get(0).price;
			} else {
				price = mRealtimeViewModel.getBuyPriceList().get(0).price;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (0.0d >= price) {
			price = mRealtimeViewModel.getNewPrice();
		}

		if (!(0.0d >= price)) {
			mPriceEditText.setValue(price);
		}
	}
}
