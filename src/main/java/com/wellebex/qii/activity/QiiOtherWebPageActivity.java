/*
 * Shows a web page inside a hybrid web view, with a loading widget laid over its centre that
 * starts and stops as pages begin and finish loading. onInitActivity builds the layout by hand and
 * takes the title and start URL from the JSON extras. Page lifecycle messages reach onMessage,
 * which drives the widget before handing the message to the base class. The back key walks back
 * through the web view's history and only closes the activity, with a slide animation, when there
 * is nothing left to go back to. Cookies are cleared on every resume.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.qii.R;
import com.wellebex.quote.widget.QwLoadingWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiOtherWebPageActivity extends QiiHybridActivity {
    
    /**
     * Created in onInitActivity; onBackPressed and destroyCache dereference it, so they rely on
     * that setup having run first.
     */
    protected HybridView mHybridView;
    
    private RelativeLayout mMainLayout;

    /**
     * Null until onInitActivity builds it, which is why onMessage checks it before each use.
     */
    private QwLoadingWidget mLoadingRefreshWidget;

    @Override
    protected boolean isShowSearchButton() {
        return false;
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first start, so each visit begins
        // without cookies.
        clearWebCache();
    }
    
    private void clearWebCache(){
    	// The sync manager instance is created before CookieManager is used to remove the cookies.
    	CookieSyncManager.createInstance(getApplicationContext());
    	CookieManager.getInstance().removeAllCookie();
    }
    
    @Override
    public Object onMessage(String msg, Object data) {
    	// Only the two page lifecycle messages touch the widget. Every message, including these
    	// two, still goes to super, and super's return value is what comes back.
    	if ( "onPageFinished".equals(msg) ){
    		if ( mLoadingRefreshWidget != null ){
    			mLoadingRefreshWidget.loadingFinish();
    		}
    	}else if( "onPageStarted".equals(msg) ){
        	if ( mLoadingRefreshWidget != null ){
        		mLoadingRefreshWidget.loadingStart();
        	}
        }
    	return super.onMessage(msg, data);
    }
    
    @Override
    public void onExit() {
        super.onExit();
    }
    
    @Override
    protected void onInitialize() {
        super.onInitialize();
    }
    
    @Override
    public void onOpenPage(String plugin, JSONObject extras,Bundle bundle) {
        super.onOpenPage(plugin, extras,bundle);
    }
    
    @Override
    public void onReceivedError(HybridWebView view,int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
    }
    
    @Override
    protected void onInitActivity(Bundle savedInstanceState,JSONObject extras) {
    	// Intent.getExtras returns a copy, so the flag only reaches the intent once putExtras
    	// writes the bundle back. An intent with no extras never gets the flag.
    	Bundle myBundleExtra = getIntent().getExtras();
    	if(null!=myBundleExtra){
            myBundleExtra.putString("useBrowserHistory", "true");
    		getIntent().putExtras(myBundleExtra);
    	}
        
        // The screen metrics are used only to size the loading widget at a quarter of the screen
        // height, for example 1920 px tall gives 480 px.
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm=(WindowManager)getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);

        mMainLayout = new RelativeLayout(this);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mMainLayout.setLayoutParams(lp);
        
        mHybridView = new HybridView(this);
        mHybridView.setId(HybridActivity.HYBRID_VIEW);
        mHybridView.setBackgroundColor(getResources().getColor(R.color.qii_main_bg));
        mHybridView.init();
        WebSettings settings = mHybridView.getWebView().getSettings();
        
        // Turns off saving of form input and passwords, so the web view does not store what the
        // user types into pages.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        
        LayoutParams lp_webview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp_webview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp_webview.addRule(RelativeLayout.ALIGN_BASELINE);
        lp_webview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mMainLayout.addView(mHybridView, lp_webview);

        mLoadingRefreshWidget = new QwLoadingWidget(this);
        mLoadingRefreshWidget.setId(R.id.refresh_loading_id);
        // The widget fills the width and is centred. It is added after the web view, so
        // RelativeLayout draws it on top.
        LayoutParams lp_loading = new LayoutParams(LayoutParams.MATCH_PARENT, dm.heightPixels/4);
        lp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
        lp_loading.addRule(RelativeLayout.ALIGN_BASELINE);
        mMainLayout.addView(mLoadingRefreshWidget, lp_loading);
        setContentView(mMainLayout);
        
        // If reading the title fails, the stack trace is printed and mPrimaryTitle keeps its
        // earlier value.
        if(null!=extras&&extras.has("title")){
	        try {
				mPrimaryTitle = extras.getString("title");
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    }
        
        // JSONObject.getString throws when "startpage" is missing, which leaves this default in
        // place. A null extras object also keeps it. A present but empty value falls through to
        // the bundled error page.
        String startPage ="http://www.sina.com";
        try {
        	if (null!=extras){
	        	startPage = extras.getString("startpage");
        	}
		} catch (JSONException e) {
			e.printStackTrace();
		}
        if (!TextUtils.isEmpty(startPage)) {
        	mHybridView.loadUrl(startPage);
		}else{
			mHybridView.loadUrl(QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
		}
    }
    
    /**
     * createInstance has to come first, because CookieSyncManager.getInstance at the end requires
     * an existing instance.
     */
    private void destroyCache(){
    	CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        mHybridView.clearCache();
        mHybridView.clearHistory();        
        CookieSyncManager.getInstance().startSync();
    }
    @Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key-up and consumed; every other key goes to the base class.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			onBackPressed();
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}
    
	/**
	 * overridePendingTransition is called right after finish so that the slide animation applies
	 * to this exit.
	 */
	void backToShow(){
        finish();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void onBackPressed() {
		// The web view's history is used before the activity is left. If the web view is null,
		// back does nothing at all.
		HybridWebView webview = mHybridView.getWebView();
		if (webview != null) {
			if(webview.canGoBack()){
                webview.goBack();
            }else{
                backToShow();
            }
		}
	}
	
}
