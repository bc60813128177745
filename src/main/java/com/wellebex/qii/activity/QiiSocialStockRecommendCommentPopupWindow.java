/*
 * Popup that shows a stock's name, code and reference price, with the price coloured by an up/down
 * flag, and collects a comment. On confirm it posts request 50002 through QIIHttpPost, with the
 * caller's Handler receiving the reply, and dismisses at once. The soft keyboard is opened on a
 * timer and can be closed once that timer has run. GetDataAsyncTask is a separate path that posts
 * request 30006 through HttpManager. It parses the string reply with Gson and signals the same
 * Handler on success.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.communication.HttpManager;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.model.Stock;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 股票荐股
 */
public class QiiSocialStockRecommendCommentPopupWindow extends PopupWindow{
	
	/**上下文*/
	private Activity mContext;
	/**主线程Handler*/
	private Handler mHandler;
	/**系统服务*/
	private LayoutInflater mInflater;

	/**评论内容*/
	private EditText mCommentEt;
	/**股票名称*/
	private TextView mNameCodeTv;
	/**股票价格*/
	private TextView mPriceTv;
	/**确定*/
	private Button mConfirmBtn;
	/**取消*/
	private Button mCancelBtn;
	/**股票数据*/
    private Stock mStock;
    /**股票涨跌标志*/
    private int mUpDownFlag;
    /**股票价格*/
    private String mPrice;
	
	/**
	 * 构造函数
	 */
	public QiiSocialStockRecommendCommentPopupWindow(final Activity act,final Handler handler,final Stock stock,final String price,final int upDownFlag){
		// A null stock leaves the name label unset and drops stock_code and stock_type from the
		// request. The Handler is only stored; replies reach it through the network helpers.
		super(act);
		this.mContext = act;
		this.mHandler = handler;
		this.mUpDownFlag = upDownFlag;
		this.mStock = stock;
		this.mPrice = price;
		
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View recommendStockView = mInflater.inflate(R.layout.activity_qii_social_recommend_stock_comment, null);
			
		// 获得控件
		mCommentEt	= (EditText) recommendStockView.findViewById(R.id.recommend_stock_comment_et);
		mNameCodeTv	= (TextView) recommendStockView.findViewById(R.id.recommend_stock_comment_stock_name_code);
		mPriceTv	= (TextView) recommendStockView.findViewById(R.id.recommend_stock_comment_price_value);
		mConfirmBtn = (Button)recommendStockView.findViewById(R.id.recommend_stock_comment_btn_confirm);
		mCancelBtn  = (Button)recommendStockView.findViewById(R.id.recommend_stock_comment_btn_cancel);
		
		// 设置控件值
		if(stock != null){
			mNameCodeTv.setText(stock.getStockName() + "(" + stock.getStockcode() + ")");
		}
		
		// Flag 1, flag -1 and any other value each select their own opaque text colour for the
		// price.
		if(upDownFlag == 1){
			mPriceTv.setTextColor(0xffD61100);
		}else if(upDownFlag == -1){
			mPriceTv.setTextColor(0xff2D8133);
		}else{
			mPriceTv.setTextColor(0xff888888);
		}
		
		mPriceTv.setText(price);
		
		// 设置监听
		mConfirmBtn.setOnClickListener(btnOnClickListener); 
		mCancelBtn.setOnClickListener(btnOnClickListener); 
	
		// 弹出软件盘
		autoOpenSoftKeyboard();
		
		// 初始化参数	
		setContentView(recommendStockView);
		// On a 1080x1920 display the popup is 1030 wide and 640 high: the full width minus 50, and
		// one third of the height.
		int screenWidth = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		int screenHight= ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
		this.setWidth(screenWidth - 50);
		this.setHeight(screenHight / 3);
		// Focus is needed so the EditText inside the popup can take keyboard input.
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.update();
	}

	/** 点击监听 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			// The popup is dismissed without waiting for the reply. The outcome is handled by the
			// caller's Handler, matched on the serial "create_Recommend_stock_50002".
			case R.id.recommend_stock_comment_btn_confirm:
				// 发荐股评论
				sendRecommendStockCommentRequest();
				dismiss();
				break;
			case R.id.recommend_stock_comment_btn_cancel:
				dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发荐股评论
	 */
	protected void sendRecommendStockCommentRequest() 
	{
		JSONObject reqParamObj = new JSONObject();
		
		try 
		{
			reqParamObj.put("hsid", QIIConfig.getHsid());			// hsid
			reqParamObj.put("parent_id", 0); 						// 请求时都是0
			reqParamObj.put("nike_name", QIIConfig.getNickName());	// 昵称
			String contents = mCommentEt.getText().toString();
			if(mStock!= null)
			{				
				reqParamObj.put("stock_code", mStock.getStockcode());
				reqParamObj.put("stock_type", mStock.getMarketType());
				// Empty text is replaced only when a stock exists. A flag above 0 gives the
				// favourable phrase, and 0 or a negative flag gives the unfavourable one. With no
				// stock, an empty content is sent.
				if(TextUtils.isEmpty(contents))
				{
					if(mUpDownFlag > 0){
						contents = "我看好 " + mStock.getStockName() + " !";
					}else{
						contents = "我不看好 " + mStock.getStockName() + " !";
					}
				}
			}
			reqParamObj.put("reference_price", mPrice);	// 参考价格
			reqParamObj.put("up_low_flag", mUpDownFlag);	// 涨跌标识
			reqParamObj.put("content", contents);			// 评论内容
			
			// 图片base64信息
			String pic=QiiSsContant.imageConvertToBase64String(mContext);
			reqParamObj.put("image", pic);			
			reqParamObj.put("audio", "");	
			
			// 来源
			String src = QIIConfig.getAppId();
			reqParamObj.put("src", src);
			
			
			QIIHttpPost.sendAsyncPostRequest(mContext, "create_Recommend_stock_50002", "50002", reqParamObj, mHandler);
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
	}
	
	/** 弹出软件盘*/
	InputMethodManager inputManager = null;
	public void autoOpenSoftKeyboard(){		
		Timer timer = new Timer();
		// The task runs on the Timer's own thread after 998 ms, not on the UI thread.
		timer.schedule(new TimerTask()
		{
			@Override
			public void run()
			{
				inputManager = (InputMethodManager) mCommentEt.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(mCommentEt, 0);
			}
		}, 998);
	}

	/** 关闭软键盘 */
	public void closeSoftKeybord()
	{
		if(inputManager != null && inputManager.isActive())
		{
			inputManager.hideSoftInputFromWindow(mCommentEt.getWindowToken(), 0);
		}
	}
	
	/**
	 * 获取数据
	 */
	public class GetDataAsyncTask extends AsyncTask<Object, Object, Object>{

		private String mType   				= "";
		private int mSocialContractType     = 0;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			 	
			// The phone number fills both token and username, and hsid fills wname.
			HashMap<String,Object> mRequestMapParam =new HashMap<String, Object>();
			mRequestMapParam.put("updownflag", mUpDownFlag);
			mRequestMapParam.put("token",       QIIConfig.getPhoneNo());
			mRequestMapParam.put("username",    QIIConfig.getPhoneNo());
			mRequestMapParam.put("wname",       QIIConfig.getHsid());
			String contents = mCommentEt.getText().toString();
			if(mStock!= null)
			{				
				mRequestMapParam.put("stockcode", mStock.getStockcode());
				mRequestMapParam.put("stocktype", mStock.getMarketType());
				// Unlike the popup's send path, the default text here is always the favourable
				// phrase, whatever the flag.
				if(TextUtils.isEmpty(contents))
				{
					contents = "我看好 " + mStock.getStockName() + " !";
				}
			}
			mRequestMapParam.put("price", mPrice);
			mRequestMapParam.put("content", contents);
			
			String results = "";
			// Any exception leaves results as "", and that value reaches onPostExecute.
			try{
				String url = QIIConfig.QII_SERVER_ROOT + "service";
				results = HttpManager.sendJsonRequestToService_(url, "30006", "", mRequestMapParam,mHandler);
			}catch(Exception e){
				e.printStackTrace();
			}
		    return results;
		}

		@Override
		protected void onPostExecute(Object result) 
		{
			super.onPostExecute(result);
			// The keyboard is closed before the reply is parsed, whatever the outcome.
			closeSoftKeybord();
			
			Gson goson = new GsonBuilder().create();
			QiiCommonResult returnDatas = goson.fromJson((String)result,new TypeToken<QiiCommonResult>(){}.getType());
			// Gson returns null for an empty string, so a failed request produces no message.
			if(returnDatas != null){
				String retCode = returnDatas.getRetcode();
				if(!TextUtils.isEmpty(retCode)){
					int retCodeI = Integer.parseInt(retCode);
					// Retcode 10000 shows a failure notice. Retcode 20000 sends message what 2342
					// to the Handler and shows a success toast. Every other code is ignored.
					switch (retCodeI) {
					case 10000:
						QIINotificationHelper.showMessage("评论失败!");
						break;
					case 20000:
						Message msg = new Message ();
						msg.what = 2342;
						mHandler.sendMessage(msg);
						QiiSsContant.showToast(mContext,"评论成功!");
						break;
					default:
						break;
					}
				}
			}
		}
	}
}
