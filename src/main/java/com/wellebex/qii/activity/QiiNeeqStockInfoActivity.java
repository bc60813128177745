/*
 * Shows the account's holdings as a four-column list. At setup it sends request 619008 with no
 * parameters, and mTradeStockInfoHandler puts the returned "resultList" into the adapter. A
 * nonzero "error_no" raises an alert with "error_info". Tapping a row opens that stock's page
 * through QiiActivityForward.
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.widget.QiiNeeqTradeQueryListWidget;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.QiiDataCenterMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 持仓查询
 */
public class QiiNeeqStockInfoActivity extends AbstractActivity implements
		QiiNeeqTradeQueryListWidget.IStockPostionQueryForward {
	private QiiNeeqTradeQueryListWidget mQiiNeeqTradeQueryListWidget;

	private QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter mTodayEntrustAdapter;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject appData) {
		mQiiNeeqTradeQueryListWidget = new QiiNeeqTradeQueryListWidget(this);
		
		mTodayEntrustAdapter =new QiiNeeqTradeQueryListWidget.QiiNeeqTradeQueryListWidgetAdapter(this);
		mQiiNeeqTradeQueryListWidget.setColumns(4);
		
		mQiiNeeqTradeQueryListWidget.setDataAdapter(mTodayEntrustAdapter);
		// Four column titles against seven data keys; how the keys fill the columns is left to the
		// widget.
		mQiiNeeqTradeQueryListWidget.setListTitles(new String[] { "市值", "持仓/可用","现价/成本","持仓盈亏" });
		mQiiNeeqTradeQueryListWidget.setListDataKeyss(new String[] {  "otc_name", "hold_amount", "last_price","income_balance","market_value","enable_amount","keep_cost_price"});
		setContentView(mQiiNeeqTradeQueryListWidget);
		setTitle("持仓查询");
		mQiiNeeqTradeQueryListWidget.setOnStockPostionClickLiseneer(this);
		
		
		String functionId = "619008";
		// Sent once, when the activity is set up; the function id doubles as the last argument,
		// and the reply comes back through mTradeStockInfoHandler.
		QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, null, mTradeStockInfoHandler, functionId);
	}

	@Override
	public void onStockPostionClick(Stock stock) {
		QiiActivityForward.openStockPage(this, stock, null);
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
				// An "error_no" of "0" means success. A missing key throws JSONException, which is
				// printed, and the list stays as it was.
				if ("0".equals(jsonObj.getString("error_no"))) {
					JSONArray resultList = jsonObj.getJSONArray("resultList");
					
					mTodayEntrustAdapter.setDataList(resultList);
					
				} else {
					QIINotificationHelper.alert(QiiNeeqStockInfoActivity.this,
							jsonObj.getString("error_info"));
				}
			} catch (JSONException e) {

				e.printStackTrace();
			}
			return true;
		}
	});

	@Override
	protected boolean isShowSearchButton() {
		return false;
	}

}
