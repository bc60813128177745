/*
 * Hosts one web page inside a hybrid fragment and answers the page's bridge calls. initView builds
 * a root layout holding the HybridView and an optional bottom menu bar. onMessage reacts to
 * page-start and page-finish events: it copies a login cookie, injects scripts, and then asks the
 * page through JavaScript for an icon and share data, which come back through justifyWebIconCanUse
 * and fillDataFromJs. The public bridge methods (key/value storage, stock search and quotes,
 * navigation, my-stock list) reply through fireEvent with an envelope of "data" plus "info"
 * holding errorcode and errormessage. Quote queries finish asynchronously on mHandler. Sharing
 * runs through a screenshot, an edit dialog, a location fix and then a POST request.
 */
package com.wellebex.framework;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.utils.Encrypt3Des;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.fragment.QiiHybridFragment;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.QiiStockUtils;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.net.DataCenterFactory;
import com.wellebex.quote.net.IDataCenter;
import com.wellebex.quote.net.QiiDataCenterMessage;
import com.wellebex.quote.tools.FormatUtils;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HSMenuWebPageActivity extends QiiHybridFragment {
	/**
	 * Log tag used when copying the auth cookie fails in onMessage.
	 */
	public static final String TAG = HSMenuWebPageActivity.class.getName();
	/** preference文件头 */
	private static final String SharedPreferencesFileName = "_app_data_";
	/**
	 * Horizontal bar at the bottom of mMainView with one button per menu entry from initMenu;
	 * showMenu only makes it visible while it has children.
	 */
	private LinearLayout mBottomMenuView;

	/**
	 * Created in initView; navigation, the bridge methods and the page hooks all read its web
	 * view, so they depend on initView having run first.
	 */
	private HybridView mHybridView;
	private SparseArray<String> mCallbacks;
	private SparseArray<Object> mExtraDatas;

	private Context mContext;

	private String mCurrentAppName;
	/**
	 * Root layout set as content view; it is also the source of the share screenshot, and its
	 * message queue runs the delayed network-location fallback.
	 */
	private RelativeLayout mMainView;

	/**
	 * Created each time a share is confirmed; onPause stops its location updates and onResume
	 * restarts them until a fix has been taken.
	 */
	private QiiBrowserLoactionHelper mQiiBrowserLoactionHelper;
	private String mRardarResultDisplayIconURL;

	boolean hasAdd = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Captured before super.onCreate so that initView, called later through onInitActivity,
		// can build views with it.
		mContext = getActivity();
		Bundle bundle = getActivity().getIntent().getExtras();
		if (bundle != null)
		{
			// Writes the useBrowserHistory flag back into the intent before super.onCreate reads
			// it; an intent with no extras gets no flag.
			bundle.putString("useBrowserHistory", "true");
			getActivity().getIntent().putExtras(bundle);
		}

		// Click handler for the share-to-cloud menu entry: check the network, then check login,
		// then snapshot the page, then show an edit dialog, and on confirm start a location fix
		// whose result triggers the upload.
		this.mShareToHopesCloudOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// The popup is dismissed first, so it closes even when an early return follows.
				getPopupWindow().dismiss();
				if(!QIIHttpPost.isNetworkConnected()){
					Toast.makeText(getActivity(), "请确认您的网络已经开启", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// A disabled GPS only produces a hint and does not stop the share, because the
				// location helper falls back to the network provider after 3 seconds.
				LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
				
				// 判断GPS模块是否开启，未开启时提示用户
				if(!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)){
					Toast.makeText(getActivity(), "如需获得更精确的定位，请打开您的GPS", Toast.LENGTH_SHORT).show();
				}
				
				// A user who is not logged in is sent to the login page on the server root
				// instead, and no share is prepared.
				boolean isLoginSucc = QiiSsContant.checkLoginAuth(getActivity());
				if (!isLoginSucc) {
					String url = QIIConfig.QII_SERVER_ROOT + "login.jsp";
					String title = "登陆";
					JSONObject param;
					try {
						param = new JSONObject("{'title':'" + title+ "','startpage':'" + url + "'}");
						Core.getInstance(getActivity()).openPage("qiionepage",param);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {

					try {
						final JSONObject reqParamObj = new JSONObject();
						HybridWebView webView = getHybridView().getWebView();
						String content = webView.getUrl();

						Bitmap rardarResultIconImage;
						
						// Renders mMainView into an ARGB_8888 bitmap the size of the view and
						// sends it as Base64 PNG with no line breaks, so the value stays on one
						// JSON line.
						View view = mMainView;
						rardarResultIconImage = Bitmap.createBitmap(view.getWidth(),view.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(rardarResultIconImage);
						view.draw(canvas);
						
						// bmpToByteArray is told to recycle the bitmap, so it cannot be reused for
						// the dialog preview below.
						String image = Base64.encodeToString(bmpToByteArray(rardarResultIconImage, true), Base64.NO_WRAP);

						reqParamObj.put("image", image);

						//弹出并获取输入框内容的对话框
						
						LayoutInflater inflater = getLayoutInflater(getArguments());  
			            final View dialogView = inflater.inflate(R.layout.qii_sharetohopescloud_dialog_layout, null);  
			            
			            ImageView shareToHopesCloudPic = (ImageView)dialogView.findViewById(R.id.shareToHopesCloudPic);
			            TextView shareToHopesCloudURL = (TextView)dialogView.findViewById(R.id.shareToHopesCloudURL);
			            final EditText contentView = (EditText)dialogView.findViewById(R.id.content);
			            //向dialog的输入框中加入默认值
			            contentView.setText(getHybridView().getWebView().getTitle());
			            
			            //并且设置游标到文本末尾
			            contentView.setSelection(contentView.getText().toString().length());
			            // The page title is the default description; on confirm it is replaced
			            // only when the user's text is not blank after trimming.
			            reqParamObj.put("description", getHybridView().getWebView().getTitle());
			            
			            Button confirm = (Button)dialogView.findViewById(R.id.confirm);
			            Button cancle = (Button)dialogView.findViewById(R.id.cancle);
			            
			            
			            Bitmap bmntmp;
						
						// A second snapshot is drawn for the preview because the first bitmap has
						// already been recycled.
						View viewtmp = HSMenuWebPageActivity.this.mMainView;
						bmntmp = Bitmap.createBitmap(viewtmp.getWidth(),viewtmp.getHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvastmp = new Canvas(bmntmp);
						viewtmp.draw(canvastmp);
			            shareToHopesCloudPic.setImageBitmap(bmntmp);
			            
			            // The source label is the page URL cut at the index returnPosition
			            // reports; when that index is -1 the variable stays null.
			            String urlsurcefrom = null;
			            if(returnPosition(content)!=(-1)){
			            	urlsurcefrom = content.substring(0,returnPosition(content));
			            }
			            shareToHopesCloudURL.setText(" 来自:\r\n "+urlsurcefrom);
			            
			            
			            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).create();    
		            	// Zero spacing on every side lets the custom layout fill the dialog.
		            	dialog.setView(dialogView, 0, 0, 0, 0);
		            	dialog.show();
		            	
		            	// The EditText travels as the button's tag, and the confirm handler reads
		            	// the user's text back from it.
		            	confirm.setTag(contentView);
		            	confirm.setOnClickListener(new View.OnClickListener() {  
				            @Override  
				            public void onClick(View v) {  
				            	try {
				            		dialog.dismiss();
				            		
				            		EditText contentView_backup = (EditText)v.getTag();
				            		if(!contentView_backup.getText().toString().trim().equals("")){
										reqParamObj.put("description",contentView_backup.getText().toString());
				            		}
				            		
									//定位成功后发送分享数据
									mQiiBrowserLoactionHelper = new QiiBrowserLoactionHelper(reqParamObj);
									mQiiBrowserLoactionHelper.startTelphoneLocationDiscover();
			            			
								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) { 
									e.printStackTrace();
								}
				            	
				            }  
				        });  
		            	
				        cancle.setOnClickListener(new View.OnClickListener() {  
				            @Override  
				            public void onClick(View v) {  
				            	dialog.dismiss();  
				            }  
				        });  
						
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		};
		// Runs after the share listener is assigned, so the field is already set when the base
		// class's onCreate executes.
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restarts discovery only if a share is waiting and no fix has been taken yet, because
		// onPause removed the location listener.
		if (mQiiBrowserLoactionHelper != null && !mQiiBrowserLoactionHelper.isGetLoaction) {
			try {
				mQiiBrowserLoactionHelper.startTelphoneLocationDiscover();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		// Location updates are removed before pausing so the listener does not keep running while
		// the page is in the background.
		if (mQiiBrowserLoactionHelper != null) {
			mQiiBrowserLoactionHelper.removeLocationUpdate();
		}
		super.onPause();
		try {
			// Reads only the first cookie pair for the current URL; its value, once URL-decoded,
			// must be JSON carrying auth_id, user_token and phone, otherwise the catch below
			// swallows the error.
			CookieManager cookieManager = CookieManager.getInstance();
			String cookie = cookieManager.getCookie(getHybridView().getWebView().getUrl());
			if (!TextUtils.isEmpty(cookie)) {
				// For "k=%7B...%7D; other=1", splitting on ";" then on "=" gives ["k",
				// "%7B...%7D"], and index 1 is decoded.
				String st1[] = cookie.split(";")[0].split("=");

				if (st1 != null && st1.length >= 2) {
					JSONObject jsonObject = new JSONObject(URLDecoder.decode(st1[1],"UTF-8"));
					String auth_id = (String) jsonObject.get("auth_id");
					String user_token = (String) jsonObject.get("user_token");
					String phone = (String) jsonObject.get("phone");

					// 获取到本地hsid
					JSONObject reqParamObj = new JSONObject();
					// A missing local hsid is sent as an empty string rather than left out.
					String hsid = QIIConfig.getHsid();
					if (!TextUtils.isEmpty(hsid)) {
						reqParamObj.put("hsid",hsid);
					}else{
						reqParamObj.put("hsid","");
					}
					// 网页中的 auth_id 与本地 hsid 不一致时调用用户激活接口
					if (!auth_id.equals(hsid)) {
						String src = QIIConfig.getAppId();
						String uuid = QiiSsContant.getMyUUID(getActivity());
						reqParamObj.put("src",src);  
						reqParamObj.put("uuid",uuid); 
				
						QIIHttpPost.sendAsyncPostRequest(getActivity(),"useractive_login_10006","10006",reqParamObj,mUserActiveLoginHandler);

					}
					// The page's token, phone and auth_id are written to config in every case,
					// match or not.
					Core.getInstance(getActivity()).writeConfig("user_token", user_token);
					Core.getInstance(getActivity()).writeConfig("phone_no", phone);
					Core.getInstance(getActivity()).writeConfig("hsid", auth_id);
					
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	// QII用户激活接口返回
	private Handler mUserActiveLoginHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject) msg.obj;
			}
		}
	};
	
	/**
	 * Reply to the share upload: it counts as success only if the reply has data.id, and a missing
	 * field or parse error shows the failure toast. Objects that are not JSONObject are ignored.
	 */
	private Handler mBrowserHopesCloudShareHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject) msg.obj;
				if(retObj == null){
					Toast.makeText(getActivity(), "分享失败，请检查您的网络环境，稍后再试！", Toast.LENGTH_SHORT).show();
					return;
				}else{
					try {
						retObj.getJSONObject("data").getString("id");
					    Toast.makeText(getActivity(), "分享成功", Toast.LENGTH_SHORT).show();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(getActivity(), "分享失败，请检查您的网络环境，稍后再试！", Toast.LENGTH_SHORT).show();
					}
				}
			}
		}
	};
			
	/**
	 * Turns the base class's search button into a plain-text close button that routes clicks to
	 * mOnClickListener.
	 */
	private void showCloseButton(boolean show) {
		mSearchBtn.setText("关闭");
		mSearchBtn.setBackgroundResource(0);
		mSearchBtn.setVisibility(View.VISIBLE);
		mSearchBtn.setOnClickListener(mOnClickListener);
	}

	/**
	 * The search button acts as close here and leaves the page through ActivityManager.
	 */
	@Override
	protected void onSearchButtonClick(View view)
	{
		ActivityManager.getInstance().back();

	}

	/**
	 * Hardware back steps back through the web view's history and leaves the page only when there
	 * is no earlier entry.
	 */
	@Override
	public void onBackPressed()
	{


			HybridWebView webview = mHybridView.getWebView();

			if (webview == null)
			{
				ActivityManager.getInstance().back();
			} else
			{
				WebBackForwardList webBackForwardList = webview
						.copyBackForwardList();
				// Both canGoBack and a current index above 0 are required before goBack is called;
				// otherwise the whole page is closed.
				int idx = webBackForwardList.getCurrentIndex();
				if (webview.canGoBack() && idx > 0)
				{
					webview.goBack();
				} else
				{
					ActivityManager.getInstance().back();
				}
			}

	}

	@Override
	public Object onMessage(String id, Object data)
	{
		Activity a = getActivity();
		Object o = "";
		// Once the activity is gone, finishing, or the fragment is being removed, the event is
		// answered with "" and super is not called.
		if (a == null || a.isFinishing() || this.isRemoving())
		{
			return o;
		}

		if ("onPageFinished".equals(id))
		{

			WebView webView = mHybridView.getWebView();
			String titleNameString = webView.getTitle();
			if (!TextUtils.isEmpty(titleNameString))
			{
				// Pages titled "资讯详情" keep their fixed title; any other page takes the document
				// title once it is non-empty.
				if (!mPrimaryTitle.equals("资讯详情"))
				{
					setTitle(titleNameString);

				}
			}

			// Every script in mJsToInject is loaded in array order through readJs after each page
			// finishes, because a new page does not keep earlier injections.
			for (int i = 0; i < mJsToInject.length; i++)
			{
				String scriptStr = readJs(mJsToInject[i]);
				webView.loadUrl(scriptStr);

			}

			injectJSAPI(webView);
			// The more button and the JavaScript data requests run 500 ms later, after the
			// injection calls above have been queued on the web view.
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					 showMoreButtonAndInitiateContent();
				}
			},500);
			
			
			try {

				WebBackForwardList backLists = webView
						.copyBackForwardList();

				// Reads the current history index for the close-button decision; a failure while
				// copying the history is only logged.
				if (backLists != null && backLists.getCurrentIndex() > 1) {
					showCloseButton(true);
				} else {
					showCloseButton(false);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if("onPageStarted".equals(id)) {

			// The more button stays disabled from page start until fillDataFromJs delivers that
			// page's share data.
			mMoreBtn.setEnabled(false);

				// If a cookie is stored under "light.auth", its value is set on the current page
				// URL and synced before loading continues.
				String cookieValue = CookieManager.getInstance().getCookie("light.auth");
				
				if(!TextUtils.isEmpty(cookieValue)){
					CookieManager cookieManager = CookieManager.getInstance();
					cookieManager.setAcceptCookie(true);
					try 
					{
						cookieManager.setCookie(getHybridView().getWebView().getUrl(), cookieValue);
					} catch (Exception e) {
						Log.d(TAG, "set cookie failed");
						e.printStackTrace();
					}
					CookieSyncManager.getInstance().sync();
				}
		}
		// Every event, handled here or not, is passed on to the base class, and its result is
		// returned.
		o = super.onMessage(id, data);
		return o;

	}

	/**
	 * parse the realtime data and json format to browser
	 */
	protected void processRealtimeRequest(QiiDataCenterMessage dataMessage)
	{
		// Turns a realtime quote into JSON for the page callback: opening, last, previous close,
		// high and low prices, plus bid and offer ladders of {price, count}. All of them are
		// formatted with the stock's own rules. Nothing is sent when the user info carries no
		// callback.
		Realtime realtime = dataMessage.getMessageData(null);
		JSONObject result = new JSONObject();

		String callback = (String) dataMessage.getUserInfo();
		if (!TextUtils.isEmpty(callback))
		{
			try
			{
				Stock stock = new Stock(realtime.getCode(),
						realtime.getCodeType());
				result.put("code", realtime.getCode());
				result.put("OpenPx",
						FormatUtils.formatPrice(stock, realtime.getOpenPrice()));
				result.put("LastPx",
						FormatUtils.formatPrice(stock, realtime.getNewPrice()));
				result.put("PreClosePrice",
						FormatUtils.formatPrice(stock, realtime.getPreClosePrice()));
				result.put("HighPx",
						FormatUtils.formatPrice(stock, realtime.getHighPrice()));
				result.put("LowPx", FormatUtils.formatPrice(stock, realtime.getLowPrice()));

				JSONArray bidPriceLevel = new JSONArray();
				// Ladder entries keep the order of the quote's lists, so the page receives levels
				// exactly as the data center ordered them.
				ArrayList<Realtime.PriceVolumeItem> priceList = realtime.getBuyPriceList();
				for (Realtime.PriceVolumeItem priceVolumeItem : priceList)
				{
					JSONObject item = new JSONObject();
					item.put("price",
							FormatUtils.formatPrice(stock, priceVolumeItem.price));
					item.put("count",
							FormatUtils.formatStockVolume(stock, priceVolumeItem.volume));
					bidPriceLevel.put(item);
				}
				result.put("BidPriceLevel", bidPriceLevel);

				JSONArray offerPriceLevel = new JSONArray();
				priceList = realtime.getSellPriceList();
				for (Realtime.PriceVolumeItem priceVolumeItem : priceList)
				{
					JSONObject item = new JSONObject();
					item.put("price",
							FormatUtils.formatPrice(stock, priceVolumeItem.price));
					item.put("count",
							FormatUtils.formatStockVolume(stock, priceVolumeItem.volume));
					offerPriceLevel.put(item);
				}
				result.put("OfferPriceLevel", offerPriceLevel);
			} catch (JSONException e)
			{
				// A JSON error sends code 10003 and returns, so no success event follows.
				sendFailJavascript(callback, result, "10003",
						"Remote service error");
				e.printStackTrace();
				return;
			}
			sendSuccessJavascript(callback, result);
		}
	}

	/**
	 * True for the more menu in web page
	 */
	@Override
	protected boolean isShowMoreButton()
	{

		// The more button is always offered; it stays disabled until fillDataFromJs runs.
		return true;
	}

	@Override
	protected boolean isShowSearchButton()
	{
		// Each of these base-class queries also sets the button's label as it answers; the refresh
		// button gets a label but is reported hidden.
		setCloseButtonText("  关闭");
		return true;

	}

	@Override
	protected boolean isShowBackButton()
	{
		setBackButtonText("  返回");
		return true;
	}

	@Override
	protected boolean isShowRefreshButton()
	{
		setRefreshButtonText("   刷新");
		return false;
	}

	/**
	 * Styling setters follow one rule: the text setters clear the background image and the image
	 * setters clear the text, so a button shows one or the other.
	 */
	public void setTitleColor(int color)
	{
		this.mPrimaryTitleTV.setTextColor(color);
	}

	public void setSecondTitleColor(int color)
	{
		this.mSecondTitleTV.setTextColor(color);
	}

	public void setMoreButtonTextColor(int color)
	{
		this.mMoreBtn.setTextColor(color);
	}

	public void setCloseButtonTextColor(int color)
	{
		this.mSearchBtn.setTextColor(color);
	}

	public void setBackButtonTextColor(int color)
	{
		// Clears the background so the coloured text is not drawn over an image.
		this.mBackBtn.setBackgroundResource(0);
		this.mBackBtn.setTextColor(color);
	}

	public void setRefreshButtonTextColor(int color)
	{
		this.mRefreshBtn.setBackgroundResource(0);
		this.mRefreshBtn.setTextColor(color);
	}

	/**
	 * Text is cleared so the image is the only content.
	 */
	public void setBackButtonBackgroundImage(int resid)
	{
		this.mBackBtn.setText("");
		this.mBackBtn.setBackgroundResource(resid);
	}

	public void setCloseButtonBackgroundImage(int resid)
	{
		this.mSearchBtn.setText("");
		this.mSearchBtn.setBackgroundResource(resid);
	}

	public void setRefreshButtonBackgroundImage(int resid)
	{
		this.mRefreshBtn.setText("");
		this.mRefreshBtn.setBackgroundResource(resid);
	}


	public void setMoreButtonBackgroundImage(int resid)
	{
		this.mMoreBtn.setText("");
		this.mMoreBtn.setBackgroundResource(resid);
	}

	public void setBackButtonText(String text)
	{
		this.mBackBtn.setBackgroundResource(0);
		this.mBackBtn.setText(text);

	}

	public void setCloseButtonText(String text)
	{
		this.mSearchBtn.setBackgroundResource(0);
		this.mSearchBtn.setText(text);

	}

	public void setRefreshButtonText(String text)
	{
		this.mRefreshBtn.setBackgroundResource(0);
		this.mRefreshBtn.setText(text);

	}

	public void setMoreButtonText(String text)
	{
		this.mMoreBtn.setBackgroundResource(0);
		this.mMoreBtn.setText(text);

	}

	/**
	 * GONE rather than INVISIBLE, so hidden buttons take no space in the title bar.
	 */
	public void setIsShowBackButton(boolean isShow)
	{
		this.mBackBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setIsShowCloseButton(boolean isShow)
	{
		this.mSearchBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setIsShowRefreshButton(boolean isShow)
	{
		this.mRefreshBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	public void setIsShowMoreButton(boolean isShow)
	{
		this.mMoreBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	// 显示更多按钮，并通过 JS 获取页面图标和分享数据
	private void showMoreButtonAndInitiateContent()
	{
		// Shows the more button, records whether the WeChat and Weibo clients are installed for
		// the share menu, resets the button labels, and then asks the page for its icon and share
		// data.
		HybridWebView webView = mHybridView.getWebView();
		setIsShowMoreButton(true);
		
		// 检测微信、新浪微博客户端是否安装
		IWXAPI aWxApi = WXAPIFactory.createWXAPI(getActivity(), QIIConfig.QII_APP_ID_WX);
		isWeixinInstalled = aWxApi.isWXAppInstalled();
		
		IWeiboShareAPI mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(getActivity(), "YOUR_SINA_APP_KEY");
		isXinlangWeiboInstalled = mWeiboShareAPI.isWeiboAppInstalled();
		
		setBackButtonText("  返回");
		setRefreshButtonText("   刷新");
		setCloseButtonText("  关闭");
		setMoreButtonText("  更多");
		
		
		
		// The page answers through hybrid.core.execMethod with the href of its first
		// apple-touch-icon-precomposed link, or with '' if the lookup throws in JavaScript.
		webView.loadUrl("javascript:try{hybrid.core.execMethod('justifyWebIconCanUse',$('[rel=apple-touch-icon-precomposed]')[0].href);}catch(e){hybrid.core.execMethod('justifyWebIconCanUse','');}");
		// Same pattern: the result of the page's _kernelRegist is sent to fillDataFromJs, or '' on
		// any JavaScript error.
		webView.loadUrl("javascript:try{hybrid.core.execMethod('fillDataFromJs',_kernelRegist());}catch(e){hybrid.core.execMethod('fillDataFromJs','');}");
	}
	
	// 判断WebIcon是否可以使用
	public void justifyWebIconCanUse(String obj) {
			System.out.println("xxx");
			if(obj != null && !obj.trim().equals("")) {
				isWebIconCanUse = true;
				WebIconURL = obj;
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getWebIcon();
					}
				});
			} else{
				isWebIconCanUse = false;
			}
	}
	
	// 更多按钮：获取到JSON数据后，进行相关更多按钮UI界面的替换
	public void fillDataFromJs(final String obj) {
	    //初始化更多按钮
		mHybridView.getWebView().post(new Runnable() {
			@Override
			public void run() {
				if(obj != null && !obj.trim().equals("")) {
					initiateMoreButtonWindow(obj);
				} else{
					initiateMoreButtonWindow("");
				}
				setIsShowMoreButton(true);
				mMoreBtn.setEnabled(true);
			}
		});
	}
	
	private void initView()
	{
		// One LayoutParams instance is given first to mMainView and then, after the rules are
		// added, to the menu bar.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		mMainView = new RelativeLayout(mContext);
		mMainView.setLayoutParams(rlp);
		
		// hybrid view
		mHybridView = new HybridView(getActivity());
		mHybridView.setId(HybridActivity.HYBRID_VIEW);
		// The web view goes in at index 0 and the menu bar at index 1, so the bar is drawn on top
		// of the page.
		mMainView.addView(mHybridView, 0);

		mBottomMenuView = new LinearLayout(mContext);
		mBottomMenuView.setVisibility(View.GONE);

		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

		mBottomMenuView.setLayoutParams(rlp);
		mBottomMenuView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hl_bg_footer));
		mBottomMenuView.setOrientation(LinearLayout.HORIZONTAL);

		mMainView.addView(mBottomMenuView, 1);
		// The content view is set before mHybridView.init and the web view settings are applied.
		setContentView(mMainView);

		mHybridView.init();
		mHybridView.getWebView().setDownloadListener(new QiiWebViewDownLoadListener());
		WebSettings settings = mHybridView.getWebView().getSettings();
		// Wide viewport plus overview mode loads pages zoomed out to fit the screen width.
		settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
	}
	
	/**
	 * Downloads are not handled in place: the URL is logged and handed to an ACTION_VIEW intent so
	 * another app opens it.
	 */
	private class QiiWebViewDownLoadListener implements DownloadListener{

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			Log.i("tag", "url="+url);  
			Log.i("tag", "userAgent="+userAgent);
			Log.i("tag", "contentDisposition="+contentDisposition);
			Log.i("tag", "mimetype="+mimetype);
			Log.i("tag", "contentLength="+contentLength);
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW,uri);
			startActivity(intent); 
		}
		
	}

	/**
	 * Bridge call that returns the user name, id and token. String.valueOf turns a null URL into
	 * "null", so parsing never fails; no event is sent when the callback is empty or the hosts
	 * differ.
	 */
	public void getUserInfo(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			JSONObject result = new JSONObject();
			result.put("username", QIIConfig.getUserName());
			result.put("userid", QIIConfig.getUserId());
			result.put("token", QIIConfig.getToken());

			String callback = JsonUtils.getStr(jsonParam, "callback");
			// Only a page of the light app's own host gets the user's id and token.
			String pageHost = Uri.parse(String.valueOf(getHybridView().getWebView().getUrl())).getAuthority();
			String appHost = Uri.parse(String.valueOf(getStartPage())).getAuthority();
			if (!TextUtils.isEmpty(callback) && TextUtils.equals(pageHost, appHost))
			{
				sendSuccessJavascript(callback, result);
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Bridge call that stores, or deletes, one string per key in the domain's preferences file. A
	 * present "value" is stored, encrypted with 3DES first when "encryptKey" is given, and the
	 * stored form is echoed back in the result. An empty value removes the key and returns an
	 * empty result.
	 */
	public void setValue(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			String callback = JsonUtils.getStr(jsonParam, "callback", "");
			JSONObject paramObj = JsonUtils.getJSON(jsonParam, "param");

			if (checkRequireParams(callback, paramObj, "key"))
			{
				String encryptKey3 = JsonUtils.getStr(paramObj, "encryptKey", "");
				String key = JsonUtils.getStr(paramObj, "key", "");
				String value = JsonUtils.getStr(paramObj, "value", "");
				String domain = JsonUtils.getStr(paramObj, "domain", "");
				// Mode 0 is MODE_PRIVATE, the same mode getValue opens the file with.
				SharedPreferences settings = getActivity().getSharedPreferences(
								SharedPreferencesFileName + domain, 0);
				SharedPreferences.Editor editor = settings.edit();
				JSONObject result = new JSONObject();
				if (TextUtils.isEmpty(value))
				{
					editor.remove(key);
				} else
				{
					// Encrypt value
					if (!TextUtils.isEmpty(encryptKey3))
					{
						try
						{
							value = Encrypt3Des.encrypt(value, encryptKey3);
						} catch (Exception e)
						{
							e.printStackTrace();
							// On an encryption failure it replies with 20201 and returns before
							// commit, so nothing is written.
							sendFailJavascript(callback, null, "20201",
									"Encrypt failed");
							return;
						}
					}
					editor.putString(key, value);
					result.put(key, value);
				}
				// Commit the edits!
				if (editor.commit())
				{
					sendSuccessJavascript(callback, result);

				} else
				{
					sendFailJavascript(callback, null, "10003",
							"Remote service error");
				}
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Bridge call that reads one key back from the domain's preferences file. A missing key gives
	 * 20203; a present value is decrypted only when both the value and "encryptKey" are non-empty.
	 * An empty stored value is returned as "" with no decryption.
	 */
	public void getValue(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			JSONObject paramObj = JsonUtils.getJSON(jsonParam, "param");
			String callback = JsonUtils.getStr(jsonParam, "callback", "");

			if (checkRequireParams(callback, paramObj, "key"))
			{
				String encryptKey3 = JsonUtils.getStr(paramObj, "encryptKey", "");
				String key = JsonUtils.getStr(paramObj, "key", "");
				String domain = JsonUtils.getStr(paramObj, "domain", "");
				SharedPreferences settings = getActivity().getSharedPreferences(
								SharedPreferencesFileName + domain,
								Context.MODE_PRIVATE);
				if (settings.contains(key))
				{
					String value = settings.getString(key, "");
					if (!TextUtils.isEmpty(encryptKey3)
							&& !TextUtils.isEmpty(value))
					{
						try
						{
							value = Encrypt3Des.decrypt(value, encryptKey3);
						} catch (Exception e)
						{
							e.printStackTrace();
							// A decryption failure, such as a wrong key, gives 20202 and nothing
							// else is sent.
							sendFailJavascript(callback, null, "20202",
									"Decrypt failed");
							return;
						}
					}

					JSONObject result = new JSONObject();
					result.put("value", value);
					sendSuccessJavascript(callback, result);
				} else
				{
					sendFailJavascript(callback, null, "20203",
							"Key does not exists");
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Starts an asynchronous stock search; the callback name travels as user info, and results
	 * arrive on mHandler as message 3002.
	 */
	public void stockQuery(String paramStr)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(paramStr);
			String callback = JsonUtils.getStr(jsonParam, "callback");
			JSONObject param = JsonUtils.getJSON(jsonParam, "param");

			if (checkRequireParams(callback, param, "keyword"))
			{
				String keyword = JsonUtils.getStr(param, "keyword", "");
				IDataCenter dataCenter = DataCenterFactory.getDataCenter();
				dataCenter.queryStocks(keyword, 0, mHandler, callback, 0);
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Starts an asynchronous realtime quote for code and type. A missing top-level callback makes
	 * getString throw, so no event is sent at all. A missing param gives 10005, and an empty code
	 * or type gives 10010. Results arrive on mHandler as message 3001.
	 */
	public void queryRealtime(String paramStr)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(paramStr);
			String callback = jsonParam.getString("callback");
			JSONObject param = JsonUtils.getJSON(jsonParam, "param");
			if (param == null)
			{
				sendFailJavascript(callback, null, "10005",
						"Param error, see doc for more info");
			} else
			{
				String code = JsonUtils.getStr(param, "code", "");
				if (TextUtils.isEmpty(code))
				{
					sendFailJavascript(callback, null, "10010",
							String.format(
									"Miss required parameter (%s) , see doc for more info",
									"code"));
				} else
				{
					String type = JsonUtils.getStr(param, "type");
					if (TextUtils.isEmpty(type))
					{
						sendFailJavascript(callback, null, "10010",
								String.format(
										"Miss required parameter (%s) , see doc for more info",
										"type"));
					} else
					{
						Stock stock = new Stock(code, type);
						IDataCenter dataCenter = DataCenterFactory.getDataCenter();
						dataCenter.loadRealtime(stock, mHandler, callback);
					}
				}
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Receives data-center replies on the main looper: what 3002 is a search result list and 3001
	 * a realtime quote; other values are ignored. It returns true, so the message counts as
	 * handled.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg != null && msg.obj != null)
			{
				QiiDataCenterMessage dataMessage = (QiiDataCenterMessage) msg.obj;

					if (msg.what == 3002)
					{

						JSONArray codeListStr = new JSONArray();
						String callback = (String) dataMessage.getUserInfo();
						ArrayList<Stock> stockList = dataMessage.getMessageData(null);
						// An entry whose put fails is still appended with whatever fields were set
						// before the error.
						for (Stock stock : stockList)
						{
							JSONObject codeInfo = new JSONObject();
							try
							{
								codeInfo.put("code", stock.getStockcode());
								codeInfo.put("name", stock.getStockName());
								codeInfo.put("type", stock.getCodeType());
							} catch (JSONException e)
							{
								e.printStackTrace();
							}

							codeListStr.put(codeInfo);
						}

						if (!TextUtils.isEmpty(callback))
						{
							sendSuccessJavascript(callback, codeListStr);
						}
					} else if (msg.what == 3001)
					{
						processRealtimeRequest(dataMessage);
					}
			}

			return true;
		}
	});

	/**
	 * Error envelope: {"info":{"errorcode","errormessage"}} with no data; nothing fires when the
	 * callback is empty.
	 */
	private void sendFailJavascript(String callback, JSONObject resultData,
			String errorCode, String errorMsg)
	{
		JSONObject result = new JSONObject();
		try
		{
			JSONObject info = new JSONObject();
			info.put("errorcode", errorCode);
			info.put("errormessage", errorMsg);
			result.put("info", info);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		if (!TextUtils.isEmpty(callback))
		{
			getActivity().fireEvent(callback, result);
		}

	}

	/**
	 * Success envelope: the payload sits under "data", with errorcode "0" and "success" under
	 * "info"; unlike the failure path it fires even for an empty callback.
	 */
	private void sendSuccessJavascript(String callback, JSONObject json)
	{
		JSONObject result = new JSONObject();
		try
		{
			result.put("data", json);
			JSONObject info = new JSONObject();
			info.put("errorcode", "0");
			info.put("errormessage", "success");
			result.put("info", info);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		getActivity().fireEvent(callback, result);
	}

	/**
	 * Same envelope as the JSONObject overload, used for list replies such as search results and
	 * mystockList.
	 */
	private void sendSuccessJavascript(String callback, JSONArray json)
	{
		JSONObject result = new JSONObject();
		try
		{
			result.put("data", json);
			JSONObject info = new JSONObject();
			info.put("errorcode", "0");
			info.put("errormessage", "success");
			result.put("info", info);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		getActivity().fireEvent(callback, result);
	}

	/**
	 * Success envelope with "info" only, for calls that have no payload to return.
	 */
	private void sendDefaultSuccessJavascript(String callback)
	{
		JSONObject result = new JSONObject();
		try
		{
			JSONObject info = new JSONObject();
			info.put("errorcode", "0");
			info.put("errormessage", "success");
			result.put("info", info);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
		getActivity().fireEvent(callback, result);
	}

	/**
	 * Bridge call that shows or hides the bottom menu bar. The callback is read from inside
	 * "param", not from the top-level object. The bar appears only when showMenu is true and it
	 * already holds buttons. The success reply goes to the fixed event name "callback".
	 */
	public void showMenu(String param)
	{
		try
		{
			JSONObject paramObject = JsonUtils.getJSON(new JSONObject(param),
					"param");
			String callback = JsonUtils.getStr(paramObject, "callback", "");
			if (paramObject == null)
			{
				if (!TextUtils.isEmpty(callback))
					sendFailJavascript(callback, null, "10005", "10005");
			} else if (!paramObject.has("showMenu"))
			{
				sendFailJavascript(callback, null, "10010",
						String.format(
								"Miss required parameter (%s) , see doc for more info",
								"showMenu"));
			} else
			{
				boolean isShowMenu = JsonUtils.getBoolean(paramObject,
						"showMenu");
				if (isShowMenu)
				{

					if (mBottomMenuView.getChildCount() > 0)
					{
						mBottomMenuView.setVisibility(View.VISIBLE);
					} else
					{
						mBottomMenuView.setVisibility(View.GONE);
					}
				} else
				{
					mBottomMenuView.setVisibility(View.GONE);
				}

				sendDefaultSuccessJavascript("callback");
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Check object run time params
	 */
	private boolean checkRequireParams(String callback, JSONObject paramObject,
			String... params)
	{
		if (paramObject != null)
		{
			for (int i = 0; i < params.length; i++)
			{

				String param = JsonUtils.getStr(paramObject, params[i], "");
				if (TextUtils.isEmpty(param))
				{
					sendFailJavascript(callback, null, "10010",
							String.format(
									"Miss required parameter (%s) , see doc for more info",
									params[i]));
					return false;
				}

			}
			return true;
		} else
		{
			sendFailJavascript(callback, null, "10005",
					"Param error, see doc for more info");
			return false;
		}

	}

	/**
	 * Rebuilds the bottom bar from a menu array; an empty or null array hides it. Buttons get ids
	 * 11111 + index and carry their JSON entry as tag for btnOnClickListener. An entry that cannot
	 * be read stops the loop and leaves the earlier buttons in place.
	 */
	private void initMenu(JSONArray menuArray)
	{
		if (menuArray == null || menuArray.length() <= 0)
		{
			mBottomMenuView.setVisibility(View.GONE);
			return;
		}
		
		int len = menuArray.length();
		if(mBottomMenuView.getChildCount() > 0){
			mBottomMenuView.removeAllViews();
		}
		mBottomMenuView.setVisibility(View.VISIBLE);
		for (int i = 0; i < len; i++)
		{
			try
			{

				JSONObject menuJsonObject = menuArray.getJSONObject(i);
				String name = JsonUtils.getStr(menuJsonObject, "name", "");
				String type = JsonUtils.getStr(menuJsonObject, "type", "");
				String url = JsonUtils.getStr(menuJsonObject, "url", "");
				final Button btn = QiiSsContant.getButton(
						getActivity(), name,
						11111 + i, 
						R.drawable.memu_btn_zixun,
						btnOnClickListener, 0, 0, 0, 0);

				btn.setTag(menuJsonObject);

				mBottomMenuView.addView(btn);

			} catch (JSONException e)
			{
				e.printStackTrace();
				return;
			}
		}

	}

	
	/**
	 * Menu taps read the entry's tag: type "click" loads the URL in this web view, and any other
	 * type opens it as the start page of a new qiiwebpage.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View component)
		{
			JSONObject tag = (JSONObject) component.getTag();
			if (tag != null)
			{
				String url = JsonUtils.getStr(tag, "url", "");
				String type = JsonUtils.getStr(tag, "type", "");
				if ("click".equals(type)) {
					mHybridView.loadUrl(url);
				} else {
					JSONObject param = new JSONObject();
					try {
						param.put("startpage", url);
						GmuManager.openGmu("qiiwebpage", null, param, null);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	/**
	 * Bridge call that opens a URL in a new qiiwebpage, optionally with a bottom menu. Every menu
	 * entry needs url, name and type; the first invalid one ends the call before anything opens. A
	 * valid menu is passed on, and the new page's onInitActivity hands it to initMenu.
	 */
	public void openWeb(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			String callback = JsonUtils.getStr(jsonParam, "callback", "");
			JSONObject paramObject = JsonUtils.getJSON(jsonParam, "param");

			if (checkRequireParams(callback, paramObject, "url"))
			{

				JSONArray menuArray = JsonUtils.getArray(paramObject, "menu");

				JSONObject pageParam = new JSONObject();
				pageParam.put("startpage",
						JsonUtils.getStr(paramObject, "url", ""));
				pageParam.put("title",
						JsonUtils.getStr(paramObject, "title", ""));

				if (menuArray != null && menuArray.length() > 0)
				{
					int len = menuArray.length();
					for (int i = 0; i < len; i++)
					{
						if (!checkRequireParams(callback, menuArray.getJSONObject(i),
								"url", "name", "type"))
						{
							return;
						}
					}
					pageParam.put("menu", menuArray);
				}
				
				GmuManager.openGmu("qiiwebpage", null, pageParam, null);
				
				sendDefaultSuccessJavascript(callback);
			}

		} catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Navigation runs on the UI thread, while the success reply to "callback" is sent right away,
	 * before the navigation has happened.
	 */
	public void back(String param)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				HybridWebView webview = mHybridView.getWebView();
				if (webview != null)
				{

					WebBackForwardList webBackForwardList = webview
							.copyBackForwardList();
					int idx = webBackForwardList.getCurrentIndex();
					if (webview.canGoBack() && idx > 0)
					{
						webview.goBack();
					} else
					{
						ActivityManager.getInstance().back();
					}
				}
			}

		});

		sendDefaultSuccessJavascript("callback");
	}

	/**
	 * Leaves the page on the UI thread; as in back, the reply to "callback" does not wait for the
	 * navigation.
	 */
	public void close(String param)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				ActivityManager.getInstance().back();
			}

		});

		sendDefaultSuccessJavascript("callback");
	}

	/**
	 * Both code and type must be present before the stock page opens; the values are read before
	 * the check, so a null param object yields empty strings.
	 */
	public void openStockQuote(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			JSONObject paramObj = JsonUtils.getJSON(jsonParam, "param");
			String callback = JsonUtils.getStr(jsonParam, "callback", "");
			String stockCode = JsonUtils.getStr(paramObj, "code", "");
			String stockType = JsonUtils.getStr(paramObj, "type", "");
			
			if (checkRequireParams(callback, paramObj, "code", "type"))
			{
				Stock stockInfo = new Stock(stockCode, stockType);
				QiiActivityForward.openStockPage(getActivity(), stockInfo, null);
				sendDefaultSuccessJavascript(callback);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns the saved stocks as [{code, type}], skipping codes that QiiStockUtils cannot parse.
	 * Any exception, such as a missing callback, ends in the 10010 failure reply. When the
	 * callback itself was missing, callback is still null and sendFailJavascript sends nothing.
	 */
	public void mystockList(String param)
	{
		String callback = null;
		boolean success = false;
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			JSONObject jsonObj;
			JSONArray jsonArray = new JSONArray();
			callback = jsonParam.getString("callback");
			Stock stock;

			CommonApplication appInstance = CommonApplication.getInstance();

			String[] stock_Codes = appInstance.getRuntimeConfig().getMyStock();
			if (stock_Codes != null)
			{
				for (String code : stock_Codes)
				{
					jsonObj = new JSONObject();
					stock = QiiStockUtils.parseStock(code);
					if (stock != null)
					{
						jsonObj.put("code", stock.getStockcode());
						jsonObj.put("type", stock.getCodeType());
						jsonArray.put(jsonObj);
					}
				}
			}

			sendSuccessJavascript(callback, jsonArray);
			success = true;
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		if (!success)
			sendFailJavascript(
					callback,
					null,
					"10010",
					String.format(
							"Miss required parameter (%s) , see doc for more info",
							"code"));
	}

	/**
	 * Adds a stock to the saved list only if existMyStock reports it absent; a duplicate still
	 * gets a success reply.
	 */
	public void mystockAdd(String param)
	{
		try
		{
			JSONObject jsonParam = new JSONObject(param);
			JSONObject paramObject = JsonUtils.getJSON(jsonParam, "param");
			String callback = JsonUtils.getStr(jsonParam, "callback", "");
			String code = JsonUtils.getStr(paramObject, "code", "");

			if (checkRequireParams(callback, paramObject, "code", "type"))
			{
				Stock stock = new Stock(code,JsonUtils.getStr(paramObject, "type"));
				CommonApplication appInstance = CommonApplication.getInstance();
				boolean mMyStockIsExist = appInstance.getRuntimeConfig().existMyStock(stock);
				if (!mMyStockIsExist) {
					appInstance.getRuntimeConfig().addMyStock(stock);
				}
				sendDefaultSuccessJavascript(callback);
			}
			
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public CommonApplication getCommonApplication()
	{
		return CommonApplication.getInstance();
	}
	
	/**
	 * The order matters: the title is set first, initView creates mBottomMenuView before initMenu
	 * fills it, and onInitialize runs last on the finished views.
	 */
	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		mPrimaryTitle = JsonUtils.getStr(params, "title", "");
		mCurrentAppName = getActivity().getIntent().getStringExtra("developer");
		initView();
		if (params != null && params.has("menu"))
		{
			initMenu(JsonUtils.getArray(params, "menu"));
		}
		onInitialize();
	}
	
	@Override
	protected void onInitialize() {
		super.onInitialize();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 向后台发送分享地理位置坐标数据
	 */
	protected void sendShareData(double latitude,double longitude,JSONObject reqParamObj) {
		System.out.println("向后台发送位置坐标.......");
		try {
			// 获取到本地hsid
			String hsid = QIIConfig.getHsid();
			String src = mContext.getPackageName();
			
			reqParamObj.put("hsid", hsid);
			reqParamObj.put("src",src);  
			reqParamObj.put("type","url");
			reqParamObj.put("longitude",longitude);
			reqParamObj.put("latitude",latitude);
			
			HybridWebView webView = getHybridView().getWebView();
			String content = webView.getUrl();
			reqParamObj.put("content",content);

			QIIHttpPost.sendAsyncPostRequest(getActivity(),"","100002",reqParamObj,mBrowserHopesCloudShareHandler);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Takes one location fix for a pending share: it asks GPS first, adds the network provider if
	 * nothing has arrived after 3 seconds, and on the first fix stops all updates and calls
	 * sendShareData with the request built in the dialog.
	 */
	class QiiBrowserLoactionHelper implements LocationListener {
		private LocationManager locationManager;
		
		/**
		 * Read by onResume to decide whether discovery must be restarted.
		 */
		private Boolean isGetLoaction = false;
		/**
		 * Set by removeLocationUpdate so that a pending 3-second fallback does not register the
		 * network provider after updates were stopped.
		 */
		private boolean isRemoved = false;
		private double latitude;
		private double longitude;
		
		private JSONObject mReqParamObj;
		
		public QiiBrowserLoactionHelper(JSONObject reqParamObj){
			mReqParamObj = reqParamObj;
		}
		
		public double getLatitude(){
			return latitude;
		}
		
		public double getLongitude(){
			return longitude;
		}
		
		public void startTelphoneLocationDiscover() {
			// The flags are reset, so a restart from onResume behaves like a fresh start; updates
			// are requested at most every 1000 ms and every 1 metre.
			isGetLoaction = false;
			isRemoved = false;
			// 获取LocationManager对象
			locationManager = (LocationManager) getActivity().getSystemService(
					Context.LOCATION_SERVICE);
			// 通过GPS请求位置更新
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 1000, 1, this);
			// 3秒后仍未定位到时，改用网络定位
			mMainView.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The fallback runs only while discovery is active, no fix was taken and the
					// coordinates are still at their initial 0.0.
					if (!isRemoved && !isGetLoaction && latitude == 0.0 && longitude == 0.0) {
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 1, (LocationListener) QiiBrowserLoactionHelper.this);
					}
				}
			}, 3000);
		}
		
		public void removeLocationUpdate() {
			isRemoved = true;
			if (locationManager != null) {
				locationManager.removeUpdates(this);
				System.out.println("移除了位置监听..................");
			}
		}
		
		@Override
		public void onLocationChanged(Location location) {
			
			// Only the first fix is used: updates are removed before the coordinates are read, and
			// later callbacks do nothing.
			if(!isGetLoaction){
				isGetLoaction = true;
				removeLocationUpdate();
				
				latitude = location.getLatitude();
				longitude = location.getLongitude();
				System.out.println("您的位置是...."+"="+latitude+"  , "+longitude );
				
				sendShareData(latitude,longitude,mReqParamObj);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
	
	/**
	 * Script paths given to readJs after every page finish, injected in this order.
	 */
	String[] mJsToInject = new String[] { "www/res/hybrid-API.js", "appcenter/appcenter.js" };

	private void getRardarResultDisplayIcon(String obj)
	{
		System.out.println("....");
		if(obj != null && !obj.trim().equals("")) {
			mRardarResultDisplayIconURL = obj;
		}
	}
	
	/**
	 * PNG is lossless, so the quality of 100 has no effect; with needRecycle true the bitmap is
	 * freed after compression, and the caller must not draw it again.
	 */
	private static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
 
        return result;
    }
}
