/*
 * Changes the logged-in user's nickname and head image. onInitActivity shows the cached nickname
 * and binds the views. showSearchWindow, triggered from the header send button, posts the typed
 * nickname and a base64 image when the user is logged in, or otherwise opens login. mHandler
 * handles the reply tagged "modify_info_10002". On success it shows a toast, stores the returned
 * nickname only if the returned hsid is the current user's, and loads the returned head image
 * path, prefixed with the server image root, into the avatar view. Replies carrying "error_no" are
 * dropped without any message.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class QiiOtherModifyInfoActivity extends QiiSocialBaseActivity {
	//日志的标签
	public static final String TAG = QiiOtherModifyInfoActivity.class.getName(); //包名+类名
	//头像
	private ImageView mModifyInfoUserImgIv;
	//显示旧的昵称
	private TextView mModiInfoNicknameValue;
	//新的昵称
	private EditText mModiInfoNicknameEt;
	//选择照片的按钮
	private Button mModiInfoSelectPicBtn;
	//显示照片
	private ImageView mModiInfoShowIv;

    /*http请求的结果*/
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ((null != msg) && (msg.obj instanceof JSONObject)) {
				JSONObject retObj = (JSONObject) msg.obj;
				try {
					String modifyUserInfo = "modify_info_10002";

					// Any reply containing "error_no" ends handling here with no feedback to the
					// user.
					if (retObj.has("error_no")) {
						if (retObj.has("serial_number")
								&& modifyUserInfo.equals(retObj.get("serial_number"))) {
						}
						return;
					} else {
						if (retObj.has("serial_number")
								&& modifyUserInfo.equals(retObj.get("serial_number"))) {
							//更改成功
							QiiSsContant.showToast(QiiOtherModifyInfoActivity.this, "资料修改成功!");

							// The "data" object must hold hsid, nike_name and head_image as
							// strings. A missing key or other type throws, which the catch below
							// only logs, after the success toast has already appeared.
							JSONObject modifyInfoObj = retObj.getJSONObject("data");
							String hsid = (String) modifyInfoObj.get("hsid");
							String nikeName = (String) modifyInfoObj.get("nike_name");
							String userImgUrl = (String) modifyInfoObj.get("head_image");

							// Only the config value "nike_name" is rewritten. The old-nickname
							// label set in onInitActivity keeps its text.
							if (!TextUtils.isEmpty(hsid) && !TextUtils.isEmpty(hsid)
									&& hsid.equals(QIIConfig.getHsid())) {
								Core.getInstance(QiiOtherModifyInfoActivity.this).writeConfig("nike_name", nikeName);
							}

							if (!TextUtils.isEmpty(userImgUrl)) {
								// head_image is a relative path. A returned "/u/1.png", for
								// example, is fetched from QII_SERVER_ROOT_IMG_ADDRESS followed by
								// "/u/1.png".
								userImgUrl = QIIConfig.QII_SERVER_ROOT_IMG_ADDRESS + userImgUrl;
								ImageLoader.getInstance().displayImage(userImgUrl,
										mModifyInfoUserImgIv, CommonApplication.mOptions);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
    
	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		//页面布局
		setContentView(R.layout.activity_qii_other_modify_info);
		mContext = this;

		// 设置主标题
		mPrimaryTitle = getString(R.string.qii_other_modify_info_title);
		// 头像和UI
		mModifyInfoUserImgIv = (ImageView) findViewById(R.id.ModifyInfoUserImg);
		mModiInfoNicknameValue = (TextView) findViewById(R.id.ModifyInfoNicknameValue);
		//从缓存中读取信息
		String nickname = QIIConfig.getNickName();

		// With no cached nickname, the label keeps whatever text the layout gives it.
		if (!TextUtils.isEmpty(nickname)) {
			mModiInfoNicknameValue.setText(nickname);
		}

		mModiInfoNicknameEt = (EditText) findViewById(R.id.ModifyInfoNewNicknameET);
		mModiInfoSelectPicBtn = (Button) findViewById(R.id.ModifyInfoSelectImgBtn);

		mModiInfoSelectPicBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		mModiInfoShowIv = (ImageView)findViewById(R.id.ModifyInfoUserImgIv);
	}


	@Override
	public void onResume() {
		super.onResume();
		// 发送按钮
        int modify=R.drawable.qii_btn_send_effect;
		// Only the send drawable is set. Tapping this header button triggers showSearchWindow
		// below.
		mSearchBtn.setBackgroundResource(modify);
	}

	@Override
	public void showSearchWindow() {
		//用户点击了发表按钮后，调用后台接口
		String nickname = mModiInfoNicknameEt.getText().toString();
			JSONObject reqParamObj = new JSONObject();
			try {
				if(QiiSsContant.checkLoginAuth(mContext)){
					//组装json 字符串
					reqParamObj.put("hsid", QIIConfig.getHsid());
					reqParamObj.put("password", "123456");
					reqParamObj.put("nike_name", nickname);
					//将图片进行转base64格式
					String pic = QiiSsContant.imageConvertToBase64String2(this);
					reqParamObj.put("head_image", pic);
					//发起http请求
					QIIHttpPost.sendAsyncPostRequest(this, "modify_info_10002",
							"10002", reqParamObj, mHandler);
				}else{
					QiiSsContant.openRegisterLogin(this);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		
	}	
}
