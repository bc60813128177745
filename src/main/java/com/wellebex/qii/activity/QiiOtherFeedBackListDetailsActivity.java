/*
 * Shows one feedback entry and its replies as a chat-style list, and lets the user post a new
 * reply to it. onInitActivity sets up the screen in a fixed order: getIntentInfo loads the entry
 * (from the "replys_bean" app data) and the style JSON; the title is built from that entry;
 * loadView binds and styles the input bar; showFeedBackDatas then fills a new adapter with the
 * entry followed by its children. The send button calls SubmitBtnDo, which posts the reply
 * asynchronously with mHandler as callback. mHandlerMessageDo appends the reply on success.
 * onDestroy clears the stored entry.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.SocialFeedBackListDetailsAdapter;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.bean.QiiOtherFeedBackBean;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.store.CommonInfoTransBean;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.widget.pullrefresh.XScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈意见详情页面
 */
public class QiiOtherFeedBackListDetailsActivity extends QiiSocialBaseActivity{
	
	public final static String TAG = QiiOtherFeedBackListDetailsActivity.class.getName();
	
	/** 上下文 */
	private Context mContext;
	
	/** 分页功能，参数的加载长度 */
	private int mPageCount = 20;
	/** 分页功能，参数的加载数量的页数*/
	private int mSplitePages = 1;

	/** 传递过来的意图 */
	private Intent mIntent;

	/**
	 * Holds the entry as the first row and each reply after it; a new instance is built on every
	 * showFeedBackDatas call, and later rows are appended to it in place.
	 */
	private SocialFeedBackListDetailsAdapter mQIIFeedBackListDetailsAdapter;

	private ListView lv;
	
	/**
	 * Source of the title, the first row, the child rows and the ids sent with a reply; null when
	 * no entry was stored, in which case empty strings and id 0 are used.
	 */
	private QiiOtherFeedBackBean mFeedBackBean;

	/** 反馈意见名称 */
	private String mFeedBackTitle;
	
	private CommonInfoTransBean mBean;
	
	private String mGotoPage;

	/** 界面样式配置 */
	private JSONObject mGmuStyleObj;

	/** 发送按钮可用时的文字颜色 */
	private int sendButtonTextColor;

	/** 发送按钮TextView*/
	private TextView mFbldAddProblemBtn;
	
	/** 要添加的意见内容*/
	private EditText mFbldAddProblemET;
	
	/** 1卡片详情中使用，目的为了滑动（屏蔽） */
	private XScrollView mCommonBoundLv;
	/**
	 * Assigned in onInitActivity and again inside popupInputMethodWindow;
	 * hideSystemSoftwarekeyboard does nothing while it is null.
	 */
	private InputMethodManager mInputMethodManager = null;	

	/**发生的内容*/
	private String mAddProbContent;
	
	/**父id */
	private int mParentId = 0;
	
	
	private AdapterView.OnItemClickListener mOnItemClickListenerDo = new AdapterView.OnItemClickListener(){
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id){
			onListItemClick(adapterView, view, position, id);
		}
	};
	private View.OnClickListener mOnClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View view){
			mOnClickListenerDo(view);
		}
	};
	/**
	 * Built with the no-argument constructor during construction, so it is bound to the main
	 * thread's looper, and handleMessage runs there; it is passed to QIIHttpPost as the reply
	 * target.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			mHandlerMessageDo(msg);
		}
	};
	
	/**
	 * Order matters: getIntentInfo must fill mFeedBackBean and mGmuStyleObj before the title and
	 * loadView use them, and loadView must assign mCommonBoundLv before showFeedBackDatas hands
	 * the list to it.
	 */
	@Override
	protected void onInitActivity(Bundle savedInstanceState,JSONObject params){
		setContentView(R.layout.activity_qii_social_feed_back_list_details);
		mContext = this;
		getIntentInfo();
		
		mPrimaryTitle = getCustomeTitle();

		loadView();
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		showFeedBackDatas(null);
	}
	@Override
	public void onResume(){
		// Re-reads the guest, token and user fields from QIIConfig on every resume, so values
		// changed while the screen was hidden are picked up.
		super.onResume();
		mSearchBtn.setVisibility(View.GONE);
		mGuestName = QIIConfig.getGuestName();
		mGuestId = QIIConfig.getGuestId();
		mAccessToken = QIIConfig.getToken();
		mUserName = QIIConfig.getUserName();
	}
	@Override
	public void onBackPressed(){
		// The keyboard is hidden after the base handling, using the input field's window token.
		super.onBackPressed();
		hideSystemSoftwarekeyboard();
	}
	
	@Override
	protected void onPause(){
		super.onPause();
	}
	
	/**
	 * Only the send button has a case; any other view id is ignored.
	 */
	protected void mOnClickListenerDo(View view){
		switch(view.getId()){
		case R.id.FeedBackPublishAddProblemTV:
			SubmitBtnDo();
			break;
		default:break;
		}
	}
	protected void onListItemClick(AdapterView<?> adapterView,View view,int position,long len){
	}
	/**
	 * 处理网络请求返回的消息
	 * @param msg
	 */
	protected void mHandlerMessageDo(Message msg){
		//限制一下空指针的非法
		if(msg == null || !(msg.obj instanceof JSONObject)){
			return;
		}
		JSONObject retObj = (JSONObject)msg.obj;
		int msgWhat = msg.what;
		switch(msgWhat){
		// what 1024 carries the server reply; a result counts as this screen's reply only when
		// "serial_number" equals the serial that SubmitBtnDo sent. The presence of "error_no"
		// marks failure, whatever its value.
		case 1024:
			try{
				String userinfo = "AddFeedback40002";
				if(retObj.has("error_no")){
					if(retObj.has("serial_number") && userinfo.equals(retObj.get("serial_number"))){
						QIINotificationHelper.showMessage("反馈评论信息失败");
					}
				}else{
					if(retObj.has("serial_number") && userinfo.equals(retObj.get("serial_number"))){
						QIINotificationHelper.showMessage("反馈评论信息成功!");
						// The new row uses mParentId as its id, the current nickname and local
						// time, the trimmed text saved by SubmitBtnDo, and flag 0.
						mQIIFeedBackListDetailsAdapter.addItem(""+mParentId,QIIConfig.getNickName(),QIIConfig.getNickName(),QiiSsContant.getCurrentTime(),mAddProbContent,0);
						mQIIFeedBackListDetailsAdapter.notifyDataSetChanged();
						
						mFbldAddProblemET.setText("");
						//设置底部发送栏样式
						setBottomSendBarStyle(false);
						//设置ListView跳到最后一项
						lv.setSelection(lv.getBottom());
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		// what 1025 shows the text under "RequestNetworkException"; if that key is missing, the
		// thrown exception is caught and only logged.
		case 1025:
			try{
				QIINotificationHelper.showMessage((String)retObj.get("RequestNetworkException"));
			}catch(Exception e){
				e.printStackTrace();
			}
			break;
		}
	}
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return super.onKeyDown(keyCode,event);
	}
	
	private void popupInputMethodWindow(){
		// The 400 ms delay lets the input field settle before the keyboard is forced open with
		// toggleSoftInput.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run(){
				mInputMethodManager =(InputMethodManager)mFbldAddProblemET.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				/*0表示显示输入法；
				* InputMethodManager.SHOW_FORCED表示强制显示;
				* InputMethodManager.SHOW_IMPLICIT表示隐式的显示*/
				mInputMethodManager.toggleSoftInput(0,InputMethodManager.SHOW_FORCED);
			}
		},400);
	}
	
	/** 隐藏系统自带键盘 */
	private void hideSystemSoftwarekeyboard(){
		if(mInputMethodManager != null && mInputMethodManager.isActive()){
			mInputMethodManager.hideSoftInputFromWindow(mFbldAddProblemET.getWindowToken(),0); 
		}
	}
	/**
	 * The keyboard is hidden first, so it closes on every tap, including an empty submit.
	 */
	private void SubmitBtnDo(){
		//点击提交，调用网络接口
		hideSystemSoftwarekeyboard();
		//获取输入的内容
		String fbAddProblemContent = mFbldAddProblemET.getText().toString().trim();
		mAddProbContent = fbAddProblemContent;
		// Whitespace-only input trims to empty, so it shows the "cannot be empty" toast and sends
		// nothing.
		if(TextUtils.isEmpty(fbAddProblemContent)){
			final String addClew = getString(R.string.qii_feed_back_add_is_not_null);
			
			runOnUiThread(new Runnable(){
				
				@Override
				public void run(){
					QiiSsContant.showToast(QiiOtherFeedBackListDetailsActivity.this, addClew);
				}
			});
		}else{
			//发送内容到服务器
			JSONObject reqParamObj = new JSONObject();
			int id_ = 0;
			try{
				if(mFeedBackBean != null){
					// mParentId is taken from the entry's parent_id and used for the success row,
					// while the request's parent_id is the entry's own id; with no entry, both
					// stay at their previous or zero values.
					mParentId = mFeedBackBean.getParent_id();
					id_ = mFeedBackBean.getId();
				}
				String pic = QiiSsContant.imageConvertToBase64String(mContext);
				reqParamObj.put("image",pic);
				reqParamObj.put("audio","");
				String src = QIIConfig.getAppId();
				reqParamObj.put("src",src);
				reqParamObj.put("hsid",QIIConfig.getHsid());
				reqParamObj.put("nike_name",QIIConfig.getNickName());
				reqParamObj.put("parent_id",id_);
				reqParamObj.put("title", "");
				reqParamObj.put("content", fbAddProblemContent);
				// The call is asynchronous; the result comes back through mHandler with what 1024
				// or 1025.
				QIIHttpPost.sendAsyncPostRequest(this,"AddFeedback40002","40002",reqParamObj,mHandler);
			}catch(JSONException e){
				e.printStackTrace();
			}
			
		}
	}
	/**
	 * Integer.MIN_VALUE is used as "no colour configured"; loadView applies each colour only when
	 * it differs from this value.
	 */
	int intFieldBgColor = Integer.MIN_VALUE;
	int sendBarBgColor = Integer.MIN_VALUE;
	private void loadView(){
		LinearLayout bottomBarLL;
		LinearLayout feedbacklistDetailMain = (LinearLayout)findViewById(R.id.FeedBackListDetailsMain);
		bottomBarLL = (LinearLayout)findViewById(R.id.QIIFeedBackListDetailsEndLL);
		mFbldAddProblemET = (EditText)findViewById(R.id.QIIFeedBackListDetailsAddProblemET);
		mFbldAddProblemBtn = (TextView)findViewById(R.id.FeedBackPublishAddProblemTV);
		mFbldAddProblemBtn.setTextColor(getResources().getColor(R.color.gray));
		sendButtonTextColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj,"sendButtonTextColor");
		mFbldAddProblemBtn.setOnClickListener(mOnClickListener);
		
		int mainBg = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj,"backgroundColor");
		sendBarBgColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj,"sendBarBackgroundColor");
		intFieldBgColor = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj,"inputFieldBackgroundColor");
		if(mainBg != Integer.MIN_VALUE){
			feedbacklistDetailMain.setBackgroundColor(mainBg);
		}
		if(sendBarBgColor != Integer.MIN_VALUE){
			bottomBarLL.setBackgroundColor(sendBarBgColor);
		}
		if(intFieldBgColor != Integer.MIN_VALUE){
			mFbldAddProblemET.setBackgroundColor(intFieldBgColor);
		}
		if(sendButtonTextColor != Integer.MIN_VALUE){
			mFbldAddProblemET.setTextColor(sendButtonTextColor);
		}
		mCommonBoundLv = (XScrollView)findViewById(R.id.scroll_view);
		// The send button is lit only when the text has at least 5 characters. For example,
		// "hello" (5 characters) lights it, and "hi" greys it. The button stays clickable either
		// way.
		mFbldAddProblemET.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s,int start,int count,int after){
			}
			@Override
			public void onTextChanged(CharSequence s,int start,int before,int count){
				if(s.toString().length() >= 5){
					//设置底部发送栏样式
					setBottomSendBarStyle(true);
				}else{
					//设置底部发送栏样式
					setBottomSendBarStyle(false);
				}
			}
			@Override
			public void afterTextChanged(Editable s){
			}
		});
		// Setting a single space fires onTextChanged with length 1, so the button starts grey;
		// SubmitBtnDo trims this space away.
		mFbldAddProblemET.setText(" ");
		mFbldAddProblemET.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v,boolean hasFocus){
				if(hasFocus){
					//设置ListView跳到最后一项
					lv.setSelection(lv.getBottom());
				}
			}
		});
		setBottomSendBarStyle(false);
	}
	
	/**
	 * 获取intent中 意图数据
	 */
	private void getIntentInfo(){
		mIntent = this.getIntent();
		
		// The entry is handed over through shared app data under "replys_bean", not through the
		// intent; onDestroy removes it again.
		QiiOtherFeedBackBean feedBack = (QiiOtherFeedBackBean) Core.getInstance(mContext).readAppDataForKey("replys_bean");
		if (feedBack != null) {
			mFeedBackBean = feedBack;
		}
		
		// The style arrives as a JSON string under "hl_key_argument"; if it is empty or fails to
		// parse, mGmuStyleObj stays null and default colours are used.
		String gmuStyleObj = (String)mIntent.getExtras().getSerializable("hl_key_argument");
		if(!TextUtils.isEmpty(gmuStyleObj)){
			try{
				mGmuStyleObj = new JSONObject(gmuStyleObj);
			}catch(JSONException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 显示意见反馈数据到界面
	 * @param fbBeans
	 */
	private void showFeedBackDatas(QiiOtherFeedBackBean fbBeans){
		if(fbBeans != null){
			mFeedBackBean = fbBeans;
		}
		
		mQIIFeedBackListDetailsAdapter = new SocialFeedBackListDetailsAdapter(mContext,this);
		//设置 Adapter 配置信息
		mQIIFeedBackListDetailsAdapter.setGmuStyleConfig(mGmuStyleObj);
		
		String content = "";
		String time = "";
		String userName = "";
		int id = 0;
		ArrayList<QiiOtherFeedBackBean> childrenFdBeans = null;
		// With no entry, a single row with id 0 and empty text is still added.
		if(mFeedBackBean != null){
			mFeedBackBean.getTitle();
			content = mFeedBackBean.getContent();
			time = mFeedBackBean.getCreate_time();
			userName = mFeedBackBean.getNike_name();
			id = mFeedBackBean.getId();
			childrenFdBeans = mFeedBackBean.getChildren();
		}
		mQIIFeedBackListDetailsAdapter.addItem(""+id,userName,userName,time,content,0);
		if(childrenFdBeans != null){
			int len = childrenFdBeans.size();
			for(int x = 0;x < len;x++){
				QiiOtherFeedBackBean childrenFdBean = childrenFdBeans.get(x);
				String userName_ = childrenFdBean.getNike_name();
				String sendTime_ = childrenFdBean.getCreate_time();
				String content_ = childrenFdBean.getContent();
				int id_ = childrenFdBean.getParent_id();
				// flag is 0 only when the reply's nickname is non-empty and equal to the entry's
				// nickname. For example, entry "amy" with reply "amy" gives 0, and reply "bob" or
				// an empty name gives 1. The entry row itself always uses 0.
				int flag = 1;
				if(!TextUtils.isEmpty(userName)){
					if(!TextUtils.isEmpty(userName_)){
						if(userName_.equals(userName)){
							flag = 0;
						}else{
							flag = 1;
						}
					}else{
						flag = 1;
					}
				}else{
					if(!TextUtils.isEmpty(userName_)){
						if(userName_.equals(userName)){
							flag = 0;
						}else{
							flag = 1;
						}
					}else{
						flag = 1;
					}
				}
				mQIIFeedBackListDetailsAdapter.addItem(""+id_,userName_,userName_,sendTime_,content_,flag);
			}
		}
		// The list is created in code and placed inside the scroll container, which has both
		// pull-to-refresh and load-more turned off, so no paging request is made from here.
		lv = new ListView(mContext);
		lv.setAdapter(mQIIFeedBackListDetailsAdapter);
		lv.setDivider(null);
		mCommonBoundLv.setView(lv);
		//下拉和上拉刷新属性
		mCommonBoundLv.setPullRefreshEnable(false);
		mCommonBoundLv.setPullLoadEnable(false);
		mQIIFeedBackListDetailsAdapter.notifyDataSetChanged();
	}
	/**
	 * 获取自定义的标题栏
	 * @return
	 */
	public String getCustomeTitle(){
		// The returned title is the full entry title; when it is null or empty, the string
		// resource default is used instead.
		if(mFeedBackBean != null){
			mFeedBackTitle = mFeedBackBean.getTitle();
		}
		String shortTitle;
		int len = TextUtils.isEmpty(mFeedBackTitle) ? 0:mFeedBackTitle.length();
		if(len > 6){
			shortTitle = mFeedBackTitle.substring(0,6);
			shortTitle = shortTitle+"...";
		}else{
			shortTitle = mFeedBackTitle;
		}
		return TextUtils.isEmpty(mFeedBackTitle) ? getString(R.string.qii_feed_back_list_details_title):mFeedBackTitle;
	}
	
	/**
	 * 获取当前请求网络的“参数Hashmap”
	 * @return HashMap<String,Object>
	 */
	@Override
	public HashMap<String,Object> getRequestHashmapParam(){
		// Builds the same fields as SubmitBtnDo for function "40002", but it sends the untrimmed
		// text and mFeedBackTitle as the title.
		mRequestFuncNum = "40002";
		//获取输入的内容
		String fbAddProblemContent = mFbldAddProblemET.getText().toString();

		HashMap<String,Object> currParamMap = new HashMap<String,Object>();
		int id_ = 0;
		if(mFeedBackBean != null){
			id_ = mFeedBackBean.getId();
			mFeedBackBean.getParent_id();
		}
		String pic = QiiSsContant.imageConvertToBase64String(mContext);
		currParamMap.put("image",pic);
		currParamMap.put("audio","");
		String src = QIIConfig.getAppId();
		currParamMap.put("src",src);
		currParamMap.put("hsid",QIIConfig.getHsid());
		currParamMap.put("nike_name",QIIConfig.getNickName());
		currParamMap.put("hsid",QIIConfig.getHsid());
		currParamMap.put("parent_id",id_);
		currParamMap.put("title",mFeedBackTitle);
		currParamMap.put("content",fbAddProblemContent);
		return currParamMap;
	}
	
	/**
	 * 请求网络成功的返回方法
	 * @param returnDatas
	 */
	@Override
	public void getResponseReturnDo_common(QiiCommonResult returnDatas){
		//对网络成功返回数据进行处理
		String returnSuccfulClew = getString(R.string.qii_feed_back_add_problem_successful_clew);
		// On this success path, the new row uses the entry's id and nickname, with flag 0. It also
		// reads the text straight from the input field before clearing it.
		QiiSsContant.showToast(this,returnSuccfulClew);
		
		String sendTime_ = "";
		sendTime_ = QiiSsContant.getCurrentTime();
		
		String fbAddProblemContent = mFbldAddProblemET.getText().toString();
		int id_ = 0;
		String userName_ = "";
		if(mFeedBackBean != null){
			id_ = mFeedBackBean.getId();
			userName_ = mFeedBackBean.getNike_name();
		}
		mQIIFeedBackListDetailsAdapter.addItem(""+id_,userName_,userName_,sendTime_,fbAddProblemContent,0);
		mQIIFeedBackListDetailsAdapter.notifyDataSetChanged();
		
		mFbldAddProblemET.setText("");
		//设置底部发送栏样式
		setBottomSendBarStyle(false);
	}
	/**
	 * 设置底部发送栏样式
	 * @param flag (flag = true,点亮发送按钮；flag = false,变灰发送按钮)
	 */
	private void setBottomSendBarStyle(boolean flag){
		if(mFbldAddProblemBtn != null){
			if(flag){
				// The lit colour comes from the style config. If none is configured, it is
				// Integer.MIN_VALUE, and that value is passed to setTextColor as is.
				mFbldAddProblemBtn.setTextColor(sendButtonTextColor);
			}else{
				mFbldAddProblemBtn.setTextColor(getResources().getColor(R.color.gray));
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Clears "replys_bean" so that a later screen does not read this entry again; the stored
		// value is only overwritten when one exists.
		QiiOtherFeedBackBean feedBack = (QiiOtherFeedBackBean) Core.getInstance(mContext).readAppDataForKey("replys_bean");
		if (feedBack != null) {
			
			Core.getInstance(mContext).writeAppDataForKey("replys_bean", null);
		}
		super.onDestroy();
	}
}
