/*
 * Gathers app-wide constants that other classes read: page sizes, numeric sort codes, a
 * page-button switch, and many string keys under which values are stored and looked up. All but
 * USE_GESTURE are static final, and the primitive and String ones are compile-time constants
 * copied into each class that uses them, so a change here needs those classes rebuilt. USE_GESTURE
 * is a mutable flag set once at class load by parsing the platform's API level string and
 * comparing it with 5; it is false on level 4 and true on 5 or above. The class holds no instance
 * state.
 */
package com.wellebex.qii.data;

import android.os.Build;

/**
 * 程序静态数据
 * 
 */
public class Keys {

	/**
	 * These sizes are declared as short, so they widen to int freely, but an int expression built
	 * from them needs a cast to be stored back in a short.
	 */
	public static final short PAGE_SIZE = 20;
	public static final short GONGGAO_PAGE_SIZE = 15;
	public static final short CACHE_PAGE_SIZE = 5;
	
	public static final short ZIXUN_PAGE_SIZE = 20;
	
	/** 排序字段 */
	public static final short PAIXU_ZHANGFU = 1;
	/**
	 * Sort codes are compared by value, so each must stay distinct; they run 1 to 7, then 20, then
	 * 100, which leaves gaps free for new codes.
	 */
	public static final short PAIXU_DIEFU = 2;
	public static final short PAIXU_JINE = 3;
	public static final short PAIXU_LIANGBI = 4;
	public static final short PAIXU_ZHENFU = 5;
	public static final short PAIXU_XIANJIA = 6;
	public static final short PAIXU_WEIBI = 7;
	public static final short PAIXU_CODE = 20;
	public static final short PAIXU_CHENGJIAOLIANG = 100;
	
	 /**
	  * Because this is a constant false, code guarded by if (HAS_PAGE_BUTTON) is dropped at
	  * compile time, so turning it on needs a rebuild of every class that reads it.
	  */
	 public static final boolean HAS_PAGE_BUTTON = false;
	/** 安卓手势判断 */
	public static boolean USE_GESTURE = Integer.valueOf(Build.VERSION.SDK )>=5;
	/** 版本号 */
	public static final String VERSION_DEV = "1.0.1.0";
	/**
	 * Two dashes. Compare text against it with equals, because == only matches the same interned
	 * instance.
	 */
	public static final String NOPRICESIGN = "--";
	/** 主页传递key: r_string_id 下一页string 所需要的id值**/
	public static final String R_STRING_ID = "r_string_id";
	/** activity 页面之间传递参数 key**/
	public static final String STOCK_KEY = "stock_key";
	/**
	 * In this group the side that stores a value and the side that reads it must use the same
	 * constant, since a lookup matches the exact text.
	 */
	public static final String STOCK_PRICE_KEY = "stock_price_key";
	public static final String SHOW_FENSHI_DETAIL_KEY = "fenshi_detail_key";
	public static final String RequestData_KEY = "request_key";
	public static final String THIRDMARKET_CONFIRM_BUYORSELL_KEY = "thirdmarket_confirm_buyorsell_key";
	/**
	 * This key's text, tid, does not repeat its constant name; lookups still match only the text.
	 */
	public final static String KEY_TITLERESID = "tid";
	public final static String KEY_FUNCRESID = "key_funcresid";
	
	/**
	 * Each info key has its own distinct text, so a value put under one key is not seen under
	 * another.
	 */
	public final static String INFO_INDEX = "info_index";
	public final static String INFO_KEY = "info_key";
	public final static String INFO_PART_KEY = "info_part";
	public final static String INFO_SITE_KEY = "info_site";
	public final static String INFO_CODE = "info_code";
	public final static String INFO_DATE = "info_date";
	public final static String INFO_SERIALNO = "info_serial";
	public final static String INFO_SERVICENO = "info_service";
	public final static String INFO_SERVICE_DATA = "info_service_data";
	
	public final static String INFO_CONTENT_KEY = "info_content_key";

	/**
	 * The minimum, 10, stays below the maximum, 30; keep that order when changing either one.
	 */
	public static final int MAX_INFO_CONTENT_SIZE = 30;
	public static final int MIN_INFO_CONTENT_SIZE = 10;

	
	/**
	 * Constant names mix GUM and GMU as they stand. Only the quoted text matters for lookups:
	 * renaming a constant touches only Java code, while changing its text stops reads of values
	 * stored under the old text.
	 */
	public static final String KEY_GUM_PAGE_NAME = "key_gum_page_name";
	public static final String KEY_ERRORINFO = "error_info";
	public static final String KEY_DATASET = "ke_ds";
	public static final String KEY_INITDATE = "init_date";
	public static final String KEY_CURRENT_PAGE = "currentpage";
	public static final String KEY_DATASET_INDEX = "dataset_index";
	public static final String KEY_STOCKCODE = "stockCode";
	public static final String KEY_STOCKNAME = "stockName";
	public static final String KEY_STOCK_TYPE = "codeType";
	public static final String KEY_HSID = "hsid";
	public static final String KEY_POINTS = "points";
	public static final String KEY_POINTS_MIN = "point_min";
	public static final String KEY_POINTS_MAX = "point_max";
	public static final String KEY_LEVEL = "level";
	public static final String KEY_PAGE_SIZE = "pagesize";
	public static final String KEY_BANK = "key_bank";
	//用于设置网络访问地址
	public static final String SERVICESITE = "servicesite";
	public static final String LOGINMODE = "loginmode";
	public static final String KEY_DBW = "dbw";
	public static final String KEY_DBWLOGIN = "dbw_login";
	public static final String KEY_SRC = "src";
	public static final String KEY_KLINE_CHART_ID = "kline_chart_id";
	public static final String KEY_PWD = "key_pwd";
	public static final String KEY_HEAD_IMAGE = "head_image";
	public static final String KEY_HEAD_IMAGE_LOCAL = "head_image_local";
	public static final String KEY_NIKE_NAME = "nike_name";
	public static final String KEY_LEVEL2_PROCESS_STATUS = "level2_process_status";
	public static final String KEY_LEVEL2_CONTINUE_USE = "level2_continue_use";
	public static final String KEY_LEVEL2_CONFIG = "level2_config";
	public static final String KEY_GMU_CONFIG = "gmu_config";
	public static final String KEY_GMU_NAME = "gmu_name";
	public static final String KEY_GMU_PAGE_ID = "gmu_page_id";
	/**
	 * These color keys hold bare field names with no prefix, so they must match the names in the
	 * data they are read from letter for letter.
	 */
	public static final String KEY_GUM_QUOTE_RISE_COLOR = "riseColor";
	public static final String KEY_GUM_QUOTE_FALL_COLOR = "fallColor";
	public static final String KEY_GUM_QUOTE_STABLE_COLOR = "stableColor";
	public static final String KEY_GUM_QUOTE_STOCK_CODE_COLOR = "stockCodeColor";
	public static final String KEY_GUM_QUOTE_STOCK_NAME_COLOR = "stockNameColor";
	public static final String KEY_GUM_QUOTE_STOCK_INFO_COLOR = "stockInfoColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_BACKGROUND_COLOR = "tabViewBackgroundColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_TEXT_COLOR = "tabViewTextColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_SELECTED_TAB_TEXT_COLOR = "tabViewSelectedTextColoe";
	public static final String KEY_GUM_QUOTE_TABVIEW_SEPERATOR_LINE_COLOR = "seperatorLineColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_CONTENT_HEADER_BACKGROUND_COLOR = "headerBackgroundColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_CONTENT_HEADER_TEXT_COLOR = "headerTextColor";
	public static final String KEY_GUM_QUOTE_TABVIEW_CONTENT_VIEW_BACKGROUND_COLOR = "backgroundColor";
	public static final String KEYCONTENT = "key_content";
	public static final String KEY_ACTIVITY_FROM = "activity_from";
	public static final String ACTIVITY_TITLE_KEY = "activity_title_key";
	public static final String CONTENT_TITLE_KEY = "content_title_key";
	public static final String CONTENT_KEY = "content_key";
	/**
	 * These hold field names such as pageConfigFile and firstPage; TITLE sits among them without
	 * the KEY_JSON_ prefix.
	 */
	public static final String KEY_JSON_PAGECONFIGFILE = "pageConfigFile";
	public static final String KEY_JSON_FIRST_PAGE = "firstPage";
	public static final String KEY_JSON_NAVIGATION_BAR = "navigationbar";
	public static final String KEY_JSON_STYLE = "style";
	public static final String KEY_JSON_STANDARD_STYLE = "standard";
	public static final String KEY_JSON_MENU = "menu";
	public static final String TITLE = "title";
	public static final String KEY_JSON_TYPE = "type";
	public static final String KEY_JSON_CONFIG = "config";
	public static final String KEY_JSON_INPUTPARAMS = "inputParams";
	public static final String KEY_JSON_MARKETS = "markets";
	public static final String KEY_JSON_TABLE_CELL_BACKGROUND_COLOR = "tableCellBackgroundColor";
	public static final String KEY_JSON_SELECTED_BACKGROUND_COLOR = "tableCellHighlightedColor";
	public static final String KEY_JSON_TEX_TCOLOR = "textColor";
	public static final String KEY_PAGE_TITLE = "qii_page_title";
	public static final String KEY_WITHDRAWABLE = "withdrawable";
	public static final String PREFS_SHOUCANG = "zixun_shoucang";
	public static final String KEY_QII_BLOCK_TYPE = "qii_block_type";
	public static final String KEY_QII_BLOCK_CODE = "qii_block_code";
	public static final String KEY_ENTRUSTNO = "entrust_no";

	/**
	 * This holds only the key text; the type and default of the stored flag come from the code
	 * that reads it.
	 */
	public static final String APP_FIRST_RUNNING = "app_first_running";

	public static final String KEY_GUM_STOCK_RELATED_BLOCK_REPORT_FORM = "key_gum_stock_related_block_report_from";
	/**
	 * The three stock-info type values (default, custom and f10) are distinct texts; compare a
	 * value against them with equals.
	 */
	public static final String KEY_GMU_STOCK_INFO_TYPE_DEFAULT = "default";
	public static final String KEY_GMU_STOCK_INFO_TYPE_CUSTOM = "custom";
	public static final String KEY_GMU_STOCK_INFO_TYPE_F10 = "f10";
	/**
	 * Refresh-time keys are split by network, GSM and WIFI, with separate texts so each network
	 * keeps its own stored value.
	 */
	public static final String KEY_QII_GUM_MYSTOCK_REFRESH_TIME_GSM = "qii_gum_mystock_refresh_time_gsm";
	public static final String KEY_QII_SETTINGS_QUOTE_REFRESH_TIME_GSM = "qii_settings_quote_refresh_time_gsm";
	public static final String KEY_QII_SETTINGS_QUOTE_REFRESH_TIME_WIFI = "qii_settings_quote_refresh_time_wifi";
	public static final String KEY_QII_SETTINGS_WEIBO_GSM = "qii_settings_weibo_gsm";
	public static final String KEY_HL_ARGUMENT = "hl_key_argument";
	public static final String KEY_URL = "url";
	public final static String KEY_REALTIME_MODEL = "realtime_model";
	
	public static final String KEY_KLINE_PERIOD_TYPE = "kline_period_type";
	public static final String KEY_KLINE_TECHNICAL_INDICATOR_TYPE = "kline_technical_indicator_type";

	//行情排序属性设置
	public final static String KEY_QII_SORTING_FIELD = "key_qii_sorting_field";
	/**
	 * The sorting keys use separate texts for field, market, block market and order, so each
	 * choice is stored apart; only the field key's text starts with key_.
	 */
	public final static String KEY_QII_SORTING_MARKET_TYPE = "qii_sorting_market_type";
	public final static String KEY_QII_SORTING_BLOCK_MARKET_TYPE = "qii_sorting_block_market_type";
	public final static String KEY_QII_SORTING_ORDER_TYPE = "qii_sorting_order_type";
	
	//设置页面的用户操作习惯的设置项
	public final static String KEY_QII_KLINE_MODE = "qii_kline_mode";
	
	public static final String KEY_QII_GUM_BACKGROUND_COLOR = "backgroundColor";
	public static final String KEY_QII_GUM_MAIN_TITLE_COLOR = "titleColor";
	public static final String KEY_QII_GUM_MAIN_TITLE_BUTTON_COLOR = "buttonColor";
	/**
	 * This key and KEY_QII_GUM_BACKGROUND_COLOR share the text backgroundColor with
	 * KEY_GUM_QUOTE_TABVIEW_CONTENT_VIEW_BACKGROUND_COLOR, so within any one map all three address
	 * the same entry.
	 */
	public static final String KEY_QII_GUM_MAIN_TITLE_BACKGROUND_COLOR = "backgroundColor";
	public static final String KEY_QII_GUM_MAIN_TITLE_SELECTED_COLOR = "titleSelectedColor";
	
	/**个股公告配置*/
	public static final String F10ContentText = "F10Content_key";
	/**
	 * The text of StockIndex, trade_view_index, differs from its name, so search for the text when
	 * tracing where this value is stored.
	 */
	public final static String StockIndex = "trade_view_index";
	public final static String FROMACTIVITY = "fromActivity";
	public final static String F10ACTIVITY = "F10Activity";
	/** 股票涨跌家数key */
	public final static String KEY_STOCK_RISE_COUNT = "riseCount";
	public final static String KEY_STOCK_FLAT_COUNT = "flatCount";
	public final static String KEY_STOCK_FALL_COUNT = "fallCount";
	
	/** 初始化行情配置文件*/
	public final static String INITCRC_CONFIG = "initCrcConfig";
	/**
	 * initCrcConfig and initDataConfig are separate keys, so their two stored values are written
	 * and read independently.
	 */
	public final static String INITDATA_CONFIG = "initDataConfig";
	
	public static final String BODYSTRING = "bodyString";
	
	public static final String KEY_STOCK_SPECIAL_MARKET = "special_market";
	public static final String KEY_STOCK_PRE_CLOSE_PRICE = "pre_close_price";
	
	public static final String KEY_LEVEL_NAME = "level_name";
	/**
	 * These keys mix snake_case and camelCase, as in serial_number and startPage, and each must be
	 * written exactly as it appears in the data.
	 */
	public static final String KEY_JSON_SERIAL_NUMBER = "serial_number";
	public static final String KEY_JSON_START_PAGE = "startPage";
	public static final String KEY_JSON_CONTENT = "content";
	public static final String KEY_JSON_RESULT_NO = "result_no";
	public static final String KEY_JSON_DATA = "data";
	public static final String KEYMARGINTYPE = "keymargin";
	
	//Qii 交易
	public final static String QII_KEY_ACTIVITY_ID = "qii_key_activity_id";
	/**
	 * This group shares the qii_key_ text prefix, which keeps its four keys apart from the plain
	 * keys above.
	 */
	public final static String QII_KEY_ACTIVITY_INTENT = "qii_key_activity_intent";
	public final static String QII_KEY_ACTIVITY_LEVEL = "qii_key_activity_level";
	public final static String QII_KEY_REDIRECT_INTENT = "qii_key_redirect_intent";
	
	//动态密码
	public static final String KEY_DYNPWD = "dyn_pwd";
}
