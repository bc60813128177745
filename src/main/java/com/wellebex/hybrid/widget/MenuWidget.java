/*
 * A FrameLayout whose inflated main menu button toggles a wrapper of menu buttons. Each click
 * animates the wrapper in or out over 300 ms, spins the main button one full turn, and flips
 * areButtonsShowing.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.wellebex.hybrid.utils.ResUtil;

public class MenuWidget extends FrameLayout {
    ImageButton mMainMenuButton;
    FrameLayout mMenuButtonsWrapper;
    boolean areButtonsShowing;

    public MenuWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MenuWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MenuWidget(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int menuButtonsWrapperId = ResUtil.getID(getContext(), "hl_menu_buttons_wrapper");
        mMenuButtonsWrapper = (FrameLayout) findViewById(menuButtonsWrapperId);

        // Without the wrapper the main button gets no click listener, so the menu does nothing.
        if (mMenuButtonsWrapper == null)
            return;

        // Once the wrapper is found, the main button is expected to exist too.
        mMainMenuButton = (ImageButton) findViewById(ResUtil.getID(getContext(), "hl_main_menu_button"));

        mMainMenuButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                menu_onclick();
            }
        });
    }

    private void menu_onclick() {
        if (!areButtonsShowing) {
            MenuWidgetAnimations.startAnimationsIn(mMenuButtonsWrapper, 300);
            // Rotating from 0 to -360 degrees is one counter-clockwise turn; closing turns back
            // from -360 to 0.
            mMainMenuButton.startAnimation(MenuWidgetAnimations.getRotateAnimation(0, -360, 300));
        } else {
            MenuWidgetAnimations.startAnimationsOut(mMenuButtonsWrapper, 300);
            mMainMenuButton.startAnimation(MenuWidgetAnimations.getRotateAnimation(-360, 0, 300));
        }

        // The flag flips as soon as the animations start, so a click during an animation reverses
        // the direction.
        areButtonsShowing = !areButtonsShowing;
    }
}
