/*
 * Holds app-wide configuration as static constants and thin static getters, filled when the class
 * is first loaded. A static block reads the raw resource qii_config as properties into
 * sConfigItems, and the fields declared after it copy single values out of that map. Other fields
 * are built from string resources and the app's files directory, and the getters pass through to
 * the CommonApplication singleton or to Core's read/write config store. Everything here runs at
 * class load, so CommonApplication.getInstance() must already return the live application when any
 * member is first touched. The remaining constants are fixed request and function numbers.
 */
package com.wellebex.application.base;

import android.text.TextUtils;

import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiQuoteUtils;
import com.wellebex.quote.model.MarketTypeItem;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

public class QIIConfig {

    public static final String KEY_PACKAGE_SWITCH = "packageSwitch";
    public static final String KEY_TEST_SWITCH = "testSwitch";
    public static final String KEY_QUOTE_SERVER = "quote_server";
    public static final String KEY_QII_PIC_SHOW_MODEL_CONFIG = "pic_show_model_config";
    public static final String KEY_QII_APK_DOWNLOAD_URL = "qii_apk_download_url";
    public static final String KEY_QII_WEB_SERVER_ROOT = "web_server_root";
    public static final String KEY_QII_LOCAL_REDPOINT_VERSION = "localrpversion";
    /**
     * Built once at class load from the app's files directory, under the same "data" folder that
     * QII_LOCAL_PATH points at.
     */
    public static final String FILE_ANDROID_ASSET_ERROR_HTML = "file:///"
        + CommonApplication.getInstance().getFilesDir().getAbsoluteFile()
        + "/data/" + "error.html";

    public static final String KEY_QII_INTER_CENTER_PATH = "inter_center_path";
    public static final String KEY_QII_INTER_CENTER_DEFAULT_PATH = "inter_center_default_path";
    public static final String KEY_QII_LOCAL_PATH = "local_path";
    public static final String KEY_QII_CHANNEL_PATH = "channel_path";
    public static final String KEY_QII_MANIFEST_URL = "manifest_url";
    public static final String KEY_QII_PATCH_URL = "patch_url";
    public static final String KEY_LIST_ITEM_NUM = "list_item_num";

    /**
     * Filled once by the static block below and keyed by the property names as loaded. A key that
     * is missing from the resource makes every constant read from it null.
     */
    public static final HashMap<String, String> sConfigItems = new HashMap<String, String>();

    static {
        // If opening or parsing fails, the exception is only printed. Whatever was parsed before
        // the failure stays in p, so the map may be empty or partial instead of the class failing
        // to load.
        InputStream is = null;
        Properties p = new Properties();
        CommonApplication app = CommonApplication.getInstance();
        try {
            is = app.getResources().openRawResource(R.raw.qii_config);
            p.load(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Properties.load reads the stream as ISO-8859-1, so each stored byte becomes one char.
        // Turning the value back into ISO8859-1 bytes recovers the raw bytes, and decoding those
        // as UTF-8 gives the real text. For example, a character stored as three UTF-8 bytes loads
        // as three chars and comes back here as one.
        Enumeration<Object> keyEnum = p.keys();
        while (keyEnum.hasMoreElements()) {
            Object key = keyEnum.nextElement();
            try {
                // The value is looked up by the trimmed key but stored in the map under the key
                // exactly as loaded.
                String value = new String(p.getProperty(key.toString().trim())
                                          .getBytes("ISO8859-1"), "UTF-8");
                sConfigItems.put(key.toString(), value);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();

            }
        }

    }
    public static final String SERVER = sConfigItems.get(KEY_QUOTE_SERVER);

    public static final String QII_PIC_SHOW_MODEL_CONFIG = sConfigItems.get(KEY_QII_PIC_SHOW_MODEL_CONFIG);

    public final static String Package_Switch = sConfigItems.get(KEY_PACKAGE_SWITCH);
    /** 测试开关 **/
    public final static String Test_Switch = sConfigItems.get(KEY_TEST_SWITCH);

    static {
        if (!TextUtils.isEmpty(Package_Switch) && "false".equals(Package_Switch)) {
        }
    }

    /**
     * 获取登录后的HSID
     * */
    public static String getHsid() {
        return CommonApplication.getInstance().getHsid();
    }

    public static String getUserToken() {
        return CommonApplication.getInstance().getUserToken();
    }

    public static String getPhoneNo() {
        return CommonApplication.getInstance().getPhoneNo();
    }

    public static String getNickName() {
        return CommonApplication.getInstance().getNickName();
    }

    public static String getUserName() {
        return CommonApplication.getInstance().getUserName();
    }

    /**
     * Computed on each call from the files directory, e.g. "<filesDir>/head.jpg". It does not
     * check that the file exists.
     */
    public static String getUserHeadPhotoPath() {
        return String.format("%s/head.jpg",
                             CommonApplication.getInstance().getFilesDir());
    }

    /**
     * 获取登录后的id
     * */
    public static String getUserId() {
        // Comes from the application's getUserId_2, not from a field kept here.
        return CommonApplication.getInstance().getUserId_2();
    }

    /**
     * 获取用户设备宽度 像素
     *
     */
    public static String getScreenWidth() {
        return CommonApplication.getInstance().getScreenWidth();
    }

    public static String getGuestName() {
        return CommonApplication.getInstance().getGuestName();
    }

    public static String getGuestId() {
        return CommonApplication.getInstance().getGuestId();
    }

    /**
     * 应用包名作为 appId
     */
    public static String getAppId() {
        // The package name, which also forms part of the patch and manifest URLs below.
        return CommonApplication.getInstance().getPackageName();
    }

    public static String getAppName() {
        // nonLocalizedLabel is only set when the manifest label is a literal string, so the label
        // is loaded through the package manager, which also resolves a string resource.
        CommonApplication app = CommonApplication.getInstance();
        return app.getApplicationInfo().loadLabel(app.getPackageManager()).toString();
    }

    /**
     * 获取 token
     *
     */
    public static String getToken() {
        return CommonApplication.getInstance().getToken();
    }

    /**
     * Reads from Core's config store, which is separate from sConfigItems. Values written through
     * setConfig are read back here, not through the properties map.
     */
    public static String getConfig(String key) {
        return Core.getInstance(CommonApplication.getInstance()).readConfig(key);
    }

    public static void setConfig(String key, String value) {
        Core.getInstance(CommonApplication.getInstance()).writeConfig(key, value);
    }

    /**
     * Same as getConfig("maxVersion").
     */
    public static String getMaxConfigIssued() {
        return Core.getInstance(CommonApplication.getInstance()).readConfig("maxVersion");
    }

    /**
     * Resolved once at class load from string resources, not from the properties file. A later
     * configuration change does not update them until the process restarts.
     */
    public static final String QII_SERVER_ROOT = CommonApplication.getInstance().getResources().getString(R.string.web_server_root);
    public static final String QII_DOWNLOAD_URL = CommonApplication.getInstance().getResources().getString(R.string.qii_apk_download_url);
    public static final String QII_APP_ID_WX = "YOUR_WX_APP_ID";
    public static final String QII_APP_KEY_WX = "YOUR_WX_APP_KEY";

    /******************************
     **************h5 资源 ************************
     ******************************/
    public final static String QII_SERVER_ROOT_RESOURCE_UPDATE = CommonApplication.getInstance().getResources().getString(R.string.web_server_root_resource_update);
    public final static String QII_SERVER_ROOT_RESOURCE_UPDATE_PART = CommonApplication.getInstance().getResources().getString(R.string.web_server_root_resource_update_part);
    public final static String QII_SERVER_ROOT_IMG_ADDRESS = CommonApplication.getInstance().getResources().getString(R.string.web_server_root_img_address);
    /**
     * The trailing slash lets the local paths below be joined by plain concatenation, e.g.
     * "<filesDir>/data/channel/info.json".
     */
    public final static String QII_LOCAL_PATH = CommonApplication.getInstance().getFilesDir().getAbsoluteFile() + "/data/";
    /**
     * No separator is added after the root, so it must end with "/". With root "R/" and package
     * "p", this gives "R/update/p/release/update.zip". The manifest URL follows the same pattern.
     */
    public final static String QII_PATCH_URL = QII_SERVER_ROOT_RESOURCE_UPDATE + "update/" + QIIConfig.getAppId() + "/release/update.zip";
    /**
     * Appends the package name as a query value, e.g. root "U" with package "p" gives "U?src=p".
     */
    public final static String QII_PATCH_URL_PART = QII_SERVER_ROOT_RESOURCE_UPDATE_PART + "?src=" + QIIConfig.getAppId();
    public final static String QII_MANIFEST_URL = QII_SERVER_ROOT_RESOURCE_UPDATE + "update/" + QIIConfig.getAppId() + "/release/manifest.xml";
    public final static String QII_CHANNEL_PATH = QII_LOCAL_PATH + "channel/info.json";
    public final static String QII_INTER_CENTER_PATH = QII_LOCAL_PATH + "center/discovery.json";
    public final static String QII_INTER_CENTER_DEFAULT_PATH = QII_LOCAL_PATH + "center/inter_default.json";

    public static final String QII_INFO_PATH_QUERY = CommonApplication.getInstance().getResources().getString(R.string.info_server_path_query);
    public static final String QII_INFO_PATH_NEWS = CommonApplication.getInstance().getResources().getString(R.string.info_server_path_news);

    //列表最多显示条数，配置无效时为5条
    public static int LIST_ITEM_NUM = 5;

    static {
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing key falls
            // back to 5 just like a value that is not a number. The field is not final, so other
            // code can still reassign it later.
            LIST_ITEM_NUM = Integer.parseInt(sConfigItems.get(KEY_LIST_ITEM_NUM));

        } catch (NumberFormatException e) {
            LIST_ITEM_NUM = 5;
            e.printStackTrace();
        }


    }

    /**
     * 获取包含港股、沪深等的证券市场
     */
    public static ArrayList<MarketTypeItem> getMarketTypeItems() {
        // Delegates to QiiQuoteUtils; nothing is cached here.
        return QiiQuoteUtils.getMarketTypeItems();
    }

    /*
     ******************************
     ********还同时使用 web 的业务号的  ********
     ******************************
     */
    /**
     * 产品资讯
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101001 = "20101001";


    /**
     * Each function number in this group is a string whose digits match the suffix of its constant
     * name.
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101002 = "20101002";


    /**
     * 财务概要 新
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101003 = "20101003";


    /**
     * 股东分析
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101004 = "20101004";


    /**
     * 资本结构
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101005 = "20101005";


    /**
     * 主营构成
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101006 = "20101006";


    /**
     * 股改结果
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101007 = "20101007";


    /**
     * 增发配股
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101008 = "20101008";


    /**
     * 历年业绩
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101009 = "20101009";


    /**
     * 回购
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101010 = "20101010";


    /**
     * 其他
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20101011 = "20101011";


    /**
     * 每股统计新
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102001 = "20102001";


    /**
     * 利润与分配
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102002 = "20102002";


    /**
     * 资产负债
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102003 = "20102003";


    /**
     * 营运能力
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102004 = "20102004";


    /**
     * 盈利能力
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102005 = "20102005";


    /**
     * 偿债能力
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102006 = "20102006";


    /**
     * 成长能力
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102007 = "20102007";


    /**
     * 现金流量
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102008 = "20102008";


    /**
     * 基金持仓
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20102009 = "20102009";


    /**
     * 大事提醒
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20103001 = "20103001";


    /**
     * 调研报告
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20103002 = "20103002";


    /**
     * 投资价值分析
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20103003 = "20103003";


    /**
     * 台湾近30天重要讯息
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20103004 = "20103004";


    /**
     * 行业资讯
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104001 = "20104001";


    /**
     * 行业比较
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104002 = "20104002";


    /**
     * 龙虎榜
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104003 = "20104003";


    /**
     * 融资融券
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104004 = "20104004";


    /**
     * 行业所属
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104005 = "20104005";


    /**
     * 概念所属
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104006 = "20104006";


    /**
     * 基金重仓
     */
    public static final String QII_STOCK_INFO_FUNC_NO_20104007 = "20104007";


    /**
     * 用户行为分析接口
     */
    public static final String QII_SERVICE_NO_USER_BEHAVIOR_SERVICE = "777";


    /*
     ******************************
     ********以下是 native 版的业务号********
     ******************************
     */

    //当前版本号请求
    public static final String QII_SERVICE_NO_REQUEST_VERSION_NO = "10001";

    //修改资料
    public static final String QII_SERVICE_NO_MODIFY_INFO = "10002";

    //请求游客ID
    public static final String QII_SERVICE_NO_REQUEST_GUEST_ID = "10003";

    //获取用户头像路径
    public static final String QII_SERVICE_NO_GET_USERHEADIMAGE_INFO  = "10004";

    //用户日活跃度上报
    public static final String QII_SERVICE_NO_GET_USERACTIVELOGIN_INFO  = "10006";

    //自选股同步
    //上传自选股
    public static final String QII_SERVICE_NO_UPLOAD_MY_STOCKS = "30001";

    //下载自选股
    public static final String QII_SERVICE_NO_DOWNLOAD_MY_STOCKS = "30002";

    //增量同步自选股
    public static final String QII_SERVICE_NO_APPEND_MY_STOCKS = "30003";

    //增量删除自选股
    public static final String QII_SERVICE_NO_DELETE_MY_STOCKS = "30004";

    //反馈
    //反馈列表
    public static final String QII_SERVICE_NO_GET_FEEDBACK_LIST = "40001";

    //创建反馈
    public static final String QII_SERVICE_NO_CREATE_FEEDBACK = "40002";

    //删除反馈列表项
    public static final String QII_SERVICE_NO_DELETE_FEEDBACK_ITEM = "40003";

    //首页推荐栏目
    //推荐栏目列表
    public static final String QII_SERVICE_NO_GET_RECOMMEND_STOCK_LIST = "50001";

    //创建回复栏目
    public static final String QII_SERVICE_NO_CREATE_REPLY_RECOMMEND_STOCK = "50002";

    //删除推荐栏目
    public static final String QII_SERVICE_NO_DELETE_RECOMMEND_STOCK_INFO = "50003";

    //获取推荐栏目信息
    public static final String QII_SERVICE_NO_GET_RECOMMEND_STOCK_INFO = "50004";

    //特色分类
    //特色分类排序
    public static final String QII_SERVICE_NO_FEATURE_SORTTING = "30001";

    //获取特色分类列表
    public static final String QII_SERVICE_NO_GET_FEATURE_SORT_LIST = "60001";

    //自选股标记
    public static final String QII_SERVICE_NO_MARK_STOCK = "60002";

    //活动相关
    //获取活动信息
    public static final String QII_SERVICE_NO_GET_ACTIVITY_INFO = "70000";

    //活动配置下发
    public static final String QII_SERVICE_NO_GET_CONFIGISSUED_INFO = "70001";

    //信息轨迹上报
    public static final String QII_SERVICE_NO_GET_STATIONMANAGE_INFO = "80001";

    //系统活动信息通知
    public static final String QII_SERVICE_NO_SYSTEM_NOTIFICATION_NO = "110001";

    //判断是否为Level2用户
    public static final String QII_SERVICE_NO_LEVEL2_USER_CHECK = "150001";

    //请求活动信息
    public static final String QII_SERVICE_NO_REQUEST_ACTIVITY = "160001";

    /**
     * 用户成长体系积分
     */
    //获取雷达测评结果
    public static final String QII_SERVICE_NO_GET_RARDARRESULT_INFO = "100001";

    //分享到希望云
    public static final String QII_SERVICE_NO_GET_SHARETOHOPESCLOUD_INFO = "100002";

    //用户积分等级
    public static final String QII_SERVICE_NO_GET_USERPOINTSGRADE_INFO = "120002";

    //用户积分日志
    public static final String QII_SERVICE_NO_GET_USERPOINTS_LOG_INFO = "130001";

    //分享产品
    public static final String QII_SERVICE_NO_SHARE_PRODUCT = "140001";

    //红点信息提醒
    public static final String QII_SERVICE_REDPOINT_INFO = "170001";

}
