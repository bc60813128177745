/*
 * Shows the up/down recommendation comments for one stock and lets a logged-in user post a new
 * comment. onInitActivity reads the stock, the starting counts, the price and the style config
 * from the intent extras, then builds the list inside a pull-to-refresh view. Resuming the screen
 * and pulling down both send a "list" request, and the send button sends a "comment" request. Both
 * requests go through QIIHttpPost with mHandler as the callback, which routes each reply by its
 * serial number. List replies are parsed into a fresh adapter, and a successful post triggers a
 * new list request.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.QuoteRecommendStockListAdapter;
import com.wellebex.qii.adapter.SocialStockRecommendListAdapter;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.bean.QiiQuoteRecommendStockBean;
import com.wellebex.qii.bean.QiiSocialRecommendStockReferenceContent;
import com.wellebex.qii.bean.QiiSocialRecommendStockReferencere;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.widget.pullrefresh.XScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class QiiQuoteRecommendStockActivity extends QiiSocialBaseActivity implements XScrollView.IXScrollViewListener{
	public static final String TAG = QiiQuoteRecommendStockActivity.class.getName();
	/**
	 * Shared by every instance; buildRecommendStockObj parses each create_time with it and formats
	 * it back, so timestamps come out in one year-month-day hour:minute:second form.
	 */
	static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private LinearLayout mRecommendContainer;
	private View horizontalLine;
	// 分割线
	private View verticalLine;
	private LinearLayout mRecommendStockUpDownAreaLl;
	private Button mRecommendStockBtn;
	private ImageView mRecommendStockUpIv;
	private ImageView mRecommendStockDownIv;
	private TextView mRecommendStockUpTvValue;
	private TextView mRecommendStockDownIvValue;
	private TextView recommend_stock_down_tv_lable; 
	private TextView recommend_stock_up_tv_lable;
	private EditText mRecommendStockEt;
	private TextView mEmptyTV;
	private XScrollView mRefreshList;
	private ListView mListView;
	private Stock mStock;
	/**
	 * mRecommendStockUp and mRecommendStockDown come from the intent extras. They fill the labels
	 * until a reply arrives and are the baseline for the broadcast check in
	 * getResponseReturnDo_RecommendStock.
	 */
	private int mRecommendStockUp;
	private int mRecommendStockDown;
	/**
	 * Running tallies filled by buildRecommendStockObj while a list reply is parsed;
	 * parserGetRecommendStockData resets both to zero first.
	 */
	private int mUpFlag = 0;
	private int mDownFlag = 0;
	/**
	 * Sent as reference_price with every request and handed to the comment popup; it stays null
	 * when the intent had no extras.
	 */
	private String mPrice;
	private GmuConfig gmuConfig;
	private QiiSocialStockRecommendCommentPopupWindow mRecommendStockPopwindow;
	//定义请求状态
	private RequestStatus mCurrentRequestStatus = RequestStatus.RequestList;
	/**
	 * mCurrentRequestStatus becomes SendComment when the send button is used and returns to
	 * RequestList after a common result.
	 */
	private enum RequestStatus {
		RequestList, SendComment
	}

	@Override
	protected void onInitActivity(Bundle arg0,JSONObject params) {
		activityId="QII_QUOTE_RECOMMEND_STOCK";
		mStock = getIntentStock();
		// Without a stock the screen finishes before inflating the layout, so none of the view
		// fields are assigned.
		if(mStock !=null){
			mPrimaryTitle = mStock.getStockName();
			mSecondTitle = QiiStockUtils.getDisplayCode(mStock);
			setContentView(R.layout.activity_qii_social_stock_recommend);
			mContext = this;
			// 初始化view
			mRecommendContainer = (LinearLayout) findViewById(R.id.recommendContainer);
			horizontalLine =  findViewById(R.id.horizontalLine);
			// 分割线
			verticalLine = findViewById(R.id.verticalLine);
			mRecommendStockUpDownAreaLl = (LinearLayout) findViewById(R.id.recommend_stock_up_down_area_ll);
			mRecommendStockUpIv = (ImageView) findViewById(R.id.recommend_stock_up_iv);
			mRecommendStockDownIv = (ImageView) findViewById(R.id.recommend_stock_down_iv);
			mRecommendStockUpTvValue = (TextView) findViewById(R.id.recommend_stock_up_tv_value);
			recommend_stock_down_tv_lable = (TextView)findViewById(R.id.recommend_stock_down_tv_lable);
			recommend_stock_up_tv_lable = (TextView)findViewById(R.id.recommend_stock_up_tv_lable);
			mRecommendStockDownIvValue = (TextView) findViewById(R.id.recommend_stock_down_tv_value);
			mRecommendStockEt = (EditText) findViewById(R.id.recommend_stock_comment_et);
			mRecommendStockBtn = (Button) findViewById(R.id.recommend_stock_comment_send_btn);
			mRecommendStockUpTvValue.setText(""+mRecommendStockUp);
			mRecommendStockDownIvValue.setText(""+mRecommendStockDown);
			mRecommendStockUpIv.setOnClickListener(recommendStockBtnOnClickListener);
			mRecommendStockDownIv.setOnClickListener(recommendStockBtnOnClickListener);
			mRecommendStockBtn.setOnClickListener(recommendStockBtnOnClickListener);
			mEmptyTV = (TextView) findViewById(R.id.empty);
			mRefreshList = (XScrollView) findViewById(R.id.refresh_list);
			mRefreshList.setIXScrollViewListener(sIXScrollViewListener);
			// The ListView is built in code and handed to the XScrollView through setView;
			// mBaseAdapter starts as whatever the base class holds and is replaced on each parsed
			// reply.
			mListView = new ListView(mContext);
			mListView.setAdapter(mBaseAdapter);
			mListView.setDivider(getResources().getDrawable(R.drawable.qii_list_divider));
			mListView.setEmptyView(mEmptyTV);
			mRefreshList.setView(mListView);
			// Pull-down refresh is on and pull-up loading is off; the onLoadMore callbacks only
			// stop both indicators.
			mRefreshList.setPullRefreshEnable(true);
			mRefreshList.setPullLoadEnable(false);
			// 不启用上拉加载更多
			mRefreshList.setAutoLoadEnable(false);
			// Sent as page_size. A reference reply with exactly 100 items sets mHasMore to true,
			// and 99 items set it to false.
			mPageCount = 100;
			//设置gmu
			if(gmuConfig!=null){
				//背景颜色
				int backgroundColor =
						gmuConfig.getStyleColor("backgroundColor");
				// A color is applied only when getStyleColor returns something other than
				// Integer.MIN_VALUE, so colors missing from the config leave the layout defaults.
				if(backgroundColor!=Integer.MIN_VALUE){
					mRecommendContainer.setBackgroundColor(backgroundColor);
					mRecommendStockUpDownAreaLl.setBackgroundColor(backgroundColor);
				}
				//分割线颜色
				int seperatorLineColor = gmuConfig.getStyleColor("seperatorLineColor");
				if(seperatorLineColor!=Integer.MIN_VALUE){
					ColorDrawable colorDrawable = new ColorDrawable(seperatorLineColor);
					mListView.setDivider(colorDrawable);
					// Replacing the divider drawable needs an explicit height; 1 dp is converted
					// to pixels for the current screen density.
					mListView.setDividerHeight(Tool.dip2px(this, 1));
					horizontalLine.setBackgroundColor(seperatorLineColor);
					verticalLine.setBackgroundColor(seperatorLineColor);
				}
				//文字色值
				int textColor = gmuConfig.getStyleColor("textColor");
				if(textColor != Integer.MIN_VALUE ){
					recommend_stock_up_tv_lable.setTextColor(textColor);
					recommend_stock_down_tv_lable.setTextColor(textColor);
				}
			}
	
		}else{
			finish();
		}

	}
	
	/**
	 * The list is requested on the first show and again every time the screen comes back, for
	 * example after the login page closes.
	 */
	public void onResume(){
		super.onResume();
		listRefreshRequest("list");
	}
	
	@Override
	protected boolean isShowShareButton() {
		return false;
	}
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// This only stores the new intent. The stock, counts and price were read once in
		// onInitActivity and are not read again here.
		this.setIntent(intent);
	}
	
	/**
	 * Returns null when there are no extras, which leaves the counts at 0 and both the price and
	 * the style config null. Otherwise it fills those fields as a side effect before returning the
	 * stock.
	 */
	private Stock getIntentStock() {
		Stock stock = null;
		// 获取上一个activity传递过来的数据
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			stock = null;
		} else{
			mRecommendStockUp = bundle.getInt(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_UP);
			mRecommendStockDown = bundle.getInt(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_DOWN);
			mPrice = bundle.getString(QiiSsContant.KEY_QUOTE_RECOMMEND_STOCK_PRICE);
			stock = (Stock) bundle.get("stock_key");
			gmuConfig = (GmuConfig) bundle.getParcelable("key_gmu_config");
		}
		return stock;
	}
	
	/*
	 * 点击向上 或 向下按钮时,对应的显示(详见:列表popupwindow)
	 */
	protected void openRecommendStockCommentPage(int flag) {
		// The popup receives mHandler and the direction flag (1 for up, -1 for down). It is placed
		// so its bottom meets the top of the up/down area: an area at screen y 1200 with a
		// 400-pixel popup puts the popup at y 800.
		if(QiiSsContant.checkLoginAuth(this)){
			mRecommendStockPopwindow = new QiiSocialStockRecommendCommentPopupWindow(this, mHandler, mStock, mPrice, flag);
			int[] location=new int[2];
			mRecommendStockUpDownAreaLl.getLocationOnScreen(location);
			mRecommendStockPopwindow.showAtLocation(mRecommendStockUpDownAreaLl, Gravity.NO_GRAVITY, location[0], location[1]-mRecommendStockPopwindow.getHeight());
		}else{
			QiiSsContant.openRegisterLogin(this);
		}
	}
	/*
	 * 组装请求参数,由请求类型来判断
	 */
	@Override
	public void listRefreshRequest(String type) {
		// The progress dialog opened here is dismissed by mHandler when any message arrives.
		QIINotificationHelper.showProgressDilalog(this,false);
		JSONObject reqParamObj = new JSONObject();
		try {
			String requestNo;
			String userInfo;
			// Only the exact type "list" builds a list request; any other value, including null or
			// empty, builds a create request.
			if (!TextUtils.isEmpty(type) && "list".equals(type)) {
				requestNo = "50001";
				userInfo = "get_Recommend_Stock_List_";
				if (mStock != null) {
					reqParamObj.put("stock_code", mStock.getStockcode());// 股票代码
					reqParamObj.put("stock_type", mStock.getMarketType());// 股票类型
				}
				// mSplitePages and mPageCount come from the base class and are sent as strings.
				reqParamObj.put("start_index", ""+mSplitePages);
				reqParamObj.put("page_size", "" + mPageCount);
			} else {
				requestNo = "50002";
				userInfo = "create_Recommend_stock_";
				
				// A parent_id of 0 marks a top-level post rather than a reply.
				reqParamObj.put("parent_id", 0);//父贴编号
				
				String contents = mRecommendStockEt.getText().toString();
				if (mStock != null) {
					reqParamObj.put("stock_code", mStock.getStockcode());// 股票代码
					reqParamObj.put("stock_type", mStock.getMarketType());// 股票类型
					// When the field is empty and a stock is known, a default phrase built from
					// the stock name is sent instead. This check does not trim, unlike
					// checkInputContent.
					if (TextUtils.isEmpty(contents)) {
						contents="我看好" + mStock.getStockName() + " !";
					}
				}
				reqParamObj.put("content", contents);//内容
			
				String pic = QiiSsContant.imageConvertToBase64String(mContext);
				reqParamObj.put("image", pic);//图片内容
				reqParamObj.put("audio", "");//语音文件信息
			}
			
			// These fields go with both request types; up_low_flag is always the literal 0
			// (neutral) from this method.
			reqParamObj.put("hsid", QIIConfig.getHsid());//hsid
			reqParamObj.put("nike_name", QIIConfig.getNickName());//用户昵称
			reqParamObj.put("reference_price", mPrice);//参考价格
			reqParamObj.put("up_low_flag", 0);//向上还是向下  0 中立 1 向上 -1向下
			
			String src = QIIConfig.getAppId();
			reqParamObj.put("src", src);
			
			// The serial number is userInfo followed by requestNo, for example
			// "get_Recommend_Stock_List_" plus "50001". The handler compares replies against
			// exactly these strings.
			QIIHttpPost.sendAsyncPostRequest(this,userInfo+requestNo, requestNo, reqParamObj, mHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 股票评论 handler
	 */
	@SuppressLint("HandlerLeak")
	public Handler mHandler = new Handler() {
		// Refresh indicators and the progress dialog are stopped for every message, before the
		// payload is checked, so replies without a JSONObject still clear the loading state.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			onLoad();
			QIINotificationHelper.dismissProgressDialog();
			if(msg==null || !(msg.obj instanceof JSONObject)){
				return ;
			}
			JSONObject retObj  = (JSONObject) msg.obj;
			int msgWhat = msg.what;
			switch (msgWhat) {
				// For what 1024, a reply that contains error_no counts as a failure, and the
				// serial_number decides which message is shown.
				case 1024:
					try {
						String getRecoStockLISTUs = "get_Recommend_Stock_List_50001";
						String createRecommendStock = "create_Recommend_stock_50002";
						// mHandler is also given to the popup and the list adapter, so replies to
						// their requests arrive here too; this class never builds the reply serial
						// itself.
						String replyRecoStockLISTUs = "reply_Recommend_stock_50002";
						if (retObj.has("error_no")) {// 请求失败
							if(retObj.has("serial_number") && getRecoStockLISTUs.equals(retObj.get("serial_number"))){
								QIINotificationHelper.showMessage("获取评论信息失败");
							}else if((retObj.has("serial_number") && createRecommendStock.equals(retObj.get("serial_number")))){
								QIINotificationHelper.showMessage("创建评论信息失败");
								QiiSsContant.closeSoftKeybord(mRecommendStockEt);
							}else if((retObj.has("serial_number") && replyRecoStockLISTUs.equals(retObj.get("serial_number")))){
								QIINotificationHelper.showMessage("评论失败");
							}
						} else {
							if(retObj.has("serial_number") && getRecoStockLISTUs.equals(retObj.get("serial_number"))){
								parserGetRecommendStockData(retObj);
							}else if(retObj.has("serial_number") && createRecommendStock.equals(retObj.get("serial_number"))){
								QIINotificationHelper.showMessage("创建评论信息成功!");
								// The field is cleared and the keyboard closed only if it still
								// has text, but the list is reloaded either way.
								String commentContent = mRecommendStockEt.getText().toString().trim();
								if(!TextUtils.isEmpty(commentContent)){
									mRecommendStockEt.setText("");
									QiiSsContant.closeSoftKeybord(mRecommendStockEt);
								}
								//创建成功后刷新界面
					    		listRefreshRequest("list");
							}else if(retObj.has("serial_number") && replyRecoStockLISTUs.equals(retObj.get("serial_number"))){
								QIINotificationHelper.showMessage("评论评论成功!");
								QiiSsContant.closeSoftKeybord(mRecommendStockEt);
					    		listRefreshRequest("list");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1025:
					try {
						// For what 1025, the text to show is read from the RequestNetworkException
						// key.
						QIINotificationHelper.showMessage((String) retObj.get("RequestNetworkException"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
	
	/*
	 * 内容点击事件(向上/向下)
	 */
	private View.OnClickListener recommendStockBtnOnClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.recommend_stock_comment_send_btn:											//发送评论
				sendRecommendStockComment();
				break;
			case R.id.recommend_stock_up_iv:														//点击向上按钮
				openRecommendStockCommentPage(1);
				break;
			case R.id.recommend_stock_down_iv:													//点击向下按钮
				openRecommendStockCommentPage(-1);
				break;
			}
		}
	};
	
	/**
	 * 点击评论按钮 
	 */
	protected void sendRecommendStockComment() {
		// The status is set before the login check, so it becomes SendComment even when the user
		// is sent to the login page.
		mCurrentRequestStatus = RequestStatus.SendComment;
		if(!QiiSsContant.checkLoginAuth(this)){
			QiiSsContant.openRegisterLogin(this);
		}else{
			if(checkInputContent()){
				listRefreshRequest("comment");
			}else{
				QiiSsContant.showToast(mContext,"评论内容不能为空，且限制在80个字以内!");
			}
		}
	}
	/**
	 * 检查要输入的数据合法性
	 * @return 内容非空且不超过80个字时为true
	 */
	private boolean checkInputContent(){
		boolean flag = false;
		// The text is trimmed before measuring: "  abc  " has length 3 and passes, while 81
		// characters after trimming fail.
		String commentContent=mRecommendStockEt.getText().toString().trim();
		if(!TextUtils.isEmpty(commentContent)){
			int len = commentContent.length();
			if(len>0 && len<=80){
				flag =true;
			}
		}
		return flag;
	}
	
	/**
	 * This listener is what the XScrollView calls; a pull-down reloads the list from the first
	 * stored index.
	 */
	XScrollView.IXScrollViewListener sIXScrollViewListener = new XScrollView.IXScrollViewListener() {
		@Override
		public void onRefresh() {
			listRefreshRequest("list");
		}

		@Override
		public void onLoadMore() {
			mRefreshList.stopLoadMore();
			mRefreshList.stopRefresh();
		}
	};
	/**
	 * 解析已推荐的股票数据
	 * @param retObj
	 * @throws JSONException
	 */
	protected void parserGetRecommendStockData(JSONObject retObj) throws JSONException {
		// The counters and the adapter are rebuilt on every parse, so totals never carry over from
		// an earlier reply.
		mUpFlag = 0;
		mDownFlag = 0;
		mBaseAdapter = new QuoteRecommendStockListAdapter(mContext, this, mHandler,gmuConfig);
		// If data or recommendations is missing, the JSONException reaches the handler's catch and
		// is only logged, leaving the labels and list unchanged.
		JSONArray prsJsonArr = retObj.getJSONObject("data").getJSONArray("recommendations");
		ArrayList<QiiQuoteRecommendStockBean>  prsList = new ArrayList<QiiQuoteRecommendStockBean>();
		if(prsJsonArr!=null){
			int len = prsJsonArr.length();
			for(int pItem=0;pItem<len;pItem++){
				JSONObject pfbItemJsonObj = prsJsonArr.getJSONObject(pItem);
				QiiQuoteRecommendStockBean pfdBean =new QiiQuoteRecommendStockBean();
				// Children are built with the same "p" flag, so their directions are counted as
				// well. A parent marked 1 with children marked -1 and 1 gives up 2 and down 1.
				if(pfbItemJsonObj.has("children")){
					JSONArray cfbJsonArr = pfbItemJsonObj.getJSONArray("children");
					if(cfbJsonArr!=null){
						int cLen = cfbJsonArr.length();
						ArrayList<QiiQuoteRecommendStockBean>  cfdList = new ArrayList<QiiQuoteRecommendStockBean>();
						for(int cItem=0 ; cItem< cLen; cItem++){
							QiiQuoteRecommendStockBean cfbBean = new QiiQuoteRecommendStockBean();
							buildRecommendStockObj(cfbJsonArr.getJSONObject(cItem),cfbBean ,"p");
							cfdList.add(cfbBean);
						}
						pfdBean.setChildren(cfdList);
					}
				}
				// The parent is filled after its children, and its own flag is counted at that
				// point.
				buildRecommendStockObj(pfbItemJsonObj, pfdBean,"p");
				prsList.add(pfdBean);
				//更新组件中的向上 向下股票数量显示
				mRecommendStockUpTvValue.setText(""+mUpFlag);
				mRecommendStockDownIvValue.setText(""+mDownFlag);
			}
			((QuoteRecommendStockListAdapter)mBaseAdapter).setAdapters(prsList);
			mListView.setAdapter(mBaseAdapter);
			mBaseAdapter.notifyDataSetChanged();
		}
	}
	/**
	 * 创建对象
	 * @param recommStockObj
	 * @throws JSONException
	 */
	private void buildRecommendStockObj(JSONObject recommStock_, QiiQuoteRecommendStockBean recommStockObj,String countFlag)
			throws JSONException {
		// id and parent_id must be JSON integers for these casts to succeed, and every getString
		// below throws when its key is missing, which aborts the whole parse.
		int id = (Integer) recommStock_.get("id");
		int parent_id = (Integer) recommStock_.get("parent_id");
		String nickName = recommStock_.getString("nike_name");
		String content = recommStock_.getString("content");
		String createtime =recommStock_.getString("create_time");
		try {
			// A time that does not parse is logged and kept exactly as received.
			createtime = dateTimeFormat.format(dateTimeFormat.parse(createtime));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String stock_type = recommStock_.getString("stock_type");
		String stock_code = recommStock_.getString("stock_code");
		int up_low_flag = 0;
		// A missing or non-integer up_low_flag is logged; the setter is skipped, the flag stays 0,
		// and the item is not counted.
		try {
		up_low_flag = (Integer) recommStock_.get("up_low_flag");
		recommStockObj.setUp_low_flag(up_low_flag);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String reference_price = recommStock_.getString("reference_price");
		String image = recommStock_.getString("image");
		String audio = recommStock_.getString("audio");
		String hsid = recommStock_.getString("hsid");
		recommStockObj.setId(id);
		recommStockObj.setParent_id(parent_id);
		recommStockObj.setNike_name(nickName);
		recommStockObj.setStock_code(stock_code);
		recommStockObj.setStock_type(stock_type);
		// The price is stored only if it parses above 0.001: "12.5" is kept, while "0", "0.000" or
		// non-numeric text are dropped.
		if(reference_price!=null){
			try {
				float value = Float.parseFloat(reference_price);   
				if(value > 0.001){  
					recommStockObj.setReference_price(reference_price);
				}  
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}  
		}
		
		recommStockObj.setContent(content);
		recommStockObj.setCreate_time(createtime);
		recommStockObj.setImage(image);
		recommStockObj.setAudio(audio);
		recommStockObj.setHsid(hsid);
		// 用户等级
		recommStockObj.setLevelName(recommStock_.optString("level_name"));
		if(!TextUtils.isEmpty(countFlag) && "p".equals(countFlag)){
			//计算各自向上向下多少股票 （即:childern)
			if(up_low_flag == 1){
				mUpFlag++;
			}else if(up_low_flag == -1){
				mDownFlag++;
			}
		}
	}
	//返回数据为热聊 以及 到了评论后刷新的数据使用
	@Override
	public void getResponseReturnDo_RecommendStock(QiiSocialRecommendStockReferenceContent returnDatas) {
		// This path uses a different adapter and local counters instead of the fields. An empty
		// reference list still updates mHasMore but then returns, leaving the list and labels
		// unchanged.
		if(returnDatas!=null){
			QiiSocialRecommendStockReferencere[] referenceList =returnDatas.getContent().getReferencelist();
			if(referenceList!=null){
				int size = referenceList.length;
				mHasMore = size == mPageCount?true:false;
				if(size ==0){
					return ;
				}
				mBaseAdapter = new SocialStockRecommendListAdapter(mContext,this);
				int up_=0,down_=0;
				for(int swl=0;swl<size;swl++){
					QiiSocialRecommendStockReferencere recommendStockReferece =referenceList[swl];
					// 关键字格式: #股票名称_股票代码#
					String keyWord = "";
					if(mStock!=null){
						// The keyword has the form "#" plus stock name, "_", stock code, "#", and
						// it stays empty without a stock.
						keyWord = "#"+mStock.getStockName()+"_"+mStock.getStockcode()+"#"; 
					}
					if(recommendStockReferece.getUpdownflag() == 1){
						++up_;
					}else if(recommendStockReferece.getUpdownflag() == -1){
						++down_;
					}
					((SocialStockRecommendListAdapter)mBaseAdapter).addItem(keyWord, recommendStockReferece);
				}
				
				//更新组件中的向上 向下股票数量显示
				mRecommendStockUpTvValue.setText(""+up_);
				mRecommendStockDownIvValue.setText(""+down_);
				mListView.setAdapter(mBaseAdapter);
				mBaseAdapter.notifyDataSetChanged();
				//数量增加时发送广播,通知更新人数
				if((up_+down_)>(mRecommendStockUp+mRecommendStockDown)){
							Intent sIntent = new Intent();
							sIntent.setAction("qii.change.stock.recommend.up.down.number.list.Action");
							sIntent.putExtra("up_down_flag_num", (up_ + down_));
							sendBroadcast(sIntent);
				}
			}
		}
	}
	
	@Override
	public void onLoadMore() {
		// Pull-up loading is disabled, so this only stops both indicators.
		mRefreshList.stopLoadMore();
		mRefreshList.stopRefresh();
	}
	
	private void onLoad() {
		mRefreshList.stopRefresh();
		mRefreshList.stopLoadMore();
	}

	@Override
	public Stock getStock() {
		return mStock;
	}

	@Override
	public void getResponseReturnDo_common(QiiCommonResult returnDatas) {
		// After a common result, the field is cleared, the status returns to RequestList, and the
		// list is reloaded.
		mRecommendStockEt.setText("");
		QiiSsContant.showToast(mContext,"评论成功!");
		QiiSsContant.closeSoftKeybord(mRecommendStockEt);
		//刷新列表
		mCurrentRequestStatus = RequestStatus.RequestList;
		listRefreshRequest("list");
	}
}
