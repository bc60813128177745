/*
 * A navigation bar with a left button, a right button and an optional centred title, styled from
 * theme-named resources. The left button runs the back handling: for a HybridActivity whose web
 * view has bound the back button, the page gets a Cordova backbutton event, otherwise the activity
 * goes back. The constructor calls onThemeChanged once with the configured theme, and it may be
 * called again later. Each call recolours the left button and any TextView title and swaps both
 * button backgrounds. Callers set text and listeners through the getters.
 */
package com.wellebex.hybrid.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hybrid.HybridControl;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.ResUtil;

public class HybridNaviBar extends RelativeLayout implements HybridControl {

    /**
     * Resource base names; onThemeChanged appends an optional _theme suffix, and for button
     * backgrounds a _pressed part before it.
     */
    public static final String BAR_BACKGROUNP = "hl_bg_navi_bar";
    public static final String BUTTON_COLOR = "hl_white";
    public static final String LEFT_BUTTON_BACKGROUNP = "hl_navi_button1";
    public static final String RIGHT_BUTTON_BACKGROUNP = "hl_navi_button2";

    public static final String TAG = HybridNaviBar.class.getSimpleName();
    private View naviTitle;
    private final android.widget.Button naviButton1;
    private final android.widget.Button naviButton2;

    //back by default
    private void defaultBackProccess() {
        // Only a current HybridActivity has its web view consulted; any other activity, or none at
        // all, is handled by ActivityManager.back().
        Activity activity = ActivityManager.getInstance().getCurrentActivity();
        if (activity != null && activity instanceof HybridActivity) {
            HybridActivity act = (HybridActivity) activity;
            HybridView aHybridView = act.getHybridView();
            if (aHybridView != null && aHybridView.getWebView() != null) {
                HybridWebView webview = aHybridView.getWebView();
                if (webview.isBackButtonBound()) {
                    // Hands the back press to the page as a document event instead of leaving the
                    // activity.
                    webview.loadUrl("javascript:cordova.fireDocumentEvent('backbutton');");
                } else {
                    act.back();
                }
            } else {
                act.back();
            }
        } else {
            ActivityManager.getInstance().back();
        }
    }

    public HybridNaviBar(final Context context) {
        super(context);
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT in these params.
        setLayoutParams(new LayoutParams(-1, -1));
        LayoutParams params = new LayoutParams(-2, -2);
        params.leftMargin = 5;
        params.rightMargin = 3;
        // Rules 9 and 15 are ALIGN_PARENT_LEFT and CENTER_VERTICAL; the right button below uses 11
        // (ALIGN_PARENT_RIGHT) and 15.
        params.addRule(9);
        params.addRule(15);
        naviButton1 = new Button(context);
        int paddingBottom = naviButton1.getPaddingBottom();
        int paddingTop = naviButton1.getPaddingTop();
        int paddingLeft = naviButton1.getPaddingLeft();
        int paddingRight = naviButton1.getPaddingRight();
        naviButton1.setLayoutParams(params);
        // Unit 2 is scaled pixels, so the size of 12 follows the user's font scale.
        naviButton1.setTextSize(2, 12.0F);
        StateListDrawable bg = new StateListDrawable();

        // Tags name each view's role, so it can be found with findViewWithTag.
        naviButton1.setTag("BackButton");
        naviButton1.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        naviButton1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                defaultBackProccess();
            }
        });
        LayoutParams params1 = new LayoutParams(-2, -2);

        params1.rightMargin = 5;
        params1.leftMargin = 3;
        params1.addRule(11);
        params1.addRule(15);
        naviButton2 = new Button(context);
        paddingBottom = naviButton2.getPaddingBottom();
        paddingTop = naviButton2.getPaddingTop();
        paddingLeft = naviButton2.getPaddingLeft();
        paddingRight = naviButton2.getPaddingRight();
        naviButton2.setLayoutParams(params1);
        naviButton2.setTextSize(2, 12.0F);

        naviButton2.setTag("CommonButton");
        naviButton2.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        // This order gives the buttons child indices 0 and 1; setNaviTitle later inserts the title
        // at index 1, between them.
        this.addView(naviButton1);
        this.addView(naviButton2);

        HybridApplication application = HybridApplication.getInstance(context);

        // Requires a config from HybridApplication; the theme string picks the resource suffix.
        onThemeChanged(context, application.getConfig().getTheme());
    }

    private TextView createTitle(Context context) {
        TextView naviTitle = new TextView(context);
        naviTitle.setTextColor(ResUtil.getColor(context, BUTTON_COLOR));
        // Unit 1 is dp, so the title's size of 18 ignores the font scale.
        naviTitle.setTextSize(1, 18.0F);
        naviTitle.setTag("TextTitle");


        return naviTitle;
    }


    /**
     * Replaces any current title. Passing null removes the title and clears naviTitle.
     */
    public void setNaviTitle(View view) {
        if (naviTitle != null) {
            removeView(naviTitle);
            naviTitle = null;
        }
        if (view != null) {
            LayoutParams params = new LayoutParams(-2, -2);
            params.addRule(13);
            params.addRule(15);
            view.setLayoutParams(params);
            naviTitle = view;
            // At index 1 the title comes after the left button and before the right one in child
            // order, so the right button draws over it where they overlap.
            addView(view, 1);
        }

    }

    public void setNaviTitle(String title) {
        // An existing TextView title is reused. Any other title view, or none, is replaced by a
        // new TextView coloured with the unsuffixed BUTTON_COLOR.
        if (naviTitle instanceof TextView) {
            ((TextView) naviTitle).setText(title);
        } else {
            TextView view = createTitle(getContext());
            view.setText(title);
            setNaviTitle(view);
        }
    }


    public Button getLeftNaviButton() {
        return naviButton1;
    }

    public View getNaviTitle() {
        return naviTitle;
    }

    public Button getRightNaviButton() {
        return naviButton2;
    }

    public void onThemeChanged(Context context, String theme) {
        // Example: theme "blue" gives "_blue" and names such as hl_bg_navi_bar_blue and
        // hl_navi_button1_pressed_blue, while "default" gives the bare names.
        String prefix = "_" + theme;

        if ("default".equals(theme)) {
            prefix = "";
        }

        try {
            int drawable = ResUtil.getDrawableId(context, BAR_BACKGROUNP + prefix);

            // A zero id means no such drawable, so the current background is kept.
            if (drawable != 0) {
                setBackgroundResource(drawable);
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        int color = ResUtil.getColor(context, BUTTON_COLOR + prefix);

        // Only the left button and a TextView title take the theme text colour; the right button's
        // text colour is not set here.
        if (color != 0) {
            naviButton1.setTextColor(color);
        }

        StateListDrawable bg = new StateListDrawable();

        Drawable drawable;

        try {
            drawable = ResUtil.getDrawable(context, LEFT_BUTTON_BACKGROUNP + "_pressed" + prefix);

            if (drawable != null) {
                // The pressed entry must come before the empty state set, which matches every
                // state. StateListDrawable uses the first match, so in the reverse order the
                // pressed image would never show.
                bg.addState(new int[]{android.R.attr.state_pressed}, drawable);

                drawable = ResUtil.getDrawable(context, LEFT_BUTTON_BACKGROUNP + prefix);

                // The background is replaced only when both images exist; otherwise the button
                // keeps what it had.
                if (drawable != null) {
                    bg.addState(new int[0], drawable);
                    naviButton1.setBackgroundDrawable(bg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // A fresh StateListDrawable is needed because the first one is now the left button's
        // background.
        bg = new StateListDrawable();

        try {
            drawable = ResUtil.getDrawable(context, RIGHT_BUTTON_BACKGROUNP + "_pressed" + prefix);

            if (drawable != null) {
                bg.addState(new int[]{android.R.attr.state_pressed}, drawable);

                drawable = ResUtil.getDrawable(context, RIGHT_BUTTON_BACKGROUNP + prefix);

                if (drawable != null) {
                    bg.addState(new int[0], drawable);
                    naviButton2.setBackgroundDrawable(bg);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }

        // During the constructor's call no title exists yet, so this recolours only a title set
        // before a later theme change.
        if (this.naviTitle instanceof TextView) {
            color = ResUtil.getColor(context, BUTTON_COLOR + prefix);

            if (color != 0) {
                ((TextView) this.naviTitle).setTextColor(color);
            }
        }

    }
}
