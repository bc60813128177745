/*
 * Holds the string ids that name pages for the navigation helpers. A caller passes one of them to
 * QiiActivityForward.forward or openTradePage, which writes it into the intent extras and opens
 * the page registered under that value. The constants are compile-time strings, so the page
 * registry receives the value, not the field name.
 */
package com.wellebex.qii.activity.activitycontrol;

public class HsActivityId {
	/**
	 * Unlike most ids here, these two values are lower-case and differ from their field names, so
	 * a page registered under "qiiwebpage" or "qiionepage" is matched only by these exact strings.
	 */
	public static final String QII_WEB_PAGE = "qiiwebpage";
	/**
	 * forwardWidthLoginCheck opens its login page by the literal "qiionepage", which is this same
	 * value, so the two must stay equal for that path to reach this page.
	 */
	public static final String QII_ONE_WEB_PAGE = "qiionepage";

	// SETTING
	public static final String QII_SETTING = "quote_settings";
	public static final String QII_SETTINGS_USER_INFO = "QII_SETTINGS_USER_INFO";
	public static final String QII_SETTING_HELP = "QII_SETTING_HELP";

	public static final String QII_SETTINGS_FEEDBACK = "QII_SETTINGS_FEEDBACK";

	// QR CODE
	public static final String QII_QR_CODE_RESULT = "QII_QR_CODE_RESULT";
	public static final String QII_QR_CODE_CAPTURE = "QII_QR_CODE_CAPTURE";
	public static final String QII_QR_CODE_INDEX = "QII_QR_CODE_INDEX";

	public static final String STOCK_HOME = "STOCK_HOME";
	public static final String STOCK_INDEX = "STOCK_INDEX";
	public static final String STOCK_EDITCOLLECT = "STOCK_EDITCOLLECT";

	public static final String STOCK_EDITSTOCK = "STOCK_EDITSTOCK";
	public static final String STOCK_REGISTER = "STOCK_REGISTER";

	/**
	 * This value is also lower-case and differs from its name.
	 */
	public static final String STOCK_MYSTOCK = "mystock";

	/**
	 * openStockPage opens block stocks by the literal "STOCK_BLOCK", which equals this value.
	 */
	public static final String STOCK_BLOCK = "STOCK_BLOCK";

	// STOCK SITE
	public static final String STOCK_SITE = "STOCK_SITE";

	public static final String STOCK_INFO_TITLE_LIST = "STOCK_INFO_TITLE_LIST";
	public static final String STOCK_INFO_TITLE_LIST_MORE = "STOCK_INFO_TITLE_LIST_MORE";

	// 启动页面
	public static final String STOCK_SPLASH = "STOCK_SPLASH";

	// 未读消息
	public static final String STOCK_USER_MESSAGE = "STOCK_USER_MESSAGE";

	// stock selection
	public static final String STOCK_COMMON_SORT = "STOCK_COMMON_SORT";
	public static final String STOCK_SORT = "STOCK_SORT";

	// RECOMMEND
	public static final String STOCK_RELATED_BLOCK = "STOCK_RELATED_BLOCK";

	public static final String STOCK_FUTURE = "STOCK_FUTURE";

	// neeq trade
	public static final String QII_NEEQ_TRADE_LOGIN = "QII_NEEQ_TRADE_LOGIN";
	public static final String QII_NEEQ_TRADE_MARKET_BUY = "QII_NEEQ_TRADE_MARKET_BUY";
	public static final String QII_NEEQ_TRADE_MARKET_SELL = "QII_NEEQ_TRADE_MARKET_SELL";
	public static final String QII_NEEQ_TRADE_CONFIRM_BUY = "QII_NEEQ_TRADE_CONFIRM_BUY";
	public static final String QII_NEEQ_TRADE_CONFIRM_SELL = "QII_NEEQ_TRADE_CONFIRM_SELL";
	public static final String QII_NEEQ_TRADE_PROTOCOL_BUY = "QII_NEEQ_TRADE_PROTOCOL_BUY";
	public static final String QII_NEEQ_TRADE_PROTOCOL_SELL = "QII_NEEQ_TRADE_PROTOCOL_SELL";
	/**
	 * QII_NEEQ_TRADE_LOGIN and this home id are where openTradePage goes when no trade session is
	 * active. The login page opens when no fund account is saved, with the stock intent wrapped
	 * inside. The home page opens, without the stock, when an account is saved.
	 */
	public static final String QII_NEEQ_TRADE_HOME = "QII_NEEQ_TRADE_HOME";
	public static final String QII_NEEQ_TRADE = "QII_NEEQ_TRADE";
	public static final String QII_NEEQ_TRADE_TODAY_ENTRUST = "QII_NEEQ_TRADE_TODAY_ENTRUST";
	public static final String QII_NEEQ_TRADE_TODAY_DEAL = "QII_NEEQ_TRADE_TODAY_DEAL";
	public static final String QII_NEEQ_TRADE_HISTORY_ENTRUST = "QII_NEEQ_TRADE_HISTORY_ENTRUST";
	public static final String QII_NEEQ_TRADE_HISTORY_DEAL = "QII_NEEQ_TRADE_HISTORY_DEAL";
	public static final String QII_NEEQ_TRADE_WITHDRAWAL = "QII_NEEQ_TRADE_WITHDRAWAL";
	public static final String QII_SEND_BOX = "QII_SEND_BOX";

	public static final String QII_STOCK = "QII_STOCK";
	public static final String QII_STOCK_FEARTURE = "QII_STOCK_FEARTURE";
	public static final String QII_STOCK_LANDSCAPE = "QII_STOCK_LANDSCAPE";
	public static final String QII_RECOMMEND_PRODUCT = "QII_RECOMMEND_PRODUCT";
	public static final String QII_NEEQ_TRADE_NORMAL_BUY = "QII_NEEQ_TRADE_NORMAL_BUY";
	public static final String QII_NEEQ_TRADE_NORMAL_SELL = "QII_NEEQ_TRADE_NORMAL_SELL";
	public static final String QII_NEEQ_TRADE_STOCK_INFO = "QII_NEEQ_TRADE_STOCK_INFO";

	public static final String QII_QII_AUTHORIZATION_WEIBO = "QII_QII_AUTHORIZATION_WEIBO";
	//信息地雷
	public static final String QII_DYNAMIC_CHANNEL = "QII_DYNAMIC_CHANNEL";
	public static final String QII_QUOTE_RECOMMEND_STOCK = "QII_QUOTE_RECOMMEND_STOCK";
	public static final String QII_QUOTE_RECOMMEND_STOCK_DETAILS = "QII_QUOTE_RECOMMEND_STOCK_DETAILS";

}
