/*
 * Fetches fund-flow data for one stock off the main thread and posts the parsed JSON back through
 * the caller's Handler, so the result arrives on that Handler's thread.
 */
package com.wellebex.cloud;

import android.os.Handler;
import android.os.Message;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.network.CommonHttpRequest;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.QiiDataCenterMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 云端数据: 个股资金流向. 结果以 QiiDataCenterMessage 交给调用者的 Handler, 数据为
 * {data:{fundflow:{fields:[...], "显示代码":[[流入,流出],...]}}}
 */
public class CloudDataCenter {

	public static final String FUND_FLOW_URL = QIIConfig.QII_SERVER_ROOT + "cloud/fundflow";

	public static void fundFlow(final Stock stock, final Handler handler, final Object userInfo) {
		// A new plain Thread per call, with no pooling or cancelling; network I/O cannot run on
		// Android's main thread.
		new Thread() {
			@Override
			public void run() {
				String result = CommonHttpRequest.sendGet(FUND_FLOW_URL,
						"code=" + QiiStockUtils.getDisplayCode(stock));
				// A null response posts nothing, and neither does a JSON parse error, so on
				// failure the caller receives no message at all.
				if (result == null) {
					return;
				}
				try {
					QiiDataCenterMessage dataMessage = new QiiDataCenterMessage();
					dataMessage.setMessageData(new JSONObject(result));
					dataMessage.setUserInfo(userInfo);
					Message msg = handler.obtainMessage();
					msg.obj = dataMessage;
					handler.sendMessage(msg);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
