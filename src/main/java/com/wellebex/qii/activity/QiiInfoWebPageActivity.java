/*
 * Hosts a web page in a HybridView inside a layout built in code, with an optional bottom button
 * menu built from the launch data. Launch extras are marked so the hybrid view uses browser
 * history. After each page load, onMessage reads the bundled asset scripts through readJs and runs
 * them in the page, then shows the close button and sets the title. Back navigation, from the
 * system key or from page script through back(), steps through the WebView history while the
 * current entry is past the first. It finishes the activity once no earlier entry is left.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiInfoWebPageActivity extends QiiHybridActivity {
	private static final String TAG = QiiInfoWebPageActivity.class.getName();
	private String mTitle;
	private RelativeLayout mMainView;
	private LinearLayout mBottomMenuView;
	private Context mContext;
	private HybridView mHybridView;

	private static final String SharedPreferencesFileName = "_app_data_";

	private SparseArray<String> mCallbacks;
	private SparseArray<Object> mExtraDatas;

	/**
	 * 哪个子应用在运行
	 */
	private String mCurrentAppName;

	/**
	 * 需要注入到页面中执行的js名字
	 */
	String[] mJsToInject = { "www/res/hybrid-API.js", "www/res/query.js"
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate runs, so the value is already in place during the base setup.
		mNoTitle = false;
		mContext = this;
		// Make the hybrid view use the browser history.
		Bundle b = getIntent().getExtras();
		// getExtras returns a copy, or null when the intent has no extras; the copy must be
		// written back with putExtras for the flag to reach the intent, and without extras no flag
		// is added.
		if (null != b) {
			b.putString("useBrowserHistory", "true");
			getIntent().putExtras(b);
		}

		super.onCreate(savedInstanceState);
	}

	/**
	 * Turns the search button into a plain text "关闭" (close) button by clearing its background
	 * resource.
	 */
	private void showCloseButton(boolean showText) {
		mSearchBtn.setText("关闭");
		mSearchBtn.setBackgroundResource(0);
		mSearchBtn.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		// When the web view is null the key press is consumed and nothing happens.
		HybridWebView webView = mHybridView.getWebView();
		if (webView != null) {
			WebBackForwardList webBackForwardList = webView
					.copyBackForwardList();
			int ca = webBackForwardList.getCurrentIndex();
			// Index 0 is the first page loaded, so the view goes back only from a later entry;
			// from the first page the activity closes instead.
			if (webView.canGoBack() && ca > 0) {
				webView.goBack();
			} else {
				finish();
				// Called right after finish so the exit uses the slide animation.
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
		}
	}

	@Override
	protected boolean isShowSearchButton() {
		return false;
	}

	protected boolean isShowFreshButton() {
		return true;
	}

	protected void onFreshButtonClick() {
		// Passing true also drops cached files on disk, so the reload fetches page resources
		// again.
		mHybridView.getWebView().clearCache(true);
		mHybridView.reload();
	}

	/**
	 * Asks for confirmation first; the activity is finished only from the dialog's listener.
	 */
	protected void searchBtnDo() {
		DialogInterface.OnClickListener mGoToIndex = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		};
		QIINotificationHelper.confirm(this, null, "您是要关闭当前小应用么？", "关闭",
				mGoToIndex);

	}

	@Override
	protected void onInitialize() {
		super.onInitialize();
	}

	@Override
	public Object onMessage(String id, Object data) {
		// Scripts run in one document are lost when the WebView loads a new one, so they are
		// injected again on every page finish.
		if ("onPageFinished".equals(id)) {
			WebView webView = mHybridView.getWebView();
			for (int i = 0; i < mJsToInject.length; i++) {
				// readJs returns the script prefixed with "javascript:", which makes loadUrl run
				// it in the current page.
				String scriptStr = readJs(mJsToInject[i]);
				webView.loadUrl(scriptStr);// 注入js
			}
			try {
				WebBackForwardList webBackForwardList = webView
						.copyBackForwardList();
				if (webBackForwardList != null
						&& webBackForwardList.getCurrentIndex() > 1) {
					showCloseButton(false);
				} else {
					showCloseButton(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Replaces the title taken from the launch data once the first page has loaded.
			mPrimaryTitle = "资讯详情";
		} else if ("onPageStarted".equals(id)) {

		}
		return super.onMessage(id, data);
	}

	/**
	 * Builds "javascript:" followed by the asset's bytes, read in 1024-byte chunks. It returns
	 * null if the asset cannot be opened. A read error leaves numread at 0 and ends the loop, so
	 * the result holds whatever was read before the error.
	 */
	private String readJs(String path) {
		ByteArrayOutputStream fromFile = new ByteArrayOutputStream();
		InputStream ins;
		try {
			fromFile.write("javascript:".getBytes());
			ins = this.getResources().getAssets().open(path);
		} catch (IOException e1) {
			e1.printStackTrace();
			return null;
		}
		byte[] buff = new byte[1024];
		while (true) {
			int numread = 0;
			try {
				numread = ins.read(buff);
			} catch (IOException e) {
				e.printStackTrace();
			}
			// read returns -1 at end of stream; a zero count also ends the loop.
			if (numread <= 0) {
				break;
			}
			fromFile.write(buff, 0, numread);
		}
		// toString decodes with the platform default charset.
		return fromFile.toString();
	}

	public CharSequence getCustomeTitle() {
		return mTitle;
	}

	@Override
	protected void onInitActivity(Bundle savedInstanceState, JSONObject appData) {
		// The title falls back to an empty string when appData has no "title".
		mTitle = JsonUtils.getStr(appData, "title", "");
		mCurrentAppName = getIntent().getStringExtra("developer");
		mPrimaryTitle = mTitle;
		// initView must run before initMenu, because initMenu fills mBottomMenuView, which
		// initView creates.
		initView();

		if (appData != null) {
			if (appData.has("menu")) {
				JSONArray menuArray = JsonUtils.getArray(appData, "menu");
				initMenu(menuArray);
			}
		}
	}

	private void initView() {
		QiiSsContant.getCurrScreenHeight(this);
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		mMainView = new RelativeLayout(mContext);
		mMainView.setLayoutParams(params);

		// 内容显示区域
		mHybridView = new HybridView(this);
		mHybridView.setId(HybridActivity.HYBRID_VIEW);
		// The hybrid view goes in at index 0 and the menu at index 1, so the menu is drawn over
		// the bottom of the page.
		mMainView.addView(mHybridView, 0);

		// 底部菜单区域
		mBottomMenuView = new LinearLayout(mContext);
		// Starts hidden; initMenu shows it only for a non-empty menu array.
		mBottomMenuView.setVisibility(View.GONE);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mBottomMenuView.setLayoutParams(params);
		mBottomMenuView.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.hl_bg_footer));
		mBottomMenuView.setOrientation(LinearLayout.HORIZONTAL);
		mMainView.addView(mBottomMenuView, 1);

		setContentView(mMainView);

		// The web view setup below uses getWebView after init, which itself follows
		// setContentView.
		mHybridView.init();

		// Exposes an object to page script under the name _OpenInterface; its showLog method
		// prints a line and shows a short toast.
		mHybridView.getWebView().addJavascriptInterface(new Object() {
			public void showLog() {
				System.out.println("addJavascriptInterface");
				Toast.makeText(QiiInfoWebPageActivity.this, "测试调用java", 1)
						.show();
			}
		}, "_OpenInterface");

		WebSettings webSettings = mHybridView.getWebView().getSettings();
		// Lays the page out at the width its viewport asks for, then zooms out so that width fits
		// the screen.
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
	}

	/**
	 * Sends {"info":{"errorcode":…,"errormessage":…}} with no "data" key.
	 */
	private void sendFailJavascript(String callback, JSONObject resultData,
			String errorCode, String errormsg) {
		JSONObject json = new JSONObject();
		try {
			JSONObject infoJson = new JSONObject();
			infoJson.put("errorcode", errorCode);
			infoJson.put("errormessage", errormsg);
			json.put("info", infoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireEvent(callback, json);
		if (!TextUtils.isEmpty(callback))
			fireEvent(callback, json);
	}

	/**
	 * Sends {"data":…, "info":{"errorcode":"0","errormessage":"success"}}; the JSONArray overload
	 * below builds the same shape.
	 */
	private void sendSuccessJavascript(String callback, JSONObject data) {
		JSONObject json = new JSONObject();
		try {
			json.put("data", data);
			JSONObject infoJson = new JSONObject();
			infoJson.put("errorcode", "0");
			infoJson.put("errormessage", "success");
			json.put("info", infoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireEvent(callback, json);
	}

	private void sendSuccessJavascript(String callback, JSONArray data) {
		JSONObject json = new JSONObject();
		try {
			json.put("data", data);
			JSONObject infoJson = new JSONObject();
			infoJson.put("errorcode", "0");
			infoJson.put("errormessage", "success");
			json.put("info", infoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireEvent(callback, json);
	}

	/**
	 * Same success "info" block as the overloads above, but with no "data" key.
	 */
	private void sendDefaultSuccessJavascript(String callback) {
		JSONObject json = new JSONObject();
		try {
			JSONObject infoJson = new JSONObject();
			infoJson.put("errorcode", "0");
			infoJson.put("errormessage", "success");
			json.put("info", infoJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fireEvent(callback, json);
	}

	/**
	 * A null or empty array hides the menu. Otherwise old buttons are removed first so repeated
	 * calls do not stack, and each entry gets a button whose id is 11111 plus its index; the third
	 * entry gets 11113. A JSONException stops the loop and keeps the buttons already added.
	 */
	private void initMenu(JSONArray menuArray) {
		if (menuArray != null && menuArray.length() > 0) {
			int length = menuArray.length();
			if (mBottomMenuView.getChildCount() > 0) {
				mBottomMenuView.removeAllViews();
			}
			mBottomMenuView.setVisibility(View.VISIBLE);
			try {
				for (int i = 0; i < length; i++) {
					JSONObject menuJsonObject = menuArray.getJSONObject(i);
					String name = JsonUtils.getStr(menuJsonObject, "name", "");
					JsonUtils.getStr(menuJsonObject, "type", "");
					JsonUtils.getStr(menuJsonObject, "url", "");

					Button btn = QiiSsContant.getButton(this, name, 11111 + i,
							R.drawable.memu_btn_zixun, btnOnClickListener, 0, 0,
							0, 0);

					// The whole menu entry rides on the button, so the listener reads its url and
					// type at click time.
					btn.setTag(menuJsonObject);
					mBottomMenuView.addView(btn);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			mBottomMenuView.setVisibility(View.GONE);
		}
	}

	/**
	 * Type "click" loads the url in this hybrid view. Any other type, including a missing one
	 * (""), opens the url as the start page of a new "qiiwebpage" page.
	 */
	private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			JSONObject menuJsonObject = (JSONObject) v.getTag();
			if (null != menuJsonObject) {
				String url = JsonUtils.getStr(menuJsonObject, "url", "");
				String type = JsonUtils.getStr(menuJsonObject, "type", "");
				if ("click".equals(type)) {// 本地切换
					mHybridView.loadUrl(url);
				} else {// 外部打开
					JSONObject data = new JSONObject();
					try {
						data.put("startpage", url);
						onOpenPage("qiiwebpage", data);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		}
	};

	@Override
	public void back(String callbackId) {
		// WebView methods must be called on the UI thread, so the navigation is posted there.
		runOnUiThread(new Runnable() {
			public void run() {
				HybridWebView mWebView = mHybridView.getWebView();
				if (mWebView != null) {
					WebBackForwardList webBackForwardList = mWebView
							.copyBackForwardList();
					int ca = webBackForwardList.getCurrentIndex();
					if (mWebView.canGoBack() && ca > 0) {
						mWebView.goBack();
					} else {
						finish();
					}
				}
			}
		});
		String callback = "callback";
		// Success is reported right away, before the posted navigation has run.
		sendDefaultSuccessJavascript(callback);
	}

	public void close(String callbackId) {
		mHybridView.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Steps back in the hybrid view's history, then the activity is finished in the
				// same UI-thread task.
				mHybridView.backHistory();

				QiiInfoWebPageActivity.this.finish();
			}
		});
		String callback = "callback";
		sendDefaultSuccessJavascript(callback);
	}

}
