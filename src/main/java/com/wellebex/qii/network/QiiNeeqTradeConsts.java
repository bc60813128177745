/*
 * Holds the string vocabulary for the trade server: the base URL, the function numbers appended to
 * it, the JSON field names used in request and reply bodies, and the coded values those fields
 * carry. QiiTradeDataCenter builds each request URL by joining HS_TRADE_SERVER_BASE_URL with one
 * HS_TRADE_REQCODE value, and writes several of the login and branch keys into every wrapped
 * request. HS_TRADE_SERVER_BASE_URL is read from an app string resource when the class is first
 * initialised, so CommonApplication.getInstance() must already return a live instance by then. The
 * literal String constants are compile-time constants and are inlined, so reading them does not
 * trigger that initialisation; only the base URL does.
 */
package com.wellebex.qii.network;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;

/**
 * 新三版交易接口常量定义类
 */

public class QiiNeeqTradeConsts {
    // 交易服务地址
    public static final String HS_TRADE_SERVER_BASE_URL = CommonApplication.getInstance().getResources().getString(R.string.trade_server_root);
    
    // 上送错误信息Key
    public static final String KEY_ERROR_NO = "error_no";
    /**
     * Same key string as HS_TRADE_FIELD_ERROR_INFO, so either constant reads the same reply field.
     */
    public static final String KEY_ERROR_INFO = "error_info";
    /**
     * Reply key for the row array in query results; identical to HS_TRADE_FIELD_RESULT_LIST.
     */
    public static final String KEY_RESULT_LIST = "resultList";
    
    // 认证接口响应错误码
    public static final String MESSAGE_SUCCESS = "0";
    
    /************************************************************
     *   机构场外接口
     **********************************************************/    
    // 接口功能号
    public static final String HS_TRADE_REQCODE_PROTOCOL_REQ = "6177";                   // 登陆(同香港OTC)
    /**
     * Function numbers are appended to the base URL with no separator, so this code makes the POST
     * target the base URL followed directly by "619014".
     */
    public static final String HS_TRADE_REQCODE_LS_FUND_FUND_QUERYINFO1 = "619014";      // 资金持仓查询(新版)
    
    public static final String HS_TRADE_REQCODE_OTC_CODE_ENTER = "619002";               // 代码确认
    
    public static final String HS_TRADE_REQCODE_LS_EXTOTC_NORMALORDER_XYZR_ENTER = "619013";  // 新三版买入(协议转让)
    /**
     * Codes are kept as strings and joined as text, so each must be written exactly as the server
     * expects, with no padding or number formatting.
     */
    public static final String HS_TRADE_REQCODE_OTC_EN_BUY = "619001";                         // 场外基金买入(中签楼)
    public static final String HS_TRADE_REQCODE_OTC_ENTRUST = "619003";
    public static final String HS_TRADE_REQCODE_OTC_ENTRUST_WITHDRAW = "619004";         // 撤单
    public static final String HS_TRADE_REQCODE_OTC_ENTRUST_QRY = "619006";               // 当日委托
    public static final String HS_TRADE_REQCODE_OTC_EN_WITH_ENT_QRY = "619005";          // 可撤单的委托
    public static final String HS_TRADE_REQCODE_OTC_OTCHOLDER_QRY = "619820";            // 场外股东代码查询(楼)
    public static final String HS_TRADE_REQCODE_OTC_REALTIME_QRY = "619007";             // 实时成交
    public static final String HS_TRADE_REQCODE_OTC_STOCK_QRY = "619008";                // 持仓查询
    public static final String HS_TRADE_REQCODE_LS_EXTQRYOTC_DELIVER_REQ = "619904";             // 查询交割申请
    
    public static final String HS_TRADE_REQCODE_LS_EXTQRYOTC_ENTRUSTINFO_REQ = "619903";   // 证券转让委托查询(03)
    
    //
    // 登陆接口字段
    //
    public static final String HS_TRADE_FIELD_HS_ID = "hs_id";
    public static final String HS_TRADE_FIELD_IDENTITY_TYPE = "identity_type";
    public static final String HS_TRADE_FIELD_PASSWORD_TYPE = "password_type";
    public static final String HS_TRADE_FIELD_PASSWORD = "password";
    public static final String HS_TRADE_FIELD_MOBILE = "mobile";
    public static final String HS_TRADE_FIELD_MOBILE_CODE = "mobile_code";
    /**
     * wrapDefaultParams fills client_id and fund_account with the same stored fund_account value,
     * and password with the stored password, on every non-login request.
     */
    public static final String HS_TRADE_FIELD_CLIENT_ID = "client_id";
    /**
     * op_branch_no, op_entrust_way, op_station and branch_no are overwritten by wrapDefaultParams
     * on every non-login request, so a caller's own value under these keys never reaches the
     * server.
     */
    public static final String HS_TRADE_FIELD_OP_BRANCH_NO = "op_branch_no";
    public static final String HS_TRADE_FIELD_OP_ENTRUST_WAY = "op_entrust_way";
    public static final String HS_TRADE_FIELD_OP_STATION = "op_station";
    public static final String HS_TRADE_FIELD_BRANCH_NO = "branch_no";
    public final static String HS_TRADE_FIELD_BATCH_NO = "batch_no";
    
    public static final String HS_TRADE_FIELD_ACCOUNT_CONTENT = "account_content";
    public static final String HS_TRADE_FIELD_CONTENT_TYPE = "content_type";
    
    public static final String HS_TRADE_FIELD_IP_ADDRESS = "ip_address";
    
    // 认证接口响应返回字段
    public static final String HS_TRADE_FIELD_ERROR_NO = "error_no";
    /**
     * These three repeat KEY_ERROR_NO, KEY_ERROR_INFO and KEY_RESULT_LIST: the same wire keys
     * under a second name.
     */
    public static final String HS_TRADE_FIELD_ERROR_INFO = "error_info";
    public static final String HS_TRADE_FIELD_RESULT_LIST = "resultList";
    
    // 下单接口字段
    public static final String HS_TRADE_FIELD_BROKER_ID = "broker_id";
    /**
     * Order-placement keys; several pair with values further down, e.g. entrust_way with
     * HS_TRADE_FIELD_ENTRUST_WAY_DEFAULT and entrust_bs with HS_TRADE_FIELD_ENTRUST_BS_BID or
     * HS_TRADE_FIELD_ENTRUST_BS_OFFER.
     */
    public static final String HS_TRADE_FIELD_ENTRUST_WAY = "entrust_way";
    public static final String HS_TRADE_FIELD_OTCEXCH_TYPE = "otcexch_type";
    public static final String HS_TRADE_FIELD_ENTRUST_BS = "entrust_bs";
    public static final String HS_TRADE_FIELD_STOCK_ACCOUNT = "stock_account";
    public static final String HS_TRADE_FIELD_OTC_CODE = "otc_code";
    public static final String HS_TRADE_FIELD_ENTRUST_AMOUNT = "entrust_amount";
    public static final String HS_TRADE_FIELD_ENTRUST_PRICE = "entrust_price";
    
    //
    //   通用数据字段
    //
    // 业务状态
    public static final String HS_TRADE_FIELD_STATUS = "status";
    /**
     * Status values are strings, so compare them with equals against "1" or "2", not as numbers.
     */
    public static final String HS_TRADE_FIELD_STATUS_NEW = "1";                 // 新订单
    public static final String HS_TRADE_FIELD_STATUS_OLD = "2";                 // 原订单
    
    public static final String HS_TRADE_FIELD_ENTRUST_TYPE = "entrust_type";    // 委托类型,0:委托;2:撤单
    public static final String HS_TRADE_FIELD_ENTRUST_TYPE_ENTRUST = "0";       // 委托
    public static final String HS_TRADE_FIELD_ENTRUST_TYPE_CANCEL = "2";        // 撤单
    
    public final static String HS_TRADE_FIELD_MONEY_TYPE = "money_type";
    
    public final static String HS_TRADE_FIELD_MONEY_TYPE_CNY = "0";//人民币
    public final static String HS_TRADE_FIELD_MONEY_TYPE_HKD = "1";//港币
    public final static String HS_TRADE_FIELD_MONEY_TYPE_USD = "2";//美元
    
    //证券类别
    public final static String HS_TRADE_FIELD_OTC_PROP = "otc_prop";
    public final static String HS_TRADE_FIELD_OTC_NAME = "otc_name";
    public final static String HS_TRADE_FIELD_LAST_PRICE = "last_price";
    public final static String HS_TRADE_FIELD_BUSINESS_AMOUNT = "business_amount"; //成交数量
    public final static String HS_TRADE_FIELD_BUSINESS_PRICE= "business_price";//成交价格
    public final static String HS_TRADE_FIELD_BUSINESS_TIME = "business_time";//成交时间
    public final static String HS_TRADE_FIELD_BUSINESS_BALANCE = "business_balance";//成交金额
    
    
    /**
     * request_num, position_str and query_direction are the paging keys used together on follow-up
     * page requests of list queries.
     */
    public final static String HS_TRADE_FIELD_REQUEST_NUM = "request_num";  //后续页请求
    public final static String HS_TRADE_FIELD_POSITION_STR = "position_str";
    public static final String HS_TRADE_FIELD_QUERY_DIRECTION = "query_direction";
    
    public static final String HS_TRADE_FIELD_ONLINE_TIME = "online_time";
    
    // Exch type
    public static final String HS_TRADE_FIELD_EXCHANGE_TYPE = "exchange_type";
    
    // 业务类型
    public static final String HS_TRADE_FIELD_BUSINESS_FLAG = "business_flag";
    public static final String HS_TRADE_FIELD_ENTRUST_PROP = "entrust_prop";  //委托属性
    
    // 用户资金信息 
    public static final String HS_TRADE_FIELD_FUND_ACCOUNT = "fund_account";//资金账户
    public static final String HS_TRADE_FIELD_CLIENT_RIGHTS = "client_rights";//客户权益
    public static final String HS_TRADE_FIELD_ENABLE_BALANCE = "enable_balance";//资金可用金额
    public static final String HS_TRADE_FIELD_INCOME_BALANCE = "income_balance";//浮动盈亏
    public static final String HS_TRADE_FIELD_ENABLE_AMOUNT = "enable_amount";//可用赎回基金份数
    public static final String HS_TRADE_FIELD_MYSTOCKS = "mystocks";//持仓
    
    // 持仓
    public static final String HS_TRADE_FIELD_SQUARE_FLAG = "square_flag";//轧差标志
    public static final String HS_TRADE_FIELD_COMPANY_NAME = "company_name"; //上市公司
    public static final String HS_TRADE_FIELD_HOLD_AMOUNT = "hold_amount";//持股数量
    
    public static final String HS_TRADE_FIELD_ENTRUST_STATUS = "entrust_status";//委托状态
    
    // 委托或者成交列表 
    public static final String HS_TRADE_FIELD_MONEY_TYPE_DEST = "money_type_dest";//买卖标志 1：买 2：卖
    public static final String HS_TRADE_FIELD_SYS_STATUS = "sys_status";//委托状态0 全部委托,1 登记,2广播,3已报,4 分笔成交
    public static final String HS_TRADE_FIELD_SYS_STATUS_NAME = "sys_status_name";//委托状态(name)
    
    // 成交引入
    public static final String HS_TRADE_FIELD_SPREAD_DIRECTION = "spread_direction";//买卖方向0 买、1卖
   
    // 登陆日志
    public static final String HS_TRADE_FIELD_LOGIN_DATE = "login_date";//登录日期
    public static final String HS_TRADE_FIELD_LOGIN_TIME = "login_time";//登录时间
    public static final String HS_TRADE_FIELD_DEVICE_UID = "device_uid";//登录设备唯一id
    public static final String HS_TRADE_FIELD_LAST_LOGIN_DATE = "last_login_date";//最后一次登录日期
    public static final String HS_TRADE_FIELD_LAST_LOGIN_TIME = "last_login_time";//最后一次登录时间
    
    // 可换汇金额 区分结汇币种
    public static final String HS_TRADE_FIELD_CONFIG_BALANCE_STR = "config_balance_str";
    
    
    // 原有字段
    public static final String HS_TRADE_FIELD_EXCHANGE_NAME = "exchange_name";
    public static final String HS_TRADE_FIELD_FULL_NAME = "full_name";
    public static final String HS_TRADE_FIELD_REMARK = "remark";
    public static final String HS_TRADE_FIELD_FUND_COUNT = "fund_count";
    public static final String HS_TRADE_FIELD_FUNDACCOUNT_COUNT = "fundaccount_count";
    public static final String HS_TRADE_FIELD_MONEY_COUNT = "money_count";
    public static final String HS_TRADE_FIELD_STOCK_TYPE = "stock_type";
    public static final String HS_TRADE_FIELD_ENTRUST_DATE = "entrust_date";
    public static final String HS_TRADE_FIELD_ENTRUST_TIME = "entrust_time";
    public static final String HS_TRADE_FIELD_ENTRUST_NO = "entrust_no";
    public static final String HS_TRADE_FIELD_CREATE_TIME = "create_time";
    public static final String HS_TRADE_FIELD_END_DATE = "end_date";
    public static final String HS_TRADE_FIELD_START_DATE = "start_date";
    /**
     * The constant is named COST_PRICE but the wire key is keep_cost_price; match reply fields by
     * the string, not the constant name.
     */
    public static final String HS_TRADE_FIELD_COST_PRICE = "keep_cost_price"; //成本价
    public static final String HS_TRADE_FIELD_CURRENT_AMOUNT = "current_amount";
    public static final String HS_TRADE_FIELD_CURRENT_BALANCE = "current_balance";
    public static final String HS_TRADE_FIELD_MARKET_VALUE = "market_value";
    public static final String HS_TRADE_FIELD_QUERY_MODE = "query_mode";
    
    // 接口字段
    public static final String HS_TRADE_FIELD_BANK_NO = "bank_no";
    public static final String HS_TRADE_FIELD_BANK_TRANS_FLAG = "bank_trans_flag";
    public static final String HS_TRADE_FIELD_INITPASSWD_FLAG = "initpasswd_flag";
    
    public static final String HS_TRADE_FIELD_BK_ENBLE_BALANCE = "bk_enable_balance";
    
    public static final String HS_TRADE_FIELD_LONG_TOKEN = "long_token";
    public static final String HS_TRADE_FIELD_INPUT_CONTENT = "input_content";
    
    public static final String HS_TRADE_FIELD_INIT_DATE = "init_date";
    public static final String HS_TRADE_FIELD_MESSAGE_FLAG = "message_flag";
    public static final String HS_TRADE_FIELD_CORP_CLIENT_GROUP = "corp_client_group";
    
    // 交易市场代码
    public static final String HS_MARKET_TYPE_NEEQ_M = "NEEQ.M";
    public static final String HS_MARKET_TYPE_NEEQ_XYZR = "NEEQ.XYZR";
    public static final String HS_MARKET_TYPE_NEEQ_ZSZR = "NEEQ.ZSZR";
    public static final String HS_MARKET_TYPE_NEEQ_LWTS = "NEEQ.LWTS";
    
    // 业务编号
    public static final String HS_TRADE_BUSINESS_FLAG_STOCK_BUY = "35018";  // 买入
    /**
     * Buy carries the higher code (35018) and sell the lower (35017); assigning a side to
     * business_flag by numeric order would swap them.
     */
    public static final String HS_TRADE_BUSINESS_FLAG_STOCK_SELL = "35017"; // 卖出
    
    //注意默认值
    public static final String HS_TRADE_FIELD_EXCHANGE_TYPE_DEFAULT = "Ht";
    /**
     * These defaults hold the same values that wrapDefaultParams writes, but that method writes
     * its own literals (branch and entrust way as numbers) rather than reading these constants, so
     * editing them here does not change outgoing requests.
     */
    public static final String HS_TRADE_FIELD_OP_BRANCH_NO_DEFAULT = "8888";
    public static final String HS_TRADE_FIELD_BRANCH_NO_DEFAULT = "11";
    public static final String HS_TRADE_FIELD_OTCEXCH_TYPE_DEFAULT = "O1";
    public static final String HS_TRADE_FIELD_ENTRUST_WAY_DEFAULT = "7";
    public static final String HS_TRADE_FIELD_OP_ENTRUST_WAY_DEFAULT = "7";
    /**
     * Kept as a string so the six leading zeros survive serialisation; as a number it would become
     * 0.
     */
    public static final String HS_TRADE_FIELD_BROKER_ID_DEFAULT = "000000";
    public static final String HS_TRADE_FIELD_OP_STATION_DEFAULT = "192168194076";
    
    /**
     * The only numeric constant here: success is long 0 when error_no is read as a number, while
     * MESSAGE_SUCCESS gives the same success as the string "0"; use the one matching how the field
     * is read.
     */
    public static final long HS_TRADE_FIELD_ERROR_NO_SUCCESS = 0;
    /**
     * entrust_bs uses 1 for bid and 2 for offer, whereas spread_direction is annotated 0 buy and 1
     * sell, so a direction value cannot be copied between the two fields unchanged.
     */
    public static final String HS_TRADE_FIELD_ENTRUST_BS_BID = "1";
    public static final String HS_TRADE_FIELD_ENTRUST_BS_OFFER = "2";
    
    /**
     * The YXJLZT values 6B and 6S form a separate code set from the otc_prop values below.
     */
    public final static String HS_TRADE_FIELD_YXJLZT_VALUE_6B = "6B"; 
    public final static String HS_TRADE_FIELD_YXJLZT_VALUE_6S = "6S";
    
    //委托属性值
    public static final String HS_TRADE_FIELD_OTC_PROP_VALUE_0B0 = "0B0";     //0B0挂牌买入
    /**
     * OB0 starts with the letter O while HS_TRADE_FIELD_OTC_PROP_VALUE_0B0 starts with the digit
     * zero; they are distinct codes that look alike.
     */
    public static final String HS_TRADE_FIELD_OTC_PROP_VALUE_OB0 = "OB0";    //OB0买入
    public static final String HS_TRADE_FIELD_OTC_PROP_VALUE_OS0 = "OS0";     //OS0卖出
    public static final String HS_TRADE_FIELD_OTC_PROP_VALUE_TB0 = "TB0";     //TB0转板买入
    public static final String HS_TRADE_FIELD_OTC_PROP_VALUE_TS0 = "TS0";    //TS0转板卖出
    /**
     * All otc_prop codes share one shape: a first character, then B for buy or S for sell, then 0;
     * e.g. 1B0 and 1S0 differ only in that middle letter.
     */
    public final static String HS_TRADE_FIELD_OTC_PROP_VALUE_1B0 = "1B0"; 		//协议买入
    public final static String HS_TRADE_FIELD_OTC_PROP_VALUE_1S0 = "1S0"; 		//协议卖出
}
