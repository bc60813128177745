/*
 * Runs the app's main tabbed screen. It builds a title bar and a footer tab bar, and turns each
 * main-menu entry of the main GMU config into a tab backed by a HybridStackFragment. The size of
 * the current tab's page stack decides what back does: it pops a page, steps back in web history,
 * or runs a two-press exit tracked in the shared count field. On the first resume it requests
 * red-point data and marks tab buttons from the reply. Horizontal flings switch to a neighbouring
 * tab using mCurrentTabIndex, which the tab bar's checked-change listener keeps current.
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.DefaultFragmentListener;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.manager.TemplateItem;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.fragment.FragmentBase;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.BackgroundCheck;
import com.wellebex.qii.tools.QIISystemNotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QIIBaseLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QIIActivity extends QiiFragmentActivity {
	public static final String TAG = QIIActivity.class.getName();

	Drawable mBtnBackground;
	Drawable mBtnBackBackground;

	private TabBarGroup mTabBar;

	/**
	 * Set by the "showCollectionAfterStore" broadcast listener and read once in onResume, which
	 * switches to tab index 2 and then clears it.
	 */
	private boolean isGoShowDiscover = false;

	/**
	 * Lets checkRedPointData run only on the first onResume of this activity instance.
	 */
	private boolean mHasCheckedRedPoint = false;

	private int mNeedRedPointIndex = -1;
	private int mRedPointStyle = -1;
	/**
	 * Position of the checked button among the tab bar's children, hidden buttons included, so it
	 * matches the index into the menus array. It stays 0 until a tab is checked, and the fling
	 * handlers read it to pick the neighbouring tab.
	 */
	private int mCurrentTabIndex;
	private Intent mIntent;
	/**
	 * Replaced with four entries of -1 each time checkRedPointData runs.
	 */
	private int[] mNeedRedPointIndexsData;


	/**
	 * Built without an explicit Looper, so it runs on the thread that creates the activity. A
	 * message with what 2197 carrying a non-empty String goes to changeFrameInfo. Every message
	 * returns true, so every message counts as handled.
	 */
	public Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {


				case 2197:


					String objs = (String) msg.obj;
					if (!TextUtils.isEmpty(objs)) {
						changeFrameInfo(objs);
					}
					break;

				default:
					break;
			}
			return true;
		}
	});

	/**
	 * Only the exact value "YYZX" changes the frame, setting a fixed title and hiding the back
	 * button; any other value leaves the title bar as it was.
	 */
	protected void changeFrameInfo(String objs) {

		if (!TextUtils.isEmpty(objs) && objs.equals("YYZX")) {
			mLayout.setTitle("交互中心");
			mTitleWidget.getBackButton().setVisibility(View.GONE);
		}
	}

	/**
	 * Null checks let this run before the tab bar exists. A null result from the page falls
	 * through to the superclass, so a page declines a message by returning null.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		Log.i("Qii.onMessage", data + "");
		// a page shown on the current tab's stack reads its own page events (the sign-in page its redirect)
		Fragment tab = mTabBar == null ? null : mTabBar.getCurrentFragment();
		Fragment page = tab == null ? null : tab.getChildFragmentManager().getCurrentFragment();
		if (page instanceof FragmentLightGmu) {
			Object result = ((FragmentLightGmu) page).onMessage(id, data);
			if (result != null) {
				return result;
			}
		}
		return super.onMessage(id, data);
	}

	/** Back from a page on the current tab's stack goes to the page under it; with none, a page back. */
	@Override
	public void back() {
		// A stack size of 1 means only the tab's root page is showing.
		if (mTabBar.getStackSize() > 1) {
			mTabBar.onBackPressed(null);
		} else {
			super.back();
		}
	}

	/**
	 * Null until renderContentView has found the tab bar.
	 */
	@Override
	public View getButtonMenuBar() {
		return mTabBar;
	}


	@Override
	public void onCreateFragment(JSONObject json, Bundle bundle) {
		if (bundle != null && json != null) {
			bundle.putString("hl_key_argument", json.toString());
		}
		mTabBar.onCreateFragment(bundle, null);
		showBackButton(true);

		if (json != null && json.has("title")) {
			try {
				String title = json.getString("title");
				if (!TextUtils.isEmpty(title)) {
					mTitleWidget.setTitle(title);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls, such as the "qii_key_activity_id" read in renderContentView, then
		// see the newest intent rather than the launching one.
		setIntent(intent);
	}

	/**
	 * Builds the arguments applyGmuConfig gives each tab. The URL's "template" value selects a
	 * TemplateItem whose fragment class goes under "hl_key_fragment_class". The parsed GMU config
	 * goes under "key_gmu_config" when it is non-null. An unknown template yields a bundle with no
	 * class entry.
	 */
	private Bundle getGmuBundle(String gmuUrl) {
		Bundle bundle = new Bundle();

		JSONObject pageConfig = GmuManager.parseGmuUrl(gmuUrl);
		String tpl = pageConfig.optString("template");

		TemplateItem page = HybridApplication.getInstance(this).getTemplateParser().getTemplate(tpl);
		if (page != null) {
			bundle.putString("hl_key_fragment_class", page.getClazz().getName());
		}
		GmuConfig gmuConfig = GmuManager.parseGmuConfig(gmuUrl);
		if (gmuConfig != null) {
			bundle.putParcelable("key_gmu_config", gmuConfig);
		}
		return bundle;
	}

	@Override
	public void renderContentView(android.os.Bundle arg0, org.json.JSONObject arg1) {
		// Order matters here: the layout becomes the content view before the tab bar is found in
		// it, and mTitleWidget and mTabBar must be set before applyGmuConfig reads them.
		setPageId(getIntent().getStringExtra("qii_key_activity_id"));
		getIntent().putExtra("errorUrl", QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
		mLayout = new QIIBaseLayout(this);
		// Integer.MIN_VALUE from getStyleColor marks a missing navigation bar color; the status
		// bar then falls back to black.
		int backgroundcolor = GmuManager.getMainGmuConfig().getStyleColor("navigationbar", "backgroundColor");
		if(backgroundcolor!=Integer.MIN_VALUE){
			Tool.setStatusBarTintWithColorValue(QIIActivity.this,mLayout,backgroundcolor);
		}else{
			Tool.setStatusBarTintWithColorValue(QIIActivity.this,mLayout,Color.parseColor("#000000"));
		}
		mLayout.setActivity(this);

		int color = getResources().getColor(R.color.qii_main_bg);
		mLayout.setBackgroundColor(color);
		setContentView(mLayout);
		mTitleWidget = mLayout.getTitleWidget();

		mTitleWidget.setActivity(this);

		getLayoutInflater().inflate(R.layout.widget_tab_bar_default, mLayout.getFooter());
		mTabBar = TabBarGroup.class.cast(findViewById(R.id.qii_tabbar_group));
		// The red point is closed only when the newly checked button is shown on screen.
		mTabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				TabBarButton temp;
				temp = (TabBarButton) group.findViewById(checkedId);
				mCurrentTabIndex = group.indexOfChild(temp);
				if(temp.isShown()){
					temp.closeRedPointEffect();
				}
			}
		});
		mTabBar.setEnableSwitchAnimation(true);


		applyGmuConfig();

		// onTouchEvent skips gesture detection until this has created mGestureDetector.
		registerGestureChangeActivity();
		// 收藏发现监听
		Core.getInstance(this).addHybridBroadcastListener("showCollectionAfterStore", new Core.IHybridBroadcastListener() {
			@Override
			public void onMessage(String s, JSONObject jsonObject) {
				if (s.equals("showCollectionAfterStore")) {
					isGoShowDiscover = true;
				}
			}
		});
	}

	/**
	 * Starts from resource colors and overrides them with menu.titleSelectedColor and
	 * menu.titleColor. Each override has its own try, so an unparsable selected color, which
	 * Color.parseColor rejects with an exception, still lets the normal color apply. Example:
	 * titleColor "#999999" with no titleSelectedColor gives {resource highlight, resource
	 * highlight, 0xFF999999}.
	 */
	ColorStateList createColorList() {
		GmuConfig mainConfig = GmuManager.getMainGmuConfig();
		int highlight = getResources().getColor(R.color.qii_app_navi_bar_font_color_selected);
		int normalColor = getResources().getColor(R.color.qii_app_navi_bar_font_color);
		try {
			JSONObject style = mainConfig.getStyle();
			if (style != null && style.has("menu")) {
				String selectedStyle = style.optJSONObject("menu").optString("titleSelectedColor");
				if (!TextUtils.isEmpty(selectedStyle)) {
					highlight = Color.parseColor(selectedStyle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONObject style = mainConfig.getStyle();
			if (style != null && style.has("menu")) {
				String normalStyle = style.optJSONObject("menu").optString("titleColor");
				if (!TextUtils.isEmpty(normalStyle)) {
					normalColor = Color.parseColor(normalStyle);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// checked 与 selected 状态都使用高亮色
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_checked}, // checked
				new int[]{android.R.attr.state_selected}, // selected
				new int[]{} // default
		};
		ColorStateList colorStateList = new ColorStateList(states, new int[]{highlight, highlight, normalColor});
		return colorStateList;
	}


	/**
	 * Binds menu entry i to the i-th tab button and hides the buttons left over; for example, 5
	 * buttons and 3 menus hide indices 3 and 4. A null or empty menu list returns before setup, so
	 * no tab is ever set up. A single menu hides the footer. setup runs last, after every spec is
	 * added, and hosts the fragments in the content container.
	 */
	void applyGmuConfig() {
		int buttonCout = mTabBar.getChildCount();

		GmuConfig mainConfig = GmuManager.getMainGmuConfig();
		JSONArray menus = mainConfig.getMainMenus();

		if (menus == null || menus.length() == 0) {
			return;
		}

		int length = menus.length();
		for (int i = 0; i < length; i++) {
			JSONObject jsonObject = menus.optJSONObject(i);
			Bundle bundle = getGmuBundle(jsonObject.optString("action"));

			TabBarButton button = (TabBarButton) mTabBar.getChildAt(i);
			button.setText(jsonObject.optString("title"));
			button.setTextColor(createColorList());

			// mTitleController is passed as each tab's fragment listener, so a tab's new page
			// resets the back-press counter.
			mTabBar.addSpec(button.getId(), HybridStackFragment.class, bundle, mTitleController);
		}

		for (int i = length; i < buttonCout; i++) {
			mTabBar.getChildAt(i).setVisibility(View.GONE);
		}

		int color = mainConfig.getStyleColor("menu", "backgroundColor");
		if (color != Integer.MIN_VALUE) {
			((View) mTabBar.getParent()).setBackgroundColor(color);
			mTabBar.setBackgroundColor(color);
		}

		if (length == 1) {
			mLayout.hideFooter();
		}

		mTabBar.setup(getSupportFragmentManager(), mLayout.getContent().getId());
		mTabBar.show();
	}

	private void onShowMyStockFragment() {
		// Reuses the back button as a refresh button: through mOnClickListener, its clicks refresh
		// the current FragmentBase and clicks on the share button open the edit screen.
		Button btn = (mTitleWidget.getBackButton());
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.selector_title_refresh_btn);
		btn.setOnClickListener(mOnClickListener);

		mLayout.setTitle(this.getString(R.string.qii_home_mystock));
		mTitleWidget.showShareButton(true);
		Button collectButton = mTitleWidget.getShareButton();
		collectButton.setText("编辑");
		collectButton.setPadding(10, 10, 6, 10);
		collectButton.setOnClickListener(mOnClickListener);
		collectButton.setBackgroundResource(R.color.transparent);
	}

	/**
	 * 应用中心界面title设置
	 */
	public void onShowHomeAppCenter() {
		mLayout.setTitle(this.getString(R.string.qii_home_center));
		mTitleWidget.showShareButton(true);
		mTitleWidget.showBackButton(true);
		mTitleWidget.showSearchButton(false);
		// The back button becomes a text button handled by mOnClickListener3, and the share button
		// is handled by mOnClickListener2.
		Button collectButton = mTitleWidget.getBackButton();
		collectButton.setBackgroundResource(R.color.transparent);
		collectButton.setText("雷达");
		collectButton.setPadding(10, 10, 6, 10);
		collectButton.setOnClickListener(mOnClickListener3);

		Button editButton = mTitleWidget.getShareButton();
		editButton.setText("编辑");
		editButton.setPadding(10, 10, 6, 10);
		editButton.setOnClickListener(mOnClickListener2);
		editButton.setBackgroundResource(R.color.transparent);
	}

	
	@Override
	public void restoreBackButton() {
		// The back button shows only when a page sits above the tab's root.
		boolean isBack = mTabBar.getStackSize() > 1;
		mTitleWidget.showBackButton(isBack);
	}

	/**
	 * 行情 刷新监听
	 */
	public void onShowHomeQuoteFragment() {
		// Same refresh wiring as onShowMyStockFragment, applied without the share button.
		Button btn = (mTitleWidget.getBackButton());
		btn.setVisibility(View.VISIBLE);
		btn.setBackgroundResource(R.drawable.selector_title_refresh_btn);
		btn.setOnClickListener(mOnClickListener);

		mLayout.setTitle(this.getString(R.string.qii_home_quote));
	}

	/**
	 * 自选股 编辑监听
	 */
	private View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			// Clicks are routed by comparing the view with the title widget's buttons. On the
			// share button, the current fragment stores its stocks in the application before the
			// edit screen opens. Views matching none of the buttons go through the auth check.
			if (v == mTitleWidget.getShareButton()) {
				Fragment fragment = mTabBar.getCurrentFragment();
				if (fragment instanceof FragmentBase) {
					FragmentBase fg = (FragmentBase) fragment;
					fg.setMyStocksToApplication();
				}
				QiiActivityForward.forward(QIIActivity.this, "STOCK_EDITSTOCK");
			} else if (mTitleWidget.getSearcchButton() == v) {

				QiiActivityForward.forward(QIIActivity.this, "STOCK_EDITCOLLECT");
			} else if (mTitleWidget.getBackButton() == v) {

				Fragment fragment = mTabBar.getCurrentFragment();
				if (fragment instanceof FragmentBase) {
					FragmentBase fg = (FragmentBase) fragment;
					fg.onRefresh();
				}

			} else if (QiiSsContant.checkScAuth(QIIActivity.this.getApplicationContext())) {
				Intent myChannelIntentv = new Intent();
				startActivity(myChannelIntentv);
			} else {
				QiiSsContant.checkAuth(QIIActivity.this, 5, "", null);
			}
		}
	};
	private View.OnClickListener mOnClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Only share-button clicks act; any other view is ignored.
			if (v == mTitleWidget.getShareButton()) {

				QiiActivityForward.forward(QIIActivity.this, "STOCK_EDITCOLLECT");
			}

		}
	};

	private View.OnClickListener mOnClickListener3 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == mTitleWidget.getBackButton()) {

				Toast.makeText(QIIActivity.this, "待开发", Toast.LENGTH_SHORT).show();
			}

		}
	};

	/**
	 * Resets the back-press counter whenever a tab page's activity-created callback fires, so an
	 * armed exit does not carry over to a new page.
	 */
	private DefaultFragmentListener mTitleController = new DefaultFragmentListener() {
		@Override
		public void onActivityCreated(Fragment fragment, Bundle savedInstanceState) {
			super.onActivityCreated(fragment, savedInstanceState);
			count = 0;
		}
	};

	/**
	 * 0 means no pending back press; 1 means the exit toast has been shown and the next press
	 * exits. It is reset in onResume, by mTitleController and when a page is popped.
	 */
	private int count = 0; // 标识按了几次返回键

	@Override
	public void onBackPressed() {

		// 如果TabBarGroup 堆栈里只有一个界面，即没有上一级界面，则走返回键退出逻辑
		// 有上一级界面，就直接返回上一级

		int count = mTabBar.getStackSize();

		if (1 >= count) {
			// When QIIWebOnePageActivity.isNeed is set, back first walks the web view's history.
			// With no web view, ActivityManager handles back instead.
			if(QIIWebOnePageActivity.isNeed){
				HybridView hyBridView = getHybridView();
				HybridWebView webView = null;

				if(hyBridView != null){
					webView = hyBridView.getWebView();
				}

				if(webView == null){
					ActivityManager.getInstance().back();
					return;
				}

				WebBackForwardList webBackForwardList = webView.copyBackForwardList();
				// An index of 0 is the first history entry, so there is nothing behind it and the
				// exit path runs.
				int currentIndex = webBackForwardList.getCurrentIndex();

				if(webView.canGoBack() && currentIndex>0){
					webView.goBack();
				}else{
					backKeyPressOper();
				}
			} else {
				backKeyPressOper();
			}
		} else {
			// Popping a page disarms any pending exit.
			this.count = 0;
			showBackButton(count > 2);
			mTabBar.onBackPressed(null);
		}

	}

	/**
	 * Restores the plain back button: it sets the back drawable, clears labels set by
	 * onShowHomeAppCenter, and replaces the refresh or other listeners with the title widget's own
	 * listener.
	 */
	public void showBackButton(boolean isShow) {
		Button button = (mTitleWidget.getBackButton());
		button.setVisibility(View.VISIBLE);
		button.setBackgroundResource(R.drawable.selector_title_back_btn);
		button.setText("");
		button.setOnClickListener(mTitleWidget.getOnButtonClickListener());
	}

	/**
	 * Two-press exit: the first press shows a toast and sets count to 1, and the second press
	 * exits through CommonApplication. The shown code only ever sets count to 0 or 1.
	 */
	private void backKeyPressOper() {
		if (0 == count) {
			QiiSsContant.showToast(QIIActivity.this, this.getResources().getString(R.string.back_key_press_clew));
			count = 1;
		} else if (1 == count) {

			CommonApplication.getInstance().exit(QIIActivity.this);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// When the splash step has not run, a restart is requested, but creation continues below.
		if (!CommonApplication.getInstance().SplashInited) {
			QiiActivityForward.restartApp(this);
		}
		setEnableAnimation(false);
		super.onCreate(savedInstanceState);

		BackgroundCheck.onCreate(this);
		CommonApplication app = CommonApplication.getInstance();
		if (!app.isL2Inited()) {

		}
		QIISystemNotificationHelper.showSystemNotification(this);
	}

	/**
	 * 根据入参中的src向服务器请求小红点提示数据
	 */
	private void checkRedPointData() {
		// Four slots, one for each tab index from 0 to 3.
		mNeedRedPointIndexsData = new int[]{-1, -1, -1, -1};
		try {
			JSONObject reqParamObj = new JSONObject();
			// The package name goes as "src". The reply arrives on mRedPointDataHandler; a JSON
			// build failure is logged and no request is sent.
			String src = getPackageName();
			reqParamObj.put("src", src);
			QIIHttpPost.sendPost("170001", reqParamObj, mRedPointDataHandler);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 新发现小红点显示控制逻辑，hot或者number值不同，对应处理也不同
	 */
	private Handler mRedPointDataHandler = new Handler() {
		// Stamps are applied only when the reply's data.version is greater than the stored
		// "localrpversion", which counts as "0" when null or empty. The new version is stored
		// before the stamps are read, so each version is applied once. Example: stored "3", reply
		// "5" stores "5" and applies the stamps, and a later reply of "5" is skipped. A missing
		// "data" or "stamps" throws a JSONException that is logged.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj instanceof JSONObject) {
				JSONObject retObj = (JSONObject) msg.obj;
				if (retObj != null) {
					try {
						String tempversion = retObj.getJSONObject("data").optString("version", "0");
						String localversion = QIIConfig.getConfig("localrpversion");
						if (localversion == null || localversion.equals("")) {
							localversion = "0";
						}
						if (Integer.valueOf(localversion) < Integer.valueOf(tempversion)) {
							QIIConfig.setConfig("localrpversion", tempversion);
							JSONArray result = retObj.getJSONObject("data").getJSONArray("stamps");
							if (result != null) {
								String tempindex = "";
								String temptype = "";
								for (int i = 0; i < result.length(); i++) {
									tempindex = result.getJSONObject(i).getString("index");
									temptype = result.getJSONObject(i).getString("type");
									getIndexAndTypeFromJSON(tempindex, temptype);
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	/**
	 * 从后台数据里取出index和type，准备后续处理小红点
	 *
	 * @param jsonindex
	 * @param jsontype
	 */
	private void getIndexAndTypeFromJSON(String jsonindex, String jsontype) {
		try {
			if (mTabBar != null) {
				TabBarButton temptabbar;
				String tempnumdata;
				if (jsonindex.equals("-1")) {

				} else {
					temptabbar = (TabBarButton) mTabBar.getChildAt(Integer.valueOf(jsonindex));
					if (jsontype.equals("hot")) {
						temptabbar.setRedPointEffect(1);
					} else if (jsontype.contains("number")) {
						tempnumdata = jsontype.substring(jsontype.indexOf("#") + 1);
						if (tempnumdata != null) {
							temptabbar.setRedPointEffect(3);
							temptabbar.setRedPointNumberData(Integer.valueOf(tempnumdata));
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets or clears only the translucent-status bit and leaves the other window flags as they
	 * were.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Coming back to the screen disarms a pending exit press.
		count = 0;
		BackgroundCheck.onResume(this);
		setEnableAnimation(false);

		if (isGoShowDiscover) {
			// Carries out the discover switch requested by the broadcast listener, then clears the
			// request so it happens once.
			mTabBar.switchTab(2, R.anim.slide_in_left, R.anim.slide_out_right);
			isGoShowDiscover = false;
		}
		if (!mHasCheckedRedPoint) {
			checkRedPointData();
			mHasCheckedRedPoint = true;
		}
	}


	// 注册左右滑动事件
	protected void registerGestureChangeActivity() {
		mGestureDetector = new GestureDetector(QIIActivity.this, mGestureChangeActivityListener);
	}


	// 左右滑动
	protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {

		// Flings that are more vertical than horizontal are ignored. The rest need a horizontal
		// speed above 1000 and an X travel of at least 120. Example: velocityX 1500, velocityY
		// 300, X going from 200 to 400 gives a travel of 200 and calls startLeftActivity.
		// verticalMinDistance holds the absolute X travel.
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			Log.d("QiiQuoteStockActivity", "MotionEvent is : " + e1.getAction());
			boolean result = false;
			// X轴上的最小移动速度
			final int VELOCITY_THRESHOLD = 1000;
			// X轴上的最小移动距离
			final int Y_DISTANCE_THRESHOLD = 120;
			if (Math.abs(velocityX) < Math.abs(velocityY)) {
				return result;
			}
			double verticalMinDistance = Math.abs(e1.getX() - e2.getX());
			System.out.println("verticalMinDistance is " + verticalMinDistance);
			if (velocityX > VELOCITY_THRESHOLD && verticalMinDistance >= Y_DISTANCE_THRESHOLD) {
				//向右手势(→)，切换到左边页面
				result = startLeftActivity();
			} else if (velocityX < -VELOCITY_THRESHOLD && verticalMinDistance >= Y_DISTANCE_THRESHOLD) {
				//向左手势(←)，切换到右边页面
				result = startRightActivity();
			}
			return result;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Returning false leaves scrolls unconsumed, so only flings switch tabs.
			return false;
		}

	};

	protected GestureDetector mGestureDetector;


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// An Activity gets only the touch events its views did not consume, so flings over views
		// that consume touches never reach the detector.
		if (mGestureDetector != null && mGestureDetector.onTouchEvent(event)) {
			//通过手势识别，如果向左向右滑动，切换页面，return true，否则调用父类完成其他touchEvent
			return true;
		} else {
			return super.onTouchEvent(event);
		}
	}


	protected boolean startLeftActivity() {//切换到左边页面
		boolean result;
		// Moves one tab left from any index above 0 except 2. For example, 1 goes to 0 and 3 goes
		// to 2, while 0 and 2 return false.
		if (mCurrentTabIndex > 0 && mCurrentTabIndex != 2) {
			mTabBar.switchTab(mCurrentTabIndex - 1, R.anim.slide_in_left, R.anim.slide_out_right);
			result = true;
		} else {
			result = false;
		}
		return result;
	}


	protected boolean startRightActivity() {
		boolean result;
		// Moves one tab right from 0 or 1. Core is told the current index before the switch, and
		// tabs 2 and 3 return false.
		if (mCurrentTabIndex < 3 && mCurrentTabIndex != 2) {
			Core.getInstance(this).switchToTab(mCurrentTabIndex);
			mTabBar.switchTab(mCurrentTabIndex + 1, R.anim.slide_in_right, R.anim.slide_out_left);
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	public void getDataFromJS() {
		// Creates a WebView that is never attached to the layout, enables JavaScript and runs
		// kernelResgist() through a javascript: URL.
		WebView webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl("javascript:kernelResgist()");
	}
}
