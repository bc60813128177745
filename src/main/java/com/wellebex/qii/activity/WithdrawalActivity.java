/*
 * Shows the orders that can still be withdrawn and sends a withdrawal for one chosen order. On
 * start it builds the list widget, registers itself as the widget's withdraw callback and posts
 * query 619005. The single mHandler gets every reply and routes it by the function id carried back
 * as user info. A list reply refills dataList for the widget. Confirming a withdraw posts 619004,
 * and that reply shows a success message or an alert and then re-queries the list.
 */
package com.wellebex.qii.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.wellebex.qii.model.WithdrawalModel;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.widget.WithdrawalQueryBaseAdapter;
import com.wellebex.qii.widget.WithdrawalQueryWidget;
import com.wellebex.quote.net.QiiDataCenterMessage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WithdrawalActivity extends AbstractActivity implements WithdrawalQueryBaseAdapter.IWithdrawalInterface {

	/**
	 * The same list object is cleared, refilled in place and handed to the widget after each list
	 * reply.
	 */
	ArrayList<WithdrawalModel> dataList = new ArrayList<WithdrawalModel>();

	WithdrawalQueryWidget withdrawalQueryWidget;

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject intentJson) {
		withdrawalQueryWidget = new WithdrawalQueryWidget(this);
		withdrawalQueryWidget.initBaseAdapterAndDisplayContent();
		withdrawalQueryWidget.setiWithdrawalInterface(this);

		// 执行查询操作
		loadWithdrawListData();

		// 将页面中的控件初始化到内容区域
		setContentView(withdrawalQueryWidget);

		setTitle("撤单");
	}

	private void loadWithdrawListData(){
		String withdrawFunctionId = "619005";
		JSONObject jsonObject = new JSONObject();
		// The last argument repeats the function id, and mHandler tells replies apart by comparing
		// getUserInfo() with these same strings, so the two must stay identical. The query body is
		// empty.
		QiiTradeDataCenter.sendAsyncPostRequest(this, withdrawFunctionId, jsonObject, mHandler, withdrawFunctionId);
	}

	@Override
	protected boolean isShowSearchButton(){
		return false;
	}

	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			// A null message returns false, as not handled; every other message returns true, even
			// when its id matches neither branch.
			if (msg == null) {
				return false;
			}
			QiiDataCenterMessage qiiDataCenterMessage = (QiiDataCenterMessage) msg.obj;
			JSONObject results = qiiDataCenterMessage.getMessageData(null);
			Object requestFunctionId = qiiDataCenterMessage
					.getUserInfo();


			// A JSONException from either branch is only printed and no alert is shown; for a list
			// reply missing error_no, the widget already holds the emptied list.
			try {
				// 撤单列表查询
				if ("619005".equals(requestFunctionId)) {

					// A reply without "resultList" is processed with an empty list, so its status
					// is still checked and any error alert is shown.
					JSONArray resultList = results.has("resultList") ? results.getJSONArray("resultList") : new JSONArray();
					processWithdrawListQuery(results, resultList);

				} else if ("619004".equals(requestFunctionId)) { // 撤单提交
					processWithdrawResult(results);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;
		}
	});



	/**
	 * Success needs error_no to be the string "0"; for example, error_no "-1" with error_info
	 * shows that text, and without error_info the fixed message asks the user to query again.
	 */
	private void processWithdrawResult(JSONObject results){
		try {
			if ("0".equals(results.getString("error_no"))) {
				String msg = String.format("委托 %s 撤单提交成功！", results.getString("entrust_no"));
				QIINotificationHelper.showMessage(msg);
			} else {
				if(results.has("error_info")){
					QIINotificationHelper.alert(this, results.getString("error_info"));
				} else {
					QIINotificationHelper.alert(this, "撤单委托提交异常，请重新查询撤单列表查看最终结果！");
				}
			}
		} catch (JSONException e) {
			// A reply missing error_no, or entrust_no on success, lands here with no message, yet
			// the reload below still runs because it sits after the try.
			e.printStackTrace();
		}
		//撤单之后再进行一次查询，更新列表
		loadWithdrawListData();
	}

	protected void processWithdrawListQuery(JSONObject results, JSONArray resultList) throws JSONException{
		// Cleared before the status check and handed to the widget, so an error reply shows an
		// empty list.
		dataList.clear();
		withdrawalQueryWidget.setDataList(dataList);
		if ("0".equals(results.getString("error_no"))) {
			for (int i = 0; i < resultList.length(); i++) {
				JSONObject jsonObject = resultList.getJSONObject(i);

				WithdrawalModel withdrawalModel = new WithdrawalModel();
				// A NumberFormatException stops filling this row, and the row is left out of the
				// list. A missing key throws JSONException instead, which
				// ends the loop and skips setDataList.
				try {
					withdrawalModel.setPositionStr(jsonObject.getString("position_str"));
					withdrawalModel.setBatchNo(Long.parseLong(jsonObject.getString("batch_no")));
					withdrawalModel.setEntrustNo(Long.parseLong(jsonObject.getString("entrust_no")));
					withdrawalModel.setOtcexchType(jsonObject.getString("otcexch_type"));
					withdrawalModel.setOtcAccount(jsonObject.getString("otc_account"));
					withdrawalModel.setOtcCode(jsonObject.getString("otc_code"));

					withdrawalModel.setEntrustPrice(Double.parseDouble(jsonObject.getString("entrust_price")));
					// Unlike its neighbours, entrust_amount is read with getLong, so a value that
					// is not a number throws JSONException, not NumberFormatException, and ends
					// the whole loop instead of skipping the row.
					withdrawalModel.setEntrustAmount(jsonObject.getLong("entrust_amount"));

					withdrawalModel.setBusinessAmount(Long.parseLong(jsonObject.getString("business_amount")));
					withdrawalModel.setBusinessPrice(Double.parseDouble(jsonObject.getString("business_price")));
					withdrawalModel.setReportNo(Long.parseLong(jsonObject.getString("report_no")));
					withdrawalModel.setReportTime(Long.parseLong(jsonObject.getString("report_time")));

					withdrawalModel.setEntrustStatus(jsonObject.getString("entrust_status"));
					withdrawalModel.setEntrustTime(Long.parseLong(jsonObject.getString("entrust_time")));
					withdrawalModel.setEntrustDate(Long.parseLong(jsonObject.getString("entrust_date")));

					withdrawalModel.setOtcProp(jsonObject.getString("otc_prop"));
					withdrawalModel.setOtcName(jsonObject.getString("otc_name"));
					withdrawalModel.setCancelInfo(jsonObject.getString("cancel_info"));
				} catch (NumberFormatException e) {
					e.printStackTrace();
					continue;
				}
				dataList.add(withdrawalModel);
			}
			// For example, three rows where the second has report_no "x1" leave two rows in the
			// list.
			withdrawalQueryWidget.setDataList(dataList);
		} else {
			// An error reply without error_info makes getString throw here, and the handler prints
			// it with no alert.
			QIINotificationHelper.alert(this, results.getString("error_info"));
		}
	}


	/**
	 * 撤单按纽
	 *
	 * @param withdrawalModel 要撤销的委托
	 */
	@Override
	public void onWithdraw(final WithdrawalModel withdrawalModel) {

		// 弹出确认对话框
		String resultMessage = String.format("委托编号：%d\n股票名称：%s \n股票代码：%s\n委托价格：%s\n委托数量：%d",
				withdrawalModel.getEntrustNo(),  // 委托号码
				withdrawalModel.getOtcName(), // 股票名称
				withdrawalModel.getOtcCode(), // 股票代码
				withdrawalModel.getEntrustPrice(), // 委托价格
				withdrawalModel.getEntrustAmount() // 委托数量
		);


		// Nothing is sent from this method; doWithdraw runs only from the confirm button's
		// listener.
		QIINotificationHelper.confirm(WithdrawalActivity.this, "委托撤单确认", resultMessage,
				"撤单",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						doWithdraw(withdrawalModel);
					}
				}
				);
	}

	private void doWithdraw(WithdrawalModel withdrawalModel){
		// The reply returns through mHandler under this same id and goes to processWithdrawResult,
		// which then re-queries the list.
		String functionId = "619004";
		JSONObject json = new JSONObject();
		try {
			//股票交易所
			json.put("otcexch_type", withdrawalModel.getOtcexchType());
			json.put("entrust_no", withdrawalModel.getEntrustNo());
			QiiTradeDataCenter.sendAsyncPostRequest(this, functionId, json, mHandler, functionId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
