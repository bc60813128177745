/*
 * Handles login for simulated trading. The login button checks that both fields are non-empty,
 * disables itself, shows a progress dialog and sends a login request. tradeHandler then re-enables
 * the button and, when error_no is 0, stores fund_account and password through Core app data. The
 * home screen later reads fund_account back, and the handler forwards to the next page. The second
 * button requests a simulated account over a separate HTTP call, and mHandler puts the returned
 * account into the input fields.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.network.QiiTradeDataCenter;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.net.QiiDataCenterMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 两网及退市登陆首页
 */
public class QiiNeeqTradeLoginActivity extends AbstractActivity {

	private EditText mNeeqTradeLoginNameEt;
	private EditText mNeeqTradeLoginPwdEt;
	private Button mNeeqTradeLoginBtn;
	private Button mNeeqGetTradeAccountBtn;
	
	/**
	 * Guards against a second submit while a login is already being started.
	 */
	private boolean hasLogin = false;
	private Context mContext;
	
	private View.OnClickListener tradeTabLLOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.NeeqTradeLoginBtn:
				// The button is disabled until a reply reaches tradeHandler, or until checkInput
				// fails, so repeated taps send only one request.
				if(!hasLogin) {
					if(null != mNeeqTradeLoginBtn) {
						mNeeqTradeLoginBtn.setFocusable(false);
						mNeeqTradeLoginBtn.setClickable(false);
					}
					hasLogin = true;
					openNeeqTradeLogin();
				}
				break;
			case R.id.NeeqGetSimulationTradeLoginAccountBtn:
				getSimulationAccount();
				break;
			}
		}
		
	};
	
	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject intentParams) {
		setContentView(R.layout.activity_neeq_trade_login);
		mContext = this;
		mPrimaryTitle = "交易登录";
		mNeeqTradeLoginNameEt = (EditText) findViewById(R.id.NeeqTradeLoginNameEt);
		mNeeqTradeLoginPwdEt = (EditText) findViewById(R.id.NeeqTradeLoginPwdEt);
		mNeeqTradeLoginBtn = (Button) findViewById(R.id.NeeqTradeLoginBtn);
		mNeeqGetTradeAccountBtn = (Button) findViewById(R.id.NeeqGetSimulationTradeLoginAccountBtn);
		
		mNeeqTradeLoginBtn.setOnClickListener(tradeTabLLOnClickListener);
		mNeeqGetTradeAccountBtn.setOnClickListener(tradeTabLLOnClickListener);
	}

	protected void openNeeqTradeLogin() {
		String loginName = mNeeqTradeLoginNameEt.getText().toString();
		String loginPwd = mNeeqTradeLoginPwdEt.getText().toString();
		// checkInput tests only that both fields are non-empty.
		if(!checkInput(loginName, loginPwd)){
			hasLogin = false;
			mNeeqTradeLoginBtn.setFocusable(true);
			mNeeqTradeLoginBtn.setClickable(true);
			QiiSsContant.showToast(mContext, "登录账号和密码不正确,请输入正确的账号和密码,或者通过下方‘获取仿真账号’获取！");
		}else{
			// hasLogin is cleared at once, but the button stays disabled until tradeHandler
			// re-enables it.
			hasLogin = false;
			JSONObject obj = new JSONObject();
			// A JSONException here is only logged, and the request is still sent with whatever
			// fields were added.
			try {
				obj.put("op_branch_no", 8888);
				obj.put("op_entrust_way", 7);
				obj.put("op_station", "192168194076");
				obj.put("branch_no", 11);
				obj.put("client_id", loginName);
				obj.put("fund_account", loginName);
				obj.put("password", loginPwd);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			QIINotificationHelper.showProgressDilalog(this, "正在登陆系统,请稍后...", false);
			QiiTradeDataCenter.sendAsyncPostLoginRequest(this,"login", "619820", obj, tradeHandler);
		}
	}

	private boolean checkInput(String loginName, String loginPwd) {
		return !TextUtils.isEmpty(loginName) && !TextUtils.isEmpty(loginPwd) ;
	}
	
	protected void getSimulationAccount(){
		JSONObject reqParamObj = new JSONObject();
		try {
			reqParamObj.put("hsid", QIIConfig.getHsid());
			reqParamObj.put("type", "1");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply comes back to mHandler with serial_number "getSimulatAccount", which mHandler
		// checks to recognise it.
		QIIHttpPost.sendAsyncPostRequest(this, "getSimulatAccount", "10003", reqParamObj, mHandler);
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected boolean isShowSearchButton() {
		return false;
	}
	
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only JSONObject replies are handled. The progress dialog is dismissed before the
			// reply is parsed.
			if (msg != null && msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject) msg.obj;
				QIINotificationHelper.dismissProgressDialog();
				try {
					// A reply without error_no counts as success, and data.account fills the name
					// field with a matching password, so the user only needs to tap login.
					if(!retObj.has("error_no")){
						if(retObj.has("serial_number") && "getSimulatAccount".equals(retObj.get("serial_number"))){
							if(retObj.has("data")){
								String account = (String)(((JSONObject)retObj.get("data")).get("account"));
								hasLogin = false;
								if(!TextUtils.isEmpty(account)){
									mNeeqTradeLoginNameEt.setText(account);
									mNeeqTradeLoginPwdEt.setText("111111");
								}
							}
						}
					}else if(retObj.has("serial_number") && "getSimulatAccount".equals(retObj.get("serial_number"))){
						// On failure a message is shown and the login button is enabled again.
						QIINotificationHelper.showMessage("获取仿真账号失败");
						if(null != mNeeqTradeLoginBtn) {
							mNeeqTradeLoginBtn.setFocusable(true);
							mNeeqTradeLoginBtn.setClickable(true);
						}
						hasLogin = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			return false;
		}
	});
	
	Handler tradeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg != null) {
				QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;
				QIINotificationHelper.dismissProgressDialog();
				// The button is enabled before parsing, so it is usable again whatever the
				// outcome.
				mNeeqTradeLoginBtn.setFocusable(true);
				mNeeqTradeLoginBtn.setClickable(true);

				JSONObject json = dataMessage.getMessageData(null);
				dataMessage.getUserInfo();
				try {
					// A reply without error_no is ignored.
					if(!json.has("error_no")){
						return false;
					}
					// error_no is read as an Integer. Any exception while reading the reply is
					// only logged.
					int error_no = (Integer) json.get("error_no");
					if (error_no == 0) {
						QIINotificationHelper.showMessage("交易登陆成功!");
						// The home screen's onResume reads the stored fund_account to build its
						// masked-account title.
						Core
						.getInstance(QiiNeeqTradeLoginActivity.this)
						.writeAppDataForKey(
								"fund_account",
								json.getString("fund_account"));
						Core
						.getInstance(QiiNeeqTradeLoginActivity.this)
						.writeAppDataForKey(
								"password",
								mNeeqTradeLoginPwdEt.getText().toString());
						onLoginSuccess();
					} else {
						QIINotificationHelper.showMessage("交易登陆失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}


			}
			return false;
		}
	});
	
	private void onLoginSuccess() {
		Intent intent = getIntent();
		// If this screen was opened with a nested intent under "qii_key_activity_intent", login
		// forwards to that intent's qii_key_activity_id and carries the intent along. Otherwise it
		// goes to QII_NEEQ_TRADE_HOME.
		if(intent != null && intent.hasExtra("qii_key_activity_intent")){
			Intent tradeIntent = (Intent)(intent.getExtras().get("qii_key_activity_intent"));
			QiiActivityForward.forward(this,tradeIntent.getStringExtra("qii_key_activity_id"), tradeIntent);
		}else{
			QiiActivityForward.forward(QiiNeeqTradeLoginActivity.this,
					"QII_NEEQ_TRADE_HOME");
		}
		
	}
	
}
