/*
 * Shows one news article. The title, date, source and HTML body come from intent extras, the three
 * texts fill TextViews, and the body is rendered in a WebView as UTF-8 HTML with no base URL.
 * After the body is handed to the WebView, JavaScript and zoom are enabled on it. The other
 * private helpers each point the same WebView at a URL, an asset file or URL-encoded data, and
 * loadCeshiMethod calls them one after another.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 资讯详情
 */
@SuppressLint("SetJavaScriptEnabled")
public class QiiInfoListDetailsActivity extends AbstractActivity {
	public static final String TAG = QiiInfoListDetailsActivity.class.getName();

	private String mTitle;
	private String mContent;
	private String mDate;
	private String mSource;

	private TextView mInfoListDetailsTitleTV;
	private TextView mInfoListDetailsDateTV;
	private TextView mInfoListDetailsSourceTV;
	private WebView mInfoListDetailsWebview;

	private String mimeType = "text/html";

	private String encoding = "UTF -8";
	/**
	 * Never assigned in this class, so callWebviewLocal always falls back to defaultPath.
	 */
	private String mPath = "";
	private String urls = "";
	private String defaultPath = QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML;

	@Override
	protected void onInitActivity(Bundle arg0, JSONObject params) {
		setContentView(R.layout.activity_qii_info_list_details);

		// Must run before the TextViews and WebView are filled. Without an intent, or with missing
		// extras, the fields stay null.
		getIntentInfo();
		mPrimaryTitle = "\u8d44\u8baf\u8be6\u60c5";
		mSecondTitle = "";

		mInfoListDetailsTitleTV = (TextView) findViewById(R.id.InfoListDetailsTitleTV);
		mInfoListDetailsDateTV = (TextView) findViewById(R.id.InfoListDetailsDateTV);
		mInfoListDetailsSourceTV = (TextView) findViewById(R.id.InfoListDetailsSourceTV);
		mInfoListDetailsWebview = (WebView) findViewById(R.id.InfoListDetailsWebview);

		mInfoListDetailsTitleTV.setText(mTitle);
		mInfoListDetailsDateTV.setText(mDate);
		mInfoListDetailsSourceTV.setText(mSource);

		mInfoListDetailsWebview.getSettings().setDefaultTextEncodingName(
				"UTF-8");
		// Both the base URL and the history URL are null, so the content is loaded as given, as
		// UTF-8 HTML.
		mInfoListDetailsWebview.loadDataWithBaseURL(null, mContent, "text/html",
				"UTF-8", null);
		webviewPropertiesSetting();
	}

	private void getIntentInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			mTitle = intent.getStringExtra("title");
			mDate = intent.getStringExtra("date");
			mSource = intent.getStringExtra("info_source");
			mContent = intent.getStringExtra("content");
		}
	}

	private void webviewPropertiesSetting() {
		// 支持JavaScript
		mInfoListDetailsWebview.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		mInfoListDetailsWebview.getSettings().setSupportZoom(true);

		mInfoListDetailsWebview.getSettings().setBuiltInZoomControls(true);

		mInfoListDetailsWebview
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
	}

	/**
	 * webview加载指定路径，路径为空时加载本地错误页
	 */
	private void callWebviewLocal() {
		// An empty path such as "" selects the bundled error page from defaultPath, and the chosen
		// URL is also kept in urls.
		if (!TextUtils.isEmpty(mPath)) {
			urls = mPath;
		} else {
			// 错误本地内容
			urls = defaultPath;
		}
		webHtml(urls);
	}

	/**
	 * 在线
	 */
	private void webHtml(String url) {
		// Failures from loadUrl are only printed. The return and the empty finally do not change
		// the flow.
		try {
			mInfoListDetailsWebview.loadUrl(url);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 在线图片
	 */
	private void webImage(String imgUrl) {
		try {
			mInfoListDetailsWebview.loadUrl(imgUrl);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 加载编码后的文本
	 */
	private void localHtmlZh() {
		try {
			final String data = "http://www.vendor.example";
			// The text is URL-encoded with the encoding field before being passed to loadData with
			// the same encoding and mimeType.
			mInfoListDetailsWebview.loadData(
					URLEncoder.encode(data, encoding), mimeType, encoding);
			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 空格test
	 */
	private void localHtmlBlankSpace() {
		try {

			final String data = " http:// ";// 原格式

			mInfoListDetailsWebview.loadData(
					URLEncoder.encode(data, encoding), mimeType, encoding);

			mInfoListDetailsWebview.loadData(URLEncoder.encode(data, encoding)
					.replaceAll("\\", " "), mimeType, encoding);

			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 本地图片
	 */
	private void localImage(String localImagePath) {
		try {
			// Prefixes the asset folder URL. An empty name points at the asset root itself.
			mInfoListDetailsWebview.loadUrl("file:///android_asset/"
					+ localImagePath);

			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * 本地Html
	 */
	private void localHtml(String localUrl) {
		try {
			mInfoListDetailsWebview.loadUrl("file:///android_asset/"
					+ localUrl);

			return;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
		}
	}

	/**
	 * Calls each loader in turn on the same WebView, so each call starts a new load that replaces
	 * the previous request.
	 */
	private void loadCeshiMethod() {
		String localUrl = "";

		localHtml(localUrl);

		localHtmlBlankSpace();

		localHtmlZh();

		localImage("");

		callWebviewLocal();

		webImage("");
	}

}
