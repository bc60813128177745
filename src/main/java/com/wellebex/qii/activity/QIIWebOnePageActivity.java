/*
 * Extends the nav web page with a JavaScript bridge named "callnativemethod", a back key that
 * first asks the page whether to go back, and a download listener that passes file URLs to another
 * app. While resumed, it relabels the search button as logout and sets the static isNeed flag.
 * onPause restores the saved text and clears the flag, so mSearchText only holds a value after
 * onResume has run.
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import org.json.JSONObject;

public class QIIWebOnePageActivity extends QIINavWebPageActivity {

    /**
     * Static, so it is shared by every instance: the last one to initialise, resume or pause
     * decides its value.
     */
    public static boolean isNeed = false;
    /**
     * 用来创建插入js的跳转信息
     */
    private JSONObject ExchangeJsonObject;

    private GmuConfig gmuConfig;

    /** what the title bar's search button showed before this page, given back when it goes */
    private CharSequence mSearchText;

    @Override
    public void onCreate(Bundle saveStateBundle) {
        super.onCreate(saveStateBundle);
    }

    @Override
    public void onPause() {
        super.onPause();
        isNeed = false;
        // Restores the label saved in onResume.
        mSearchBtn.setText(mSearchText);
    }

    @Override
    public void onResume() {
        super.onResume();
        isNeed = true;
        mSearchText = mSearchBtn.getText();
        mSearchBtn.setText(R.string.qii_nav_logout);
    }

    @Override
    protected boolean isShowSearchButton() {
        // 登录页(账号页面)在已登录时, 标题栏的搜索按钮用作注销
        return QiiSsContant.checkLoginAuth(getActivity());
    }


    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
        super.onInitActivity(savedInstanceState, params);

        isNeed = true;

        // JavaScript is enabled before the bridge is added, so page script can call getData and
        // handleBackButtonEvent through window.callnativemethod.
        mHybridView.getWebView().getSettings().setJavaScriptEnabled(true);

        mHybridView.getWebView().addJavascriptInterface(this, "callnativemethod");


        mHybridView.getWebView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = true;
                // The back key is consumed only on key up, which asks the page through script. If
                // that script throws, 'none' is reported, and handleBackButtonEvent treats it like
                // 'true'.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (KeyEvent.ACTION_UP == event.getAction())) {
                    mHybridView.getWebView().loadUrl("javascript:try{window.callnativemethod.handleBackButtonEvent(LightJSBridge.pageShouldBack());}catch(e){window.callnativemethod.handleBackButtonEvent('none');}");
                } else {
                    handled = false;
                }
                return handled;
            }

        });


        try {
            gmuConfig = this.getGmuConfig();
            if (gmuConfig != null) {

                // Each getter here throws when its key is absent, and the catch then skips every
                // later step in this block, including the download listener and the extra object.
                Boolean isShowNavigationbar = gmuConfig.getNavigationBar().getBoolean("show");
                if (isShowNavigationbar == false) {
                    showHeader(false);
                }
                gmuConfig.getMenus().getBoolean("show");
                gmuConfig.getInputParams().getString("startPage");

                HybridWebView webView2 = getHybridView().getWebView();

                webView2.setDownloadListener(new MyWebViewDownLoadListener());

                // gmu的跳转信息
                JSONObject inputParms = gmuConfig.getInputParams();
                // The gmu "extra" object becomes ExchangeJsonObject, which getData returns to page
                // script.
                if (inputParms != null && inputParms.getJSONObject("extra") != null) {
                    ExchangeJsonObject = inputParms.getJSONObject("extra");
                    ExchangeJsonObject.toString();
                }

            }
        } catch (Exception e) {

            e.printStackTrace();
        }

    }


    /**
     * 插入js的时候用的，不删除
     */
    public String getData() {
        // Called from page script through the bridge; returns the gmu extra object as JSON text.
        return ExchangeJsonObject.toString();
    }


    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = false;
        // Only the back key is handled and reported as consumed; other keys return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            flag = true;
        }
        return flag;
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // Back events, both down and up, go to the web view, whose key listener runs the page
        // script on key up. Other keys go to the activity.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mHybridView.getWebView().dispatchKeyEvent(event);
            flag = true;

        } else {
            flag = this.getActivity().dispatchKeyEvent(event);
        }
        return flag;

    }


    @JavascriptInterface
    public void handleBackButtonEvent(final String result) {


        Log.d("js返回结果", "js返回结果" + result);
        // Bridge calls do not arrive on the UI thread, so the work is posted to the web view.
        // "true" or "none" goes back in web history or leaves the page, "false" keeps the page,
        // and any other string does nothing.
        mHybridView.getWebView().post(new Runnable() {
            @Override
            public void run() {
                if (result.equals("true") || result.equals("none")) {
                    if (mHybridView.getWebView() != null && mHybridView.getWebView().canGoBack()) {
                        mHybridView.getWebView().goBack();

                    } else {
                        QIIWebOnePageActivity.this.onBackPressed();
                    }
                } else if (result.equals("false")) {
                }

            }
        });


    }


    private class MyWebViewDownLoadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The URL is not downloaded here; an ACTION_VIEW intent lets another app handle it.
            startActivity(intent);
        }
    }
}
