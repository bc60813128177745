/*
 * Base screen for the app's pages: it wraps every page in a QIIBaseLayout with a title header,
 * fills the header from launch parameters and subclass hooks, and routes header, share-menu and
 * swipe input to overridable methods. onCreate must run first, since it creates mLayout and
 * mPageheader before the superclass onCreate; the setContentView overrides then place page content
 * inside the layout's content area. initActivity runs processParam, the subclass hook
 * onInitActivity and then initTitle, so titles set during onInitActivity are shown. Stop and
 * resume report background state to NetworksCountly.
 */
package com.wellebex.qii.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QIIBaseLayout;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.wellebex.qii.widget.StockSearchWindow;
import com.wellebex.quote.model.Stock;
import com.dorvalia.countly.NetworksCountly;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractActivity extends QiiBaseActivity {

    /**
     * Replaced in initActivity by the qii_key_activity_id intent extra, so it becomes null when
     * that extra is absent.
     */
    public String activityId = "AbstractActivity";

    /**
     * Stays empty unless the two-argument onCreate reads a page name from saved state; it is what
     * NetworksCountly receives on page open and destroy.
     */
    private String mPageId = "";

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }


    /**
     * Subclass hook; runs after processParam has set mPrimaryTitle and before initTitle builds the
     * header, so it can change either title.
     */
    protected abstract void onInitActivity(Bundle savedInstanceState, JSONObject param);

    /**
     * The open share dialog is closed before handing off; type goes straight to
     * Tool.shareToWeiXin, with 0 and 1 coming from the two WeiXin buttons in the share menu.
     */
    protected void shareToWeiXin(int type) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        Tool.shareToWeiXin(this, null, type, false, "");
    }

    protected void shareToHopesCloud() {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        Toast.makeText(AbstractActivity.this, "开发中", Toast.LENGTH_SHORT).show();
    }

    protected void onRefreshButtonClick() {

    }

    public GmuConfig getGmuConfig() {
        Intent intent = getIntent();
        // Returns null when there is no intent or no key_gmu_config extra.
        return intent == null ? null : (GmuConfig) intent.getParcelableExtra("key_gmu_config");
    }

    /**
     * One listener serves the header buttons and the share dialog buttons; ids it does not know go
     * to onViewClick, so subclasses can attach it to their own views.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.qii_btn_share_weibo:
                    shareToWeibo(getCurrentStock());
                    break;

                case R.id.qii_btn_share_weixin:
                    shareToWeiXin(0);
                    break;
                case R.id.qii_btn_share_weixin_friend:
                    shareToWeiXin(1);
                    break;
                case R.id.qii_btn_share_cloud:
                    shareToHopesCloud();
                    break;
                case R.id.share_button:
                    onShareButtonClick();
                    break;
                case R.id.search_button:
                    onSearchButtonClick();
                    break;
                // Both the back button and its wrapper lead to onBackButtonClick.
                case R.id.back_button_wrapper:
                    onBackButtonClick();
                    break;
                case R.id.back_button:
                    onBackButtonClick();
                    break;
                case R.id.refresh_button:
                    onRefreshButtonClick();
                    break;

                default:
                    onViewClick(v);
                    break;

            }

        }
    };
    /**
     * The default has no stock, so the Weibo share passes null unless a subclass overrides this.
     */
    public Stock getCurrentStock() {
        return null;
    }

    protected void onSearchButtonClick() {
        showSearchWindow();
    }

    protected void shareToWeibo(Stock stock) {
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        Tool.shareToWeibo(this, stock, false, "");
    }

    public void onShareButtonClick() {
        showShareCategoryDlg();
    }

    public void onBackButtonClick() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        HybridApplication.getInstance(this).getConfig().getAnimIn();
        HybridApplication.getInstance(this).getConfig().getAnimOut();
        // Set after super.onBackPressed so the slide animation applies to this activity's closing
        // transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void initActivity(Bundle savedInstanceState, JSONObject param) {
        activityId = getIntent().getStringExtra("qii_key_activity_id");
        if (null != activityId) {
            setPageId(activityId);
        }
        processParam(param);
        onInitActivity(savedInstanceState, param);
        initTitle(savedInstanceState, param);

    }

    protected void showSearchWindow() {
        StockSearchWindow.showSearchWindow(this);
    }

    protected void onViewClick(View v) {

    }

    protected void processParam(JSONObject param) {

        // The title comes from the qii_page_title property, then a title key in param overrides
        // it; if reading that key throws, the property value stays.
        mPrimaryTitle = this.getStringProperty("qii_page_title", null);
        if (param != null && param.has("title")) {
            try {
                mPrimaryTitle = param.getString("title");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    protected String mPrimaryTitle;
    protected String mSecondTitle;

    /**
     * Expects onCreate to have set mPageheader and the header buttons to be findable in the view
     * tree; otherwise the calls below throw NullPointerException.
     */
    protected void initTitle(Bundle savedInstanceState, JSONObject param) {
        mBackBtn = (Button) findViewById(R.id.back_button);
        mBackBtnWrapper = (LinearLayout) findViewById(R.id.back_button_wrapper);
        mSearchBtn = (Button) findViewById(R.id.search_button);
        mRefreshBtn = (Button) findViewById(R.id.refresh_button);

        mShareBtn = (Button) findViewById(R.id.share_button);
        mShareBtn.setOnClickListener(mOnClickListener);

        mSearchBtn.setOnClickListener(mOnClickListener);
        mRefreshBtn.setOnClickListener(mOnClickListener);
        // Each header button's visibility comes from the isShow hooks below, which subclasses
        // override; by default only the back button is shown.
        mPageheader.showSearchButton(isShowSearchButton());
        mPageheader.showRefreshButton(isShowRefreshButton());
        mPageheader.showShareButton(isShowShareButton());
        mPageheader.showBackButton(isShowBackButton());
        mPageheader.setTitle(mPrimaryTitle);

        if (!TextUtils.isEmpty(mSecondTitle)) {
            mPageheader.setSecondTitle(mSecondTitle);
        }

        // The header color falls back to R.color.red; Integer.MIN_VALUE from getStyleColor means
        // the style defines no color.
        int color = getResources().getColor(R.color.red);
        GmuConfig gmuConfig = GmuManager.getMainGmuConfig();
        if (gmuConfig != null) {
            int gmuColor = gmuConfig.getStyleColor("navigationbar", "backgroundColor");
            if (gmuColor != Integer.MIN_VALUE) {
                color = gmuColor;
            }
        }
        mPageheader.setBackgroundColor(color);


    }

    protected boolean isShowSearchButton() {
        return false;
    }

    protected boolean isShowShareButton() {
        return false;
    }


    protected boolean isShowRefreshButton() {
        return false;
    }

    protected boolean isShowBackButton() {
        return true;
    }

    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    protected LinearLayout mBackBtnWrapper;
    protected Button mSearchBtn;
    protected Button mRefreshBtn;
    protected Button mShareBtn;
    protected Button mBackBtn;
    protected Button[] mContextMenuBtns;

    @Override
    public void setTitle(CharSequence title) {

        // Before onCreate builds the header, the title is kept for initTitle; title + "" turns a
        // null title into the text null.
        if (this.mPageheader == null) {
            mPrimaryTitle = title + "";
        } else {
            this.mPageheader.setTitle(title);
        }
    }

    public void setSecondTitle(CharSequence title) {
        // Needs mPageheader, so it may only be called after onCreate.
        this.mPageheader.setSecondTitle(title);
    }

    /**
     * Root view for the page, created in onCreate before super.onCreate, so any setContentView
     * reached from the superclass onCreate already finds it.
     */
    protected QIIBaseLayout mLayout;

    @Override
    public void onCreate(Bundle saveStateBundle) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mLayout = new QIIBaseLayout(this);
        // Like initTitle, a missing main config is treated as a style that defines no color.
        GmuConfig mainGmuConfig = GmuManager.getMainGmuConfig();
        int color = mainGmuConfig == null ? Integer.MIN_VALUE
                : mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
        if (color != Integer.MIN_VALUE) {
            Tool.setStatusBarTintWithColorValue(this, mLayout, color);
        } else {
            // With no navigation-bar color, the status bar is tinted black.
            Tool.setStatusBarTintWithColorValue(this, mLayout, Color.parseColor("#000000"));
        }

        mLayout.setActivity(this);

        int color1 = getResources().getColor(R.color.qii_main_bg);
        mLayout.setBackgroundColor(color1);
        // super.setContentView installs the layout itself, because this class's own setContentView
        // overrides only add views to its content area.
        super.setContentView(mLayout);
        mLayout.getContent().setId(HybridStackFragment.CONTAINER_ID);
        mPageheader = mLayout.getTitleWidget();
        mPageheader.setActivity(this);
        super.onCreate(saveStateBundle);
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates into the content area instead of replacing the root, so the header stays.
        View.inflate(this, layoutResID, mLayout.getContent());
    }

    @Override
    public void setContentView(View view) {
        // -1 is MATCH_PARENT in both directions, so the view fills the content area.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(-1, -1);
        mLayout.getContent().addView(view, param);
    }

    @Override
    protected void onStop() {
        super.onStop();

        //set background
        NetworksCountly.getInstance().enterBackground();

    }

    @Override
    public void onCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onCreate(savedInstanceState, persistentState);
        // Only this overload sets mPageId, and it requires a non-null savedInstanceState.
        mPageId = savedInstanceState.getString("key_gum_page_name");
        NetworksCountly.getInstance().openPage(mPageId, null);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mPageId is still empty here unless the persistable onCreate ran.
        NetworksCountly.getInstance().openPage(mPageId, null);
    }

    @Nullable
    @Override
    public CharSequence onCreateDescription() {
        return super.onCreateDescription();
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the application's SplashInited flag is false the app is restarted; the
        // NetworksCountly foreground call still runs afterwards.
        if (!CommonApplication.getInstance()
                .SplashInited) {
            QiiActivityForward.restartApp(this);
        }
        NetworksCountly.getInstance().outBackground();
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Share dialog, built on first use and kept; each share action dismisses it before sharing.
     */
    protected AlertDialog mPopupWindow;

    protected void showShareCategoryDlg() {
        // AlertDialog.Builder.show creates and shows the dialog, then setContentView swaps in the
        // share menu; later calls only show the same dialog again.
        if (mPopupWindow == null) {
            View view = View.inflate(this, R.layout.qii_share_menu, null);
            view.findViewById(R.id.qii_btn_share_weibo).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.qii_btn_share_weixin).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.qii_btn_share_weixin_friend).setOnClickListener(mOnClickListener);
            view.findViewById(R.id.qii_btn_share_cloud).setOnClickListener(mOnClickListener);

            AlertDialog.Builder sStockDlg = new AlertDialog.Builder(this);
            mPopupWindow = sStockDlg.show();
            mPopupWindow.setContentView(view);
            mPopupWindow.getWindow().setBackgroundDrawableResource(R.drawable.round_bord);
            mPopupWindow.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                }
            });

        } else {
            mPopupWindow.show();
        }

    }

    protected QiiPageHeaderWidget mPageheader;


    protected void onRefreshFinished() {
    }

    public void onRefresh() {
    }

    //--------------------------------------------------------------------------------
    // gesture aspect start

    protected GestureDetector mGestureDetector;

    /**
     * Swipe handling stays off until a subclass calls this; dispatchTouchEvent then passes every
     * event to the detector.
     */
    protected void registerGestureChangeActivity() {
        mGestureDetector = new GestureDetector(this, mGestureChangeActivityListener);
    }

    protected GestureDetector.OnGestureListener mGestureChangeActivityListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {

            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {

            Log.d("QiiQuoteStockActivity", "MotionEvent is : " + e1.getAction());
            // A fling counts only when horizontal speed is at least vertical; e.g. velocityX 1500
            // with velocityY 300 calls startLeftActivity, while velocityX 800 returns false
            // because it is not above 1000.
            if (Math.abs(velocityX) < Math.abs(velocityY))
                return false;

            if (velocityX > 1000) {
                return startLeftActivity();
            } else if (velocityX < -1000) {
                return startRightActivity();
            }
            return false;
        }

    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The event is consumed only when the detector returns true, which for flings depends on
        // startLeftActivity or startRightActivity returning true; otherwise it reaches the views
        // as usual.
        if (mGestureDetector != null) {
            boolean result = mGestureDetector.onTouchEvent(ev);
            if (result) {
                return result;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Both default handlers print and return false, so swipes are never consumed until a subclass
     * overrides them.
     */
    protected boolean startLeftActivity() {
        System.out.println("startLeftActivity");
        return false;
    }

    protected boolean startRightActivity() {
        System.out.println("startRightActivity");
        return false;
    }
    // gesture aspect end
//--------------------------------------------------------------------------------

}
