/*
 * Shows the signed-in user's feedback items one page at a time, with paging, deletion and reload.
 * Each load goes through listRefreshRequest, which posts an async request tagged with a serial
 * number. mHandler routes the reply by that serial number: a list reply goes to
 * parserGetFeedbackData, which rebuilds the adapter, and a delete reply triggers another load. The
 * current page in mSplitePages and the page size in mPageCount are shared by the pull callbacks,
 * the request builder and the parser. A registered broadcast receiver reloads the list when
 * another screen reports a successful feedback, and onDestroy unregisters it.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.adapter.OtherFeedBackListAdapter;
import com.wellebex.qii.bean.QiiFeedBacks;
import com.wellebex.qii.bean.QiiFeedBacksContent;
import com.wellebex.qii.bean.QiiOtherFeedBackBean;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.widget.candeleterefresh.QwCanDeleteRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈意见列表
 */
@SuppressLint({"HandlerLeak", "NewApi"})
public class QiiOtherFeedBackActivity extends QiiSocialBaseActivity {
	
	public static final String TAG = QiiOtherFeedBackActivity.class.getName();
	
	// Created and registered in register() and unregistered in onDestroy; it stays null until
	// onInitActivity runs.
	private QiiFeedbackSuccessBroadcastReceiver feedbackBroadcast;
	private OtherFeedBackListAdapter mFeedbackListAdapter;
	private QwCanDeleteRefreshListView mCanDeleteRefreshLv;
	
	private TextView mEmptyTV;
	private ArrayList<QiiOtherFeedBackBean> mFeedbackList;
	private JSONObject mGmuStyleObj;
	
    // Records that the login screen has already been opened once, so a second unauthenticated load
    // closes this screen instead of reopening login.
    private boolean hasLogin = false;
    // Set by parserGetFeedbackData: true only when the last page came back full and non-empty, so
    // another page may exist.
    private boolean canPull = false;
	
    // Moves mSplitePages by one page and reloads it. Every response replaces the adapter, so the
    // list holds only the requested page, never an accumulated one.
    private QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI pullUpDownRefresh = new QwCanDeleteRefreshListView.CanDeleteRefreshListViewPullI() {
    	
    	/**
    	 * 每页数据条数
    	 */
		private int mPageCount = 5;
    	
    	@Override
		public void pullUpRefreshData() {//下拉刷新
			mCanDeleteRefreshLv.stopRefresh();
			// Never steps below page 1.
			if(mSplitePages > 1){
				mSplitePages--;
				mCanDeleteRefreshLv.setFooterShowTxt("查看第" + mSplitePages + "页数据");
				listRefreshRequest();
			}
		}
		
		@Override
		public void pullDownRefreshData() {//上拉刷新更多
			mCanDeleteRefreshLv.stopLoadMore();
			// Steps forward only when the current rows fill whole pages (see getMore).
			if(getMore()){
				mSplitePages++;
				mCanDeleteRefreshLv.setFooterShowTxt("查看第" + mSplitePages + "页数据");
				listRefreshRequest();
			}
		}
	};
	
	private OtherFeedBackListAdapter.ICanDeleteItem IcandeleteInter = new OtherFeedBackListAdapter.ICanDeleteItem() {
		
		@Override
		public void deleteItemDo(int id) {
			deleteItem(id);
		}
	};
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Any message without a JSONObject payload is ignored, and the progress dialog stays
			// up.
			if (msg != null && msg.obj instanceof JSONObject){
				QIINotificationHelper.dismissProgressDialog();

				mCanDeleteRefreshLv.stopRefresh();
				JSONObject retObj = (JSONObject)msg.obj;
				switch(msg.what){
				// Network failure: the message text is read from the "RequestNetworkException" key
				// of the payload.
				case 1025:
					try {
						QIINotificationHelper.showMessage((String)retObj.get("RequestNetworkException"));
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
					
				// Server reply: the serial_number echoes the tag passed to sendAsyncPostRequest,
				// and it tells which request this answers. The presence of error_no marks a failed
				// request.
				case 1024:{
					try {
						/**
						 * 请求流水号
						 */
						String getFbUserInfo = "get_feedback_list_40001";
						String delFbUserInfo = "del_feedback_item_40003";
						String replyFbUserInfo = "reply_Feedback_40002";
						
						if(retObj.has("error_no")){//错误信息
							if(retObj.has("serial_number") && getFbUserInfo.equals(retObj.get("serial_number"))){//查询反馈列表
								// A failed list load is dropped silently, and the list keeps its
								// previous contents.
								return;
							}else if(retObj.has("serial_number") && delFbUserInfo.equals(retObj.get("serial_number"))){//删除用户问题
								QIINotificationHelper.showMessage("问题删除失败");
								return;
							}else if(retObj.has("serial_number") && replyFbUserInfo.equals(retObj.get("serial_number"))){
								QIINotificationHelper.showMessage("回复评论失败");
								return;
							}
						}else{/****正确信息******/
							if(retObj.has("serial_number") && getFbUserInfo.equals(retObj.get("serial_number"))){//查询反馈列表
								
								parserGetFeedbackData(retObj);
								
								return;
							}else if(retObj.has("serial_number") && delFbUserInfo.equals(retObj.get("serial_number"))){//删除用户问题
								QIINotificationHelper.showMessage("问题删除成功");
								
								// If the deleted item was the only row on a page after the first,
								// step back one page so the reload does not request a page that is
								// now empty. Example: page 3 with one row becomes page 2.
								if(mSplitePages > 1){
									if(mCommonBoundLv.getRefreshableView().getCount() == 1){
										mSplitePages--;
									}
								}
								
								listRefreshRequest();
								return;
							}else if(retObj.has("serial_number") && replyFbUserInfo.equals(retObj.get("serial_number"))){//评论回复
								QIINotificationHelper.showMessage("回复评论成功");
								
								listRefreshRequest();
								
								return;
							}
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}break;
				}
			}
		}
	};
	
	@Override
	protected void onInitActivity(Bundle arg0, JSONObject arg1) {
		setContentView(R.layout.activity_qii_common_list_widget);
		// Must run before the color lookups below, because they read mGmuStyleObj.
		doGmuConfig();
		
		// mContext has to be set before register(), which registers the receiver through it.
		mContext = QiiOtherFeedBackActivity.this;
		register();
		
		mPrimaryTitle =  getString(R.string.qii_feed_back_title);
		LinearLayout mainBgLl = (LinearLayout) findViewById(R.id.InteractPublishReplyMain);
		int mainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "backgroundColor");
		// Integer.MIN_VALUE is the lookup's result when no color is configured, so the layout's
		// own background is kept.
		if(mainBgC != Integer.MIN_VALUE)
			mainBgLl.setBackgroundColor(mainBgC);
		
		listviewInit();
		
		mPageCount = QiiSsContant.getCurrentPageCount(this);
	}

	private void doGmuConfig() {
		// The style config arrives as a JSON string in the "hl_key_argument" extra. If it is empty
		// or fails to parse, mGmuStyleObj stays null.
		String gmuStyleObj = (String) getIntent().getExtras().getSerializable("hl_key_argument");//获取配置参数
		if(!TextUtils.isEmpty(gmuStyleObj)){
			try {
				mGmuStyleObj = new JSONObject(gmuStyleObj);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * initialization ListView
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void listviewInit() {
		/**无数据呈现*/
		mEmptyTV  = (TextView) findViewById(R.id.empty);
		
		mCanDeleteRefreshLv = (QwCanDeleteRefreshListView) findViewById(R.id.refresh_list);
		
		listViewSetting();
		
		/**设置分隔线*/
		int divideC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "seperatorLineColor");
		int cellSelectBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleObj, "tableCellHighlightedColor");//获得当前活动依赖的风格配置资源
		
		// The divider and the selector both use this drawable built from the separator color. The
		// divider is 1dp, converted to pixels.
		ColorDrawable selectD = new ColorDrawable(divideC);
		if(selectD != null){
			mCanDeleteRefreshLv.setDivider(selectD);
			mCanDeleteRefreshLv.setDividerHeight(Tool.dip2px(mContext, 1));
		}
		
		ColorDrawable divideD = new ColorDrawable(divideC);
		if(divideD != null)
			mCanDeleteRefreshLv.setSelector(selectD);
	}
	
	private void listViewSetting(){
		/**下拉刷新**/
		mCanDeleteRefreshLv.setCanDeleteRefresListViewListener(new QwCanDeleteRefreshListView.ICanDeleteRefresListViewListener() {
			
			@Override
			public void onRefresh() {
				// A pull-to-refresh also turns off load-more before reloading the current page.
				mCanDeleteRefreshLv.stopLoadMore();
				mCanDeleteRefreshLv.setPullLoadEnable(false);
				
				callOnRefresh();
			}
			
			@Override
			public void onLoadMore() {
				// Load-more from the list itself only turns the feature off; paging goes through
				// pullUpDownRefresh instead.
				mCanDeleteRefreshLv.setPullLoadEnable(false);
				mCanDeleteRefreshLv.stopLoadMore();
			}
		});
		
		mCanDeleteRefreshLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClickListener(parent, view,  position, id);
			}
		});
		/**长按事件直接消费*/
		mCanDeleteRefreshLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// Returning true consumes the long press, so no other long-press handling runs.
				return true;
			}
		});
		mEmptyTV.setVisibility(View.GONE);
	}
	
	/**发起请求*/
	@Override
	public void onResume() {
		super.onResume();
		// Reloads every time the screen returns to the foreground, including after the login
		// screen, which is also when the login check in listRefreshRequest runs again.
		listRefreshRequest();
	}
	
	/**
	 * 是否显示分享
	 */
	@Override
	protected boolean isShowShareButton() {
		// The share button is hidden here as well as being reported as not shown.
		mShareBtn.setVisibility(View.GONE);
		return false;
	}
	
	@Override
	public void showSearchWindow() {}
	
	public boolean getMore() {
		// True only when the adapter holds a non-zero multiple of mPageCount rows. With a page
		// size of 5: 10 rows gives true, 7 gives false, and 0 or no adapter gives false.
		int rows = 0;
		boolean flag = false;
		if (mFeedbackListAdapter != null)
			rows = mFeedbackListAdapter.getCount();
		if (rows != 0 && rows % mPageCount == 0)
			flag = true;
		return flag;
	}
	
	/**
	 * 发起刷新数据请求
	 */
	@Override
	public void listRefreshRequest() {
		JSONObject reqParamObj = new JSONObject();
		try {
			// The paged query uses mSplitePages as start_index and mPageCount as page_size, and
			// leaves the text and time filters empty.
			if(QiiSsContant.checkLoginAuth(mContext)){//检查是否登录
				reqParamObj.put("hsid", QIIConfig.getHsid());//获取用户Id
				reqParamObj.put("nike_name", QIIConfig.getNickName());//昵称
				reqParamObj.put("title", "");
				reqParamObj.put("content", "");
				reqParamObj.put("begin_time", "");
				reqParamObj.put("end_time", "");
				reqParamObj.put("start_index", mSplitePages + "");
				reqParamObj.put("page_size", mPageCount + "");
				reqParamObj.put("src",QIIConfig.getAppId());
				
				QIINotificationHelper.showProgressDilalog(this, "", false);
				QIIHttpPost.sendAsyncPostRequest(this, "get_feedback_list_40001", "40001", reqParamObj,mHandler);
			}else{//未登录账号打开注册登录界面
				// The first unauthenticated load opens login. If the user comes back still signed
				// out, the next load finishes the activity.
				if(!this.hasLogin){
					QiiSsContant.openRegisterLogin(this);
					this.hasLogin = true;
				}else{
					this.finish();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Set whether or not a request was sent.
		mHasMore = true;
	}
	
	protected void parserGetFeedbackData(JSONObject retObj) throws JSONException {
		// 列表适配器
		mFeedbackListAdapter = new OtherFeedBackListAdapter(mContext, this, mHandler);
		
		JSONArray jsonArrPFB = retObj.getJSONObject("data").getJSONArray("feedBack");
		ArrayList<QiiOtherFeedBackBean> pfdList = new ArrayList<QiiOtherFeedBackBean>();
		
		int len = 0;
		if(jsonArrPFB != null){
			len = jsonArrPFB.length();
			
			for(int pItem = 0; pItem < len; pItem++){
				JSONObject pfbItemJsonObj = jsonArrPFB.getJSONObject(pItem);
				
				QiiOtherFeedBackBean pfdBean = new QiiOtherFeedBackBean();
				
				// Replies nested under "children" become child beans of their parent item. The
				// parent's own fields are filled after its children.
				if(pfbItemJsonObj.has("children")){
					JSONArray jsonArrCFB = pfbItemJsonObj.getJSONArray("children");
					
					if(jsonArrCFB != null){
						int cLen = jsonArrCFB.length();
						
						ArrayList<QiiOtherFeedBackBean> cfdList = new ArrayList<QiiOtherFeedBackBean>();
						for(int cItem = 0; cItem < cLen; cItem++){
							QiiOtherFeedBackBean cfbBean = new QiiOtherFeedBackBean();
							JSONObject cfbItemJsonObj = jsonArrCFB.getJSONObject(cItem);
							
							buildFeedbackObj(cfbItemJsonObj, cfbBean);
							cfdList.add(cfbBean);
						}
						
						pfdBean.setChildren(cfdList);
					}
				}
				
				buildFeedbackObj(pfbItemJsonObj, pfdBean);
				pfdList.add(pfdBean);
			}
			
			// Another page is offered only when the reply was full and non-empty. With a page size
			// of 5: 5 items means canPull, 3 items means the last page, and 0 items means the
			// empty message.
			int mode = len % mPageCount;
			if(mode == 0){
				if(len == 0)
					canPull = false;
				else
					canPull = true;
			}else{
				canPull = false;
			}
			
		}
		
		mFeedbackListAdapter.setAdapters(pfdList);
		mFeedbackListAdapter.setGmuStyleConfig(mGmuStyleObj);
		
		mCanDeleteRefreshLv.setAdapter(mFeedbackListAdapter);
		mFeedbackListAdapter.setCanDeleteItem(IcandeleteInter);
		
		mFeedbackListAdapter.notifyDataSetChanged();
		
		mCanDeleteRefreshLv.setVisibility(View.VISIBLE);
		if(canPull){
			mCanDeleteRefreshLv.setFooterShowTxt("查看更多");
			mEmptyTV.setVisibility(View.GONE);
		}else{
			mCanDeleteRefreshLv.setFooterShowTxt("");
			// On a short or empty page the footer is cleared and pull-to-load is disabled.
			mCanDeleteRefreshLv.setPullLoadEnable(false);
			
			if(len == 0){
				mCanDeleteRefreshLv.setVisibility(View.GONE);
				mEmptyTV.setVisibility(View.VISIBLE);
				mEmptyTV.setText("您还没有反馈问题");
			}else{
				mEmptyTV.setVisibility(View.GONE);
			}
		}
	}

	private void buildFeedbackObj(JSONObject feedBack_, QiiOtherFeedBackBean feedbackObj) throws JSONException {
		// id and parent_id must arrive as JSON integers, or the cast throws. Every listed key must
		// be present, or getString throws JSONException, which aborts the whole parse in the
		// handler.
		int id = (Integer) feedBack_.get("id");
		int parent_id = (Integer) feedBack_.get("parent_id");
		String nickName = feedBack_.getString("nike_name");
		String title = feedBack_.getString("title");
		String content = feedBack_.getString("content");
		String createtime = feedBack_.getString("create_time");
		
		String image = feedBack_.getString("image");
		String audio = feedBack_.getString("audio");
		String hsid = feedBack_.getString("hsid");

		feedbackObj.setId(id);
		feedbackObj.setParent_id(parent_id);
		feedbackObj.setNike_name(nickName);
		feedbackObj.setTitle(title);
		feedbackObj.setContent(content);
		feedbackObj.setCreate_time(createtime);
		
		feedbackObj.setImage(image);
		feedbackObj.setAudio(audio);
		feedbackObj.setHsid(hsid);
	}
	
	/**
	 * 返回请求数据
	 */
	@Override
	public void getResponseReturnDo_FeedBack(QiiFeedBacksContent returnDatas){
		
		QiiFeedBacks[] feedBacksListDatas = returnDatas.getContent().getFeedbacks();
		
		if(feedBacksListDatas == null){//反馈归类数据为空
			emptyUiShow();
		}else{
			int size = feedBacksListDatas.length;
			
			// A page counts as possibly having more only when it returned exactly mPageCount
			// entries.
			mHasMore = (size == mPageCount);
			
			if(size == 0){
				
				emptyUiShow();
				
			}else{
				
				// Each entry is added to a new adapter through addItem. The adapter is not
				// attached to the list view here.
				mFeedbackListAdapter = new OtherFeedBackListAdapter(mContext, this, mHandler);
				for(int fbld = 0; fbld < size; fbld++){
					mFeedbackListAdapter.addItem(feedBacksListDatas[fbld].getReplys(), 
							feedBacksListDatas[fbld].getId(),
							feedBacksListDatas[fbld].getWname(), 
							feedBacksListDatas[fbld].getWname(), 
							feedBacksListDatas[fbld].getSendtime(),
							feedBacksListDatas[fbld].getContent(),
							feedBacksListDatas[fbld].getTitle()
							);
				}
				
			}
		}
	}
	
	private void emptyUiShow() {
		mEmptyTV.setText(getString(R.string.qii_not_feed_back_data));
		mEmptyTV.setTextColor(getResources().getColor(R.color.qii_listview_no_data_empty_show_font_color));
		mEmptyTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
		
		// The empty message and a cleared list appear only on the first page. On later pages the
		// message stays hidden.
		if(mSplitePages <= 1){
			mEmptyTV.setVisibility(View.VISIBLE);
			mCanDeleteRefreshLv.setAdapter(null);
		}else{
			mEmptyTV.setVisibility(View.GONE);
		}
	}
	
	private void deleteItem(final int id){
		// Nothing is sent until the user confirms in the dialog. The reply arrives in mHandler
		// under the delete serial number, and a success there reloads the list.
		QIINotificationHelper.confirm(this, null, "确定要删除选定的问题么？", "删除", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				JSONObject reqParamObj = new JSONObject();
				try {
					if(QiiSsContant.checkLoginAuth(mContext)){//检查是否登录
						reqParamObj.put("id", id);
						/**帖子Id*/
						reqParamObj.put("parent_id", 0);
						
						QIINotificationHelper.showProgressDilalog(QiiOtherFeedBackActivity.this, "", false);
						QIIHttpPost.sendAsyncPostRequest(QiiOtherFeedBackActivity.this, "del_feedback_item_40003", "40003", reqParamObj, mHandler);
					}else{//未登录账号打开注册登录界面
						QiiSsContant.openRegisterLogin(QiiOtherFeedBackActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public class QiiFeedbackSuccessBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads the current page when the feedback-success action arrives.
			if(intent.getAction().equalsIgnoreCase("gmu.feedback.successful.broadcast")){
				listRefreshRequest();
			}
		}
		
	}
	
	@Override
	public void onDestroy() {
		// A failed unregister, for example a receiver that was never registered, is printed and
		// ignored so that super.onDestroy still runs.
		try{
			if(feedbackBroadcast != null)
				mContext.unregisterReceiver(feedbackBroadcast);
		}catch(Exception e){
			e.printStackTrace();
		}
		super.onDestroy();
	}
	
	private void register(){
		// The receiver is reused if one already exists, and a new filter for the single
		// feedback-success action is registered through mContext.
		if(feedbackBroadcast == null)
			feedbackBroadcast = new QiiFeedbackSuccessBroadcastReceiver();

		IntentFilter filter = new IntentFilter();
		filter.addAction("gmu.feedback.successful.broadcast");
		mContext.registerReceiver(feedbackBroadcast, filter);
	}
	
	private void onItemClickListener(AdapterView<?> parent, View view, int position, long id){
		// The row's bean is taken from the view's tag and stored in the shared Core app data under
		// "replys_bean", which is how the detail page gets it.
		QiiOtherFeedBackBean bean = (QiiOtherFeedBackBean) view.getTag();
		
		Intent intent = new Intent();
		
		Core.getInstance(mContext).writeAppDataForKey("replys_bean", bean);
		
		// A new Intent without extras yields null from getExtras, so no Bundle travels with the
		// forward; the detail page gets its data from the stored bean.
		QiiActivityForward.forwarOpenPage(this, mGmuStyleObj, intent.getExtras(), "feedback_list_detail");
	}

	/**下拉刷新回调函数*/
	public void callOnRefresh() {
		// Pull-to-refresh reloads the current page and does not reset it to the first.
		listRefreshRequest();
	}
}
