/*
 * A vertical LinearLayout that hosts one Cordova-based web view and relays the owning
 * BaseActivity's lifecycle, menu, activity-result and message callbacks into it. Construction
 * requires a BaseActivity context and registers the view as its listener. The web view itself is
 * created lazily by init, either explicitly or on the first loadUrl, clearCache or reload.
 * activityState moves from starting to running on the first resume, and to exiting on destroy or
 * endActivity, and this decides which lifecycle events reach JavaScript. Attaching to a window
 * registers a local broadcast receiver whose events are fired into the page as document events,
 * and detaching unregisters it.
 */
package com.wellebex.hybrid;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.wellebex.hybrid.api.LOG;
import com.wellebex.hybrid.api.Plugin;
import com.wellebex.hybrid.app.BaseActivity;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.utils.IntentUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 混合容器 用于加载网页的view
 * 
 *
 */
public class HybridView extends LinearLayout implements HybridControl, ActivityListener {
	/**
	 * Local broadcasts with this action and the two extras below are turned into page document
	 * events by the receiver that regeterBroadcast registers.
	 */
	public static final String HYBRID_BROADCAST_ACTION = "com.wellebex.hybrid.web.broadcast";
	public static final String HYBRID_BROADCAST_ACTION_EVENT_NAME = "event_name";
	public static final String HYBRID_BROADCAST_ACTION_EVENT_DATA = "event_data";
	public static final String TAG = HybridView.class.getSimpleName();
	/** 外部webview代理类 */
	protected HybridWebViewClient webViewClient;
	/** 是否取消载入 */
	protected boolean cancelLoadUrl = false;
	/**
	 * Values for activityState. Only ACTIVITY_RUNNING lets onReceivedError reach the activity, and
	 * ACTIVITY_EXITING makes onActivityPause do nothing.
	 */
	private static int ACTIVITY_STARTING = 0;
	private static int ACTIVITY_RUNNING = 1;
	private static int ACTIVITY_EXITING = 2;
	private int activityState = 0; // 0=starting, 1=running (after 1st resume), 2=shutting down
	/** 配置的主页面 */
	String baseUrl = null;
	protected Plugin activityResultCallback = null;
	private int backgroundColor = Color.TRANSPARENT;
	protected HybridWebView webView;
	/**
	 * keepRunning as it was when startActivityForResult ran; the next onActivityResume restores it
	 * and then clears it.
	 */
	protected boolean activityResultKeepRunning;
	/**
	 * Background resource id for the splash dialog, read from the intent when a splashscreen
	 * message arrives.
	 */
	protected int splashscreen = 0;
	/**
	 * Splash display time in milliseconds, set by loadUrl(url, time).
	 */
	protected int splashscreenTime = 0;
	protected int loadUrlTimeoutValue = 20000;
	protected Dialog splashDialog;
	/**
	 * When false, onActivityPause pauses JavaScript timers; loadUrl rereads it from the intent
	 * with a default of true.
	 */
	protected boolean keepRunning = true;
	private LocalBroadcastManager mLocalBroadcastManager;
	private BroadcastReceiver mBroadcastReceiver;

	/**
	 * Last measured size, plus the stored screen size that onMeasure swaps when it detects an
	 * orientation change.
	 */
	private int oldHeight = 0;
	private int oldWidth = 0;
	private int screenWidth = 0;
	private int screenHeight = 0;

	/**
	 * The Activity that holds the hybrid view
	 */
	private BaseActivity activity;

	/**
	 * Throws RuntimeException unless the context is a BaseActivity, because lifecycle callbacks
	 * arrive through its listener list; it then applies the container layout through
	 * onActivityCreate.
	 */
	public HybridView (Context context){
		super (context);
		if (BaseActivity.class.isInstance(context)){
			activity = BaseActivity.class.cast(context);
		}
		else {
			throw new RuntimeException("class '" + context.getClass().getName() + "' must extend from BaseActivity to work");
		}
		activity.addListener(this);
		onActivityCreate(null);
	}
	
	public HybridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (BaseActivity.class.isInstance(context)){
			activity = BaseActivity.class.cast(context);
		}
		else {
			throw new RuntimeException("class '" + context.getClass().getName() + "' must extend from BaseActivity to work");
		}
		activity.addListener(this);
		onActivityCreate(null);
	}

	/**
	 * defStyle is not passed on, so construction is the same as the two-argument form.
	 */
	public HybridView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs);
	}

	/**
	 * Registers on the application-context LocalBroadcastManager, so any component in the process
	 * can send events; onAttachedToWindow calls it and onDetachedFromWindow balances it.
	 */
	private void regeterBroadcast() {
		Context context = getContext();
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(context
				.getApplicationContext());

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(HYBRID_BROADCAST_ACTION)) {
					Bundle bundle = intent.getExtras();
					JSONObject jsonData = null;
					// Missing or malformed event_data leaves jsonData null, which fireHybridEvent
					// replaces with an empty object; a missing event_name makes fireHybridEvent
					// drop the event.
					if (bundle != null && bundle.containsKey(HYBRID_BROADCAST_ACTION_EVENT_DATA)) {
						try {
							jsonData = new JSONObject(bundle.getString(HYBRID_BROADCAST_ACTION_EVENT_DATA));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					fireHybridEvent(intent.getStringExtra(HYBRID_BROADCAST_ACTION_EVENT_NAME), jsonData);
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(HYBRID_BROADCAST_ACTION);
		mLocalBroadcastManager.registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**
	 * Provides a hook for calling "setAuthenticationToken" from the application.
	 * 
	 * @param authenticationToken
	 */
	public void setAuthenticationToken(AuthenticationToken authenticationToken, String host, String realm) {
		// Does nothing until init has created the web view and the web view has a view client.
		if (this.webView != null && this.webView.viewClient != null) {
			this.webView.viewClient.setAuthenticationToken(authenticationToken, host, realm);
		}
	}

	/**
	 * Provides a hook for calling "removeAuthenticationToken" from the application.
	 */
	public AuthenticationToken removeAuthenticationToken(String host, String realm) {
		if (this.webView != null && this.webView.viewClient != null) {
			// The Cordova token is copied into this package's subclass. If nothing was removed,
			// the constructor copies nothing, so callers get an empty token rather than null; null
			// comes back only when there is no web view or client.
			return new AuthenticationToken( this.webView.viewClient.removeAuthenticationToken(host, realm));
		}

		return null;
	}

	/**
	 * Get the authentication token for the specific host name and/or realm.
	 * 
	 * @param host
	 * @param realm
	 * @return
	 */
	public AuthenticationToken getAuthenticationToken(String host, String realm) {
		if (this.webView != null && this.webView.viewClient != null) {
			// Wrapped the same way as in removeAuthenticationToken, so an absent token still
			// yields a non-null, empty AuthenticationToken.
			return new AuthenticationToken(this.webView.viewClient.getAuthenticationToken(host, realm));
		}

		return null;
	}

	/**
	 * Clear all authentication tokens.
	 */
	public void clearAuthenticationTokens() {
		if (this.webView != null && this.webView.viewClient != null) {
			this.webView.viewClient.clearAuthenticationTokens();
		}
	}

	/**
	 * 当外部Activity调用onCreate方法的时候调用该方法
	 */
	public void onActivityCreate(Bundle savedInstanceState) {
		// Runs from the constructors with a null bundle, before any web view exists, so the
		// setBackgroundColor call below falls through to the container itself.
		LOG.d(TAG, HybridView.class.getSimpleName() + ".onCreate()");
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(backgroundColor);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setLayoutParams(params);
		// Makes the hardware volume keys adjust media volume while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(BaseActivity activity) {
		this.activity = activity;
	}

	private void setWebViewLayerType(WebView webView) {
		// On API 11 and up, switches the web view to a software layer through reflection; any
		// failure is only logged at verbose level.
		if (Build.VERSION.SDK_INT >= 11) {
		try {
			// setLayerType is looked up reflectively so older platforms fall through to the catch
			Method m = webView.getClass().getMethod("setLayerType", int.class, Paint.class);
			m.invoke(webView, WebView.LAYER_TYPE_SOFTWARE, null);

		} catch (Throwable e) {
			Log.v("HybridView", "not support setLayerType!");
		}
		}
	}

	/**
	 * 初始化WebView控件
	 */
	public void init() {
		// Default setup: the activity serves as the Cordova interface for a new web view and both
		// of its clients, and then init wires them together.
		HybridWebView webView = new HybridWebView(activity);
		HybridWebViewClient webViewClient = new HybridWebViewClient(activity, webView);
		HybridChromeClient webChromeClient = new HybridChromeClient(activity, webView);
		init(webView, webViewClient, webChromeClient);
	}

	/**
	 * 
	 * 要使用新建的WebView请使用此方法进行初始化
	 * 
	 * @param webView1
	 * @param webViewClient1
	 * @param webChromeClient
	 */
	public void init(HybridWebView webView1, HybridWebViewClient webViewClient1, HybridChromeClient webChromeClient) {

		LOG.d(TAG, HybridView.class.getSimpleName() + ".init()");
		this.setWebViewLayerType(webView1);
		// Set up webview
		this.webView = webView1;
		this.webView.setWebViewClient(webViewClient1);
		this.webView.setWebChromeClient(webChromeClient);

		// The web view is registered as the Cordova app view only when the host activity is a
		// CordovaActivity.
		if (getActivity() != null && getActivity() instanceof CordovaActivity) {
			((CordovaActivity) getActivity()).setAppView(this.webView);
		}
		webViewClient1.setWebView(this.webView); // WebViewClient也必须持有WebView的引用
		webChromeClient.setWebView(this.webView);
		// Weight 1 together with match_parent makes the web view fill this vertical layout.
		LayoutParams params1 = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT,
				1.0F);
		this.webView.setLayoutParams(params1);

		this.webView.setVisibility(View.VISIBLE);
		addView(this.webView);
		// Resets the flag that cancelLoadUrl sets.
		cancelLoadUrl = false;

		if (activity != null) {
        	// Runs last, so the activity's hook sees a web view that is fully wired and already
        	// added to this layout.
        	activity.onPrepareWebView(this.webView);
        }
	}

	/**
	 * 加载url。
	 * 
	 * @param url
	 *            文件路径
	 */
	public void loadUrl(String url) {
		// Creates the web view lazily on first use.
		if (this.webView == null) {
			init();
		}
		// Set the background color from intent
		this.backgroundColor = IntentUtil.getIntegerProperty(activity.getIntent(), "backgroundColor", 0);
		this.webView.setBackgroundColor(backgroundColor);

		this.keepRunning = IntentUtil.getBooleanProperty(activity.getIntent(), "keepRunning", true);
		this.webView.loadUrl(url);

	}

	/**
	 * 加载url。
	 * 
	 * @param url
	 *            文件路径
	 * @param time
	 *            超时时间
	 */
	public void loadUrl(String url, int time) {
		if (this.webView == null) {
			init();
		}
		// The timeout is also kept as the splash duration, used when a later splashscreen message
		// shows the splash dialog.
		this.splashscreenTime = time;
		this.webView.loadUrl(url, time);
	}

	/**
	 * 强制取消加载网页
	 * 
	 * @deprecated
	 */
	@Deprecated
	public void cancelLoadUrl() {
		cancelLoadUrl = true;
	}

	/**
	 * Clear the resource cache.
	 */
	public void clearCache() {
		if (this.webView == null) {
			init();
		}
		this.webView.clearCache(true);
	}
	
	/**
	 * 清除历史
	 */
	public void clearHistory() {
		// Unlike clearCache and reload, this does not create the web view, so init or a load must
		// have happened first.
		this.webView.clearHistory();
	}

	/**
	 * 刷新网页
	 */
	public void reload() {
		if (this.webView == null) {
			init();
		}
		this.webView.reload();
	}

	/**
	 * 网页后退
	 */
	public boolean backHistory() {
		if (this.webView != null) {
			return this.webView.backHistory();
		}
		return false;
	}

	public void onActivityPause() {
		// Skipped once the view is exiting, so a page being destroyed gets no pause event; with no
		// web view there is nothing to notify.
		if (this.activityState != ACTIVITY_EXITING) {
			if (this.webView == null) {
				return;
			}
			// Fires the page's pause document event; the JavaScript try/catch keeps a page without
			// cordova from throwing.
			this.webView.loadUrl("javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};");
			if (this.webView.pluginManager != null) {
				this.webView.pluginManager.onPause(this.keepRunning);
			}

			// If app doesn't want to run in background
			if (!this.keepRunning) {
				// Pause JavaScript timers (including setInterval)
				this.webView.pauseTimers();
			}
		}
	}

	/**
	 * 向WEBVIEW中传递Intent
	 * 
	 * @param intent
	 */
	public void onNewIntent(Intent intent) {
		if (this.webView != null && this.webView.pluginManager != null) {
			this.webView.pluginManager.onNewIntent(intent);
		}
	}

	/**
	 * 当ActivityHybrid的onResume方法被调用时调用该方法
	 */
	public void onActivityResume() {
		// The first resume after creation only marks the view running, so the page gets no resume
		// event at startup.
		if (this.activityState == ACTIVITY_STARTING) {
			this.activityState = ACTIVITY_RUNNING;
			return;
		}
		if (this.webView == null) {
			return;
		}

		this.webView.loadUrl("javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};");

		if (this.webView.pluginManager != null) {
			// Plugins are told to keep running if either flag is set. Example:
			// startActivityForResult with keepRunning true saves true and clears keepRunning; on
			// return this passes false or true, which is true, and the block below restores
			// keepRunning to true, clears the saved flag and resumes timers.
			this.webView.pluginManager.onResume(this.keepRunning || activityResultKeepRunning);
		}

		// If app doesn't want to run in background
		if (!this.keepRunning || this.activityResultKeepRunning) {

			// Restore multitasking state
			if (this.activityResultKeepRunning) {
				this.keepRunning = this.activityResultKeepRunning;
				this.activityResultKeepRunning = false;
			}

			// Resume JavaScript timers (including setInterval)
			this.webView.resumeTimers();
		}
	}

	/**
	 * 当ActivityCordova的onDestroy方法被调用时调用该方法
	 */
	public void onActivityDestroy() {
		LOG.d(TAG, "onDestroy()");
		// Set first, so pause and error callbacks that arrive during teardown are ignored.
		this.activityState = ACTIVITY_EXITING;

		if (this.webView != null) {
			// Fires Cordova's destroy channel before the view is detached and its Cordova
			// resources are released.
			this.webView.loadUrl("javascript:try{cordova.require('cordova/channel').onDestroy.fire();}catch(e){console.log('exception firing destroy event from native');};");
			this.webView.removeAllViews();
			this.removeView(this.webView);
			this.webView.hybridDestroy();
		} else {
			// With no web view there is nothing to tear down, so the activity is finished
			// directly.
			endActivity();
		}
	}

	/**
	 * 发送消息
	 * 
	 * @param id
	 *            消息id
	 * @param data
	 *            消息内容
	 */
	public void postMessage(String id, Object data) {
		if (this.webView != null) {
			this.webView.postMessage(id, data);
		}
	}

	public void addService(String serviceType, String className) {
		if (this.webView != null && this.webView.pluginManager != null) {
			this.webView.pluginManager.addService(serviceType, className);
		}
	}

	/**
	 * 发送要执行js命令
	 * 
	 * @param statement
	 */
	public void sendJavascript(String statement) {
		if (this.webView != null) {
			this.webView.sendJavascript(statement);
		}
	}

	/**
	 * 结束当前Activity
	 */
	public void endActivity() {
		// Marked exiting before finish, so lifecycle callbacks caused by finishing skip the page.
		this.activityState = ACTIVITY_EXITING;
		activity.finish();
	}

	/**
	 * Launch an activity for which you would like a result when it finished. When this activity exits, your onActivityResult()
	 * method will be called.
	 * 
	 * @param command
	 *            The command object
	 * @param intent
	 *            The intent to start
	 * @param requestCode
	 *            The request code that is passed to onActivityResult()
	 */
	public void startActivityForResult(Plugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		// Remembers the multitasking state for onActivityResume to restore; a non-null plugin
		// forces keepRunning to false, so the next pause also pauses JavaScript timers.
		this.activityResultKeepRunning = this.keepRunning;

		// If multitasking turned on, then disable it for activities that return results
		if (command != null) {
			this.keepRunning = false;
		}

		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Only the latest plugin given to startActivityForResult or setActivityResultCallback gets the
	 * result, and that plugin is not cleared afterwards.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Plugin callback = this.activityResultCallback;
		if (callback != null) {
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	public void setActivityResultCallback(Plugin plugin) {
		this.activityResultCallback = plugin;
	}

	public void onReceivedError(int errorCode, final String description, final String failingUrl) {
		// Forwarded only while the view is running and only to a HybridActivity host; errors
		// during startup or teardown are dropped.
		if (HybridActivity.class.isInstance(activity) && activityState == ACTIVITY_RUNNING) {
			HybridActivity.class.cast(activity).onReceivedError(this.webView, errorCode, description, failingUrl);
		}
	}

	/**
	 * Display an error dialog and optionally exit application.
	 */
	public void displayError(final String title, final String message, final String button, final boolean exit) {
		final HybridView view = this;
		// The dialog is built on the UI thread and is not cancelable, so only its button closes
		// it; that button also ends the activity when exit is true.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialog.Builder dlg = new AlertDialog.Builder(view.activity);
					dlg.setMessage(message);
					dlg.setTitle(title);
					dlg.setCancelable(false);
					dlg.setPositiveButton(button,
							new AlertDialog.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									if (exit) {
										endActivity();
									}
								}
							});
					dlg.create();
					dlg.show();
				} catch (Exception e) {
					// If the dialog cannot be built or shown, the activity is finished instead.
					view.activity.finish();
				}
			}
		});
	}

	/**
	 * Determine if URL is in approved list of URLs to load.
	 * 
	 * @param url
	 * @return
	 */
	public boolean isUrlWhiteListed(String url) {
		if (this.webView != null) {
			return this.webView.isUrlWhiteListed(url);
		}
		return false;
	}

	/**
	 * 初始化Menu
	 * 
	 * @param menu
	 *            Menu对象
	 * @return
	 */
	public ActionResult<Boolean> onCreateOptionsMenu(Menu menu) {
		// Menu callbacks are forwarded to the web view as messages; creation and preparation
		// return TRUE_AND_CONTINUE, while item selection returns TRUE_AND_BREAK.
		this.postMessage("onCreateOptionsMenu", menu);
		return ActionResult.TRUE_AND_CONTINUE;
	}

	/**
	 * 初始化Menu。 改变menu时被调用
	 * 
	 * @param menu
	 *            Menu对象
	 * @return
	 */
	public ActionResult<Boolean> onPrepareOptionsMenu(Menu menu) {
		this.postMessage("onPrepareOptionsMenu", menu);
		return ActionResult.TRUE_AND_CONTINUE;
	}

	/**
	 * 选中任何MenuItem时被调用
	 * 
	 * @param item
	 *            选中的MenuItem
	 * @return
	 */
	public ActionResult<Boolean> onOptionsItemSelected(MenuItem item) {
		this.postMessage("onOptionsItemSelected", item);
		return ActionResult.TRUE_AND_BREAK;
	}

	/**
	 * 显示网页
	 * 
	 * @param url
	 *            网页url
	 * @param openExternal
	 *            是否在外部打开
	 * @param clearHistory
	 *            是否清除历史
	 * @param params
	 *            参数
	 */
	public void showWebPage(String url, boolean openExternal, boolean clearHistory, HashMap<String, Object> params) {
		if (this.webView != null) {
			this.webView.showWebPage(url, openExternal, clearHistory, params);
		}
	}

	/**
	 * 移除启动画面
	 */
	public void removeSplashScreen() {
		if (this.splashDialog != null) {
			this.splashDialog.dismiss();
			this.splashDialog = null;
		}
	}

	/**
	 * Shows the splash screen over the full Activity
	 * 
	 * @param time
	 *            动画显示时间
	 */
	protected void showSplashScreen(final int time) {
		final HybridView me = this;
		final Runnable runnable = new Runnable() {
			public void run() {
				@SuppressWarnings("deprecation")
				Display display = me.activity.getWindowManager().getDefaultDisplay();

				// Create the layout for the dialog
				LinearLayout root = new LinearLayout(me.getActivity());
				// The splash root is at least the display size. Its background colour comes from
				// the intent with a default of black, and the splashscreen resource set below then
				// replaces it.
				root.setMinimumHeight(display.getHeight());
				root.setMinimumWidth(display.getWidth());
				root.setOrientation(LinearLayout.VERTICAL);
				root.setBackgroundColor(IntentUtil.getIntegerProperty(me.activity.getIntent(), "backgroundColor", Color.BLACK));
				root.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0.0F));
				root.setBackgroundResource(splashscreen);

				// Create and show the dialog
				me.splashDialog = new Dialog(me.activity, android.R.style.Theme_Translucent_NoTitleBar);
				// check to see if the splash screen should be full screen
				if ((me.activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					me.splashDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
				}
				me.splashDialog.setContentView(root);
				me.splashDialog.setCancelable(false);
				me.splashDialog.show();

				// 延迟自动关闭
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						removeSplashScreen();
					}
				}, time);
			}
		};
		this.activity.runOnUiThread(runnable);
	}

	/**
	 * 处理消息
	 */
	public Object onMessage(String id, Object data) {
		LOG.d(TAG, "onMessage(" + id + "," + data + ")");
		// 启动画面
		if ("splashscreen".equals(id)) {
			// Any data other than hide shows the splash, so data must not be null; the resource id
			// comes from the intent's splashscreen extra, default 0.
			if ("hide".equals(data.toString())) { // 隐藏启动画面
				this.removeSplashScreen();
			} else {

				splashscreen = IntentUtil.getIntegerProperty(this.activity.getIntent(), "splashscreen", 0);
				showSplashScreen(this.splashscreenTime);
			}
		} 
		else if ("onReceivedError".equals(id)) {
			// Expects a JSONObject with errorCode, description and url; if a key is missing, the
			// exception is logged and the error is dropped.
			JSONObject d = (JSONObject) data;
			try {
				this.onReceivedError(d.getInt("errorCode"), d.getString("description"), d.getString("url"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		else if ("exit".equals(id)) {
			this.endActivity();
		}
		
		// Always returns null, whatever the id.
		return null;
	}

	/**
	 * 记录尺寸变化并检测屏幕方向变化
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		LOG.v(TAG, "We are in our onMeasure method");

		// Get the current height itself
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);

		// print out our old height
		LOG.v(TAG, "Old Height = %d", oldHeight);
		LOG.v(TAG, "Height = %d", height);
		LOG.v(TAG, "Old Width = %d", oldWidth);
		LOG.v(TAG, "Width = %d", width);

		// Figure out if the height changed
		if (oldHeight != 0 && oldHeight != height) {
			if (screenHeight == width) {
				int tmp_var = screenHeight;
				screenHeight = screenWidth;
				screenWidth = tmp_var;

				LOG.v(TAG, "Orientation Change");
			}
		} else {
			LOG.d(TAG, "Ignore this event");
		}

		// Save the old height and width
		oldHeight = height;
		oldWidth = width;
	}

	public ActionResult<Boolean> onActivityKeyDown(int keyCode, KeyEvent event) {
		return null;
	}

	public void onActivityConfigurationChanged(Configuration newConfig) {

	}

	/**
	 * Calls the web view directly, so init must have run first.
	 */
	public void bindButton(boolean override) {
		webView.bindButton(override);
	}
	
    /**
     * Set the background color.
     * 
     * @param color
     */
    @Override
    public void setBackgroundColor(int color) {
    	// Once the web view exists, background calls are redirected to it, and the container keeps
    	// whatever background it had before init.
    	if (this.webView != null) {
    		this.webView.setBackgroundColor(color);
    	}
    	else {
    		super.setBackgroundColor(color);
    	}
    	
    }
    
    @SuppressWarnings("deprecation")
	@Override
    public void setBackgroundDrawable(Drawable background) {
    	if (this.webView != null) {
    		this.webView.setBackgroundDrawable(background);
    	}
    	else {
    		super.setBackgroundDrawable(background);
    	}
    }
    
    /**
     * Set the background resource.
     * 
     * @param resid
     */
    @Override
    public void setBackgroundResource(int resid) {
    	if (this.webView != null) {
    		this.webView.setBackgroundResource(resid);
    	}
    	else {
    		super.setBackgroundResource(resid);
    	}
    }

	@Override
	public void onThemeChanged(Context context, String skinName) {
		// Notifies the page with a themechanged document event; skinName is not passed to the
		// page.
		if (this.webView != null){
			this.webView.loadUrl("javascript:try{cordova.fireDocumentEvent('themechanged');}catch(e){}");
		}
		
	}
	
	/**
	 * 事件分发
	 * 
	 * @param eventName
	 * @param jsonData
	 */
	public void fireHybridEvent(String eventName, JSONObject jsonData){
		// A null or empty name is ignored and null data becomes {}. Example: name foo with null
		// data loads javascript:try{cordova.fireDocumentEvent("foo",{});}catch(e){}, with the name
		// JSON-quoted.
		if (eventName != null && !eventName.isEmpty()){
			if(jsonData == null){
				jsonData = new JSONObject();
			}
			if (this.webView != null){
				this.webView.loadUrl("javascript:try{cordova.fireDocumentEvent("+JSONObject.quote(eventName)+","+jsonData.toString()+");}catch(e){}");
			}
		}
	}
	
	
	public HybridWebView getWebView(){
		return this.webView;
	}
	
	
	/**
	 * 把插件回调结果传递给WebView
	 * 
	 * @param pluginResult
	 *            结果集
	 * @param callbackId
	 *            回调id
	 */
	public void sendPluginResult(final PluginResult pluginResult, final String callbackId) {
		if (this.webView != null) {
			this.webView.sendPluginResult(pluginResult, callbackId);
		}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		regeterBroadcast();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Balances the registration made in onAttachedToWindow.
		mLocalBroadcastManager.unregisterReceiver(mBroadcastReceiver);
	}
}
