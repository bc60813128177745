/*
 * Keeps runtime settings as ConfigItem entries in a map keyed by the KEY_ constants. Each entry
 * gets a default in initConfig, and any user value is loaded from and written to the
 * "runtime_config" SharedPreferences file. The watchlist lives under KEY_MY_STOCKS as one
 * comma-joined string; the add, delete and save methods rewrite that string and then post an
 * upload through QIIHttpPost. Download and merge requests post function 30002 with mHandler as
 * callback, which folds the server's list into the local string. initConfig must run before the
 * getters, because configMap starts empty.
 */
package com.wellebex.qii.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运行时配置.包括两块内容: <li>系统配置 <li>用户配置
 */
public class RuntimeConfig {
    /**
     * Cap on the recently viewed list; addHistoryCode drops the oldest entry once the list grows
     * past this size.
     */
    public static final int HISTORY_COUNT = 20;

    /**
     * Filled only by initConfig; a key that was never registered has no item, so getConfig returns
     * null for it and setConfig ignores it.
     */
    private HashMap<String, ConfigItem> configMap = new HashMap<String, ConfigItem>();
    /**
     * Recently viewed stocks as "codeType-stockcode" strings, oldest at index 0 and newest at the
     * end.
     */
    private ArrayList<String> hisCodeList = new ArrayList<String>();
    private CommonApplication context;
    /**
     * Supplies the default values for the watchlist and the home indexes; it is read once in the
     * constructor.
     */
    private ParamConfig winnerConfig;
    // ----------------------------------------------------------------------------------------
    public static final String KEY_PHONE_IMEI = "phone_imei";
    public static final String KEY_USER_TELEPHONE = "user_telephone";
    public static final String KEY_USER_CERT = "user_cert";
    public static final String KEY_NETWORK_TYPE = "network_type";
    public static final String KEY_FLOW_HISTORY = "flow_history";
    public static final String KEY_FLOW_RESET_TIME = "flow_reset_time";
    public static final String KEY_HIS_STOCKS = "histroy_stocks";

    public static final String KEY_HOME_INDEXS = "home_indexs";
    public static final String RUNTIME_CONFIG_SP_NAME = "runtime_config";

    // 自选股票代码
    public static final String KEY_MY_STOCKS = "my_stocks";

    public static final String KEY_MY_ACCOUNTS = "my_accounts";
    // 各站点相关
    public static final String KEY_SITE_CURRENT_ADDR = "site_current";
    public static final String KEY_SITE_CURRENT_TYPE = "site_type";
    public static final String KEY_SITE_SELECT_SHOW = "site_select_show";

    public RuntimeConfig(CommonApplication context) {
        this.context = context;
        winnerConfig = context.getParamConfig();
    }

    /**
     * If the code is already in the list, the earlier copy is removed first, so a repeat view
     * moves it to the end and the list never holds duplicates. Once an add makes 21 entries, index
     * 0 is dropped, leaving 20. The change stays in memory until saveHistoryCode.
     */
    public void addHistoryCode(Stock stock) {
        String codeStr = stock.getCodeType() + "-" + stock.getStockcode();
        if (hisCodeList.contains(codeStr))
            hisCodeList.remove(codeStr);

        hisCodeList.add(codeStr);
        if (hisCodeList.size() > HISTORY_COUNT) {
            hisCodeList.remove(0);
        }
    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().addMyStock();
    public boolean addMyStock(Stock stock) {
        // Passing true means the user sees a confirmation message and the server receives function
        // 30003.
        return addMyStock(stock, true);
    };

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().addMyStock();
    public boolean addMyStock(Stock stock, boolean needUpload) {
        // New entries are prepended as "marketType-stockcode". The duplicate check is a substring
        // search over the whole stored string. The limit test is "more than 50", so with exactly
        // 50 stored entries one more is still added.
        if (stock != null) {
            String allCode = getMyStocksFromConfig();
            String aCodeAndType = stock.getMarketType() + "-" + stock.getStockcode();
            // An empty or one-character stored string counts as no list, and it is replaced by the
            // new entry alone.
            if (allCode.length() > 1) {
                String[] stocks = allCode.split(",");
                if (stocks != null && stocks.length > 50) {
                    QIINotificationHelper.showMessage("\u6dfb\u52a0\u5931\u8d25\uff0c\u6700\u591a\u53ef\u4ee5\u52a050\u53ea\u80a1\u7968");
                    return false;
                } else {
                    // 已经存在则不再添加
                    if (allCode.indexOf(aCodeAndType) == -1) {
                        // 逗号间隔
                        allCode = aCodeAndType + "," + allCode;
                    }
                }
            } else {
                allCode = aCodeAndType;
            }

            // The string is written back even when the stock was already present. The upload that
            // follows carries only this one stock.
            saveMyStocksToConfig(allCode);
            if (needUpload) {
                QIINotificationHelper.showMessage("\u60a8\u5df2\u6210\u529f\u81ea\u9009 " + stock.getStockcode());
                uploadMyStocks(stock, "30003");
            }

            return true;
        }
        return false;
    };

    public void clearLatestScan() {
        // Only the in-memory list is emptied; the saved history string stays until saveHistoryCode
        // runs.
        if (hisCodeList == null || hisCodeList.size() == 0) {
            return;
        }
        hisCodeList.clear();
    }

    public void clearUserInfoInSp() {
        SharedPreferences sp = context.getSharedPreferences(RUNTIME_CONFIG_SP_NAME, 0);

        // Every item's user value is set to null. Then the whole preference file is cleared,
        // including keys that configMap does not know.
        Iterator<String> iter = configMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            ConfigItem item = configMap.get(key);
            item.setUserConfig(null);
        }

        // 删除配置里所有内容
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().deleteMyStock();
    public void deleteMyStock(Stock stock) {
        // The list is rebuilt by passing each stored entry through parseStock and serializeStock.
        // An entry is kept when its serialized form differs, ignoring case, from the removed
        // stock's. For example, stored "a,b,c" with b removed becomes "a,c". Kept entries are
        // rewritten in serialized form. If parsing throws partway, the partial string built so far
        // is what gets saved.
        if (stock != null) {
            String stockString = QiiStockUtils.serializeStock(stock);
            String[] myStocks = getMyStock();
            if (myStocks == null || myStocks.length == 0) {
                return;
            }
            String newCode = "";
            try {
                // 重新拼接除被删除股票外的自选
                for (int i = 0; i < myStocks.length; i++) {
                    Stock aStock = QiiStockUtils.parseStock(myStocks[i]);
                    String key = QiiStockUtils.serializeStock(aStock);
                    if (!key.equalsIgnoreCase(stockString)) {
                        if (TextUtils.isEmpty(newCode)) {
                            newCode += QiiStockUtils.serializeStock(aStock);
                        } else {
                            newCode += "," + QiiStockUtils.serializeStock(aStock);
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 保存删除后的自选代码
            saveMyStocksToConfig(newCode);
            QIINotificationHelper.showMessage(" \u5df2\u4ece\u81ea\u9009\u4e2d\u79fb\u9664 " + stock.getStockcode());
            uploadMyStocks(stock, "30004");

        }

    }

    /**
     * Posts one added or removed stock (callers pass 30003 or 30004) with no response handler. The
     * type sent comes from getMarketType.
     */
    public void uploadMyStocks(Stock stock, String funcId) {
        // 直接上传

        JSONObject params = new JSONObject();
        try {
            JSONArray stocks = new JSONArray();
            JSONObject stockParam = new JSONObject();
            stockParam.put("stock_code", stock.getStockcode());
            stockParam.put("stock_type", stock.getMarketType());
            stocks.put(stockParam);
            String hsid = QIIConfig.getHsid();
            // Without a session id the method returns and nothing is sent.
            if (TextUtils.isEmpty(hsid)) {
                return;
            }
            params.put("hsid", hsid);
            params.put("mystocks", stocks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Also reached after a JSONException; the request then carries whatever fields were set
        // before the failure.
        QIIHttpPost.sendAsyncPostRequest(null, "upload", funcId, params, null);
    }

    /**
     * Posts the whole watchlist as function 30001 and reports to the given handler, if any. Each
     * type comes from getCodeType of the parsed stock. When no list is stored, a single entry with
     * empty type and code is sent instead, so mystocks is never an empty array.
     */
    public void uploadMyStocks(Handler handler) {
        String[] ayCode = getMyStock();
        // 直接上传

        JSONObject params = new JSONObject();
        try {
            JSONArray stocks = new JSONArray();

            if (ayCode == null) {
                JSONObject stock = new JSONObject();
                stock.put("stock_type", "");
                stock.put("stock_code", "");
                stocks.put(stock);
            } else {
                for (String code : ayCode) {
                    String[] typeAndCode = code.split("-");
                    Stock tempStock = QiiStockUtils.parseStock(code);
                    // Stored entries that parseStock cannot turn into a Stock are left out of the
                    // upload.
                    if (tempStock == null) {
                        continue;
                    }
                    JSONObject stock = new JSONObject();
                    stock.put("stock_type", tempStock.getCodeType());
                    stock.put("stock_code", tempStock.getStockcode());
                    stocks.put(stock);

                }
            }
            String hsid = QIIConfig.getHsid();
            if (TextUtils.isEmpty(hsid)) {
                return;
            }
            params.put("hsid", hsid);
            params.put("mystocks", stocks);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIIHttpPost.sendAsyncPostRequest(null, "upload", "30001", params, handler);
    }

    /**
     * Accounts are kept in one string. A match needs "&code&", so each stored code must be wrapped
     * in ampersands. With no stored string the result is false.
     */
    public boolean existMyAccount(String code) {
        String str = getConfig(KEY_MY_ACCOUNTS);
        if (str == null) {
            return false;
        }
        return str.contains("&" + code + "&");
    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().existMyStock();
    @SuppressWarnings("unused")
    public boolean existMyStock(Stock stock) {
        // Compares serialized forms, ignoring case. The list is read through the application's
        // RuntimeConfig instance rather than through this object. An exception during parsing ends
        // the search with false.
        String allCode = getMyStocksFromConfig();
        if (stock != null && !TextUtils.isEmpty(allCode)) {
            String stockString = QiiStockUtils.serializeStock(stock);
            if (TextUtils.isEmpty(stockString)) {
                return false;
            }
            String[] myStocks = CommonApplication.getInstance().getRuntimeConfig().getMyStock();
            if (myStocks == null || myStocks.length == 0) {
                return false;
            }
            boolean result = false;
            try {
                // 在自选中查找
                for (int i = 0; i < myStocks.length; i++) {
                    String key = QiiStockUtils.serializeStock(QiiStockUtils.parseStock(myStocks[i]));
                    if (key.equalsIgnoreCase(stockString)) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }
        return false;
    }

    public String getConfig(String key) {
        ConfigItem item = configMap.get(key);
        // Null both when the key was never registered and when the item's value is null.
        return item == null ? null : item.getConfig();
    }

    /**
     * The key must be registered and hold a non-null value, since both the item and getConfig()
     * are dereferenced. "true" in any letter case gives true; any other text gives false.
     */
    public boolean getConfigBoolean(String key) {

        ConfigItem item = configMap.get(key);
        String value = item.getConfig().trim();
        return value == null ? false : Boolean.parseBoolean(value);
    }

    /**
     * Same precondition as getConfigBoolean. The trimmed text goes to Tool.stringToInt with 0 as
     * the fallback.
     */
    public int getConfigInt(String key) {
        ConfigItem item = configMap.get(key);
        return Tool.stringToInt(item.getConfig().trim(), 0);
    }

    public ArrayList<String> getHistoryCode() {
        // Returns the live list itself, so changes made by a caller alter this object's history.
        return hisCodeList;
    }

    public String getHomeIndex() {
        return getConfig(KEY_HOME_INDEXS);
    }

    public String getImei() {
        return getConfig(KEY_PHONE_IMEI);
    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().getMyStock();
    @SuppressWarnings("unused")
    public String[] getMyStock() {
        // Returns null for a missing or empty string rather than an empty array, so callers must
        // check for null. Otherwise it returns the comma-separated entries as stored.
        String allCode = getMyStocksFromConfig();
        if (allCode == null || allCode.length() == 0) {
            return null;
        }
        String[] ayCode = allCode.split(",");
        return ayCode;
    };

    public String getUserCert() {
        return getConfig(KEY_USER_CERT);
    }

    public String getUserTelephone() {
        return getConfig(KEY_USER_TELEPHONE);
    }

    /**
     * Both the telephone number and the certificate must be non-null; an empty string still counts
     * as present.
     */
    public boolean hasRegister() {
        if (getUserTelephone() != null && getUserCert() != null) {
            return true;
        }
        return false;
    }

    public void initConfig() {
        // The order matters: loadSavedConfig accepts only keys already in configMap, so every key
        // is registered with its default before saved values are overlaid.
        configMap.put(KEY_MY_STOCKS, new ConfigItem(KEY_MY_STOCKS, winnerConfig.getConfig(KEY_MY_STOCKS), 0, 1));
        configMap.put(KEY_MY_ACCOUNTS, new ConfigItem(KEY_MY_ACCOUNTS, null, 0, 1));
        configMap.put(KEY_FLOW_HISTORY, new ConfigItem(KEY_FLOW_HISTORY, "0", 0, 1));
        configMap.put(KEY_FLOW_RESET_TIME, new ConfigItem(KEY_FLOW_RESET_TIME, "\u65e0\u6570\u636e!", 0, 1));
        // 用户注册相关
        configMap.put(KEY_USER_TELEPHONE,
                new ConfigItem(KEY_USER_TELEPHONE, null, 0, 1));
        configMap.put(KEY_USER_CERT, new ConfigItem(KEY_USER_CERT, null, 0, 1));
        configMap.put(KEY_PHONE_IMEI, new ConfigItem(KEY_PHONE_IMEI, "0000", 0, 1));
        // 历史查看股票

        configMap.put(KEY_HIS_STOCKS, new ConfigItem(KEY_HIS_STOCKS, "", 0, 1));
        configMap.put(KEY_NETWORK_TYPE, new ConfigItem(KEY_NETWORK_TYPE, "tcp", 0, 1));
        configMap.put(KEY_HOME_INDEXS, new ConfigItem(KEY_HOME_INDEXS, winnerConfig.getConfig(KEY_HOME_INDEXS), 0,
                1));

        configMap.put(KEY_SITE_CURRENT_ADDR, new ConfigItem(KEY_SITE_CURRENT_ADDR, ParamConfig.DEFAULT_SITE_CURRENT_ADDR,
                0, 1));
        configMap.put(KEY_SITE_CURRENT_TYPE, new ConfigItem(KEY_SITE_CURRENT_TYPE, String.valueOf(1),
                0, 1));
        configMap.put(KEY_SITE_SELECT_SHOW, new ConfigItem(KEY_SITE_SELECT_SHOW, "true",
                0, 1));

        try {
            // getDeviceId can throw, for instance SecurityException without the phone-state
            // permission. The empty catch then keeps "0000" as the IMEI.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if (imei != null && imei.length() > 0) {
                configMap.get(KEY_PHONE_IMEI).setLocalConfig(imei);

            }
        } catch (Exception e) {

        }
        loadSavedConfig();
    }

    public void loadHistoryCode() {
        // Replaces the in-memory history with the saved comma string. A null or empty string
        // leaves the list empty.
        String his = getConfig(KEY_HIS_STOCKS);

        hisCodeList.clear();
        if (his != null && !his.equals("")) {
            String[] codes = his.split(",");
            for (int i = 0; i < codes.length; i++) {
                hisCodeList.add(codes[i]);
            }
        }
    }

    protected void loadSavedConfig() {
        // Only keys registered in configMap whose stored value is a non-null string are applied as
        // user values; every other stored key is ignored.
        SharedPreferences sp = context.getSharedPreferences(RUNTIME_CONFIG_SP_NAME, 0);
        Map<String, ?> allMap = sp.getAll();
        Iterator<String> iter = allMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();
            if (configMap.containsKey(key)) {
                String value = sp.getString(key, null);
                if (value != null) {
                    configMap.get(key).setUserConfig(value);
                }
            }
        }
    }

    /**
     * Writes every item's user value. Passing null to putString removes that key, so unset items
     * leave no entry in the file.
     */
    public void saveConfig() {
        SharedPreferences sp = context.getSharedPreferences(RUNTIME_CONFIG_SP_NAME, 0);
        Iterator<ConfigItem> iter = configMap.values().iterator();
        SharedPreferences.Editor editor = sp.edit();
        while (iter.hasNext()) {
            ConfigItem item = iter.next();
            editor.putString(item.getName(), item.getUserConfig());
        }
        editor.commit();
    }

    public void saveHistoryCode() {
        // Joins entries with commas, then strips the trailing comma. For example, ["1-A","2-B"]
        // becomes "1-A,2-B," and then "1-A,2-B"; an empty list saves "".
        StringBuffer sb = new StringBuffer();
        int size = hisCodeList.size();
        for (int i = 0; i < size; i++) {
            sb.append(hisCodeList.get(i));
            sb.append(",");
        }
        if (sb.length() > 1)
            sb.deleteCharAt(sb.length() - 1);
        setConfig(RuntimeConfig.KEY_HIS_STOCKS, sb.toString());
    }

    public void saveHomeIndexs(String homeIndexStr) {
        setConfig(RuntimeConfig.KEY_HOME_INDEXS, homeIndexStr);

    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().saveMyStock();
    @SuppressWarnings("unused")
    public void saveMyStock(String code, boolean needUpload) {
        // Replaces the whole stored list with the given string. When needUpload is set, the full
        // list is sent as 30001 with no callback.
        saveMyStocksToConfig(code);
        if (needUpload) {
            uploadMyStocks(null);
        }
    }

    /**
     * A null or unregistered key is silently ignored. Otherwise the in-memory value is updated and
     * the file is committed synchronously.
     */
    public void setConfig(String key, String value) {
        if (key != null && configMap.containsKey(key)) {
            ConfigItem item = configMap.get(key);
            item.setUserConfig(value);

            SharedPreferences.Editor edit = context.getSharedPreferences(RUNTIME_CONFIG_SP_NAME, 0).edit();

            edit.putString(key, value);

            // 保存用户配置
            edit.commit();
        }

    }

    /**
     * Requests the cloud list (30002). The request name ends in "true" or "false" according to
     * overide, and parseMyStocks compares the response's serial_number with those names to decide
     * whether to replace or merge.
     */
    public void downlaodMyStocks(boolean overide) {

        JSONObject params = new JSONObject();
        try {
            params.put("hsid", QIIConfig.getHsid());
            // The id is read back with optString, so a missing or empty hsid stops the request
            // before it is sent.
            if (TextUtils.isEmpty(params.optString("hsid"))) {
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIIHttpPost.sendAsyncPostRequest(null, "download_mystocks_30002_" + Boolean.toString(overide), "30002", params, mHandler);
    }

    /**
     * Uses the Looper of the thread that constructs RuntimeConfig, and that thread must have one.
     * A message whose obj is not a JSONObject returns false and is left unhandled. A response
     * containing error_no shows its error_info as a toast; any other response goes to
     * parseMyStocks.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;
                try {
                    if (retObj.has("error_no")) {
                        QiiSsContant.showToast(context, retObj.getString("error_info"));
                    } else {
                        String userinfo = retObj.optString("serial_number");
                        parseMyStocks(retObj, userinfo);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            }
            return false;
        }

        // A cloud entry is skipped if its serialized form or its "type-code" form already appears
        // anywhere in the working string; otherwise it is appended after a comma. With the true
        // tag the working string starts empty, so the result is exactly the cloud list. Cloud
        // entries are otherwise appended after the local ones.
        private void parseMyStocks(JSONObject obj, Object userinfo) {

            String downFalse = "download_mystocks_30002_false";
            String downTrue = "download_mystocks_30002_true";
            try {
                JSONObject object = obj.getJSONObject("data");
                JSONArray aStockList = object.getJSONArray("mystocks");
                int len = aStockList.length();
                String allCode = getMyStocksFromConfig();

                if (TextUtils.isEmpty(allCode) || downTrue.equals(userinfo))
                    allCode = "";

                for (int i = 0; i < len; i++) {
                    JSONObject astock = aStockList.getJSONObject(i);
                    String codeAndType = QiiStockUtils.serializeStock(new Stock(astock.getString("stock_code"), astock.getString("stock_type")));
                    if (allCode.contains(codeAndType))
                        continue;

                    if (allCode.contains(astock.getString("stock_type") + "-" + astock.getString("stock_code")))
                        continue;

                    if (allCode.length() > 0)
                        allCode += ",";

                    allCode += codeAndType;
                }

                // A non-empty cloud list is always saved. For the false tag or "merge_30002", the
                // full merged list is then uploaded.
                if (len > 0) {
                    final String finalCodes = allCode;

                    saveMyStocksToConfig(finalCodes);
                    if (downFalse.equals(userinfo)) {
                        CommonApplication.getInstance().getRuntimeConfig().uploadMyStocks(null);
                    } else if ("merge_30002".equals(userinfo))
                        CommonApplication.getInstance().getRuntimeConfig().uploadMyStocks(null);
                } else {
                    // Here the cloud list is empty and allCode was reset to "". Confirming the
                    // dialog therefore saves an empty watchlist, while cancelling keeps the local
                    // list.
                    if (downTrue.equals(userinfo)) {
                        final String finalCodes = allCode;
                        // 弹框提示
                        Activity act = ActivityManager.getInstance().getCurrentActivity();
                        // The dialog is shown only when a current, non-finishing Activity exists;
                        // otherwise nothing happens.
                        if (act != null && !act.isFinishing()) {
                            QIINotificationHelper.confirm(act, "\u4fe1\u606f\u63d0\u793a", "\u4e91\u7aef\u81ea\u9009\u662f\u7a7a\u7684,\u7ee7\u7eed\u8986\u76d6\u5c06\u4f1a\u6e05\u7a7a\u672c\u5730\u81ea\u9009\uff0c\u662f\u5426\u7ee7\u7eed\uff1f", "\u7ee7\u7eed\u8986\u76d6",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            saveMyStocksToConfig(finalCodes);
                                        }
                                    }, "\u53d6\u6d88", null);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().getMyStocksFromConfig();
    public String getMyStocksFromConfig() {
        return getConfig(KEY_MY_STOCKS);
    }

    // 请使用 CommonApplication.getInstance().getRuntimeConfig().saveMyStocksToConfig();
    public void saveMyStocksToConfig(String allCode) {
        setConfig(KEY_MY_STOCKS, allCode);
    }

    /**
     * Activity saved by mergeCloudAndLocal; mergeMyStock uses it to send broadcasts. The reference
     * is held until the next merge call replaces it.
     */
    private Activity sAct;

    /**
     * Requests the cloud list as 30002 under the name "merge_30002", which parseMyStocks treats as
     * a merge followed by an upload.
     */
    public void mergeCloudAndLocal(Activity act) {
        sAct = act;
        JSONObject params = new JSONObject();
        try {
            params.put("hsid", QIIConfig.getHsid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIIHttpPost.sendAsyncPostRequest(null, "merge_30002", "30002", params, mHandler);
    }

    /**
     * Appends cloud entries to the local list using the same substring test as parseMyStocks, but
     * never resets the local list. It saves only when the cloud list is non-empty, yet always
     * uploads the full list with mHandler as callback. Afterwards it sends two broadcast actions
     * through sAct when one is set.
     */
    protected void mergeMyStock(JSONObject obj, Object userinfo) {

        try {
            JSONObject object = obj.getJSONObject("data");
            JSONArray aStockList = object.getJSONArray("mystocks");
            int len = aStockList.length();
            String allCode = getMyStocksFromConfig();

            if (TextUtils.isEmpty(allCode))
                allCode = "";

            for (int i = 0; i < len; i++) {
                JSONObject astock = aStockList.getJSONObject(i);
                Stock stock = new Stock(astock.getString("stock_code"), astock.getString("stock_type"));

                String codeAndType = QiiStockUtils.serializeStock(stock);
                if (allCode.contains(codeAndType))
                    continue;

                if (allCode.contains(astock.getString("stock_type") + "-" + astock.getString("stock_code")))
                    continue;

                if (allCode.length() > 0)
                    allCode += ",";

                allCode += codeAndType;
            }

            if (len > 0) {
                saveMyStocksToConfig(allCode);
            }
            // 上传到云端
            uploadMyStocks(this.mHandler);
            if (sAct != null) {
                Intent dIntent = new Intent();
                dIntent.setAction("qii.edit.change.my.stock.list.Action");
                sAct.sendBroadcast(dIntent);
                Intent sIntent = new Intent();
                sIntent.setAction("qii.change.my.stock.list.Action");
                sAct.sendBroadcast(sIntent);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
