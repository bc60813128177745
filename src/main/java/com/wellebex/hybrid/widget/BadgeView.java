/*
 * Overlays a small rounded text label on another view. The constructor wraps the target in a frame
 * container that takes the target's place and layout params in its parent, then adds the badge
 * above it. Later badges on the same target reuse that container. Position and margins become
 * frame layout params, which are rebuilt whenever either changes. The badge stays hidden until
 * show() is called.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 附着在目标View上的角标：目标View在其父布局中被包进一个FrameLayout，角标叠加在目标之上，默认隐藏
 */
public class BadgeView extends TextView {
    /**
     * Position codes for setBadgePosition; any value other than 1, 3, 4 or 5 takes the top-right
     * branch.
     */
    private static final int POSITION_TOP_LEFT = 1;
    private static final int POSITION_TOP_RIGHT = 2;
    private static final int POSITION_BOTTOM_LEFT = 3;
    private static final int POSITION_BOTTOM_RIGHT = 4;
    private static final int POSITION_CENTER = 5;

    /** 包裹目标View的容器，同一目标的多个角标共用 */
    private static class BadgeContainer extends FrameLayout {
        BadgeContainer(Context context) {
            super(context);
        }
    }

    private int badgePosition = POSITION_TOP_RIGHT;
    private int badgeMarginH;
    private int badgeMarginV;

    public BadgeView(Context context, View target) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        // Pixel sizes are truncated dp conversions, e.g. 5 dp at density 1.5 gives 7 px.
        int padding = dipToPixels(4);
        setPadding(padding, 0, padding, 0);
        badgeMarginH = dipToPixels(5);
        badgeMarginV = badgeMarginH;
        setVisibility(View.GONE);
        setBadgeBackgroundColor(Color.RED);
        // Attaching comes last so the first layout params already use the margins and position set
        // above.
        applyTo(target);
    }

    private void applyTo(View target) {
        // Without a ViewGroup parent there is no slot to wrap, so the badge stays unattached.
        if (target == null || !(target.getParent() instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup) target.getParent();
        // The target was wrapped earlier, so this badge is just stacked in the shared container.
        if (parent instanceof BadgeContainer) {
            parent.addView(this);
        } else {
            BadgeContainer container = new BadgeContainer(getContext());
            // Index and params are read before removal so the container takes exactly the target's
            // slot and size rules.
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams lp = target.getLayoutParams();
            parent.removeView(target);
            parent.addView(container, index, lp);
            // The target goes in first so the badge, added after it, draws over it.
            container.addView(target);
            container.addView(this);
        }
        applyLayoutParams();
    }

    private void applyLayoutParams() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins apply only on the two edges the badge hugs, and the center case ignores them.
        // Example: position 4 with default margins gives right|bottom gravity with 5 dp on the
        // right and bottom.
        switch (badgePosition) {
            case POSITION_TOP_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.TOP;
                lp.setMargins(badgeMarginH, badgeMarginV, 0, 0);
                break;
            case POSITION_BOTTOM_LEFT:
                lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
                lp.setMargins(badgeMarginH, 0, 0, badgeMarginV);
                break;
            case POSITION_BOTTOM_RIGHT:
                lp.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                lp.setMargins(0, 0, badgeMarginH, badgeMarginV);
                break;
            case POSITION_CENTER:
                lp.gravity = Gravity.CENTER;
                break;
            default:
                lp.gravity = Gravity.RIGHT | Gravity.TOP;
                lp.setMargins(0, badgeMarginV, badgeMarginH, 0);
                break;
        }
        setLayoutParams(lp);
    }

    /**
     * @param horizontal 水平边距(dp)
     * @param vertical 垂直边距(dp)
     */
    public void setBadgeMargin(int horizontal, int vertical) {
        badgeMarginH = dipToPixels(horizontal);
        badgeMarginV = dipToPixels(vertical);
        applyLayoutParams();
    }

    /**
     * @param position 1左上 2右上 3左下 4右下 5居中
     */
    public void setBadgePosition(int position) {
        badgePosition = position;
        applyLayoutParams();
    }

    public void setBadgeBackgroundColor(int color) {
        float r = dipToPixels(8);
        // The eight radii are four x/y pairs, one per corner, so every corner is rounded by 8 dp.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(new float[] { r, r, r, r, r, r, r, r }, null, null));
        drawable.getPaint().setColor(color);
        setBackgroundDrawable(drawable);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                getResources().getDisplayMetrics());
    }
}
