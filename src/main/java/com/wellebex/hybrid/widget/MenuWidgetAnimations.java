/*
 * Fly-out menu animations for the children of a wrapper view. Each child slides from the wrapper's
 * bottom-left corner to its laid-out place while fading in, or back to that corner while fading
 * out. A separate helper builds a rotation about the view's center.
 */
package com.wellebex.hybrid.widget;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

/**
 * 展开菜单的动画：菜单按钮从主按钮处(容器左下角)飞出或收回
 */
public class MenuWidgetAnimations {

    public static void startAnimationsIn(ViewGroup wrapper, int durationMillis) {
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            final View button = wrapper.getChildAt(i);
            // Made visible and clickable before animating, since the animation ends at the
            // button's real position.
            button.setVisibility(View.VISIBLE);
            button.setClickable(true);
            button.startAnimation(createAnimation(button, wrapper, true, durationMillis));
        }
    }

    public static void startAnimationsOut(ViewGroup wrapper, int durationMillis) {
        for (int i = 0; i < wrapper.getChildCount(); i++) {
            final View button = wrapper.getChildAt(i);
            // Unclickable from the start so a button can't be tapped while it flies back.
            button.setClickable(false);
            Animation animation = createAnimation(button, wrapper, false, durationMillis);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    button.setVisibility(View.INVISIBLE);
                }
            });
            button.startAnimation(animation);
        }
    }

    private static Animation createAnimation(View button, ViewGroup wrapper, boolean in, int durationMillis) {
        // Offsets that put the button's bottom-left corner on the wrapper's. Example: left 200 and
        // bottom 300 in a wrapper 500 high give dx -200 and dy 200.
        float dx = -button.getLeft();
        float dy = wrapper.getHeight() - button.getBottom();
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(in ? new TranslateAnimation(dx, 0, dy, 0) : new TranslateAnimation(0, dx, 0, dy));
        set.addAnimation(in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f));
        set.setDuration(durationMillis);
        // Only the out animation keeps its end state, so the button stays at the corner until the
        // end listener hides it.
        set.setFillAfter(!in);
        return set;
    }

    public static Animation getRotateAnimation(float fromDegrees, float toDegrees, int durationMillis) {
        RotateAnimation rotate = new RotateAnimation(fromDegrees, toDegrees, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(durationMillis);
        // Keeps the final angle after the rotation ends.
        rotate.setFillAfter(true);
        return rotate;
    }
}
