/*
 * Abstract activity base that hosts a hybrid web page (a HybridView), an optional header and
 * footer, and forwards native view events to the page. onCreate puts the "showtitle" extra on the
 * intent, runs the superclass, and then registers the activity with the application's activity
 * manager. When initActivity runs, it reads the theme and web settings from the application
 * config, lets the subclass build its layout through renderContentView, and applies the JSON
 * "hybrid.config" items to tagged views. It then reads pageid and startpage and loads the start
 * page into the HybridView. Back-button visibility and back handling both depend on the activity
 * manager's count of activities and its current activity.
 */
package com.wellebex.hybrid.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.wellebex.hybrid.HybridControl;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.api.Hybrid;
import com.wellebex.hybrid.api.IHybridActivity;
import com.wellebex.hybrid.api.PluginResult;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.IntentUtil;
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.hybrid.utils.ResUtil;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hybrid Activity基类
 */
public abstract class HybridActivity extends BaseActivity implements Hybrid,
        IHybridActivity {
    /**
     * Ids are generated when the class loads. getHeader, getFooter and getHybridView find views
     * only by these ids, so the layout built in renderContentView must assign them.
     */
    public final static int HYBRID_HEADER = ResUtil.generateId();
    public final static int HYBRID_FOOTER = ResUtil.generateId();
    public final static int HYBRID_CONTAINER = ResUtil.generateId();
    public final static int HYBRID_VIEW = ResUtil.generateId();

    public final static String TAG = HybridActivity.class.getName();
    /**
     * Starts as "default", is replaced by the config theme in initActivity and by changeTheme, and
     * is returned by getAppTheme.
     */
    private String theme = "default";
    private String pageId = null;
    /**
     * Set only once, by the first parseArgument call that finds it null; onInitialize loads it.
     */
    private String startPage = null;
    /**
     * Reported through isCached; it stays true unless setCached(false) is called.
     */
    private boolean cached = true;

    /**
     * Read in onCreate before super.onCreate, so a subclass must set it in a field initializer or
     * constructor for it to take effect.
     */
    protected boolean mNoTitle = true;
    protected boolean mEnableAnimation = true;

    // @formatter:off
    @Override
    public boolean isEnableAnimation() {
        return mEnableAnimation;
    }

    public void setEnableAnimation(boolean enableAnimation) {
        this.mEnableAnimation = enableAnimation;
    }

    // @formatter:on

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is written before super.onCreate, so it is already on the intent when the
        // superclass's creation runs.
        if (mNoTitle) {
            getIntent().putExtra("showtitle", false);
        }
        else {
            getIntent().putExtra("showtitle", true);
        }

        super.onCreate(savedInstanceState);
        HybridApplication app = HybridApplication.getInstance(this);
        // Registration happens after the superclass is created, so the manager receives a fully
        // initialised activity.
        app.getActivityManager().create(this, savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // Removing this activity from the manager lowers the count that checkBackButton and
        // onBackPressed in other activities rely on.
        ActivityManager.getInstance().remove(this);
    }

    /**
     * Empty hook that subclasses override; changeTheme calls it on the UI thread after every
     * HybridControl in the content view has been notified.
     */
    public void onThemeChanged(String theme) {

    }

    @Override
    public final void changeTheme(final String theme) {
        // The field is updated at once on the calling thread, so getAppTheme returns the new theme
        // before the views have been updated on the UI thread.
        this.theme = theme;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                changeTheme(findViewById(android.R.id.content), theme);
                onThemeChanged(theme);
            }
        });
    }

    protected void onInitialize() {
        // Nothing is loaded unless the HybridView is found by id and parseArgument has set
        // startPage.
        HybridView hybridView = getHybridView();
        if (hybridView != null) {
            if (startPage != null) {
                hybridView.loadUrl(startPage);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getInstance().resume(this);
        // Visibility is rechecked on each resume because other activities may have been added or
        // finished while this one was paused.
        checkBackButton();
    }

    /**
     * 动态控制后退键的显示
     */
    public void checkBackButton() {
        ViewGroup vg = getHeader();
        if (vg != null) {
            // The back button is found by its "BackButton" tag inside the header, and only a
            // Button is shown or hidden.
            View v = vg.findViewWithTag("BackButton");
            if (v instanceof Button) {
                ActivityManager mgr = ActivityManager.getInstance();
                Activity act = mgr.getCurrentActivity();
                // Example: with 2 activities the button is shown; with 1 activity that is not this
                // one it is shown; with 1 activity that is this one, or with 0, it is gone.
                if ((mgr.getActivitiesCount() > 1)
                        || ((mgr.getActivitiesCount() == 1) && (!equals(act)))) {
                    v.setVisibility(View.VISIBLE);
                }
                else {
                    v.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager mgr = ActivityManager.getInstance();
        Activity act = mgr.getCurrentActivity();
        // Exit when no activities are tracked, or when this is the only one and is current (onExit
        // finishes by default); otherwise the manager navigates back.
        if ((mgr.getActivitiesCount() == 0)
                || ((mgr.getActivitiesCount() == 1) && (equals(act)))) {
            onExit();
        }
        else {
            back();
        }
    }

    /**
     * 页面消息传递
     * @param template 模板ID
     * @param params 参数Json
     */
    public final void onOpenPage(String template, JSONObject params) {
        onOpenPage(template, params, null);
    }

    /**
     * Opening a page is delegated to Core with the template id, JSON parameters and optional
     * Bundle options.
     */
    public void onOpenPage(String template, JSONObject params, Bundle options) {
        Core.getInstance(this).openPage(template, params, options);
    }

    public void onExit() {
        finish();
    }

    public void back() {
        ActivityManager.getInstance().back();
    }

    public void back(String pageId) {
        ActivityManager.getInstance().back(pageId);
    }

    public void fireEvent(String eventName, JSONObject json) {
        fireEvent(null, eventName, json);
    }

    /**
     * A null eventName sends nothing, and a null json becomes an empty object. The result keeps
     * its callback so the same page callback can receive repeated events. The event is dropped
     * when there is no HybridView.
     */
    public void fireEvent(View view, String eventName, JSONObject json) {
        if (eventName != null) {
            JSONObject data = (json == null) ? new JSONObject() : json;
            PluginResult result = new PluginResult(org.apache.cordova.PluginResult.Status.OK,
                    data);
            result.setKeepCallback(true);
            HybridView hybridView = getHybridView();
            if (hybridView != null) {
                hybridView.sendPluginResult(result, eventName);
            }
        }
    }

    /**
     * The broadcast is sent through Core, but only while this activity has a HybridView.
     */
    public void sendHybridBroadcast(String type, JSONObject json) {
        HybridView hybridView = getHybridView();
        if (hybridView != null) {
            Core.getInstance(this).sendHybridBroadcast(type, json);
        }
    }

    protected String getAbsolutePath(String url) {
        return HybridApplication.getInstance(this).getAbsolutePath(url);
    }

    /**
     * pageId is overwritten on every call, even with a missing key. Example:
     * {"pageid":"a","startpage":"x.html"} gives pageId "a" and startPage
     * getAbsolutePath("x.html"), unless startPage was already set.
     */
    protected void parseArgument(JSONObject params) {
        this.pageId = JsonUtils.getStr(params, "pageid");
        if (this.startPage == null) {
            this.startPage = getAbsolutePath(JsonUtils.getStr(params,
                    "startpage"));
        }
    }

    /**
     * Expects the shape {"hybrid":{"config":[{...}, ...]}}. Each entry is handled on its own, so
     * an entry that cannot be read is logged and skipped without stopping the rest.
     */
    protected void parseHybridConfig(JSONObject json) {
        JSONObject hybrid = JsonUtils.getJSON(json, "hybrid");
        if (hybrid != null) {
            JSONArray configs = JsonUtils.getArray(hybrid, "config");
            if (configs != null) {
                View contentView = findViewById(android.R.id.content);
                for (int i = 0; i < configs.length(); ++i) {
                    try {
                        JSONObject config = configs.getJSONObject(i);
                        parseHybridItem(contentView, config);
                    }
                    catch (JSONException e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }
            }
        }
    }

    /**
     * Each item names a view tag inside the content view, with "visible" defaulting to true. A
     * hidden view gets no listeners or text. A shown view gets event listeners, and a TextView
     * also gets its text.
     */
    private void parseHybridItem(View contentView, JSONObject config) {
        if ((contentView != null) && (config != null)) {
            String name = JsonUtils.getStr(config, "name");
            boolean visible = JsonUtils.getBoolean(config, "visible", true);
            String text = JsonUtils.getStr(config, "text");
            View view = contentView.findViewWithTag(name);
            if (view != null) {
                if (!visible) {
                    hideView(view);
                }
                else {
                    showView(view);
                    setEventListener(view);
                    // An absent "text" clears a TextView rather than leaving its old text.
                    if (TextView.class.isInstance(view)) {
                        if (text == null) {
                            ((TextView) view).setText("");
                        }
                        else {
                            try {
                                // Decoding is URL-form UTF-8, so "Save%20All" or "Save+All"
                                // becomes "Save All". If decoding throws, the assignment is
                                // skipped and the raw text is shown.
                                text = URLDecoder.decode(text, "UTF-8");
                            }
                            catch (Exception e) {
                                Log.e(TAG, e.getMessage(), e);
                            }
                            ((TextView) view).setText(text);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置事件触发
     * @param view View对象
     */
    protected void setEventListener(View view) {
        // The existing checked-change listener is read from the CompoundButton's private field. A
        // forwarding listener is installed only when none is set, so a listener set by the app is
        // kept. It fires "OnCheckedChanged" with {"isChecked": true|false}.
        if (CompoundButton.class.isInstance(view)) {
            CompoundButton.OnCheckedChangeListener listener = null;
            Object obj = getFieldObject(CompoundButton.class
                    .cast(view), "mOnCheckedChangeListener");
            if (CompoundButton.OnCheckedChangeListener.class.isInstance(obj)) {
                listener = CompoundButton.OnCheckedChangeListener.class
                        .cast(obj);
            }
            if (listener == null) {
                CompoundButton.class.cast(view)
                        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(
                                    CompoundButton buttonView, boolean isChecked) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("isChecked", isChecked);
                                }
                                catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                fireEvent(buttonView, "OnCheckedChanged", json);
                            }
                        });
            }
        }
        // Every configured view, compound buttons included, also gets a forwarding click listener
        // unless one is already set. It fires "OnClick" with an empty payload, since fireEvent
        // turns null into an empty object.
        View.OnClickListener listener = getOnClickListener(view);
        if (listener == null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fireEvent(v, "OnClick", null);
                }
            });
        }
    }


    public final String getAssetsPath() {
        return HybridApplication.getInstance(this).getAssetsPath();
    }

    /**
     * 获取页面Id
     * @return 页面Id
     */
    @Override
    public final String getPageId() {
        return this.pageId;
    }

    @Override
    public final void setPageId(String pageId) {
        this.pageId = pageId;
    }


    public final String getStartPage() {
        return this.startPage;
    }

    public HybridView getHybridView() {
        // Returns null both when no view has HYBRID_VIEW and when that view is not a HybridView.
        View view = findViewById(HYBRID_VIEW);
        if (view != null) {
            if (HybridView.class.isInstance(view)) {
                return HybridView.class.cast(view);
            }
        }
        return null;
    }

    /**
     * 显示标题栏
     */
    protected final void showHeader() {
        showView(getHeader());
    }

    /**
     * 隐藏标题栏
     */
    protected final void hideHeader() {
        hideView(getHeader());
    }

    /**
     * 显示页签栏
     */
    protected final void showFooter() {
        showView(getFooter());
    }

    /**
     * 隐藏页签栏
     */
    protected final void hideFooter() {
        hideView(getFooter());
    }

    /**
     * 获取标题栏View对象
     */
    protected final ViewGroup getHeader() {
        // A view with this id that is not a ViewGroup makes the cast throw ClassCastException.
        return (ViewGroup) findViewById(HybridActivity.HYBRID_HEADER);
    }

    /**
     * 获取页签栏View对象
     */
    protected final ViewGroup getFooter() {
        return (ViewGroup) findViewById(HybridActivity.HYBRID_FOOTER);
    }

    /**
     * 切换主题，改变所有相关控件
     * @param view View对象
     * @param theme 主题ID
     */
    private void changeTheme(View view, String theme) {
        // Depth-first walk of the view tree. A view that is both a HybridControl and a ViewGroup
        // is notified before its children.
        if (view != null) {
            if (HybridControl.class.isInstance(view)) {
                HybridControl.class.cast(view).onThemeChanged(
                        this, theme);
            }
            if (ViewGroup.class.isInstance(view)) {
                ViewGroup group = ViewGroup.class.cast(view);
                int count = group.getChildCount();
                for (int i = 0; i < count; ++i) {
                    changeTheme(group.getChildAt(i), theme);
                }
            }
        }
    }

    @Override
    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    @Override
    public Object onMessage(String id, Object data) {
        return null;
    }

    /**
     * Called from initActivity before config and arguments are parsed, so every tagged view and
     * id-bearing view must exist when it returns.
     */
    public abstract void renderContentView(Bundle savedInstanceState,
            JSONObject parameters);

    public void onReceivedError(final HybridWebView view, final int errorCode,
            final String description, final String failingUrl) {
        // The "errorUrl" extra is put on the intent by initActivity from the config's web error
        // URL.
        final String errorUrl = IntentUtil.getStringProperty(getIntent(), "errorUrl",
                null);
        if ((errorUrl != null)
                && (errorUrl.startsWith("file://") || view
                        .isUrlWhiteListed(errorUrl))) {
            // Redirect only when the error page is a file URL or whitelisted, and is not itself
            // the failing page. This avoids reloading an error page that keeps failing; that case
            // falls through to the error dialog.
            if (!failingUrl.equals(errorUrl)) {
                // 重定向至错误页面
                this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (view != null) {
                            view.showWebPage(errorUrl, false, true, null);
                        }
                    }
                });
                return;
            }
        }
        // error code -2 does not close the page
        final boolean exit = !(errorCode == -2);
        // Example: errorCode -2 makes exit false, so the posted runnable does nothing. Any other
        // code hides the failing view and shows an error with the description and URL.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (exit) {
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                    // getHybridView is looked up by id, so it may be the same view that was just
                    // hidden.
                    if (getHybridView() != null) {
                        getHybridView().displayError("Application Error",
                                description + " (" + failingUrl + ")", "OK",
                                exit);
                    }
                }
            }
        });
    }

    @Override
    public void initActivity(Bundle savedInstanceState, JSONObject parameters) {
        HybridApplication app = HybridApplication.getInstance(this);
        // The theme is reset from the application config on each initialisation, replacing any
        // earlier changeTheme value.
        this.theme = app.getConfig().getTheme();
        Intent intent = getIntent();
        if (intent != null) {
            // The timeout and error URL are copied into the intent so later readers, such as
            // onReceivedError, can fetch them from it.
            intent.putExtra("loadUrlTimeoutValue",
                    HybridApplication.getInstance(this).getConfig()
                            .getWebTimeOut());
            intent.putExtra("errorUrl", HybridApplication.getInstance(this)
                    .getConfig().getWebErrorUrl());
        }
        // The order matters: the layout must exist before config items find views by tag, and
        // parseArgument must set startPage before onInitialize loads it.
        renderContentView(savedInstanceState, parameters);
        if (parameters != null) {
            parseHybridConfig(parameters);
            parseArgument(parameters);
        }
        onInitialize();
    }

    @Override
    public String getAppTheme() {
        return this.theme;
    }
}
