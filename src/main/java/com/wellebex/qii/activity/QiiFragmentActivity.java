/*
 * Hosts one fragment inside a QIIBaseLayout with a title header, creating it by reflection from
 * the intent extra hl_key_fragment_class, or as a HybridFragment when that extra is absent.
 * renderContentView sets the page id, tints the status bar from the main GMU navigation bar colour
 * with a black fallback, installs the layout, gives its content area the HybridStackFragment
 * container id, and commits a replace transaction with the intent extras as arguments. Back
 * presses and messages go to the current fragment first when it is a FragmentBase or a
 * FragmentLightGmu, and both back and finish apply slide animations.
 */
package com.wellebex.qii.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.FragmentTransaction;
import com.wellebex.hybrid.app.HybridFragment;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.fragment.FragmentBase;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.widget.QIIBaseLayout;
import com.wellebex.qii.widget.QiiPageHeaderWidget;

import org.json.JSONObject;

public class QiiFragmentActivity extends FragmentActivity {

    protected QIIBaseLayout mLayout;
    protected QiiPageHeaderWidget mTitleWidget;
    public static final String TAG = QiiFragmentActivity.class.getName();

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject config) {
        setPageId(getIntent().getStringExtra("qii_key_activity_id"));
        // Added to the intent before the extras are copied into the fragment arguments, so the
        // fragment sees it.
        getIntent().putExtra("errorUrl", QIIConfig.FILE_ANDROID_ASSET_ERROR_HTML);
        mLayout = new QIIBaseLayout(this);
        GmuConfig mainGmuConfig = GmuManager.getMainGmuConfig();
        // Integer.MIN_VALUE marks "no colour", whether the main config is missing or getStyleColor
        // returns that value.
        int color = mainGmuConfig == null ? Integer.MIN_VALUE
                : mainGmuConfig.getStyleColor("navigationbar", "backgroundColor");
        if (color != Integer.MIN_VALUE) {
            Tool.setStatusBarTintWithColorValue(this, mLayout, color);
        } else {
            Tool.setStatusBarTintWithColorValue(this, mLayout, Color.parseColor("#000000"));
        }
        mLayout.setActivity(this);
        int mainbg_color = getResources().getColor(R.color.qii_main_bg);
        mLayout.setBackgroundColor(mainbg_color);
        setContentView(mLayout);
        // The content area needs this id before the transaction below, which places the fragment
        // into the same id.
        mLayout.getContent().setId(HybridStackFragment.CONTAINER_ID);
        mTitleWidget = mLayout.getTitleWidget();
        mTitleWidget.setActivity(this);
        Fragment fragment = instantiateFragment(getIntent().getExtras());
        // Intent.getExtras returns a fresh bundle on each call, so the bundle read for
        // setArguments includes this container id while the one used for instantiation did not.
        getIntent().putExtra("hl_key_fragment_container_id", mLayout.getContent().getId());
        fragment.setArguments(getIntent().getExtras());
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(mLayout.getContent().getId(), fragment);
        trans.commit();
    }

    /**
     * Returns null when args is null, the class cannot be loaded, instantiation fails, or the
     * object is not a Fragment, because the cast sits inside the try. Reflection needs an
     * accessible no-argument constructor.
     */
    private Fragment instantiateFragment(Bundle args) {
        if (args == null)
            return null;

        Class<?> cls = null;
        String clsName = args.getString("hl_key_fragment_class");
        if (clsName == null) {
            cls = HybridFragment.class;
        } else {
            try {
                cls = Class.forName(clsName);
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        if (cls != null) {
            try {
                return Fragment.class.cast(cls.newInstance());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }

        return null;
    }

    @Override
    public void onBackPressed() {
        // A FragmentBase handles back itself, and the default back handling is skipped in that
        // case.
        Fragment f = getSupportFragmentManager().getCurrentFragment();
        if (f != null && f instanceof FragmentBase) {
            ((FragmentBase) f).onBackPressed();
        } else {
            super.onBackPressed();
        }
        HybridApplication.getInstance(this).getConfig().getAnimIn();
        HybridApplication.getInstance(this).getConfig().getAnimOut();
        // Slide animation is applied after either back path.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public boolean isEnableAnimation() {
        return true;
    }

    @Override
    public Object onMessage(String tag, Object param) {
        // When the fragment is not a FragmentLightGmu or returns null, the message goes to the
        // base class instead.
        Object result = null;
        Fragment f = getSupportFragmentManager().getCurrentFragment();
        if (f != null && f instanceof FragmentLightGmu) {
            result = ((FragmentLightGmu) f).onMessage(tag, param);
        }
        return result == null ? super.onMessage(tag, param) : result;
    }

    public void restoreBackButton() {
        // The back button is shown only when the ActivityManager tracks more than one activity.
        boolean showBack = ActivityManager.getInstance().getActivitiesCount() > 1;
        mTitleWidget.showBackButton(showBack);
    }

    @Override
    public View getContainer(int id) {
        // The id is ignored; every request gets the layout's content area.
        return mLayout.getContent();
    }

    public QiiPageHeaderWidget getTitleWidget() {
        return mTitleWidget;
    }


    public  View getButtonMenuBar() {
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing transition slides like the back press.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

}
