/*
 * Shows a login web page in a hybrid view and captures the credentials from the URL it finishes
 * on. Each resume clears all web cookies, so the page starts without an earlier web session. The
 * start URL comes from the startpage extra. When a finished page's URL holds token, username and
 * uid, they are written to config, the web view is hidden and a confirm dialog opens.
 */
package com.wellebex.qii.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.interfaces.QiiHandler;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;

import org.json.JSONObject;

public class QiiOtherAuthorizationActivity extends QiiHybridActivity implements QiiHandler.IQiiHandler {
    public static final String TAG = QiiOtherAuthorizationActivity.class.getName();
    private HybridView mHybridView;
    private QiiHandler mHandler;

    @Override
    public void onResume() {
        super.onResume();
        // Creates the handler when none exists or its reference is no longer valid.
        if (null == mHandler || !mHandler.isValidRef()) {
            mHandler = new QiiHandler(this);
        }
        clearWebCache();
    }

    @Override
    protected boolean isShowSearchButton() {
        return false;
    }

    private void clearWebCache() {
        // createInstance runs before removeAllCookie. The removal clears every cookie in the app's
        // web view store, not only this page's cookies.
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager.getInstance().removeAllCookie();
    }

    @Override
    public void handleMessage(Message msg) {
    }

    @Override
    public Object onMessage(String target, Object data) {
        if ("onPageFinished".equals(target)) {
            String url = "" + data;
            // A substring check filters URLs first, for example one ending in
            // ?token=a&username=b&uid=c. decodeUrl then parses it, and config is written only when
            // a token key is really present.
            if (url.contains("token") && url.contains("username") && url.contains("uid")) {
                Bundle b = QiiSsContant.decodeUrl(url);
                if (b.containsKey("token")) {
                    Core.getInstance(this).writeConfig("token", (String) b.get("token"));
                    Core.getInstance(this).writeConfig("uid", (String) b.get("uid"));
                    Core.getInstance(this).writeConfig("username", (String) b.get("username"));
                    mHybridView.setVisibility(View.GONE);
                    QIINotificationHelper.confirmMyStockDlg(this, this, getIntent());
                }
            }
        }

        // Every message, handled here or not, still goes to the parent's onMessage.
        return super.onMessage(target, data);
    }


    @Override
    protected void onInitialize() {
        String url = getIntent().getStringExtra("startpage");
        mHybridView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        QIINotificationHelper.dismissProgressDialog();
    }

    @Override
	protected void onInitActivity(Bundle bundle, JSONObject option) {
        setContentView(R.layout.activity_qii_other_authrization);
        mHybridView = (HybridView) findViewById(R.id.hybrid_view);
        mHybridView.setId(HybridActivity.HYBRID_VIEW);
        mHybridView.init();
        // Stops the web view from offering to save passwords typed into the login form.
        mHybridView.getWebView().getSettings().setSavePassword(false);
        mPrimaryTitle = "用户登录";

    }


}
