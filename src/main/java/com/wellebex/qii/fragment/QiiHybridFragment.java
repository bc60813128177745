/*
 * Runs a hybrid web page screen as a fragment. It builds the title bar and loads a start page into
 * a HybridView, or a bundled error page when offline. It also builds a bottom popup whose items
 * share the page, open it in a browser, copy its URL, show a QR code, collect it into a locally
 * saved list, reload it, or run JavaScript commands given as JSON. initiateMoreButtonWindow must
 * run before onMoreButtonClick, because the click is ignored while popupWindow is null and it
 * relabels b_text3, which only that method assigns. The collect items share isNeedStoreURL,
 * isNeedStoreFlag and bmp; bmp comes either from getWebIcon or from a page snapshot.
 */
package com.wellebex.qii.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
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
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiHybridActivity;
import com.wellebex.qii.activity.QiiTwoCodeInfoAcitivity;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.store.ImageFileCache;
import com.wellebex.qii.tools.BackgroundCheck;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.tools.XinglangweiboUtils;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.QiiGridView;
import com.dorvalia.countly.NetworksCountly;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the Weibo SDK response callback, so share results that reach onResponse end in a
 * toast.
 */
public abstract class QiiHybridFragment extends FragmentLightGmu implements IWeiboHandler.Response

{

	public String	activityId	= "QiiHybridActivity";
	/**
	 * Page name restored from saved state under key_gum_page_name and reported through
	 * NetworksCountly.openPage on create and again on destroy; it stays empty when no saved state
	 * holds it.
	 */
	private String	mPageId		= "";

	@Override
	protected abstract void onInitActivity(Bundle saveInstanceState,JSONObject intentParams);

	protected Button				mContextMenuBtns[];
	protected String				mPrimaryTitle;

	/**
	 * Label of the collect item in the popup. Only initiateMoreButtonWindow assigns it, and it
	 * switches between the collect and un-collect text each time the popup opens.
	 */
	protected TextView				b_text3;
	protected TextView				mPrimaryTitleTV;
	protected String				mSecondTitle;
	protected TextView				mSecondTitleTV;
	/**
	 * Created and registered in onCreate before super.onCreate runs; the Weibo popup item uses it
	 * to re-check installation and to send the page.
	 */
	protected XinglangweiboUtils	mXinglangweiboUtils;
	/**
	 * Click handler for the cloud item of the popup. This class never assigns it, so the item gets
	 * whatever the field holds when initiateMoreButtonWindow runs, null by default.
	 */
	protected View.OnClickListener	mShareToHopesCloudOnClickListener;
	private JSONObject				jsonObject;

	/**
	 * URL handed to Tool.shareToWeiXinWithURL; both Weixin popup items set it to the current page
	 * URL just before calling shareToWeiXin.
	 */
	protected String				shareURLInWeixin	= "";
	private IWeiboShareAPI			mWeiboShareAPI		= null;
	/**
	 * False only when some saved collect's URL contains isNeedStoreURL; while true, the collect
	 * item offers to add the page instead of removing it.
	 */
	protected Boolean				isNeedStoreFlag		= true;	;//是否悬需要收藏，点击显示时设定。
	/**
	 * Holds QiiHybridActivity.toStoredUrl of the current page URL and is compared by substring,
	 * not equality, against each saved collect's URL.
	 */
	protected String				isNeedStoreURL;			;//为了取消收藏需要找到对应的视图pic和title
	/**
	 * Image shown in the collect dialog and saved with a new collect. getWebIcon sets it once its
	 * load completes, and the Weixin and collect handlers replace it with a half-height page
	 * snapshot.
	 */
	protected Bitmap				bmp;
	/**
	 * Title of the latest collect, taken from the dialog's edit text or, when that is empty, from
	 * the page title.
	 */
	protected String				head;
	/**
	 * Set by justifyWebIconCanUseParent; when true the collect dialog shows bmp as it is instead
	 * of taking a snapshot.
	 */
	protected Boolean				isWebIconCanUse;
	protected String				WebIconURL;
	/**
	 * Filled from the web_light config in initiateMoreButtonWindow. When non-null it decides which
	 * popup items are added; otherwise a fixed default set is used.
	 */
	protected GmuConfig				gmuConfig;

	/**
	 * Ignores the inflater arguments and returns the view that the no-argument getContentView
	 * already holds.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		return getContentView();
	}

	/**
	 * 后退按钮。
	 */
	public void onBackButtonClick()
	{
		this.onBackPressed();
	}

	/**
	 * 刷新按钮。
	 */
	public void onRefreshButtonClick()
	{
		getHybridView().getWebView().reload();
	}

	/**
	 * Recomputes whether the page is already collected before every show, so the label reflects
	 * collects saved or removed since the popup was built.
	 */
	@Override
	protected void onMoreButtonClick(View evt)
	{
		// popupWindow stays null until initiateMoreButtonWindow has built it, so an earlier click
		// does nothing.
		if (popupWindow == null)
		{
			return;
		}
		isNeedStoreURL = QiiHybridActivity.toStoredUrl(getHybridView().getWebView().getUrl());
		ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(getActivity());
		// A null or empty list means nothing is collected yet, so the item offers to collect.
		if (cels != null && cels.size() > 0)
		{
			isNeedStoreFlag = true;
			for (CellInfo c : cels)
			{
				// Any saved URL that merely contains the stored form of this page counts as a
				// match, and the first match ends the search.
				if (c.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL))
				{
					isNeedStoreFlag = false;
					break;
				}
			}
		}
		else
		{
			isNeedStoreFlag = true;
		}
		if (isNeedStoreFlag)
		{
			b_text3.setText("收藏");
		}
		else
		{
			b_text3.setText("取消收藏");
		}

		// Shown at the bottom of the window; mMoreBtn only supplies the window token, not the
		// position.
		popupWindow.showAtLocation(mMoreBtn, Gravity.BOTTOM, 0, 0);
	}

	/*
	 * Init title bar.
	 */
	protected void initTitle(Bundle savedInstanceState,JSONObject intentParams)
	{
		// Binds the header buttons and title views from the current layout. The isShow hooks then
		// decide which of them mPageheader displays.
		mBackBtn = (Button)findViewById(R.id.back_button);
		mSearchBtn = (Button)findViewById(R.id.search_button);
		mRefreshBtn = (Button)findViewById(R.id.refresh_button);

		mShareBtn = (Button)findViewById(R.id.share_button);
		mMoreBtn = (Button)findViewById(R.id.more_button);

		mPrimaryTitleTV = (TextView)findViewById(R.id.title);
		mSecondTitleTV = (TextView)findViewById(R.id.second_title);

		mPageheader.showSearchButton(isShowSearchButton());
		mPageheader.showRefreshButton(isShowRefreshButton());
		mPageheader.showShareButton(isShowShareButton());
		mPageheader.showBackButton(isShowBackButton());
		mPageheader.showMoreButton(isShowMoreButton());

		
		// All header buttons share the single mOnClickListener.
		mBackBtn.setOnClickListener(mOnClickListener); 
		mSearchBtn.setOnClickListener(mOnClickListener); 

		mShareBtn.setOnClickListener(mOnClickListener);
		mRefreshBtn.setOnClickListener(mOnClickListener);
		mMoreBtn.setOnClickListener(mOnClickListener);

		// mPrimaryTitle may have been stored by setTitle before the header existed. The second
		// title is applied only when it is non-empty.
		mPageheader.setTitle(mPrimaryTitle); 
		if (!TextUtils.isEmpty(mSecondTitle))
		{
			mPageheader.setSecondTitle(mSecondTitle);
		}
		// The background defaults to the red color resource. A navigationbar backgroundColor style
		// in the main GMU config overrides it, and Integer.MIN_VALUE is treated as no value. The
		// local gmuConfig here shadows the field and reads the main config, not web_light.
		int bgColor = this.getResources().getColor(R.color.red);
		GmuConfig gmuConfig = GmuManager.getMainGmuConfig();
		if (gmuConfig != null)
		{
			int clr = gmuConfig.getStyleColor(
					"navigationbar",
					"backgroundColor");
			if (clr != Integer.MIN_VALUE)
				bgColor = clr;
		}
		mPageheader.setBackgroundColor(bgColor);

	}

	@Override
	protected boolean isShowSearchButton()
	{
		return false;
	}
	public void showMoreButton(boolean isShow)
	{
		// Unlike the isShow hooks, this acts at once on mMoreBtn, and GONE frees its space;
		// initTitle must already have bound the button.
		mMoreBtn.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}
	/**
	 * 显示更多按钮。
	 * 
	 * @return
	 */
	@Override
	protected boolean isShowMoreButton()
	{
		return false;
	}


	@Override
	protected boolean isShowShareButton()
	{
		return false;
	}

	/**
	 * 显示刷新按钮。
	 * 
	 * @return
	 */
	@Override
	protected boolean isShowRefreshButton()
	{
		return false;
	}

	/**
	 * 显示后退按钮。
	 * 
	 * @return
	 */
	protected boolean isShowBackButton()
	{
		return true;
	}

	/**
	 * 显示主标题。
	 */
	public void setTitle(CharSequence title)
	{
		// Keeps the text so initTitle can apply it later if the header does not exist yet.
		// String.valueOf turns a null title into the text null.
		mPrimaryTitle = String.valueOf(title);
		if (mPageheader != null)
		{
			mPageheader.setTitle(title);
		}
	}

	/**
	 * 显示副标题。
	 */
	public void setSecondTitle(CharSequence title)
	{
		// Unlike setTitle, this keeps no copy, so the header must already exist.
		mPageheader.setSecondTitle(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// 以下为新浪微博的创建注册－－－－－－－－－－－－－－－－－－－－－－－
		mXinglangweiboUtils = new XinglangweiboUtils(getActivity());
		mXinglangweiboUtils.initiateAndregisterApp();
		// 以上为新浪微博的创建注册－－－－－－－－－－－－－－－－－－－－－－－－

		super.onCreate(savedInstanceState);

		// A non-null saved state means the fragment is being recreated. When a Weibo share API is
		// present, the response carried in the activity intent is handed to onResponse.
		if (savedInstanceState != null && mWeiboShareAPI != null)
		{
			mWeiboShareAPI.handleWeiboResponse(getActivity().getIntent(), this);
		}

		BackgroundCheck.onCreate(getActivity());

		// On recreation, the saved page name is restored and reported as an opened page. On a
		// fresh create, mPageId stays empty.
		if ( savedInstanceState != null
				&& savedInstanceState.containsKey( "key_gum_page_name" ) )
		{
			mPageId = savedInstanceState.getString( "key_gum_page_name" );

			NetworksCountly.getInstance().openPage( mPageId, null );
		}
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Sends mPageId through the same openPage call used at creation; when no page name was
		// restored, the empty string is sent.
		NetworksCountly.getInstance().openPage( mPageId, null );
	}
	
	/*
	 * Init web page.
	 */
	protected void onInitialize()
	{
		String startPage = getStartPage();
		HybridView hybridView = getHybridView();
		if (hybridView != null)
		{
			if(!QIIHttpPost.isNetworkConnected()&&!(startPage==null ? false : startPage.startsWith("file://")))
			{
				hybridView
				.loadUrl(QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
			}
			else if (hybridView != null && startPage != null)
				hybridView.loadUrl(startPage);
		}
	}
	protected String getStartPage()
	{
		// Lookup order: first the base class value for the activity, then inputParams.startPage in
		// this fragment's GMU config, then the same key lowercased as startpage. The result can
		// still be null or empty.
		String startPage = super.getStartPage(this.getActivity());
		if(TextUtils.isEmpty(startPage))
		{
			GmuConfig gmuConfig = getGmuConfig();
			if (gmuConfig != null)
			{
				startPage = gmuConfig.getStringValue("inputParams", "startPage");
				if(TextUtils.isEmpty(startPage))
				{
					startPage = gmuConfig.getStringValue("inputParams", "startPage".toLowerCase());
				}
			}
		}
		return startPage;
	}

	@Override
	public Object onMessage(String action,Object data)
	{
		// On onReceivedError the failed page is replaced by the error asset. Every action, this
		// one included, is still passed to super.onMessage, and that result is returned.
		if ("onReceivedError".equals(action))
		{
			System.out.println("onReceivedError");
			
			HybridView webview = getHybridView();
			
			webview.showWebPage(QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML, false, true, null);

		}

		return super.onMessage(action, data);
	}
	protected HybridView getHybridView()
	{
		// Searches the content view by HybridActivity.HYBRID_VIEW on every call. It returns null
		// when no such view exists, and the cast throws if the found view is not a HybridView.
		View view = getContentView().findViewById(HybridActivity.HYBRID_VIEW);
		return (HybridView)(view != null ? view : null);
	}

	/**
	 * Share-category dialog built once by showShareCategoryDlg and reused afterwards;
	 * shareToWeiXin dismisses it if it is showing.
	 */
	private AlertDialog		mShareWXPopupWindow;

	/**
	 * Custom popup commands, each a JSON object with title and jsCmd. size caches the array
	 * length, so the two are always set together, as setDataList and initiateMoreButtonWindow do.
	 */
	private JSONArray		mDataList;
	private int				size;
	private PopupWindow		popupWindow;

	/**
	 * A null array throws at length(). The entries only become popup items on the next
	 * initiateMoreButtonWindow call, and only if that call gets a blank btnJSON.
	 */
	public void setDataList(JSONArray array)
	{
		mDataList = array;
		size = mDataList.length();

	}

	private String				shareURL;
	/**
	 * Unboxed by initiateMoreButtonWindow to decide which share items exist. This class never
	 * assigns them, so they must be non-null before that call, since unboxing null throws.
	 */
	protected Boolean			isWeixinInstalled;
	protected Boolean			isXinlangWeiboInstalled;
	/** 
	 * 分享到微信
	 * @param scene
	 * @param mbitmap
	 */
	protected void shareToWeiXin(int scene, Bitmap mbitmap)
	{
		// Closes the share dialog first, then sends shareURLInWeixin with the page title and the
		// given bitmap. scene passes through unchanged: the 微信 item uses 0 and the 朋友圈 item uses
		// 1.
		if (mShareWXPopupWindow != null && mShareWXPopupWindow.isShowing())
		{
			mShareWXPopupWindow.dismiss();
		}
		Tool.shareToWeiXinWithURL(getActivity(), shareURLInWeixin, getHybridView().getWebView()
				.getTitle(), mbitmap, null, scene, true, "");
	}

	protected void showShareCategoryDlg()
	{
		// The first call builds the dialog; later calls only show it again. The Weibo button of
		// the shared menu layout is hidden, leaving the two Weixin buttons wired to
		// mOnClickListener.
		if (mShareWXPopupWindow == null)
		{
			View gridView = android.view.View.inflate(getActivity(), R.layout.qii_share_menu, null);

			gridView.findViewById(R.id.qii_btn_share_weibo).setVisibility(View.GONE);

			gridView.findViewById(R.id.qii_btn_share_weixin).setOnClickListener(mOnClickListener);
			gridView.findViewById(R.id.qii_btn_share_weixin_friend).setOnClickListener(
					mOnClickListener);

			AlertDialog.Builder sStockDlg = new AlertDialog.Builder(getActivity());

			// The dialog is shown first and only then given the grid as content and a rounded
			// background.
			mShareWXPopupWindow = sStockDlg.show();
			mShareWXPopupWindow.setContentView(gridView);
			mShareWXPopupWindow.getWindow().setBackgroundDrawableResource(R.drawable.round_bord);
			mShareWXPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface pDialog)
				{

				}
			});

		}
		else
		{
			mShareWXPopupWindow.show();
		}

	}
	/**
	 * 收到微博客户端传来的响应时触发
	 * 
	 * @see IWeiboHandler.Response#onResponse(com.sina.weibo.sdk.api.share.BaseResponse)
	 */
	@Override
	public void onResponse(BaseResponse baseResp)
	{
		// Code 0 shows success, 1 shows cancel, and 2 shows failure with the SDK message appended;
		// any other code shows nothing.
		Activity act = getActivity();
		switch (baseResp.errCode)
		{
		case 0:
			Toast.makeText(act, "分享成功", Toast.LENGTH_LONG).show();
			break;
		case 1:
			Toast.makeText(act, "取消分享", Toast.LENGTH_LONG).show();
			break;
		case 2:
			Toast.makeText( act,
					"分享失败" + "Error Message: " + baseResp.errMsg,
					Toast.LENGTH_LONG ).show();
			break;
		}
	}

	protected int returnPosition(String showU)
	{
		int ret = -1;
		int count = 0;

		for (int i = 0; i < showU.length(); i++)
		{
			if ('/' == showU.toCharArray()[i])
			{
				count++;
			}
			if (count == 3)
			{
				ret = i;
				break;
			}
		}

		return ret;
	}
	/**
	 * Fits bmp inside thumbWidth by thumbHeight while keeping its aspect ratio, comparing the side
	 * ratios with integer division. Example: 1080x1920 into 200x200 compares 5 with 9, so the
	 * height stays 200 and the width becomes 1080*200/1920 = 112. With needRecycle set, the source
	 * is recycled and must not be drawn again.
	 */
	private static Bitmap getThumbBitmap(Bitmap bmp, int thumbWidth, int thumbHeight,
			boolean needRecycle)
	{
		int screenW = bmp.getWidth();
		int screenH = bmp.getHeight();
		if (screenW / thumbWidth > screenH / thumbHeight)
		{
			thumbHeight = (int)(screenH * 1.0 * thumbWidth / screenW);
		}
		else
		{
			thumbWidth = (int)(screenW * 1.0 * thumbHeight / screenH);
		}
		Bitmap thumbImg = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, false);
		if (needRecycle)
		{
			bmp.recycle(); //释放图片所占内存哦 
		}
		return thumbImg;
	}
	protected PopupWindow getPopupWindow()
	{
		// Null until initiateMoreButtonWindow has completed once.
		return popupWindow;
	}
	public void initiateMoreButtonWindow(String btnJSON)
	{
		// Each call builds a new popup with two scrolling rows: share and open-in-browser items on
		// top, copy, QR code, collect, refresh and custom command items below. A JSONException is
		// logged, and popupWindow then keeps its earlier value.
		try
		{
			final Activity activity = getActivity();
			// These are boxed so they stay null without a config; they are only unboxed inside
			// branches where gmuConfig is non-null, and every such branch follows the reads below.
			Boolean isShowShareWeixinSession = null;
			Boolean isShowShareWeixinFriend = null;
			Boolean isShowShareWeibo = null;
			Boolean isShowOpenInBrowser = null;
			Boolean isShowCopyUrl = null;
			Boolean isShowQrcode = null;

			// A missing web_light config keeps any gmuConfig left by an earlier call.
			JSONObject webLightJsonObject = GmuManager.loadGmuConfig("web_light");
			if (webLightJsonObject != null)
			{
				gmuConfig = new GmuConfig(webLightJsonObject);
			}
			if (gmuConfig != null)
			{
				gmuConfig.getNavigationBar().getBoolean("show");
				gmuConfig.getMenus().getBoolean("show");
				isShowShareWeixinSession = gmuConfig.getConfig().getBoolean("shareWeixinSession");
				isShowShareWeixinFriend = gmuConfig.getConfig().getBoolean("shareWeixinFriend");
				isShowShareWeibo = gmuConfig.getConfig().getBoolean("shareWeibo");
				isShowOpenInBrowser = gmuConfig.getConfig().getBoolean("openInBrowser");
				isShowCopyUrl = gmuConfig.getConfig().getBoolean("copyUrl");
				isShowQrcode = gmuConfig.getConfig().getBoolean("qrcode");
			}

			// A blank btnJSON keeps the list from setDataList or from an earlier call; a non-blank
			// one replaces it.
			if (btnJSON != null && !btnJSON.trim().equals(""))
			{
				mDataList = new JSONArray(btnJSON);
				size = mDataList.length();
			}
			/**************************************************开始创建弹出窗口**************************************************/
			final LinearLayout layout = new LinearLayout(activity);
			layout.setOrientation(LinearLayout.VERTICAL);

			final View popupWindowFrame = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item, null);

			/**************************************************更多按钮上一行HorizontalScrollView**************************************************/
			final HorizontalScrollView horizontalScrollViewOne = (HorizontalScrollView)popupWindowFrame
					.findViewById(R.id.scrollone);
			LinearLayout scrollOneLL = (LinearLayout)horizontalScrollViewOne
					.findViewById(R.id.scrollonell);

			//加入新浪微博
			View a_itemSingle_1 = null;
			// The Weibo item exists only when the flag says the app is installed, and its click
			// checks installation again before sharing.
			if (isXinlangWeiboInstalled)
			{
				a_itemSingle_1 = LayoutInflater.from(activity).inflate(
						R.layout.more_button_window_item_single_up, null);
				ImageView a_image = (ImageView)a_itemSingle_1.findViewById(R.id.img);
				a_image.setImageResource(R.drawable.weibo);
				TextView a_text = (TextView)a_itemSingle_1.findViewById(R.id.text);
				a_text.setText("新浪微博");

				a_itemSingle_1.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						popupWindow.dismiss();
						shareURL = getHybridView().getWebView().getUrl();
						if (mXinglangweiboUtils.checkXinglangweiboIsInstalled())
						{
							// Shares a full-height snapshot of the page together with a bundled
							// image passed through XinglangweiboUtils.getThumbBitmap at 200 by
							// 200.
							Picture snapShot = getHybridView().getWebView().capturePicture();

							Bitmap bmp = Bitmap.createBitmap(snapShot.getWidth(),
									snapShot.getHeight(), Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bmp);
							snapShot.draw(canvas);

							Bitmap bitmap2 = BitmapFactory.decodeResource(getResources(),
									R.drawable.qii_recommented_product);
							bitmap2 = XinglangweiboUtils.getThumbBitmap(bitmap2, 200, 200, true);
							mXinglangweiboUtils.sendMultiMessageByCustomDoubleImageView(true, true,
									true, getHybridView().getWebView().getTitle(), shareURL, bmp,
									bitmap2);
						}
						else
						{
							QIINotificationHelper.showMessage("请确认您手机上已安装新浪微博");
						}
					}
				});
			}

			//加入微信
			View a_itemSingle_2 = null;
			View a_itemSingle_3 = null;
			if (isWeixinInstalled)
			{
				a_itemSingle_2 = LayoutInflater.from(activity).inflate(
						R.layout.more_button_window_item_single_up, null);
				ImageView a_image2 = (ImageView)a_itemSingle_2.findViewById(R.id.img);
				a_image2.setImageResource(R.drawable.weixin);
				TextView a_text2 = (TextView)a_itemSingle_2.findViewById(R.id.text);
				a_text2.setText("微信");

				a_itemSingle_2.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						shareURLInWeixin = getHybridView().getWebView().getUrl();
						popupWindow.dismiss();

						Picture snapShot = getHybridView().getWebView().capturePicture();
						// The bitmap is only half the picture's height, so drawing clips the page
						// to its top half. The result is also kept in bmp.
						bmp = Bitmap.createBitmap(snapShot.getWidth(),
								snapShot.getHeight() / 2, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						snapShot.draw(canvas);

						shareToWeiXin(0, bmp);
					}
				});

				a_itemSingle_3 = LayoutInflater.from(activity).inflate(
						R.layout.more_button_window_item_single_up, null);
				ImageView a_image3 = (ImageView)a_itemSingle_3.findViewById(R.id.img);
				a_image3.setImageResource(R.drawable.weixinfriend);
				TextView a_text3 = (TextView)a_itemSingle_3.findViewById(R.id.text);
				a_text3.setText("朋友圈");

				a_itemSingle_3.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						shareURLInWeixin = getHybridView().getWebView().getUrl();
						popupWindow.dismiss();

						Picture snapShot = getHybridView().getWebView().capturePicture();
						bmp = Bitmap.createBitmap(snapShot.getWidth(),
								snapShot.getHeight() / 2, Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(bmp);
						snapShot.draw(canvas);

						shareToWeiXin(1, bmp);
					}
				});

			}

			View a_itemSingle_4 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single_up, null);
			ImageView a_image4 = (ImageView)a_itemSingle_4.findViewById(R.id.img);
			a_image4.setImageResource(R.drawable.qii_openinb);
			TextView a_text4 = (TextView)a_itemSingle_4.findViewById(R.id.text);
			a_text4.setText("浏览器中打开");

			a_itemSingle_4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
					String url_target = getHybridView().getWebView().getUrl();
					// Hands the current URL to whatever app can view it; startActivity throws if
					// no app can.
					Uri uri = Uri.parse(url_target);
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(uri);
					activity.startActivity(intent);

				}
			});

			//向原始LL加入view
			if (gmuConfig != null)
			{
				// With a config, each share item is added only when its flag is true, and
				// removeView of a child that was never added does nothing. The order here is
				// Weibo, session, moments, browser; without a config it becomes session, moments,
				// Weibo, browser.
				if (isXinlangWeiboInstalled)
				{
					if (isShowShareWeibo)
					{
						scrollOneLL.addView(a_itemSingle_1);
					}
					else
					{
						scrollOneLL.removeView(a_itemSingle_1);
					}
				}
				if (isWeixinInstalled)
				{
					if (isShowShareWeixinSession)
					{
						scrollOneLL.addView(a_itemSingle_2);
					}
					else
					{
						scrollOneLL.removeView(a_itemSingle_2);
					}
					if (isShowShareWeixinFriend)
					{
						scrollOneLL.addView(a_itemSingle_3);
					}
					else
					{
						scrollOneLL.removeView(a_itemSingle_3);
					}
				}
				if (isShowOpenInBrowser)
				{
					scrollOneLL.addView(a_itemSingle_4);
				}
				else
				{
					scrollOneLL.removeView(a_itemSingle_4);
				}
			}
			else
			{
				if (isWeixinInstalled)
				{
					scrollOneLL.addView(a_itemSingle_2);
					scrollOneLL.addView(a_itemSingle_3);
				}
				if (isXinlangWeiboInstalled)
				{
					scrollOneLL.addView(a_itemSingle_1);
				}
				scrollOneLL.addView(a_itemSingle_4);
			}
			/**************************************************更多按钮下一行HorizontalScrollView**************************************************/
			final HorizontalScrollView horizontalScrollViewTwo = (HorizontalScrollView)popupWindowFrame
					.findViewById(R.id.scrolltwo);
			LinearLayout scrollTwoLL = (LinearLayout)horizontalScrollViewTwo
					.findViewById(R.id.scrolltwoll);

			/**************************************************加入字样为拷贝的图标**************************************************/
			final View b_itemSingle_1 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single, null);
			final ImageView b_image = (ImageView)b_itemSingle_1.findViewById(R.id.img);
			b_image.setImageResource(R.drawable.copy);
			b_image.setBackgroundResource(R.drawable.qii_corners_bg);
			final TextView b_text = (TextView)b_itemSingle_1.findViewById(R.id.text);
			b_text.setText("拷贝");

			b_itemSingle_1.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Uses the older android.text.ClipboardManager to store the URL as plain text.
					ClipboardManager clipboardManager = (ClipboardManager)activity
							.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(getHybridView().getWebView().getUrl());
					popupWindow.dismiss();
					android.widget.Toast.makeText(activity, "当前页面地址已拷贝到剪贴板中", Toast.LENGTH_SHORT)
							.show();
				}
			});
			// The touch listener only tints the icon as pressed and resets it 3000 ms later.
			// Returning false lets the click still reach onClick. The same pattern repeats for the
			// other bottom-row items.
			b_itemSingle_1.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v,MotionEvent event)
				{
					b_image.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					b_itemSingle_1.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							b_image.setBackgroundResource(R.drawable.qii_corners_bg);

						}
					}, 3000);
					return false;
				}
			});

			/**************************************************加入生成二维码的图标**************************************************/
			final View b_itemSingle_2 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single, null);
			final ImageView b_image2 = (ImageView)b_itemSingle_2.findViewById(R.id.img);
			b_image2.setImageResource(R.drawable.twocode);
			b_image2.setBackgroundResource(R.drawable.qii_corners_bg);
			final TextView b_text2 = (TextView)b_itemSingle_2.findViewById(R.id.text);
			b_text2.setText("生成二维码");

			b_itemSingle_2.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent intent = new Intent(activity, QiiTwoCodeInfoAcitivity.class);
					// The QR screen receives the page URL under the extra key code.
					intent.putExtra("code",getHybridView().getWebView().getUrl());
					popupWindow.dismiss();
					startActivity(intent);
				}
			});
			b_itemSingle_2.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v,MotionEvent event)
				{
					b_image2.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					b_itemSingle_2.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							b_image2.setBackgroundResource(R.drawable.qii_corners_bg);

						}
					}, 3000);
					return false;
				}
			});
			
			/**************************************************加入收藏**************************************************/
			final View b_itemSingle_3 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single, null);
			final ImageView b_image3 = (ImageView)b_itemSingle_3.findViewById(R.id.img);
			b_image3.setImageResource(R.drawable.store);
			b_image3.setBackgroundResource(R.drawable.qii_corners_bg);
			b_text3 = (TextView)b_itemSingle_3.findViewById(R.id.text);
			// Runs the same collected check as onMoreButtonClick once, so the label is already
			// right on the first show.
			isNeedStoreURL = QiiHybridActivity.toStoredUrl(getHybridView().getWebView().getUrl());
			ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(activity);
			if (cels != null && cels.size() > 0)
			{
				isNeedStoreFlag = true;
				for (CellInfo c : cels)
				{
					if (c.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL))
					{
						isNeedStoreFlag = false;
						break;
					}
				}
			}
			else
			{
				isNeedStoreFlag = true;
			}
			if (isNeedStoreFlag)
			{
				b_text3.setText("收藏");
			}
			else
			{
				b_text3.setText("取消收藏");
			}

			b_itemSingle_3.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
					// Un-storing removes only the first collect whose URL contains the current
					// page URL as stored, then saves the list back.
					if (!isNeedStoreFlag) //需要取消收藏
					{
						ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(activity);
						ListIterator<CellInfo> lit = cels.listIterator();
						while (lit.hasNext())
						{
							CellInfo cell = lit.next();
							if (cell.qiiInterAppliCenterApp.getUrl().contains(isNeedStoreURL))
							{
								lit.remove();
								Toast.makeText(activity, "取消收藏成功", Toast.LENGTH_SHORT).show();
								break;
							}
						}
						// The list is saved back even when no entry matched.
						QiiSsContant.saveMyCollects(activity, cels);
						return;
					}
					Intent intent = new Intent(activity, QiiTwoCodeInfoAcitivity.class);
					try
					{
						View dialogView = getLayoutInflater(getArguments()).inflate(
								R.layout.qii_store_dialog_layout, null);
						ImageView storePic = (ImageView)dialogView.findViewById(R.id.storePic);
						// With a usable web icon the dialog shows bmp, which getWebIcon fills only
						// once its load completes. Otherwise a half-height snapshot is taken and
						// kept in bmp.
						if (isWebIconCanUse)
						{
							storePic.setImageBitmap(bmp);
						}
						else
						{
							Picture snapShot = getHybridView().getWebView().capturePicture();
							bmp = Bitmap.createBitmap(snapShot.getWidth(),
									snapShot.getHeight() / 2, Bitmap.Config.ARGB_8888);
							Canvas canvas = new Canvas(bmp);
							snapShot.draw(canvas);
							storePic.setImageBitmap(bmp);
						}
						TextView storeURL = (TextView)dialogView.findViewById(R.id.storeURL);
						String showU = getHybridView().getWebView().getUrl();
						String domain = null;

						if (returnPosition(showU) != -1)
						{
							domain = showU.substring(0, returnPosition(showU));
						}

						storeURL.setText(" 来自:\r\n " + domain);

						final AlertDialog dialog = new AlertDialog.Builder(activity).create();
						dialog.setView(dialogView, 0, 0, 0, 0); //内容视图不留边距
						final Button confirm = (Button)dialogView.findViewById(R.id.confirm);
						Button goStore = (Button)dialogView.findViewById(R.id.goStore);
						EditText editText = (EditText)dialogView.findViewById(R.id.content);
						editText.setText(getHybridView().getWebView().getTitle());
						editText.setSelection(editText.getText().toString().length());

						// The edit text travels to each button as its tag, and the bitmap to save
						// travels as the edit text's tag; both are captured when the dialog is
						// built.
						confirm.setTag(editText);
						editText.setTag(bmp);
						confirm.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								EditText editText_content = (EditText)v.getTag();
								head = editText_content.getText().toString();

								if (TextUtils.isEmpty(head))
								{
									head = getHybridView().getWebView().getTitle();
								}
								String url = getHybridView().getWebView().getUrl();

								if (!url.contains("-8018501943951371"))
								{
									String tempUrl = url;
									int index = tempUrl.lastIndexOf("/");
									String firsturl = tempUrl.substring(0, index);
									firsturl += "-8018501943951371";
									String thirdurl = tempUrl
											.substring(index, tempUrl.length());
									url = firsturl + thirdurl;

								}
								Bitmap bmp = (Bitmap)editText_content.getTag();
								ImageFileCache file = new ImageFileCache();
								// ImageFileCache stores the image keyed by the marked URL, and the
								// returned path becomes the new cell's image path.
								String path = file.saveUserBitmapWithMd5(bmp, url);
								CellInfo sCell = new CellInfo("", head, path, "desc",
										QiiGridView.CellType.TYPE_COLLECT, true, head, 0);
								QiiInterAppliCenterApp app = new QiiInterAppliCenterApp();
								sCell.qiiInterAppliCenterApp = app;
								sCell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage="
										+ url);
								sCell.qiiInterAppliCenterApp.setName(head);
								sCell.isNewAdd = true;
								sCell.isCollect = true;
								boolean hasCollect = false;
								ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(activity);
								// The new collect goes to the front of the list. A null or empty
								// saved list is replaced by a new list that holds only this
								// collect.
								hasCollect = cels == null ? false : cels.size() > 0;
								if (hasCollect)
								{
									cels.add(0, sCell);
								}
								else
								{
									cels = new ArrayList<CellInfo>();
									cels.add(0, sCell);
								}

								QiiSsContant.saveMyCollects(activity, cels);

								dialog.dismiss();
								Toast.makeText(activity, "收藏成功", Toast.LENGTH_SHORT).show();
							}
						});

						goStore.setTag(editText);
						editText.setTag(bmp);
						// Saves the collect exactly as confirm does, then calls
						// sendHybridBroadcast with showCollectionAfterStore and finishes the
						// activity instead of showing a toast.
						goStore.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								EditText editText_content = (EditText)v.getTag();
								head = editText_content.getText().toString();

								if (TextUtils.isEmpty(head))
								{
									head = getHybridView().getWebView().getTitle();
								}
								String url = getHybridView().getWebView().getUrl();

								if (!url.contains("-8018501943951371"))
								{
									String tempUrl = url;
									int index = tempUrl.lastIndexOf("/");
									String firsturl = tempUrl.substring(0, index);
									firsturl += "-8018501943951371";
									String thirdurl = tempUrl
											.substring(index, tempUrl.length());
									url = firsturl + thirdurl;
								}

								Bitmap bmp = (Bitmap)editText_content.getTag();
								ImageFileCache file = new ImageFileCache();
								String path = file.saveUserBitmapWithMd5(bmp, url);
								CellInfo sCell = new CellInfo("", head, path, "desc",
										QiiGridView.CellType.TYPE_COLLECT, true, head, 0);
								QiiInterAppliCenterApp app = new QiiInterAppliCenterApp();
								sCell.qiiInterAppliCenterApp = app;
								sCell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage="
										+ url);
								sCell.qiiInterAppliCenterApp.setName(head);
								sCell.isNewAdd = true;
								sCell.isCollect = true;
								boolean hasCollect = false;
								ArrayList<CellInfo> cels = QiiSsContant.getMyCollect(activity);
								hasCollect = cels == null ? false : cels.size() > 0;
								if (hasCollect)
								{
									cels.add(0, sCell);
								}
								else
								{
									cels = new ArrayList<CellInfo>();
									cels.add(0, sCell);
								}
								QiiSsContant.saveMyCollects(activity, cels);

								dialog.dismiss();
								sendHybridBroadcast("showCollectionAfterStore", null);
								activity.finish();
							}

						});

						dialog.show();
					}
					catch (Exception e)
					{
						e.printStackTrace();
						Toast.makeText(activity, "收藏失败", Toast.LENGTH_SHORT).show();
					}

				}
			});
			b_itemSingle_3.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v,MotionEvent event)
				{
					b_image3.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
					b_itemSingle_3.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							b_image3.setBackgroundResource(R.drawable.qii_corners_bg);

						}
					}, 3000);
					return false;
				}

			});

			/**************************************************加入刷新图标**************************************************/
			final View b_itemSingle_4 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single, null);
			final ImageView b_image4 = (ImageView)b_itemSingle_4.findViewById(R.id.img);
			b_image4.setImageResource(R.drawable.refresh);
			b_image4.setBackgroundResource(R.drawable.qii_corners_bg);
			final TextView b_text4 = (TextView)b_itemSingle_4.findViewById(R.id.text);
			b_text4.setText("刷新");

			b_itemSingle_4.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					popupWindow.dismiss();
					getHybridView().getWebView().reload();
				}
			});

			/**************************************************创建保存到Hopes云图标**************************************************/
			final View b_itemSingle_5 = LayoutInflater.from(activity).inflate(
					R.layout.more_button_window_item_single, null);
			final ImageView b_image5 = (ImageView)b_itemSingle_5.findViewById(R.id.img);
			b_image5.setImageResource(R.drawable.cloud);
			b_image5.setBackgroundResource(R.drawable.qii_corners_bg);
			final TextView b_text5 = (TextView)b_itemSingle_5.findViewById(R.id.text);
			b_text5.setText("Hopes云");

			// The listener is read from mShareToHopesCloudOnClickListener at this moment, so later
			// changes to the field do not reach the item.
			b_itemSingle_5.setOnClickListener(mShareToHopesCloudOnClickListener);
			// With a config, copy and QR code follow their flags while collect and refresh are
			// always added; without one, only copy and QR code appear.
			if (gmuConfig != null)
			{
				if (isShowCopyUrl)
				{
					scrollTwoLL.addView(b_itemSingle_1);
				}
				else
				{
					scrollTwoLL.removeView(b_itemSingle_1);
				}
				if (isShowQrcode)
				{
					scrollTwoLL.addView(b_itemSingle_2);
				}
				else
				{
					scrollTwoLL.removeView(b_itemSingle_2);
				}
				scrollTwoLL.addView(b_itemSingle_3);
				scrollTwoLL.addView(b_itemSingle_4);
			}
			else
			{
				scrollTwoLL.addView(b_itemSingle_1);
				scrollTwoLL.addView(b_itemSingle_2);
			}
			// Each custom entry needs string fields title and jsCmd, or getString throws and
			// building stops. The command is kept as the item's tag and run as javascript:( jsCmd
			// ), so it is evaluated as a parenthesised expression.
			if (mDataList != null && size != 0)
			{
				for (int i = 0; i < size; i++)
				{
					JSONObject jsonObject = (JSONObject)mDataList.get(i);
					String title = jsonObject.getString("title");
					final String jsCmd = jsonObject.getString("jsCmd");

					final View b_itemSingle_other = LayoutInflater.from(activity).inflate(
							R.layout.more_button_window_item_single, null);
					b_itemSingle_other.setTag(jsCmd);
					final ImageView b_image_other = (ImageView)b_itemSingle_other
							.findViewById(R.id.img);
					b_image_other.setImageResource(R.drawable.defaultt);
					b_image_other.setBackgroundResource(R.drawable.qii_corners_bg);
					final TextView b_text_other = (TextView)b_itemSingle_other.findViewById(R.id.text);
					b_text_other.setText(title);

					b_itemSingle_other.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							getHybridView().loadUrl("javascript:( " + v.getTag() + ")");
							popupWindow.dismiss();
						}
					});
					b_itemSingle_other.setOnTouchListener(new View.OnTouchListener()
					{
						@Override
						public boolean onTouch(View v,MotionEvent event)
						{
							b_image_other.setBackgroundResource(R.drawable.qii_corners_bg_onpress);
							b_itemSingle_other.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									b_image_other.setBackgroundResource(R.drawable.qii_corners_bg);

								}
							}, 3000);
							return false;
						}
					});

					scrollTwoLL.addView(b_itemSingle_other);
				}
			}
			/**************************************************创建弹出窗口**************************************************/
			layout.addView(popupWindowFrame);
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			// The popup is as wide as the screen and 240 dp tall, converted to pixels by
			// Tool.dip2px.
			popupWindow = new PopupWindow(layout, activity.getWindowManager().getDefaultDisplay()
					.getWidth(), Tool.dip2px(activity, 240));
			// Focusable and outside-touchable, so a touch outside or the back key closes it. On
			// older platform versions, outside dismissal also needs a background, which the empty
			// BitmapDrawable supplies.
			popupWindow.setFocusable(true);
			popupWindow.setAnimationStyle(R.style.popupAnimation);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	private void sendHybridBroadcast(String action,Object data)
	{

	}

	/**
	 * Starts an asynchronous ImageLoader load of WebIconURL and stores the bitmap in bmp only when
	 * the load completes; failure or cancel leaves bmp unchanged. justifyWebIconCanUseParent
	 * should run first so that WebIconURL is set.
	 */
	public void getWebIcon()
	{
		ImageLoader.getInstance().loadImage(WebIconURL, new ImageLoadingListener()
		{
			@Override
			public void onLoadingStarted(String imageUri,View view)
			{

			}

			@Override
			public void onLoadingFailed(String imageUri,View view,FailReason failReason)
			{

			}

			@Override
			public void onLoadingComplete(String imageUri,View view,Bitmap loadedImage)
			{
				bmp = loadedImage;
			}

			@Override
			public void onLoadingCancelled(String imageUri,View view)
			{

			}
		});
	}
	/**
	 * A null or blank url marks the icon unusable and keeps the previous WebIconURL; any other
	 * value is stored and marks the icon usable.
	 */
	public void justifyWebIconCanUseParent(String url)
	{
		System.out.println("xxx");
		if (url == null || url.trim().equals(""))
		{
			isWebIconCanUse = false;
		}
		else
		{
			isWebIconCanUse = true;
			WebIconURL = url;
		}
	}
	public void injectJSAPI(WebView webView)
	{
		// Runs the bundled asset script in the web view as a javascript: URL. readJs gives an
		// empty string while the fragment is going away and null when the asset cannot be opened,
		// and either value goes to loadUrl.
		final String scriptStr = readJs("www/res/lightJS.js");
		webView.loadUrl(scriptStr);
	}
	/**
	 * Builds javascript: followed by the asset file's bytes, read 1024 at a time until read
	 * returns zero or less. A read error is logged and ends the loop, keeping what was read so
	 * far. The bytes become text with the platform default charset.
	 */
	public String readJs(String filePath)
	{
		final Activity activity = this.getActivity();
		// Returns an empty string without a live activity, since getResources needs the fragment
		// to be attached.
		if ((activity == null) || activity.isFinishing() || isRemoving())
			return "";

		ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
		InputStream ins;
		try
		{
			// The prefix is written first so the result can go straight to WebView.loadUrl.
			fromFile.write("javascript:".getBytes());
			ins = getResources().getAssets().open(filePath);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			return null;
		}
		byte[] buff = new byte[1024];
		while (true)
		{
			int numread = 0;
			try
			{
				numread = ins.read(buff);
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			if (numread <= 0)
			{
				break;
			}
			fromFile.write(buff, 0, numread);
		}
		return fromFile.toString();
	}

}
