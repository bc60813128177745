/*
 * Base activity for pages shown in a hybrid web view. onCreate wraps all content in a
 * QIIBaseLayout with a header widget and tints the status bar. renderContentView first runs the
 * subclass's onInitActivity and then wires the header. onInitialize loads the start page, or the
 * error page when offline. initiateMoreButtonWindow builds a bottom popup with share, browser,
 * copy, QR code, collect, refresh and page-defined JavaScript items, and showMoreWindow does
 * nothing until it has run. The fields bmp, isNeedStoreFlag and isNeedStoreURL are shared by the
 * icon loader, the share handlers and the collect dialog.
 */
package com.wellebex.qii.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.AndroidRuntimeException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.BackgroundCheck;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.tools.XinglangweiboUtils;
import com.wellebex.qii.widget.QIIBaseLayout;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.qii.widget.StockSearchWindow;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.QiiGridView;
import com.dorvalia.countly.NetworksCountly;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract: subclasses supply onInitActivity and may override the isShow* hooks and onViewClick.
 * It implements the Weibo response callback so share results arrive in onResponse.
 */
public abstract class QiiHybridActivity extends HybridActivity implements IWeiboHandler.Response {
	public String activityId = "QiiHybridActivity";
	protected QiiPageHeaderWidget mPageheader;
	protected QIIBaseLayout mLayout;
	protected GmuConfig gmuConfig;
	protected Button mBackBtn;
	protected Button mRefreshBtn;
	protected Button mSearchBtn;
	protected Button mShareBtn;
	protected Button mMoreBtn;
	protected Button[] mContextMenuBtns;
	protected View.OnClickListener mShareToHopesCloudOnClickListener;
	private JSONObject jsonObject;
	/**
	 * Analytics page id. It is restored from saved state under "key_gum_page_name" and reported to
	 * openPage on recreation and again in onDestroy; it stays empty if nothing was saved.
	 */
	private String mPageId = "";


	/**
	 * One listener serves all header buttons, dispatching on view id. Any other id goes to
	 * onViewClick, which does nothing by default. That includes the share button and the two
	 * WeChat buttons of the share dialog.
	 */
	protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			int viewId = view.getId();
			switch (viewId) {
			case R.id.search_button:
				onSearchButtonClick();
				break; 
			case R.id.back_button:
				onBackButtonClick();
				break;
			case R.id.refresh_button:
				onRefreshButtonClick();
				break;
			case R.id.more_button:
				showMoreWindow();
				break;
			default:
				onViewClick(view);
			}
		}
	};

	/**
	 * 收藏需要用到的全局变量
	 * */
	protected String WebIconURL;
	/**
	 * Set by justifyWebIconCanUseParent. The collect click unboxes it, so it must be set before
	 * the collect item can be tapped.
	 */
	protected Boolean isWebIconCanUse;
	/**
	 * Written with the current page URL just before each WeChat share; shareToWeiXin sends
	 * whatever it holds.
	 */
	protected String shareURLInWeixin="";
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * These two flags are unboxed while initiateMoreButtonWindow runs, so a subclass must assign
	 * both before calling it.
	 */
	protected Boolean isWeixinInstalled;
	protected Boolean isXinlangWeiboInstalled;
	protected String mPrimaryTitle;
	protected String mSecondTitle;
	protected TextView mPrimaryTitleTV;
	protected TextView mSecondTitleTV;
	/**
	 * Shared bitmap with several writers: getWebIcon on a finished load, each WeChat share tap
	 * (half-height snapshot), and the collect dialog when no web icon is usable.
	 */
	protected Bitmap bmp;//分享给微信的bitmap
	/**
	 * True means the current page is not in the collection. It picks the collect item's label and
	 * whether a tap collects or uncollects.
	 */
	protected Boolean isNeedStoreFlag=true;
	protected TextView b_text3;//收藏以及取消收藏
	/**
	 * Current page URL in stored form (see toStoredUrl). It is matched by substring against each
	 * collected entry's URL.
	 */
	protected String isNeedStoreURL;
	/**
	 * Name chosen for the collected page; an empty entry falls back to the page title.
	 */
	protected String head;//存储到本地的名字
	/**
	 * Extra menu entries, each a JSON object with "title" and "jsCmd"; size caches the array
	 * length.
	 */
	private JSONArray mDataList;
	private int size;
	//新浪微博
	protected XinglangweiboUtils mXinglangweiboUtils;
	private String shareURL;


	/**
	 * 当头部工具栏的后退按钮被点击后执行。
	 */
	public void onBackButtonClick() {
		// Routed through onBackPressed so the header back button gets the same slide animation as
		// the hardware key.
		onBackPressed();
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is set after super.onBackPressed, so it applies to the animation of the
		// activity being closed.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	/**
	 * 当头部工具栏的刷新按钮被点击后执行
	 */
	public void onRefreshButtonClick() {
		getHybridView().getWebView().reload();
	}
	/**
	 * Returns early until initiateMoreButtonWindow has created the popup. Otherwise it recomputes
	 * collect state on each opening, so the label reflects collects and uncollects made since the
	 * popup was built.
	 */
	protected void showMoreWindow()
	{
		if (popupWindow == null) {
			return;
		}
		isNeedStoreURL=toStoredUrl(getHybridView().getWebView().getUrl());
		ArrayList<CellInfo> cels=QiiSsContant.getMyCollect(this);
		if(cels!=null&&cels.size()>0){//看是否此条数据已经存在收藏中
			isNeedStoreFlag=true;
			for(CellInfo c:cels){
				if(c.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL)){
					isNeedStoreFlag=false;
					break;
				}
			}
		} else {
			isNeedStoreFlag=true;
		}

		if(isNeedStoreFlag){
			b_text3.setText("收藏");
		}else{
			b_text3.setText("取消收藏");
		}
		// Anchored to the bottom of the window that holds the more button, with no offset.
		popupWindow.showAtLocation(mMoreBtn, Gravity.BOTTOM, 0, 0);
	}
	/**
	 * 覆写此方法来渲染页面
	 * 
	 * @param args
	 */
	@Override
	public void renderContentView(Bundle args, JSONObject config) {
		// Supplies a default error page only when the caller did not pass an "errorUrl" extra.
		Intent it = getIntent();
		if (it != null && !it.hasExtra("errorUrl")) {
			it.putExtra("errorUrl", QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
		}
		// Subclass setup runs before initTitle, so titles and anything else onInitActivity sets
		// are in place when the header reads them.
		onInitActivity(args, config);
		initTitle(args, config);
	}
	/**
	 * 搜索按钮
	 */
	protected void onSearchButtonClick(){
		StockSearchWindow.showSearchWindow(this,null);
	}

	/**
	 * 更多窗口中的view被点击
	 * 
	 * @param v
	 */
	protected void onViewClick(View v) {
	}

	/***
	 * 拼装url参数，和配置文件
	 * @param config
	 */
	protected void processParam(JSONObject config){
		// The title comes from the "qii_page_title" property, then config's "title" overrides it
		// when present. A JSON error keeps the property value.
		mPrimaryTitle =
				getStringProperty("qii_page_title", null);
		if(config!=null && config.has("title"))
		{
			try {
				mPrimaryTitle = config.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 设置头文件的显示按钮，显示出那那些按钮，不显示那些按钮
	 * 
	 */
	@SuppressWarnings("static-access")
	protected void initTitle(Bundle args, JSONObject config) {

		// The buttons get listeners without null checks, so the header layout must contain every
		// one of these ids.
		mBackBtn = (Button) findViewById(R.id.back_button);
		mSearchBtn = (Button) findViewById(R.id.search_button);
		mRefreshBtn = (Button) findViewById(R.id.refresh_button);
		mShareBtn = (Button) findViewById(R.id.share_button); 
		mMoreBtn = (Button) findViewById(R.id.more_button);

		mPrimaryTitleTV = (TextView) findViewById(R.id.title);
		mSecondTitleTV = (TextView) findViewById(R.id.second_title);
		mPageheader.showSearchButton(isShowSearchButton());
		mPageheader.showRefreshButton(isShowRefreshButton());
		mPageheader.showShareButton(isShowShareButton());
		mPageheader.showBackButton(isShowBackButton());
		mPageheader.showMoreButton(isShowMoreButton());

		mBackBtn.setOnClickListener(mOnClickListener);
		mSearchBtn.setOnClickListener(mOnClickListener);
		mShareBtn.setOnClickListener(mOnClickListener);
		mRefreshBtn.setOnClickListener(mOnClickListener);
		mMoreBtn.setOnClickListener(mOnClickListener);
		mPageheader.setTitle(mPrimaryTitle);
		// An empty or null second title leaves the header's second title untouched.
		if(!TextUtils.isEmpty(mSecondTitle))
		{
			mPageheader.setSecondTitle(mSecondTitle);
		}
		// Defaults to the red color resource unless the main GMU config gives a navigationbar
		// backgroundColor.
		int bgColor = getResources().getColor(R.color.red);
		GmuConfig gmuConfig = GmuManager.getMainGmuConfig();
		if (gmuConfig != null) {
			int clr = gmuConfig.getStyleColor("navigationbar",
					"backgroundColor");
			if (clr != Integer.MIN_VALUE) {
				bgColor = clr;
			}
		}
		mPageheader.setBackgroundColor(bgColor);
	}
	/**
	 * 是否显示搜索按钮
	 * 
	 * @return
	 */
	protected boolean isShowSearchButton() {
		// Visibility hooks for subclasses; initTitle reads each of them once. All default to
		// hidden except back.
		return false;
	}
	/**
	 * 显示或隐藏更多工具按钮
	 * 
	 * */
	public void showMoreButton(boolean visible){
		// Sets the button directly rather than going through mPageheader. mMoreBtn is only
		// assigned in initTitle, so call this after it.
		mMoreBtn.setVisibility(visible?View.VISIBLE:View.GONE);
	}
	protected boolean isShowMoreButton() {
		return false;
	}

	/**
	 * 是否显示分享按钮
	 */
	protected boolean isShowShareButton() {
		return false;
	}
	/**
	 * 是否显示刷新工具按钮
	 */
	protected boolean isShowRefreshButton() {
		return false;
	}
	/**
	 * 是否显示后退按钮，默认显示
	 */
	protected boolean isShowBackButton() {
		return true;
	}
	@Override
	public void setTitle(CharSequence title) {
		// The title is kept in mPrimaryTitle even before the header exists, so initTitle shows it
		// later.
		mPrimaryTitle = String.valueOf(title);
		if (mPageheader != null) {
			mPageheader.setTitle(title);
		}
	}
	public void setSecondTitle(CharSequence title){
		// Needs mPageheader, which exists only once onCreate has built the layout.
		mPageheader.setSecondTitle(title);
	}

	/**
	 * Called from renderContentView before the header is configured.
	 */
	protected abstract void onInitActivity(Bundle args, JSONObject config) ; 

	/**
	 * Null until initiateMoreButtonWindow succeeds; showMoreWindow and getPopupWindow depend on
	 * that.
	 */
	private PopupWindow popupWindow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Weibo helper is created and registered before anything else, so share taps can use
		// it.
		mXinglangweiboUtils = new XinglangweiboUtils(this);
		mXinglangweiboUtils.initiateAndregisterApp();

		mNoTitle = false;
		// Android only accepts window features before content is set, so this precedes
		// super.setContentView below.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		mLayout = new QIIBaseLayout(this);

		// As in initTitle, a missing main GMU config counts as "not configured".
		GmuConfig mainGmuConfig = GmuManager.getMainGmuConfig();
		// Tints the status bar with the configured navigation bar color, or black when none is
		// configured.
		int tintColor = mainGmuConfig != null ? mainGmuConfig.getStyleColor("navigationbar", "backgroundColor") : Integer.MIN_VALUE;
		if(tintColor != Integer.MIN_VALUE)
			Tool.setStatusBarTintWithColorValue(this, mLayout, tintColor);
		else
			Tool.setStatusBarTintWithColorValue(this, mLayout, Color.parseColor("#000000"));

		mLayout.setActivity(this);
		int color = getResources().getColor(R.color.qii_main_bg);
		mLayout.setBackgroundColor(color);
		// super is used because this class overrides setContentView to add views into mLayout's
		// content area; the root itself must go through the base method.
		super.setContentView(mLayout);
		mLayout.getContent().setId(HybridStackFragment.CONTAINER_ID);
		// All of this runs before super.onCreate, so the layout, the container id on the content
		// area and mPageheader already exist when HybridActivity's own creation runs.
		mPageheader = mLayout.getTitleWidget();
		mPageheader.setActivity(this);
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null && mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
		}
		BackgroundCheck.onCreate(this);

		// On recreation the saved page id is restored and reported to analytics again.
		if(null != savedInstanceState){
			if(savedInstanceState.containsKey("key_gum_page_name")){
				mPageId = savedInstanceState.getString("key_gum_page_name");
				NetworksCountly.getInstance().openPage(mPageId, null);
			}
		}


	}

	@Override
	public void setContentView(int layoutResID) {
		// Subclass layouts are inflated into mLayout's content area below the header, not used as
		// the window root.
		View.inflate(this, layoutResID, mLayout.getContent());
	}

	@Override
	public void setContentView(View view) {
		mLayout.getContent().addView(view);
	}
	@Override
	protected void onStop(){
		// Analytics pairing: onStop marks entering background and onResume marks leaving it.
		super.onStop();
		NetworksCountly.getInstance().enterBackground();
	}
	@Override
	public void onResume() {
		super.onResume();
		BackgroundCheck.onResume(this);
		NetworksCountly.getInstance().outBackground();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Reports mPageId once more after destruction; it is empty unless it was restored from
		// saved state.
		NetworksCountly.getInstance().openPage(mPageId, null);
	}
	@Override
	protected void onPostResume(){
		super.onPostResume();
	}
	@Override
	public void finish() {
		// The transition is set before super.finish, so finishing via finish() animates like the
		// back button.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		super.finish();
	}
	@Override
	protected void onInitialize(){

		String url = getStartPage();
		HybridView hybrid = getHybridView();

		// 无网络时只允许加载本地页面，否则显示错误页
		if(hybrid!=null){
			if(QIIHttpPost.isNetworkConnected()||(url!=null&&url.startsWith("file://"))){
				if(hybrid!=null&&url!=null) {
					hybrid.loadUrl(url);
				}
			}
			else{
				hybrid.loadUrl(QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
			}
		}
	}
	@Override
	public Object onMessage(String id, Object data) {

		// 加载页面出错
		if ("onReceivedError".equals(id)) {
			System.out.println("onReceivedError");
			HybridView webview = getHybridView();
			webview.showWebPage(QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML,
					false, true, null);
		}
		return super.onMessage(id, data);
	}
	public void setDataList(JSONArray array)
	{
		// The array must not be null. Call this before initiateMoreButtonWindow, which reads
		// mDataList and size to add the entries.
		mDataList=array;
		size=mDataList.length();
	}
	protected void shareToWeiXin(int scene,Bitmap bitmap){
		// Closes the share dialog first so it doesn't stay over the share screen.
		if (mShareWXPopupWindow != null && mShareWXPopupWindow.isShowing()) {
			mShareWXPopupWindow.dismiss();
		}
		// scene is 0 from the "微信" item and 1 from the "朋友圈" item. The title comes from the web
		// view and the URL from shareURLInWeixin.
		Tool.shareToWeiXinWithURL(this, shareURLInWeixin,getHybridView().getWebView().getTitle(),bitmap,null,scene,true,"");
	}



	protected void showShareCategoryDlg() {

		// The dialog is built once and reused. The Weibo button is hidden, and the WeChat buttons
		// go to mOnClickListener, which passes their ids to onViewClick.
		if (mShareWXPopupWindow == null) {
			View gridView = View.inflate(this,
					R.layout.qii_share_menu, null);

			View newsgridView = gridView
					.findViewById(R.id.qii_btn_share_weibo);
			newsgridView.setVisibility(View.GONE);

			newsgridView = gridView
					.findViewById(R.id.qii_btn_share_weixin);
			newsgridView.setOnClickListener(mOnClickListener);

			newsgridView = gridView
					.findViewById(R.id.qii_btn_share_weixin_friend);
			newsgridView.setOnClickListener(mOnClickListener);

			AlertDialog.Builder sStockDlg = new AlertDialog.Builder(this);
			// show() comes first; the custom grid then replaces the dialog's content and the
			// window gets the rounded background.
			mShareWXPopupWindow = sStockDlg.show();
			mShareWXPopupWindow.setContentView(gridView);
			mShareWXPopupWindow.getWindow().setBackgroundDrawableResource(R.drawable.round_bord);

			mShareWXPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
		} else {
			mShareWXPopupWindow.show();
		}
	}
	private AlertDialog mShareWXPopupWindow;
	@Override
	protected void onNewIntent(Intent intent) {
		// Weibo share results that return through a new intent are passed on to onResponse when
		// the API object is present.
		super.onNewIntent(intent);
		if (mWeiboShareAPI != null) {
			mWeiboShareAPI.handleWeiboResponse(intent, this);
		}
	}
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Codes 0, 1 and 2 show success, cancel and failure toasts; any other code shows nothing.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(this, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText(this, 
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG).show();
			break;
		}
	}
	protected int returnPosition(String showU){
		int index1 = -1;
		int count=0;
		char a='/';
		for(int i=0;i<showU.length();i++){
			if(showU.toCharArray()[i]==a){
				count++;
			}
			if(count==3){
				index1=i;
				break;
			}           
		}
		return index1;
	}
	private static Bitmap getThumbBitmap(Bitmap bmp, int reqWidth,
			int reqHeight, boolean needRecycle) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		int ratioW = bmpWidth / reqWidth;
		int ratioH = bmpHeight / reqHeight;

		int finalW = 0;
		int finalH = 0;

		if (ratioW > ratioH) {
			finalW = reqWidth;
			finalH = (int)((bmpHeight * 1.0 * reqWidth) / bmpWidth);
		} else {
			finalW = (int)((bmpWidth * 1.0 * reqHeight) / bmpHeight);
			finalH = reqHeight;
		}
		Bitmap result = Bitmap.createScaledBitmap(bmp, finalW, finalH, false);

		if (needRecycle)
			bmp.recycle();
		return result;
	}
	/**
	 * Null until initiateMoreButtonWindow has built the popup.
	 */
	protected PopupWindow getPopupWindow(){
		return this.popupWindow;
	}

	/**
	 * The page URL as a collect stores it: with the marker before the last path segment.
	 */
	public static String toStoredUrl(String url) {
		// Idempotent: a URL that already has the marker, or has no '/', comes back unchanged. A
		// null URL is returned as null.
		if (url == null || url.contains("-8018501943951371")) {
			return url;
		}
		int index = url.lastIndexOf("/");
		if (index < 0) {
			return url;
		}
		return url.substring(0, index) + "-8018501943951371" + url.substring(index);
	}


	/***
	 * 初始化"更多"弹出窗口
	 *获取scrollone、scrolltwo，对这两个LinearLayout进行操作
	 */
	public void initiateMoreButtonWindow(String other)
	{
		// These flags stay null unless the "web_light" config loads. They are read only in the
		// branches that check gmuConfig.
		Boolean showshareWeixinSession = null;
		Boolean showshareWeixinFriend = null;
		Boolean showshareWeibo = null;
		Boolean showQrcode = null;
		Boolean showopenInBrowser = null;

		Boolean showcopyUrl = null;

		try {
			// Any JSONException here or below jumps to the outer catch and skips creating the
			// popup, so on a first call popupWindow stays null and showMoreWindow does nothing.
			JSONObject webLightJsonObject = GmuManager.loadGmuConfig("web_light");
			if(webLightJsonObject != null){
				gmuConfig = new GmuConfig(webLightJsonObject);   
			}

			if (gmuConfig != null) {
				//判断是否显示标题栏
				Boolean showTitle = Boolean.valueOf(gmuConfig.getNavigationBar().getBoolean("show"));
				// Requesting a feature after content is set throws AndroidRuntimeException; it is
				// caught so the rest of the menu still gets built.
				if (!showTitle) {
					try {
						requestWindowFeature(Window.FEATURE_NO_TITLE);
					} catch (AndroidRuntimeException e) {
						e.printStackTrace();
					}
				}
				//判断是否显示“更多”
				Boolean showMoreButton = Boolean.valueOf(gmuConfig.getMenus().getBoolean("show"));
				showshareWeixinSession = gmuConfig.getConfig().getBoolean("shareWeixinSession");
				showshareWeixinFriend = gmuConfig.getConfig().getBoolean("shareWeixinFriend");
				showshareWeibo = gmuConfig.getConfig().getBoolean("shareWeibo");
				showQrcode = gmuConfig.getConfig().getBoolean("qrcode");
				showopenInBrowser = gmuConfig.getConfig().getBoolean("openInBrowser");
				showcopyUrl = gmuConfig.getConfig().getBoolean("copyUrl");

			}

			// A non-blank argument replaces any list given to setDataList. Malformed JSON aborts
			// the whole build through the catch.
			if(other!=null&&!other.trim().equals(""))
			{
				mDataList = new JSONArray(other); 
				size=mDataList.length();
			}



			// The popup frame holds two rows: scrollone for sharing and opening elsewhere,
			// scrolltwo for page actions.
			LinearLayout layout = new LinearLayout(this);
			layout.setOrientation(LinearLayout.VERTICAL);
			View popupWindowFrame = LayoutInflater.from(this).inflate(R.layout.more_button_window_item, null);
			HorizontalScrollView horizontalScrollViewOne=(HorizontalScrollView)popupWindowFrame.findViewById(R.id.scrollone);
			LinearLayout scrollOneLL=(LinearLayout)horizontalScrollViewOne.findViewById(R.id.scrollonell);
			View a_itemSingle_1=null;
			// The Weibo item is built only when the installed flag is set, and the tap checks
			// installation again.
			if(isXinlangWeiboInstalled){

				a_itemSingle_1=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single_up, null);
				ImageView a_image=(ImageView)a_itemSingle_1.findViewById(R.id.img);
				a_image.setImageResource(R.drawable.weibo);
				TextView a_text=(TextView)a_itemSingle_1.findViewById(R.id.text);
				a_text.setText("新浪微博");

				a_itemSingle_1.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						popupWindow.dismiss();
						shareURL=getHybridView().getWebView().getUrl();
						if(!mXinglangweiboUtils.checkXinglangweiboIsInstalled()){
							QIINotificationHelper.showMessage("请确认您手机上已安装新浪微博");
						} else {
							// Renders the whole page into an ARGB_8888 bitmap and sends it
							// together with a thumbnail of the product drawable, limited to 200 by
							// 200.
							Picture snapShot = getHybridView().getWebView().capturePicture();  
							Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight(), Bitmap.Config.ARGB_8888);  
							Canvas canvas = new Canvas(bmp);  
							snapShot.draw(canvas); 

							Bitmap bmp2 = BitmapFactory.decodeResource(getResources(),R.drawable.qii_recommented_product);
							bmp2=mXinglangweiboUtils.getThumbBitmap(bmp2, 200, 200, true);
							mXinglangweiboUtils.sendMultiMessageByCustomDoubleImageView(true, true, true,
									getHybridView().getWebView().getTitle(), shareURL, bmp, bmp2);
						}
					}
				});
			}
			View a_itemSingle_2=null;
			View a_itemSingle_3=null;
			if(isWeixinInstalled){
				a_itemSingle_2=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single_up, null);
				ImageView a_image2=(ImageView)a_itemSingle_2.findViewById(R.id.img);
				a_image2.setImageResource(R.drawable.weixin);
				TextView a_text2=(TextView)a_itemSingle_2.findViewById(R.id.text);
				a_text2.setText("微信");
				a_itemSingle_2.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shareURLInWeixin=getHybridView().getWebView().getUrl();
						popupWindow.dismiss();
						Picture snapShot = getHybridView().getWebView().capturePicture();  
						// Only the top half is kept: a 1080×3000 picture yields a 1080×1500 bitmap
						// and drawing clips the rest. The result is stored in the shared bmp.
						bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight()/2, Bitmap.Config.ARGB_8888);  
						Canvas canvas = new Canvas(bmp);  
						snapShot.draw(canvas); 
						shareToWeiXin(0,bmp);
					}
				});
				a_itemSingle_3=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single_up, null);
				ImageView a_image3=(ImageView)a_itemSingle_3.findViewById(R.id.img);
				a_image3.setImageResource(R.drawable.weixinfriend);
				TextView a_text3=(TextView)a_itemSingle_3.findViewById(R.id.text);
				a_text3.setText("朋友圈");
				a_itemSingle_3.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shareURLInWeixin=getHybridView().getWebView().getUrl();
						popupWindow.dismiss();
						Picture snapShot = getHybridView().getWebView().capturePicture();  
						bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight()/2, Bitmap.Config.ARGB_8888);  
						Canvas canvas = new Canvas(bmp);  
						snapShot.draw(canvas); 
						shareToWeiXin(1,bmp);
					}
				});
			}
			// The open-in-browser item is always built; it hands the current URL to the system
			// with ACTION_VIEW.
			View a_itemSingle_4=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single_up, null);
			ImageView a_image4=(ImageView)a_itemSingle_4.findViewById(R.id.img);
			a_image4.setImageResource(R.drawable.qii_openinb);
			TextView a_text4=(TextView)a_itemSingle_4.findViewById(R.id.text);
			a_text4.setText("浏览器中打开");

			a_itemSingle_4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
					String url_target = getHybridView().getWebView().getUrl();

					Uri uri = Uri.parse(url_target);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					startActivity(intent);
				}
			});
			
			// With a config, each share item is added only when its flag is true, in the order
			// Weibo, WeChat session, moments, browser. Without one, WeChat items come first.
			if(gmuConfig != null){
				if(isXinlangWeiboInstalled){
					if(showshareWeibo){
						scrollOneLL.addView(a_itemSingle_1);
					}else{
						scrollOneLL.removeView(a_itemSingle_1);
					}
				}
				if(isWeixinInstalled){
					if(showshareWeixinSession){
					scrollOneLL.addView(a_itemSingle_2);
					}else{
						scrollOneLL.removeView(a_itemSingle_2);
					}
					if(showshareWeixinFriend){
						scrollOneLL.addView(a_itemSingle_3);
					}else{
						scrollOneLL.removeView(a_itemSingle_3);
					}
				}
				if(showopenInBrowser){
					scrollOneLL.addView(a_itemSingle_4);
				}else{
					scrollOneLL.removeView(a_itemSingle_4);
				}
			}
			else
			{
				if(isWeixinInstalled){
				scrollOneLL.addView(a_itemSingle_2);
				scrollOneLL.addView(a_itemSingle_3);}
				if(isXinlangWeiboInstalled){
					scrollOneLL.addView(a_itemSingle_1);
				}
				scrollOneLL.addView(a_itemSingle_4);
			}
			HorizontalScrollView horizontalScrollViewTwo=(HorizontalScrollView)popupWindowFrame.findViewById(R.id.scrolltwo);
			final LinearLayout scrollTwoLL=(LinearLayout)horizontalScrollViewTwo.findViewById(R.id.scrolltwoll);
			// Items of the second row share the same touch feedback pattern.
			final View b_itemSingle_1=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
			final ImageView b_image=(ImageView)b_itemSingle_1.findViewById(R.id.img);
			b_image.setImageResource(R.drawable.copy);
			b_image.setBackgroundResource(R.drawable.qii_corners_bg);
			TextView b_text=(TextView)b_itemSingle_1.findViewById(R.id.text);
			b_text.setText("拷贝");
			b_itemSingle_1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					ClipboardManager clipboardManager=(ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					clipboardManager.setText(getHybridView().getWebView().getUrl());
					popupWindow.dismiss();
					Toast.makeText(QiiHybridActivity.this,"当前页面地址已拷贝到剪贴板中", Toast.LENGTH_SHORT).show();
				}
			});
			// On touch the icon shows the pressed background, and a restore is posted 3000 ms
			// later. It returns false so the click is still delivered.
			b_itemSingle_1.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					b_image.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					//第三个参数是毫秒值
					b_itemSingle_1.postDelayed(new Runnable() {

						@Override
						public void run() {
							b_image.setBackgroundResource(R.drawable.qii_corners_bg);
						}
					}, 3000);
					return false;
				}
			});
			//插入生成二维码
			final View b_itemSingle_2=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
			final ImageView b_image2=(ImageView)b_itemSingle_2.findViewById(R.id.img);
			b_image2.setImageResource(R.drawable.twocode);
			b_image2.setBackgroundResource(R.drawable.qii_corners_bg);
			TextView b_text2=(TextView)b_itemSingle_2.findViewById(R.id.text);
			b_text2.setText("生成二维码");
			//设置二维码点击之后要做的内容
			b_itemSingle_2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					// The QR code screen receives the current URL under the "code" extra.
					Intent intent=new Intent(QiiHybridActivity.this,QiiTwoCodeInfoAcitivity.class);
					intent.putExtra("code", getHybridView().getWebView().getUrl());
					popupWindow.dismiss();
					startActivity(intent);
				}
			});
			//实现生成二维码的反馈功能
			b_itemSingle_2.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					b_image2.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					//第三个参数是毫秒值
					b_itemSingle_2.postDelayed(new Runnable() {

						@Override
						public void run() {
							b_image2.setBackgroundResource(R.drawable.qii_corners_bg);
						}
					}, 3000);
					return false;
				}
			});
			final View b_itemSingle_3=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
			final ImageView b_image3=(ImageView)b_itemSingle_3.findViewById(R.id.img);
			b_image3.setImageResource(R.drawable.store);
			b_image3.setBackgroundResource(R.drawable.qii_corners_bg);
			b_text3=(TextView)b_itemSingle_3.findViewById(R.id.text);
			// Same collect check as showMoreWindow, so the label is right on the first build too.
			isNeedStoreURL=toStoredUrl(getHybridView().getWebView().getUrl());
			ArrayList<CellInfo> cels=QiiSsContant.getMyCollect(this);
			if(cels!=null&&cels.size()>0){//看是否此条数据已经存在收藏中
				isNeedStoreFlag=true;//如果已经存在收藏中  则设置标志位false
				for(CellInfo c:cels){
					if(c.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL)){
						isNeedStoreFlag=false;
						break;
					}
				}
			} else {
				isNeedStoreFlag=true;
			}

			if(isNeedStoreFlag){
				b_text3.setText("收藏");
			}else{
				b_text3.setText("取消收藏");
			}

			b_itemSingle_3.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
					// The field is read at tap time, so it reflects the check made by the latest
					// showMoreWindow.
					if(isNeedStoreFlag)//此条数据不存在于收藏之中
					{
						Intent intent=new Intent(QiiHybridActivity.this,QiiTwoCodeInfoAcitivity.class);
						try{
							LayoutInflater inflater = getLayoutInflater();
							View myDialogView = inflater.inflate(R.layout.qii_store_dialog_layout, null);
							//显示图片用的imageview
							ImageView storeImageView=(ImageView)myDialogView.findViewById(R.id.storePic);
							// With a usable web icon, the preview shows bmp as it stands, such as
							// an icon loaded by getWebIcon. Otherwise a half-height page snapshot
							// is taken into bmp.
							if(isWebIconCanUse)
							{
								storeImageView.setImageBitmap(bmp);	
							} else {
								Picture snapShot = getHybridView().getWebView().capturePicture();  
								bmp = Bitmap.createBitmap(snapShot.getWidth(), snapShot.getHeight()/2, Bitmap.Config.ARGB_8888);  
								Canvas canvas = new Canvas(bmp);  
								snapShot.draw(canvas); 
								storeImageView.setImageBitmap(bmp);	
							}




							//显示来自（url）的textview都在自定义对话框中创建
							TextView storeTextView=(TextView)myDialogView.findViewById(R.id.storeURL);
							// The source line shows the URL up to its third '/'. With fewer
							// slashes, domainString stays null.
							String showU = getHybridView().getWebView().getUrl();
							String domainString=null;
							int m= returnPosition(showU);
							if(m!=-1){
								domainString=showU.substring(0,returnPosition(showU));
							}
							storeTextView.setText(" 来自:\r\n "+domainString);
							final AlertDialog dialog = new AlertDialog.Builder(QiiHybridActivity.this).create();
							dialog.setView(myDialogView, 0, 0, 0, 0);
							Button confirm=(Button)myDialogView.findViewById(R.id.confirm);
							Button goStore = (Button)myDialogView.findViewById(R.id.goStore);
							final EditText editText=(EditText)myDialogView.findViewById(R.id.content);
							editText.setText(getHybridView().getWebView().getTitle());
							editText.setSelection(editText.getText().toString().length());
							// Tags carry the edit field and the bitmap into the button handlers.
							// The bitmap is the one current when the dialog was built, so later
							// writes to bmp don't change what is saved.
							confirm.setTag(editText);
							editText.setTag(bmp);
							confirm.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									EditText editText_content=(EditText)v.getTag();
									// An empty name falls back to the page title.
									head = editText_content.getText().toString();
									if(TextUtils.isEmpty(head))
										head = getHybridView().getWebView().getTitle();
									String url = getHybridView().getWebView().getUrl();

									if(!url.contains("-8018501943951371")){
										String tempUrl = url;
										int index = tempUrl.lastIndexOf("/");
										String firsturl = tempUrl.substring(0, index);
										firsturl += "-8018501943951371";
										String thirdurl = tempUrl.substring(index, tempUrl.length());
										url = firsturl + thirdurl;
									}

									Bitmap bmp =(Bitmap)editText_content.getTag();
									ImageFileCache file=new ImageFileCache();
									// The preview bitmap is saved to a file keyed by the marked
									// URL, and the returned path becomes the cell's image.
									String path=file.saveUserBitmapWithMd5(bmp, url);
									CellInfo sCell = new CellInfo("", head, path, "desc", QiiGridView.CellType.TYPE_COLLECT, true, head, 0);
									QiiInterAppliCenterApp app = new QiiInterAppliCenterApp();
									sCell.qiiInterAppliCenterApp = app;
									// This prefixed URL is what the contains() checks against
									// isNeedStoreURL later find.
									sCell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage="+url);
									sCell.qiiInterAppliCenterApp.setName(head);
									sCell.isNewAdd = true;
									sCell.isCollect = true;

									// The new entry goes first. A null or empty collection is
									// replaced by a fresh list. There is no duplicate check here;
									// this dialog only opens when isNeedStoreFlag is true.
									ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(QiiHybridActivity.this);
									boolean hasCollect = false;
									if(cels!=null&&cels.size()>0){
										hasCollect = true;
									}
									if(hasCollect){
										cels.add(0, sCell);
									}else{
										cels = new ArrayList<CellInfo>();
										cels.add(0,sCell);
									}


									// The whole list is written back, so entries read above are
									// kept.
									QiiSsContant.saveMyCollects(QiiHybridActivity.this, cels);

									dialog.dismiss();
									Toast.makeText(QiiHybridActivity.this, "收藏成功", Toast.LENGTH_SHORT).show();
								}
							});

							goStore.setTag(editText);
							editText.setTag(bmp);
							// Saves exactly as the confirm button does, then broadcasts
							// "showCollectionAfterStore" and finishes instead of showing a toast.
							goStore.setOnClickListener(new View.OnClickListener(){
								@Override
								public void onClick(View v) {
									EditText editText_content=(EditText)v.getTag();
									head = editText_content.getText().toString();
									if(TextUtils.isEmpty(head))
										head = getHybridView().getWebView().getTitle();
									String url = getHybridView().getWebView().getUrl();

									if(!url.contains("-8018501943951371")){
										String tempUrl = url;
										int index = tempUrl.lastIndexOf("/");
										String firsturl = tempUrl.substring(0, index);
										firsturl += "-8018501943951371";
										String thirdurl = tempUrl.substring(index, tempUrl.length());
										url = firsturl + thirdurl;
									}

									Bitmap bmp =(Bitmap)editText_content.getTag();
									ImageFileCache file=new ImageFileCache();
									String path=file.saveUserBitmapWithMd5(bmp, url);
									CellInfo sCell = new CellInfo("", head, path, "desc", QiiGridView.CellType.TYPE_COLLECT, true, head, 0);
									QiiInterAppliCenterApp app = new QiiInterAppliCenterApp();
									sCell.qiiInterAppliCenterApp = app;
									sCell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage="+url);
									sCell.qiiInterAppliCenterApp.setName(head);
									sCell.isNewAdd = true;
									sCell.isCollect = true;

									ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(QiiHybridActivity.this);
									boolean hasCollect = false;
									if(cels!=null&&cels.size()>0){
										hasCollect = true;
									}
									if(hasCollect){
										cels.add(0, sCell);
									}else{
										cels = new ArrayList<CellInfo>();
										cels.add(0,sCell);
									}


									QiiSsContant.saveMyCollects(QiiHybridActivity.this, cels);

									dialog.dismiss();
									sendHybridBroadcast("showCollectionAfterStore", null);
									finish();
								}
							});
							
							dialog.show();
						} catch(Exception e){
							e.printStackTrace();
							Toast.makeText(QiiHybridActivity.this, "收藏失败", Toast.LENGTH_SHORT).show();
						}
					} else {//可以取消收藏了
						// Removes the first entry whose URL contains isNeedStoreURL and writes the
						// list back. The URL is the one computed at the last opening.
						ArrayList<CellInfo> cels=QiiSsContant.getMyCollect(QiiHybridActivity.this);
						for( ListIterator<CellInfo> iterator = cels.listIterator(); iterator.hasNext(); ) {
							CellInfo cellInfo = iterator.next();
							if(cellInfo.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL)){
								iterator.remove();
								Toast.makeText(QiiHybridActivity.this,"取消收藏成功", 0).show();
								break;
							}
						}
						// Saved even when no entry matched, which writes the list back unchanged.
						QiiSsContant.saveMyCollects(QiiHybridActivity.this, cels);
					}
				}
			});


			b_itemSingle_3.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					b_image3.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					//第三个参数是毫秒值
					b_itemSingle_3.postDelayed(new Runnable() {

						@Override
						public void run() {
							b_image3.setBackgroundResource(R.drawable.qii_corners_bg);
						}
					}, 3000);
					return false;
				}
			});
			//处理刷新按钮事件
			View b_itemSingle_4=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
			final ImageView b_image4=(ImageView)b_itemSingle_4.findViewById(R.id.img);
			b_image4.setImageResource(R.drawable.refresh);
			b_image4.setBackgroundResource(R.drawable.qii_corners_bg);
			TextView b_text4=(TextView)b_itemSingle_4.findViewById(R.id.text);
			b_text4.setText("刷新");
			b_itemSingle_4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v){
					popupWindow.dismiss();
					getHybridView().getWebView().reload();
				}
			});
			//处理hopes云
			View b_itemSingle_5=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
			final ImageView b_image5=(ImageView)b_itemSingle_5.findViewById(R.id.img);
			b_image5.setImageResource(R.drawable.cloud);
			b_image5.setBackgroundResource(R.drawable.qii_corners_bg);
			TextView b_text5=(TextView)b_itemSingle_5.findViewById(R.id.text);
			b_text5.setText("Hopes云");
			// Uses the listener held in the field at this moment; assigning the field later
			// doesn't reach this item.
			b_itemSingle_5.setOnClickListener(mShareToHopesCloudOnClickListener);
			// With a config, copy and QR code depend on their flags, while collect, refresh and
			// cloud are always added.
			if(gmuConfig != null){
				if(showcopyUrl){
				scrollTwoLL.addView(b_itemSingle_1);
				}else{
					scrollTwoLL.removeView(b_itemSingle_1);
				}
				if(showQrcode){
				scrollTwoLL.addView(b_itemSingle_2);
				}else{
					scrollTwoLL.removeView(b_itemSingle_2);
				}
				scrollTwoLL.addView(b_itemSingle_3);
				scrollTwoLL.addView(b_itemSingle_4);
				scrollTwoLL.addView(b_itemSingle_5);
			}else{
				scrollTwoLL.addView(b_itemSingle_1);
				scrollTwoLL.addView(b_itemSingle_2);
				scrollTwoLL.addView(b_itemSingle_5);
			}
			//根据配置生成
			if(mDataList!=null&&size!=0)
			{
				// Each entry needs "title" and "jsCmd"; a missing key throws and the popup isn't
				// created.
				for(int i=0;i<size;i++)
				{
					JSONObject jsonObject=(JSONObject)mDataList.get(i);
					String title=jsonObject.getString("title");
					final String jsCmd=jsonObject.getString("jsCmd");
					final View b_itemSingle_other=LayoutInflater.from(this).inflate(R.layout.more_button_window_item_single, null);
					b_itemSingle_other.setTag(jsCmd);//将jsCmd作为tag，点击时执行
					final ImageView b_image_other=(ImageView)b_itemSingle_other.findViewById(R.id.img);
					b_image_other.setImageResource(R.drawable.defaultt);
					b_image_other.setBackgroundResource(R.drawable.qii_corners_bg);
					TextView b_text_other=(TextView)b_itemSingle_other.findViewById(R.id.text);
					b_text_other.setText(title);
					b_itemSingle_other.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v){
							// The command runs in the page. Example: jsCmd "doRefresh()" loads
							// "javascript:( doRefresh())".
							getHybridView().loadUrl("javascript:( "+v.getTag()+")");
							popupWindow.dismiss();
						}
					});
					b_itemSingle_other.setOnTouchListener(new View.OnTouchListener() {
						public boolean onTouch(View v, MotionEvent event) {
							b_image_other.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
							//第三个参数是毫秒值
							b_itemSingle_other.postDelayed(new Runnable() {

								@Override
								public void run() {
									b_image_other.setBackgroundResource(R.drawable.qii_corners_bg);
								}
							}, 3000);
							return false;
						}
					});
					scrollTwoLL.addView(b_itemSingle_other);
				}
			}
			layout.addView(popupWindowFrame);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			// Full display width, 240 dp tall, with the two rows stacked in a vertical wrapper.
			popupWindow = new PopupWindow(layout, getWindowManager().getDefaultDisplay()
					.getWidth(), Tool.dip2px(this,240));
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setOutsideTouchable(true);
			// Focusable and outside-touchable with a background drawable, so a touch outside or
			// the back key dismisses the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/***
	 * 用来判断是否支持自动获取webview的图标
	 */

	public void justifyWebIconCanUseParent(String obj){
		System.out.println("xxx");
		// A blank value marks the icon unusable and keeps any earlier WebIconURL. Otherwise it
		// stores the URL for getWebIcon.
		if(obj==null||obj.trim().equals("")){
			isWebIconCanUse=false;
		} else {
			isWebIconCanUse=true;
			this.WebIconURL=obj;
		}
	}
	/**
	 *webview图标获取方式用Universal-Image-Loader方式
	 */
	public void getWebIcon(){
		// Loads WebIconURL asynchronously, so call it after justifyWebIconCanUseParent has set the
		// URL.
		ImageLoader.getInstance()
		.loadImage(WebIconURL, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String arg0, View arg1) {
			}

			@Override
			public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			}

			@Override
			public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
				// Only a finished load replaces bmp; a failed or cancelled load leaves the
				// previous bitmap.
				bmp=arg2;
			}

			@Override
			public void onLoadingCancelled(String arg0, View arg1) {
			}
		});
	}

}
