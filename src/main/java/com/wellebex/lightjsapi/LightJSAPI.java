/*
 * Bridge for two web page requests: a realtime quote and a code search. Each public method checks
 * the request and answers errors at once; otherwise it asks the data center for data and passes
 * the page's callback name as user info. The main-thread handler gets the data back, turns it into
 * JSON and replies through sendSuccess. Every reply goes through send, which needs both a callback
 * name and a web view.
 */
package com.wellebex.lightjsapi;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.FormatUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 轻应用JS接口：行情查询（quote.real）和代码搜索（quote.wizard）
 * <p>
 * 请求为 {callback, param}，结果以 {data, info{errorcode, errormessage}} 回传给页面的callback
 */
public class LightJSAPI {
    /**
     * Message codes the handler uses to tell search results from realtime data.
     */
    private static final int MSG_REALTIME = 3001;
    private static final int MSG_SEARCH = 3002;

    private HybridWebView mWebView;

    public void setHybridWebView(HybridWebView webView) {
        this.mWebView = webView;
    }

    /**
     * @param jsonParam {callback, param:{code, type}}
     */
    public void queryQuoteRealtime(JSONObject jsonParam) {
        String callback = JsonUtils.getStr(jsonParam, "callback");
        JSONObject param = JsonUtils.getJSON(jsonParam, "param");
        if (param == null) {
            // A failure reply carries only info, with no data key.
            sendFail(callback, "10005", "Param error, see doc for more info");
            return;
        }
        String code = JsonUtils.getStr(param, "code", "");
        String type = JsonUtils.getStr(param, "type", "");
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(type)) {
            // Names only the first missing field: if both are empty, the message reports code.
            sendFail(callback, "10010", String.format("Miss required parameter (%s) , see doc for more info",
                    TextUtils.isEmpty(code) ? "code" : "type"));
            return;
        }
        IDataCenter dataCenter = DataCenterFactory.getDataCenter();
        // The callback travels as user info and comes back in the loaded message, which is how the
        // reply finds its page.
        dataCenter.loadRealtime(new Stock(code, type), mHandler, callback);
    }

    /**
     * @param jsonParam {callback, param:{keyword}}
     */
    public void queryStockSearchResult(JSONObject jsonParam) {
        String callback = JsonUtils.getStr(jsonParam, "callback");
        JSONObject param = JsonUtils.getJSON(jsonParam, "param");
        String keyword = JsonUtils.getStr(param, "keyword", "");
        if (TextUtils.isEmpty(keyword)) {
            sendFail(callback, "10010", String.format("Miss required parameter (%s) , see doc for more info",
                    "keyword"));
            return;
        }
        IDataCenter dataCenter = DataCenterFactory.getDataCenter();
        // Same callback round trip as the realtime query.
        dataCenter.queryStocks(keyword, 0, mHandler, callback, 0);
    }

    /**
     * Bound to the main looper so replies to the web view go out on the UI thread, whatever thread
     * delivers the data.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Messages without a data-center payload, or with any other what, are consumed without
            // a reply.
            if (msg != null && msg.obj instanceof QiiDataCenterMessage) {
                QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
                String callback = (String) dataMessage.getUserInfo();
                try {
                    if (msg.what == MSG_SEARCH) {
                        ArrayList<Stock> stockList = dataMessage.getMessageData(null);
                        JSONArray codeList = new JSONArray();
                        for (Stock stock : stockList) {
                            JSONObject codeInfo = new JSONObject();
                            codeInfo.put("code", stock.getStockcode());
                            codeInfo.put("name", stock.getStockName());
                            codeInfo.put("type", stock.getCodeType());
                            codeList.put(codeInfo);
                        }
                        sendSuccess(callback, codeList);
                    } else if (msg.what == MSG_REALTIME) {
                        Realtime realtime = dataMessage.getMessageData(null);
                        sendSuccess(callback, toJSON(realtime));
                    }
                } catch (JSONException e) {
                    // A JSON build error still answers the page, with code 10003.
                    sendFail(callback, "10003", "Remote service error");
                }
            }
            return true;
        }
    });

    /**
     * Prices are formatted for a stock rebuilt from the quote's code and type. Bid and offer
     * levels become arrays of price and count objects.
     */
    private static JSONObject toJSON(Realtime realtime) throws JSONException {
        Stock stock = new Stock(realtime.getCode(), realtime.getCodeType());
        JSONObject result = new JSONObject();
        result.put("code", realtime.getCode());
        result.put("OpenPx", FormatUtils.formatPrice(stock, realtime.getOpenPrice()));
        result.put("LastPx", FormatUtils.formatPrice(stock, realtime.getNewPrice()));
        result.put("PreClosePrice", FormatUtils.formatPrice(stock, realtime.getPreClosePrice()));
        result.put("HighPx", FormatUtils.formatPrice(stock, realtime.getHighPrice()));
        result.put("LowPx", FormatUtils.formatPrice(stock, realtime.getLowPrice()));
        result.put("BidPriceLevel", toJSON(stock, realtime.getBuyPriceList()));
        result.put("OfferPriceLevel", toJSON(stock, realtime.getSellPriceList()));
        return result;
    }

    private static JSONArray toJSON(Stock stock, ArrayList<Realtime.PriceVolumeItem> priceList) throws JSONException {
        JSONArray level = new JSONArray();
        for (Realtime.PriceVolumeItem priceVolumeItem : priceList) {
            JSONObject item = new JSONObject();
            item.put("price", FormatUtils.formatPrice(stock, priceVolumeItem.price));
            item.put("count", FormatUtils.formatStockVolume(stock, priceVolumeItem.volume));
            level.put(item);
        }
        return level;
    }

    private void sendSuccess(String callback, Object data) throws JSONException {
        JSONObject result = new JSONObject();
        result.put("data", data);
        // A success reply carries errorcode 0 next to its data.
        result.put("info", info("0", "success"));
        send(callback, result);
    }

    private void sendFail(String callback, String errorCode, String errorMsg) {
        JSONObject result = new JSONObject();
        try {
            result.put("info", info(errorCode, errorMsg));
        } catch (JSONException e) {
            // If building info fails, the reply goes out as an empty object.
            e.printStackTrace();
        }
        send(callback, result);
    }

    private static JSONObject info(String errorCode, String errorMsg) throws JSONException {
        JSONObject info = new JSONObject();
        info.put("errorcode", errorCode);
        info.put("errormessage", errorMsg);
        return info;
    }

    private void send(String callback, JSONObject result) {
        // Without a callback name or a web view the reply is dropped, so a request with no
        // callback never gets an answer.
        if (!TextUtils.isEmpty(callback) && mWebView != null) {
            // The status is OK even for failures; the page reads the outcome from info.errorcode.
            mWebView.sendPluginResult(new PluginResult(org.apache.cordova.PluginResult.Status.OK, result), callback);
        }
    }
}
