/*
 * Shows past deals for a date range chosen in the list widget's search bar. onSearch sends request
 * 619904 with the dates, "otcexch_type" "O1" and a request count of 9999. mTradeStockInfoHandler
 * keeps only rows whose "business_flag" is 35017 or 35018. A failed reply empties the list and
 * shows "error_info" in an alert.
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
 * 历史成交
 *
 */

public class QiiNeeqTradeHistoryDealActivity  extends AbstractActivity implements QiiNeeqTradeQueryListWidget.IOnSearch{
	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;

	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject appData) {
		mQiiNeeqTradeQueryListWidget = new QiiNeeqTradeQueryListWidget(this);
		mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[] { "股票", "成交价/数量", "时间","成交额","分类"});
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[] { "otc_name", "business_price", "business_time","business_balance","business_flag","otc_code","business_amount"});
		mQiiNeeqTradeQueryListWidget.setIOnSearchLisener(this);
		// Turns on the widget's date search, which calls onSearch through the listener set just
		// above.
		mQiiNeeqTradeQueryListWidget.enableSearch();
		setContentView(mQiiNeeqTradeQueryListWidget);
		setTitle("历史成交查询");
		
	}

	@Override
	protected boolean isShowSearchButton() {
		return false;
	}

	
	Handler mTradeStockInfoHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// A null message is left unhandled by returning false.
			if (null == msg) {
				return false;
			}
			QiiDataCenterMessage msgTran = (QiiDataCenterMessage) msg.obj;
			JSONObject jsonObj = msgTran.getMessageData(null);
			msgTran.getUserInfo();
			try {
				if ("0".equals(jsonObj.getString("error_no"))) {
					JSONArray resultList = jsonObj.getJSONArray("resultList");
					JSONArray datas = new JSONArray();
					for (int i = 0, len =resultList.length(); i < len; i++) {
						JSONObject object = resultList.getJSONObject(i);
						String businessCode =object.getString("business_flag");
						// Filter example: rows with flags 35017, 12345 and 35018 leave the first
						// and third. A row with no "business_flag" makes getString throw, which
						// ends handling with the list unchanged.
						if(("35017".equals(businessCode))||("35018".equals(businessCode))){
							datas.put(object);
						}
						
					}
							mQiiNeeqTradeQueryListWidget.setDataList(datas);
				} else {
					
					// Clears rows from an earlier search before the error alert is shown.
					mQiiNeeqTradeQueryListWidget.setDataList(null);
					QIINotificationHelper.alert(QiiNeeqTradeHistoryDealActivity.this,
							jsonObj.getString("error_info"));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return true;
		}
	});

	@Override
	public void onSearch(QiiNeeqTradeQueryListWidget widget) {
		// Runs on each search, so every new date range replaces the list once the reply arrives.
		String functionId = "619904";
		JSONObject json = new JSONObject();
		try {
			json.put("start_date", widget.getStartDate());
			json.put("end_date", widget.getEntDate());
			json.put("otcexch_type", "O1");
			// Asks for up to 9999 records in one reply.
			json.put("request_num", 9999);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, json, mTradeStockInfoHandler, functionId);
	}

}
