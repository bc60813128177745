/*
 * Shows past entrusts for a date range chosen in the list widget's search bar. onSearch sends
 * request 619903 with "start_date", "end_date" and a request count of 9999. mTradeStockInfoHandler
 * shows the whole returned "resultList" without filtering. A nonzero "error_no" empties the list
 * and shows "error_info" in an alert.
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
 * 历史委托
 *
 */
public class QiiNeeqTradeHistoryEntrustActivity extends AbstractActivity implements QiiNeeqTradeQueryListWidget.IOnSearch{

	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;

	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject appData) {
		mQiiNeeqTradeQueryListWidget = new QiiNeeqTradeQueryListWidget(this);
		mTodayEntrustAdapter = new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		mQiiNeeqTradeQueryListWidget.setIOnSearchLisener(this);
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[] { "股票", "时间", "委托价/成交价", "委托量/成交量", "分类"});
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[] { "otc_name", "entrust_date", "entrust_price","entrust_amount","otc_prop","otc_code","entrust_time","business_price","business_amount","entrust_status"});
		// Turns on the widget's date search; the widget then calls onSearch through the listener
		// set above.
		mQiiNeeqTradeQueryListWidget.enableSearch();
		setContentView(mQiiNeeqTradeQueryListWidget);
		setTitle("历史委托查询");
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
				new ArrayList<String>();
				// A missing "error_no" or "resultList" throws JSONException, which is printed, and
				// the list keeps its old rows.
				if ("0".equals(jsonObj.getString("error_no"))) {
					JSONArray resultList = jsonObj.getJSONArray("resultList");
					mQiiNeeqTradeQueryListWidget.setDataList(resultList);
				} else {
					// Clears rows from an earlier search before the error alert is shown.
					mQiiNeeqTradeQueryListWidget.setDataList(null);
					QIINotificationHelper.alert(QiiNeeqTradeHistoryEntrustActivity.this,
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
		String functionId = "619903";
		JSONObject json = new JSONObject();
		try {
			json.put("start_date", widget.getStartDate());
			json.put("end_date", widget.getEntDate());
			// Asks for up to 9999 records in one reply.
			json.put("request_num", 9999);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, json, mTradeStockInfoHandler, functionId);
	}


}
