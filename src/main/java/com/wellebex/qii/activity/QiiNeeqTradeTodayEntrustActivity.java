/*
 * Queries and lists today's entrust orders. On init it builds a list widget with column titles and
 * data keys, then sends an asynchronous post request. The handler fills the widget from the JSON
 * reply, or clears it and shows the server's error text.
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.widget.QiiNeeqTradeQueryListWidget;
import com.wellebex.quote.net.QiiDataCenterMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新三板当日委托查询
 */
public class QiiNeeqTradeTodayEntrustActivity extends AbstractActivity {

    private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;
    private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;

    /**
     * 当日委托查询结果Handler
     */
    Handler mTradeStockInfoHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Returns false only for a null message. Any other message counts as handled, even
            // when JSON parsing fails.
            if (msg == null) return false;
            QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
            JSONObject resultJson = dataMessage.getMessageData(null);
            dataMessage.getUserInfo();
            try {
                ArrayList<JSONObject> resultListData = new ArrayList<JSONObject>();
                // An error_no of "0" means success and resultList fills the widget. Any other
                // value empties the list and alerts with error_info. A missing key throws
                // JSONException, which is only printed, and the list keeps its previous contents.
                if ("0".equals(resultJson.getString("error_no"))) {
                    JSONArray resultList = resultJson.getJSONArray("resultList");
                    mQiiNeeqTradeQueryListWidget.setDataList(resultList);
                } else {
                    mQiiNeeqTradeQueryListWidget.setDataList(null);
                    QIINotificationHelper.alert(QiiNeeqTradeTodayEntrustActivity.this, resultJson.getString("error_info"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }
    });

    @Override
    protected void onInitActivity(Bundle bundle, JSONObject params) {
        mQiiNeeqTradeQueryListWidget = new QiiNeeqTradeQueryListWidget(this);
        mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
        mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
        mQiiNeeqTradeQueryListWidget.setListTitles(new String[] {"股票", "时间", "委托价/成交价", "委托量/成交量", "分类" });
        // The key array has ten entries and the title array five; the widget decides how it uses
        // the extra keys.
        mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[] {"otc_name", "entrust_date", "entrust_price", "entrust_amount",
                "otc_prop", "otc_code", "entrust_time", "business_price", "business_amount", "entrust_status" });
        String funcNo = "619006";
        // The reply goes to mTradeStockInfoHandler, so the widget must already exist when the
        // request is sent. The same string is passed as the function number and again as the final
        // argument. The content view is set only after the request is sent.
        QiiTradeDataCenter.sendAsyncPostRequest(QiiNeeqTradeTodayEntrustActivity.this, funcNo, null, mTradeStockInfoHandler, funcNo);
        setContentView(mQiiNeeqTradeQueryListWidget);
        setTitle("当日委托查询");
    }

    @Override
    protected boolean isShowSearchButton() {
        return false;
    }

}
