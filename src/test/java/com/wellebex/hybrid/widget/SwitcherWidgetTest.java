/*
 * Checks SwitcherWidget paging with three text pages in a SwitchLayout. onFinishInflate() is
 * called by hand because the view is built in code, and an explicit measure and layout at 300x200
 * give the pages a width before any drag. The widget's second child holds one indicator dot per
 * page. The current page's dot is the disabled one, so each assertion reads the page index from
 * which dot is disabled.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwitcherWidgetTest {

    /**
     * One gesture with a shared down time: down, a move to the midpoint, a move to the end, then
     * up, 10 ms apart at a fixed y of 10.
     */
    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void swipingTurnsThePageAndMovesTheDot() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwitcherWidget switcher = new SwitcherWidget(activity);
        SwitchLayout pages = new SwitchLayout(activity);
        for (int i = 0; i < 3; i++) {
            TextView page = new TextView(activity);
            page.setText("page" + i);
            pages.addView(page);
        }
        switcher.addView(pages);
        switcher.onFinishInflate();
        activity.setContentView(switcher, new ViewGroup.LayoutParams(300, 200));
        switcher.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        switcher.layout(0, 0, 300, 200);
        ViewGroup dots = (ViewGroup) switcher.getChildAt(1);
        assertFalse(dots.getChildAt(0).isEnabled());

        // A 200-pixel drag to the left on the 300-pixel-wide view turns from page 0 to page 1.
        drag(pages, 250, 50);
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());

        // A 20-pixel drag to the right leaves page 1 in place.
        drag(pages, 250, 230);
        assertFalse(dots.getChildAt(1).isEnabled());

        // A 240-pixel drag to the right goes back to page 0, and the dot count stays at one per
        // page.
        drag(pages, 50, 290);
        assertFalse(dots.getChildAt(0).isEnabled());
        assertEquals(3, dots.getChildCount());
    }
}
