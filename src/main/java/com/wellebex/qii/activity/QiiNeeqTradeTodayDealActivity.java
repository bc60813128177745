/*
 * Shows today's filled trades in a QiiNeeqTradeQueryListWidget. onInitActivity sets up the
 * widget's adapter, column titles and data keys, then sends one query request.
 * mTradeStockInfoHandler puts the returned resultList into the widget, or clears the list and
 * shows error_info when error_no is not "0".
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.widget.QiiNeeqTradeQueryListWidget;
import com.wellebex.quote.net.QiiDataCenterMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 两网及退市-当日成交查询
 * 
 */
public class QiiNeeqTradeTodayDealActivity extends AbstractActivity {
	

	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;
	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject intentParams) {
		
		mQiiNeeqTradeQueryListWidget = new QiiNeeqTradeQueryListWidget(this);
		mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[]{"股票","成交价/数量","时间","成交额","分类"});
		// The widget takes the row values from these JSON keys; there are seven keys for five
		// titles.
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[]{"otc_name","business_price","business_time","business_balance","otc_prop","otc_code","business_amount"});
		
		String functionId = "619007";
		JSONObject reqParamObj = new JSONObject();
		try {
			reqParamObj.put("otcexch_type", "O1");
			// Asks for at most 500 rows in this single request.
			reqParamObj.put("request_num", 500);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, reqParamObj, mTradeStockInfoHandler, functionId);
			
		// The reply arrives through the handler on the main thread after this method returns, so
		// the widget is already the content view when setDataList runs.
		setContentView(mQiiNeeqTradeQueryListWidget);
		setTitle("当日成交查询");
	}
	
	
	@Override
	protected boolean isShowSearchButton() {
		return false;
	}
	
	Handler mTradeStockInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg == null)
				return false;
			
			QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;

			JSONObject jsonBuf = dataMessage.getMessageData(null);
			dataMessage.getUserInfo();
			try {
			// On success the widget shows resultList. On any other code the list is cleared and
			// the server's error_info is shown in an alert. A missing key throws JSONException,
			// which is only logged.
			if("0".equals(jsonBuf.getString("error_no"))){
					JSONArray resultList = jsonBuf.getJSONArray("resultList");
					mQiiNeeqTradeQueryListWidget.setDataList(resultList);
			} else {
				mQiiNeeqTradeQueryListWidget.setDataList(null);
				QIINotificationHelper.alert(QiiNeeqTradeTodayDealActivity.this, jsonBuf.getString("error_info"));
			}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The message is always consumed, whether the query succeeded, failed or could not be
			// parsed.
			return true;
		}
	});
}
