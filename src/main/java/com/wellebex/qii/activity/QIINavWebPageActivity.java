/*
 * Hosts a hybrid web page inside a fragment. It builds the layout and the start URL from the
 * fragment arguments or the gmu input parameters, then reacts to page events that arrive through
 * onMessage. When a page on the configured server starts loading with user_token, auth_id and
 * phone in its URL, it stores those values and sets a cookie. It then sends an activation request
 * and a version check, forwards to a trade page or replays the intent that asked for login, and
 * goes back. A URL carrying hsid and phone_no is handled as a finished registration instead. The
 * search button logs out by loading the logout URL, blanking the stored user fields and clearing
 * cookies, cache and history. onInitActivity must run first, because mHybridView, mMainLayout and
 * the loading widget are created there.
 */
package com.wellebex.qii.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.fragment.QiiHybridFragment;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.quote.widget.QwLoadingWidget;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QIINavWebPageActivity extends QiiHybridFragment {
    /**
     * Created in onInitActivity and null until then; onBackPressed, canGoBack, destroyCache and
     * the logout path use it without a null check.
     */
    protected HybridView mHybridView;
    private RelativeLayout mMainLayout;
    /**
     * Overlay placed above the web view: onPageFinished ends it, and the logout path restarts it
     * with a red message.
     */
    private QwLoadingWidget mLoadingRefreshWidget;
    /**
     * Built once per instance from QII_SERVER_ROOT; the logout handler declares its own local
     * urls_login and does not use these fields.
     */
    String urls_user = QIIConfig.QII_SERVER_ROOT + "user.jsp";
    String urls_login = QIIConfig.QII_SERVER_ROOT + "login.jsp";
    // 同步我得股票列表开关
    private boolean hasSyncMyStock = false;
    /**
     * Comes from the "class_name" init parameter. When it is set, a detected login routes to a
     * trade page instead of calling onLoginSuccess.
     */
    private String mClassName;
    /**
     * Receives the reply to the 10006 activation request sent from onPageStarted; it takes no
     * action on the reply's content.
     */
    private Handler mUserActiveLoginHandlerAN = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.obj instanceof JSONObject){
                JSONObject retObj = (JSONObject) msg.obj;
                if(retObj==null){
                    return;
                }
            }
        }
    };

    /**
     * 登陸成功需要做的事情，例如交易某些操作完了后登陸，登陸成功后获取数据，跳转页面等等
     */

    private void onLoginSuccess() {

        // The hosting activity's intent says what to resume after login. "qii_key_activity_intent"
        // is checked first and "qii_key_redirect_intent" second, so when both are present only the
        // first is used.
        Intent intent = getActivity().getIntent();
        if (intent != null && intent.hasExtra("qii_key_activity_intent")) {

            Intent tradeIntent = (Intent) (intent.getExtras()
                    .get("qii_key_activity_intent"));

            // With an activity id, QiiActivityForward chooses the target from that id and passes
            // the stored intent along. Without one, the intent is started as it is.
            if (tradeIntent.hasExtra("qii_key_activity_id")) {
                QiiActivityForward
                        .forward(getActivity(), tradeIntent
                                        .getStringExtra("qii_key_activity_id"),
                                tradeIntent);
            } else {
                startActivity(tradeIntent);
            }

        } else if (intent != null && intent.hasExtra("qii_key_redirect_intent")) {

            Intent redirectIntent = (Intent) (intent.getExtras()
                    .get("qii_key_redirect_intent"));
            // 必须设置classloader，否则parcelableExtra无法正确反序列化对象
            redirectIntent.setExtrasClassLoader(GmuConfig.class.getClassLoader());

            String gmuName = redirectIntent.getStringExtra("gmu_name");
            String pageId = redirectIntent.getStringExtra("gmu_page_id");
            // openGmu receives the config's raw value, or null when no config was sent, together
            // with every extra of the redirect intent.
            GmuConfig gmuConfig = redirectIntent.getParcelableExtra("key_gmu_config");

            GmuManager.openGmu(gmuName, pageId, gmuConfig != null ? gmuConfig.getRawValue() : null, redirectIntent.getExtras());
        }

    }

    /**
     * getTitleWidget can return null, and the call is then skipped.
     */
    public void showBackButton(boolean isShow) {
        QiiPageHeaderWidget titleWidget = getTitleWidget();

        if (titleWidget != null)
            titleWidget.showBackButton(isShow);
    }

    /**
     * Compares only the host, ignoring case, against the host of QII_SERVER_ROOT; scheme, port and
     * path are not checked. A URL without a host, such as a relative path, gives false.
     */
    private boolean isServerUrl(String url) {
        String host = Uri.parse(url).getHost();
        return host != null && host.equalsIgnoreCase(Uri.parse(QIIConfig.QII_SERVER_ROOT).getHost());
    }

    /**
     * Dispatches hybrid page events by id. It returns "" once the activity is finishing or gone,
     * or the fragment is being removed. Otherwise it returns data unchanged.
     */
    @Override
    public Object onMessage(String id, Object data) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing() || this.isRemoving()) {
            return "";
        }
        if ("onPageFinished".equals(id)) {
            // Errors from reading the title or injecting the JS API are caught here, so the
            // loading overlay below is still ended.
            try {
                WebView webView = getHybridView().getWebView();
                String titleNameString = webView.getTitle();
                if (!TextUtils.isEmpty(titleNameString) && !"资讯详情".equals(mPrimaryTitle))
                { // 资讯详情页使用详情内容标题，不使用gmu配置标题
                    setTitle(titleNameString);
                }
                injectJSAPI(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }


            if (mLoadingRefreshWidget != null) {
                mLoadingRefreshWidget.loadingFinish();
            }
        } else if ("onPageStarted".equals(id)) {
            // For this event, data is the URL of the page that is starting.
            final String url = (String) data;

            // 登陆成功后截取user_token 判断，cookiestore存入cookie
            if (isServerUrl(url) && url.contains("user_token") && url.contains("auth_id") && url.contains("phone")) {
                Bundle bundle = QiiSsContant.decodeUrl(url);
                if (bundle.containsKey("user_token") && bundle.containsKey("auth_id") && bundle.containsKey("phone")) {
                    String authid = (String) bundle.get("auth_id");
                    String token = (String) bundle.get("user_token");
                    String phone = (String) bundle.get("phone");
                    // The keys are renamed on the way in: auth_id is stored as "hsid" and phone as
                    // "phone_no". The logout path blanks these same keys.
                    Core.getInstance(getActivity()).writeConfig("user_token", token);
                    Core.getInstance(getActivity()).writeConfig("phone_no", phone);
                    Core.getInstance(getActivity()).writeConfig("hsid", authid);

                    try {
                        // The three values are also set as one JSON string cookie value, under the
                        // URL argument passed to setCookie here.
                        JSONObject cookieJsonobject = new JSONObject();

                        cookieJsonobject.put("auth_id", authid);
                        cookieJsonobject.put("user_token", token);
                        cookieJsonobject.put("phone", phone);
                        CookieManager.getInstance().setCookie("light.auth",
                                cookieJsonobject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // The activation request sends hsid, app id and device uuid; its reply
                        // goes to mUserActiveLoginHandlerAN.
                        JSONObject reqParamObj = new JSONObject();
                        reqParamObj.put("hsid", authid);
                        String src = QIIConfig.getAppId();
                        String uuid = QiiSsContant.getMyUUID(getActivity());

                        reqParamObj.put("src", src);
                        reqParamObj.put("uuid", uuid);
                        QIIHttpPost.sendAsyncPostRequest(getActivity(),
                                "useractive_login_10006", "10006",
                                reqParamObj
                                , mUserActiveLoginHandlerAN);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    //刷新用户信息
                    CommonApplication.getInstance().loadUserInfo();
                    //登录成功检查版本,获取用户头像
                    checkApplicationVersion();
                }

                // This routing runs for any matching server URL, even when the decoded parameters
                // lacked a key. For HomeTradeFragment, a stored fund_account chooses the trade
                // home page, and its absence chooses the trade login page. Other class names do
                // nothing here.
                if (!TextUtils.isEmpty(mClassName)) {
                    if ("com.wellebex.qii.fragment.HomeTradeFragment".equals(mClassName)) {
                        String account = (String) Core.getInstance(getActivity()).readAppDataForKey(
                                "fund_account");

                        if (TextUtils.isEmpty(account)) {

                            QiiActivityForward.forward(getActivity(), "QII_NEEQ_TRADE_LOGIN");
                        } else {
                            QiiActivityForward.forward(getActivity(), "QII_NEEQ_TRADE_HOME");

                        }
                    }
                } else {
                    onLoginSuccess();
                }
                // The my-stock download and back() run after every matching login URL; back() on
                // the host activity leaves this page.
                CommonApplication.getInstance().getRuntimeConfig().downlaodMyStocks(true);
                getActivity().back();

            } else if(url.contains("hsid")&&url.contains("phone_no")){
                //注册成功
                Bundle bundle = QiiSsContant.decodeUrl(url);
                // Unlike login, this registration test does not check the host. The nickname is
                // read from the key spelled "nike_name" and may be null. hasSyncMyStock makes the
                // my-stock dialog appear at most once per fragment instance.
                if (bundle.containsKey("hsid") && bundle.containsKey("phone_no")) {
                    String hsid = (String) bundle.get("hsid");
                    String phoneNo = (String) bundle.get("phone_no");
                    String nickName = (String) bundle.get("nike_name");
                    Core.getInstance(getActivity()).writeConfig("hsid", hsid);
                    Core.getInstance(getActivity()).writeConfig("phone_no", phoneNo);
                    Core.getInstance(getActivity()).writeConfig("nike_name", nickName);
                    if (!hasSyncMyStock) {
                        hasSyncMyStock = true;
                        QIINotificationHelper.confirmMyStockDlg(CommonApplication.getInstance().getApplicationContext(), getActivity(), null);
                    }

                }
            }
        }

        return data;
    }

    @Override
    protected void onSearchButtonClick(View v) {

        // 注销
        if (mLoadingRefreshWidget != null) {
            // Logout order: show the overlay, load the logout URL, then blank the stored user
            // fields and clear cookies, cache and history.
            mLoadingRefreshWidget.modifyLoadingClewInfo("注销中.......", getResources().getColor(R.color.red));
            mLoadingRefreshWidget.loadingStart();
        }
        String username = QIIConfig.getUserName();
        String urls_login = QIIConfig.QII_SERVER_ROOT + "servlet/AdminManage?action=logout";
        if (!TextUtils.isEmpty(username)) {

            // The username is appended as it is, for example giving
            // "servlet/AdminManage?action=logout&username=abc" after the server root.
            urls_login += "&username=" + username;

        }
        mHybridView.loadUrl(urls_login);

        //清空登陆信息
        Core.getInstance(getActivity()).writeConfig("token", "");
        Core.getInstance(getActivity()).writeConfig("username", "");
        Core.getInstance(getActivity()).writeConfig("hsid", "");
        Core.getInstance(getActivity()).writeConfig("user_token", "");
        Core.getInstance(getActivity()).writeConfig("phone_no", "");
        Core.getInstance(getActivity()).writeConfig("nike_name", "");
        // Also drops the user data held by the runtime and param configs, beyond the config keys
        // blanked above.
        CommonApplication.getInstance().getRuntimeConfig().clearUserInfoInSp();
        CommonApplication.getInstance().getParamConfig().clearUserInfo();
        destroyCache();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setDisplayZoomControls(WebSettings settings, boolean enable) {
        // setDisplayZoomControls exists only from Honeycomb onward, which is why the version check
        // is needed. Pinch zoom stays on while the on-screen zoom buttons are hidden.
        if (Build.VERSION_CODES.HONEYCOMB <= Build.VERSION.SDK_INT) {
            settings.setDisplayZoomControls(false);
        }
    }

    @Override
    public HybridView getHybridView() {
        return mHybridView;
    }


    /**
     * Back presses counted by backKeyPressOper: 0 shows a hint toast and becomes 1, and at 1 the
     * app exits.
     */
    private int count = 0;
    /**
     * Reply handler for the check_app_version_10001 request. Only a reply without error_no and
     * with that serial_number is used. Its head_image is written to config under the user's hsid
     * value as the key, and a blank hsid skips the write.
     */
    private Handler sHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = (JSONObject) msg.obj;
                if (retObj == null) {
                    return;
                }

                String check_version_userInfo = "check_app_version_10001";
                try {
                    if (retObj.has("error_no")) {
                        if (retObj.has("serial_number"))
                            if (check_version_userInfo.equals(retObj.get("serial_number"))) {

                            }

                    } else if (retObj.has("serial_number"))
                        if (check_version_userInfo.equals(retObj.get("serial_number"))) {
                            // 用户昵称
                            if (retObj.has("nike_name")) {
                            }
                            // 头像图片
                            if (retObj.has("head_image")) {
                                String userImg = (String) retObj.get("head_image");
                                String hsid = QIIConfig.getHsid();
                                //写入头像到配置跟性数据文件
                                if (hsid != null && !hsid.trim().isEmpty()) {
                                    Core.getInstance(getActivity()).writeConfig(hsid, userImg);
                                }
                            }
                        }


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject params) {
        // The host activity's intent extras get useBrowserHistory set to "true" before the view is
        // built.
        Bundle microBundle = getActivity().getIntent().getExtras();
        if (microBundle != null) {
            // hybirdkit中FragmentActivity中使用
            microBundle.putString("useBrowserHistory", "true");
            getActivity().getIntent().putExtras(microBundle);
        }
        if (params != null && params.has("class_name")) {
            try {
                mClassName = (String) params.get("class_name");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // hybridview加载首页数据
        {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager windowManager = (WindowManager) getActivity().getSystemService(FragmentActivity.WINDOW_SERVICE);

            // The metrics are used only for the loading widget's height, a quarter of the screen
            // height; for example, 1920 px gives 480 px.
            windowManager.getDefaultDisplay().getMetrics(dm);

            FragmentActivity context = getActivity();
            mMainLayout = new RelativeLayout(context);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mMainLayout.setLayoutParams(lp);

            mHybridView = new HybridView(context);
            mHybridView.setId(HybridActivity.HYBRID_VIEW);
            mHybridView.setBackgroundColor(getResources().getColor(R.color.qii_main_bg));
            // init() must run before getWebView().getSettings() below.
            mHybridView.init();
            WebSettings settings = mHybridView.getWebView().getSettings();
            settings.setSupportZoom(true);
            // Form data and passwords are not saved. Wide viewport and overview mode make a page
            // start zoomed out to fit its width.
            settings.setSaveFormData(false);
            settings.setSavePassword(false);
            settings.setBuiltInZoomControls(true);
            setDisplayZoomControls(settings, false);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);

            LayoutParams lp_webview = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            lp_webview.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            lp_webview.addRule(RelativeLayout.ALIGN_BASELINE);
            lp_webview.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mMainLayout.addView(mHybridView, lp_webview);

            // Sets an early header title before any page loads; onPageFinished replaces it with
            // the page title.
            setTitle(mHybridView.getWebView().getTitle());

            mLoadingRefreshWidget = new QwLoadingWidget(context);
            mLoadingRefreshWidget.setId(R.id.refresh_loading_id);
            LayoutParams lp_loading = new LayoutParams(LayoutParams.MATCH_PARENT, dm.heightPixels / 4);
            lp_loading.addRule(RelativeLayout.CENTER_IN_PARENT);
            lp_loading.addRule(RelativeLayout.ALIGN_BASELINE);
            // The loading widget is added after the web view, so RelativeLayout draws it on top.
            mMainLayout.addView(mLoadingRefreshWidget, lp_loading);

            setContentView(mMainLayout);
            if (params != null && params.has("title")) {
                try {
                    // mPrimaryTitle is later checked in onPageFinished to decide whether the page
                    // title may replace the header.
                    mPrimaryTitle = params.getString("title");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The start page is resolved in order: the fragment argument hl_key_url, then the gmu
            // inputParams "startPage", then "startpage".
            String startPage = getArguments().getString("hl_key_url");
            if (TextUtils.isEmpty(startPage)) {
                GmuConfig gmuConfig = getGmuConfig();
                if (gmuConfig != null) {
                    startPage = gmuConfig.getStringValue("inputParams", "startPage");
                    if (TextUtils.isEmpty(startPage)) {
                        startPage = gmuConfig.getStringValue("inputParams", "startPage".toLowerCase());
                    }
                }

            }
            if (!TextUtils.isEmpty(startPage)) {
                // 将其余输入参数拼成查询串附加到起始页
                String url = "";
                try {
                    // The other input params become a query string. For example, startPage
                    // "a.html" with {startPage, title, id:7, t:x} loads "a.html?id=7&t=x", while
                    // "a.html?p=1" becomes "a.html?p=1&id=7&t=x". Values are not encoded, and key
                    // order follows JSONObject iteration. With no gmu config, the exception is
                    // caught and url stays empty.
                    JSONObject jsonObject = getGmuConfig().getInputParams();
                    Iterator<String> iterator = jsonObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        if (key.equalsIgnoreCase("startPage") || key.equalsIgnoreCase("title")) {
                            continue;
                        }
                        String value = jsonObject.getString(key);
                        url = url + key + "=" + value + "&";
                    }
                    if (!TextUtils.isEmpty(url)) {
                        url = url.substring(0, url.length() - 1);
                        if (startPage.contains("?")) {
                            if (!startPage.endsWith("?") && !startPage.endsWith("&")) {
                                startPage = startPage + "&";
                            }
                        } else {
                            startPage = startPage + "?";
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // HybridApplication turns the start page into an absolute path, and the query
                // string is appended after it.
                mHybridView.loadUrl(HybridApplication.getInstance(
                        getActivity()).getAbsolutePath(startPage)
                        + url);
            }
        }
    }

    private void backKeyPressOper() {

        if (count == 0) {
            QiiSsContant.showToast(getActivity(),
                    getResources().getString(R.string.back_key_press_clew));
            count++;
        } else if (count == 1) {
            CommonApplication.getInstance().exit(getActivity());

        }

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // Returns the layout that onInitActivity passed to setContentView.
        return getContentView();
    }


    private void destroyCache() {
        // createInstance comes first because CookieSyncManager.getInstance throws if no instance
        // has been created. removeAllCookie also drops the login cookie set in onPageStarted.
        CookieSyncManager.createInstance(getActivity());
        CookieManager cookieManager = CookieManager.getInstance();

        cookieManager.removeAllCookie();

        mHybridView.clearCache();
        mHybridView.clearHistory();
        CookieSyncManager.getInstance().startSync();

    }

    @Override
    public void onBackPressed() {

        // Web history is used first; only when it is empty does ActivityManager go back. A null
        // web view makes the press do nothing.
        HybridWebView webview = mHybridView.getWebView();
        if (webview != null) {
            if (webview.canGoBack()) {
                webview.goBack();

            } else {
                ActivityManager.getInstance().back();
            }
        }
    }

    public boolean canGoBack() {
        HybridWebView webview = mHybridView.getWebView();
        if (webview != null) {
            // True only when a web view exists and has history to go back to.
            return webview.canGoBack();
        }
        return false;
    }

    /**
     * 发送检查版本升级请求功能的实现
     */
    private void checkApplicationVersion() {
        // 设备号
        String uuid = QiiSsContant.getMyUUID(getActivity());
        // 统一发送系统版本信息
        String sysv = QiiSsContant.getSysVersionInfo();
        // 发送当前应用版本号
        String appv = QiiSsContant.getAppVersionNumber(getActivity());
        // 发送app_id号
        String src = QIIConfig.getAppId();
        // hsid, phone and reqImg are sent only when an hsid is stored, so a logged-out device
        // sends only the system fields. The model is "MODEL | BRAND". If a put throws, the request
        // is still sent with the fields already added, and the reply goes to sHandler.
        JSONObject reqParamObj = new JSONObject();
        try {
            // 发送手机型号
            String model = Build.MODEL + " | " + Build.BRAND;

            String hsid = QIIConfig.getHsid();// 用户激活成功后返回
            if (!TextUtils.isEmpty(hsid)) {
                reqParamObj.put("hsid", hsid);
                reqParamObj.put("phone", QIIConfig.getPhoneNo());
                reqParamObj.put("reqImg", "1");
            }
            reqParamObj.put("sys", "android");// 系统为Android
            reqParamObj.put("src", src);
            reqParamObj.put("uuid", uuid);
            reqParamObj.put("sysv", sysv);
            reqParamObj.put("appv", appv);
            reqParamObj.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        QIIHttpPost.sendAsyncPostRequest(getActivity(), "check_app_version_10001", "10001", reqParamObj, sHandler);
    }
}
