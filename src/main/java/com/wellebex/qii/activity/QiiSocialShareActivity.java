/*
 * Lets the user post a short weibo share, optionally with a thumbnail and a stock tag.
 * onInitActivity reads the topic, user text and target page from the launching Intent. It then
 * calls initViewElement, which loads the shared bitmap and stock fields, builds a read-only
 * "#...#" prefix and limits the input length. The send button runs onSearchButtonClick, which
 * checks the prefix plus typed text and calls sendRequest. The reply reaches mHandler, which moves
 * a failed share into the send box using the stored send time, text and bitmap.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.framework.HSMenuWebPageActivity;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.widget.QwInputEditWidget;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class QiiSocialShareActivity extends QiiSocialBaseActivity{
	
	public static final String TAG = QiiSocialShareActivity.class.getName();

	private QwInputEditWidget mCommonInputWidget;
	private ImageView mShareToWeiboPicIV;
	
	private Intent mIntent;
	private Bitmap mShareWeiboBitmap = null;
	
	private String mTopicDevelop;
	
	private TextView mStaticTopicTV;
	private String mTopicUser;
	
	/** 跳转页面 */
	private String mGotoPage = "";
	private String mStockCode = "";
	private String mStockType = "";
	private String mStockName = "";
	/** 发送时间 */
	private String mSendTime;
	
	@Override
	protected void onInitActivity(Bundle arg0,JSONObject jsonObj) {
		setContentView(R.layout.activity_qii_social_share);
		mContext = QiiSocialShareActivity.this;
		
		mPrimaryTitle = getString(R.string.qii_social_contract_share_to_weibo_lable);
		mSecondTitle = QIIConfig.getUserName();
		
		// 获取传递对象
		mIntent = getIntent();	
		// 讨论话题 topic_develop
		mTopicDevelop = mIntent.getStringExtra("topic_develop");
		
		// 好友话题 topic_user
		mTopicUser = mIntent.getStringExtra("topic_user");
		// 分享页面类型	
		mGotoPage = mIntent.getStringExtra("goto_page");
		
		// 微博内容 不可编辑
		mStaticTopicTV = (TextView) this.findViewById(R.id.QIISC_StaticTV);
		// 微博内容
		mCommonInputWidget = (QwInputEditWidget) this.findViewById(R.id.CommonInputWidget); 
		mCommonInputWidget.setInit(this, mHandler);
		mCommonInputWidget.setInitHint(getString(R.string.qii_share_input_content_hint));
		// 分享 小图展示
		mShareToWeiboPicIV = (ImageView) this.findViewById(R.id.ShareToWeiboPicIV);
		// 其他初始化
		initViewElement();
		// 自动打开软键盘
		mCommonInputWidget.autoOpenSoftKeyboard();
	}
	
	/**
	 * 初始化数据
	 */
	private void initViewElement(){
		// The thumbnail and stock fields load only when goto_page is absent or names a page other
		// than HSMenuWebPageActivity. On that page mShareWeiboBitmap stays null and the stock
		// fields stay "", so the request later sends stocktype "0".
		if(TextUtils.isEmpty(mGotoPage) || !mGotoPage.equals(HSMenuWebPageActivity.class.getName())){
			mShareWeiboBitmap = (Bitmap) HybridApplication.getInstance(this).getCore().readAppDataForKey("share_pic");
			// 设置 小图展示 
			if(mShareWeiboBitmap != null){
				// On a 1080x1920 screen, compressBitmap receives bounds of 540x960, half of each
				// screen dimension.
				int width = QiiSsContant.getCurrScreenWidth(this);
				int heigh = QiiSsContant.getCurrScreenHeight(this);	
				Bitmap bm = QiiSsContant.compressBitmap(mShareWeiboBitmap, width/2, heigh/2);
				Drawable drawable = new BitmapDrawable(bm);
				mShareToWeiboPicIV.setBackgroundDrawable(drawable);
			}		
			
			// 获取传过来的股票信息
			HashMap<String, Object> mShareHelpMaps = (HashMap<String, Object>) mIntent.getSerializableExtra("share_map");
			if(mShareHelpMaps != null){
				// Keys are matched with contains, so a key such as "share_stockcode" also fills
				// mStockCode. If several keys match, the last one iterated wins, and HashMap does
				// not define that order.
				Iterator<Map.Entry<String, Object>> iterator = mShareHelpMaps.entrySet().iterator();
				while(iterator.hasNext()){
					 Map.Entry<String, Object> entry=iterator.next();
					 if(entry.getKey().contains("stockcode")){
						 mStockCode = (String) entry.getValue();
					 }
					 if(entry.getKey().contains("stocktype")){
						 mStockType = (String) entry.getValue();
					 }
					 if(entry.getKey().contains("stockname")){
						 mStockName = (String) entry.getValue();
					 }
				}
			}
		}	
	
		// The prefix appears only for parts that are present. With topic "news", name " Foo " and
		// code "123" it becomes "#news##Foo_123#". The stock tag needs both name and code, and
		// each is trimmed.
		String showStatic = "";
		// 话题
		if(!TextUtils.isEmpty(mTopicDevelop)){
			showStatic += "#";
			showStatic += mTopicDevelop;
			showStatic += "#";
		}
		// 如果不为空,则拼接
		if(!TextUtils.isEmpty(mStockCode) && !TextUtils.isEmpty(mStockName)){
			showStatic += "#";
			showStatic += mStockName.trim() + "_" + mStockCode.trim();
			showStatic += "#";
		}
		if(!TextUtils.isEmpty(showStatic)){
			mStaticTopicTV.setVisibility(View.VISIBLE);
			mStaticTopicTV.setText(showStatic);
		}
		
		// 控制输入长度
		int fixContentLen = 0;
		// The prefix length is passed to the widget as a fixed part of the 140 cap. In the example
		// above the length is 15, which leaves 125 for typing.
		String staticContent = mStaticTopicTV.getText().toString();
		if(!TextUtils.isEmpty(staticContent)){
			fixContentLen = staticContent.length();
		}
		mCommonInputWidget.setInitParam(fixContentLen, 140);
		// A null topic_user leaves the input empty. Any non-null value, even "", is written in and
		// the selection is moved.
		if(mTopicUser != null){
			mCommonInputWidget.setInputContent(mTopicUser);
			mCommonInputWidget.setSelection();
		}
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// The widget's clew region is closed on resume only when nothing has been typed.
		if(TextUtils.isEmpty(mCommonInputWidget.getInputContent())){
			mCommonInputWidget.closeClewRegional();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// Back finishes the activity, but the event still goes on to super.onKeyDown below.
			case KeyEvent.KEYCODE_BACK:
				finish();
				break;
			case KeyEvent.KEYCODE_DEL:{
				String inputContent =  mCommonInputWidget.getInputContent();
				if(!TextUtils.isEmpty(inputContent)){
					inputContent = inputContent.substring(0, inputContent.length());
					mCommonInputWidget.setInputContent(inputContent);
					mCommonInputWidget.setSelection();
				}
			}	
				break;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	@Override
	protected boolean isShowShareButton() {
		// The share button is hidden outright, as well as reported as not shown.
		mShareBtn.setVisibility(View.GONE);
		return false;
	}
	
	@Override
	public boolean isShowSearchButton() {
		// The search button slot is given the send drawable, so tapping it runs
		// onSearchButtonClick as the send action.
		mSearchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.qii_btn_send_effect));
		return true;
	}
	
	@Override
	protected void onSearchButtonClick() {
		// 获取静态文本内容
		String staticContent = mStaticTopicTV.getText().toString();
		// 静态文本与用户输入拼接
		String sendContent = staticContent + mCommonInputWidget.getInputContent();
		
		int fixContentLen = 0;
		if(!TextUtils.isEmpty(staticContent)){
			fixContentLen = staticContent.length();
		}
		boolean checkContent = false;
		// 验证输入不大于140
		if(!TextUtils.isEmpty(sendContent) && sendContent.trim().length() >= 0 && sendContent.trim().length() <=140){
			checkContent = true;
		}
		if(!checkContent){
			QiiSsContant.showToast(mContext,"分享微博不能为空,且不能大于" + (140 - fixContentLen) + "个字符!"); 
		}else{
			mCommonInputWidget.closeClewRegional();
			// mSendTime must be set before sendRequest, because a failure reply stores it in the
			// send box.
			mSendTime = QiiSsContant.getCurrentTime();
			sendRequest();
			// The activity finishes right after queuing the request. The reply is still delivered
			// to mHandler, and the failure path reads the view text again.
			finish();
		}	
	}
	
	/** 分享微博发送请求 */
	private void sendRequest(){
		JSONObject reqParamObj = new JSONObject();
		// userInfo + requestNo forms the serial "share_20000", and mHandler only acts on replies
		// carrying that exact serial.
		String userInfo = "share_";
		String requestNo = "20000";
		String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent();
		try{
			reqParamObj.put("hsid", QIIConfig.getHsid());//hsid
			reqParamObj.put("nike_name", QIIConfig.getNickName());//nike_name
			reqParamObj.put("content", sendContent);//content
			reqParamObj.put("stockcode", mStockCode);
			// An empty or missing stock type is sent as "0". The stock code is sent as is, even
			// when empty.
			if(TextUtils.isEmpty(mStockType)){
				reqParamObj.put("stocktype", "0");
			}else{
				reqParamObj.put("stocktype", mStockType);
			}		
		}catch(JSONException e){
			e.printStackTrace();
		}
		QIIHttpPost.sendAsyncPostRequest(this, userInfo+requestNo, requestNo, reqParamObj, mHandler);
	}
	
	/** 处理返回数据 */
	public Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg != null && msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject)msg.obj;
				try {
					String transComment = "share_20000";
					// A reply carrying error_no shows a failure message and keeps the share in the
					// send box when its serial_number matches this request. A success reply with a
					// matching serial does nothing here.
					if (retObj.has("error_no")) { 
						// serial_number is compared as an object, so only a String equal to
						// "share_20000" matches. Replies to other requests that share this handler
						// are ignored.
						if (retObj.has("serial_number") && transComment.equals(retObj.get("serial_number"))) {
							QIINotificationHelper.showMessage("分享失败");
							getResponseReturnFailureSyncToDraft(retObj.optString("error_info"));
						}
					} else {
				        if (retObj.has("serial_number") && transComment.equals(retObj.get("serial_number"))) {
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/** 重写父类方法 */
	@Override
	public void getResponseReturnDo_common(QiiCommonResult returnDatas) {
		QiiSsContant.showToast(this,getString(R.string.qii_share_to_weibo_request_successful));
		// After a successful share, the stored draft under this key is overwritten with "".
		HybridApplication.getInstance(this).getCore().writeAppDataForKey("key_save_to_draft_box_share", "");
	}
	
	/**
	 * Called by mHandler with only the error text. It toasts the error and stores the prefix plus
	 * typed text, send time and bitmap in the send box; the bitmap may be null.
	 */
	public void getResponseReturnFailureSyncToDraft(String errorInfo) {
		String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent();
		QiiSsContant.showToast(mContext,getString(R.string.qiiss_share_weibo_failure_and_trans_boxmail) +
				getString(R.string.qiiss_symbol_enter) +
				errorInfo);
		QiiSsContant.syncToSendBox(this,mUserName, mSendTime, sendContent, errorInfo,mShareWeiboBitmap,"");
	}
	
	@Override
	public void getResponseReturnFailureSyncToDraft(String errorCode,String errorInfo) {
		// Error code "10000" replaces the server text with a fixed prompt to bind an account
		// before the send box entry is written. Other codes keep errorInfo unchanged.
		if(!TextUtils.isEmpty(errorCode) && "10000".equals(errorCode)){
			errorInfo = "您还没有绑定微博账号,请绑定!";
		}
		String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent();
		QiiSsContant.showToast(mContext,getString(R.string.qiiss_share_weibo_failure_and_trans_boxmail) +
				getString(R.string.qiiss_symbol_enter) +
				errorInfo);
		QiiSsContant.syncToSendBox(this,mUserName, mSendTime, sendContent, errorInfo,mShareWeiboBitmap,"");
	}
}
