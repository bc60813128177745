/*
 * Drives HybridGeniuses' popup stock keyboard. setKeyBoard(activity) wires the search field so
 * that a touch-up on it opens a PopupWindow; key() finds the popup's buttons by label and the test
 * clicks them. The listener records each text change as before>after and each confirmation as
 * ok:text. One string comparison therefore checks every edit and the order of the edits.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HybridGeniusesKeyBoardTest {

    /**
     * Depth-first search that returns the first Button with exactly this label, or null. A missing
     * label therefore shows up as a NullPointerException at performClick.
     */
    private static Button key(View view, String label) {
        if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = key(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void keyboardTypesStockCodeAndReportsOkAndHide() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HybridGeniuses geniuses = new HybridGeniuses(activity);
        activity.setContentView(geniuses);
        final List<String> events = new ArrayList<String>();
        geniuses.setTextListener(new HybridGeniuses.GeniusesInterface() {
            @Override
            public void onTextOk(String text) {
                events.add("ok:" + text);
            }

            @Override
            public void onTextChanged(CharSequence before, CharSequence after) {
                events.add(before + ">" + after);
            }
        });
        geniuses.setKeyBoard(activity);

        // A lone ACTION_UP at (0, 0) with no preceding ACTION_DOWN is enough to open the keyboard
        // popup.
        geniuses.mSearchEditText.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View keyboard = popup.getContentView();

        // The "600" key appends all three digits at once, giving a single change from empty to
        // "600".
        key(keyboard, "600").performClick();
        key(keyboard, "5").performClick();
        assertEquals("6005", geniuses.mSearchEditText.getText().toString());
        // Switching to letters with "ABC" and back with "123" changes no text and so records no
        // event.
        key(keyboard, "ABC").performClick();
        key(keyboard, "Z").performClick();
        key(keyboard, "123").performClick();
        // The 确定 key reports the text as ok:6005Z without changing it; the 清空 key after it empties
        // the field, recorded as "6005Z>".
        key(keyboard, "确定").performClick();
        key(keyboard, "清空").performClick();
        assertEquals("", geniuses.mSearchEditText.getText().toString());
        assertEquals("[>600, 600>6005, 6005>6005Z, ok:6005Z, 6005Z>]", events.toString());

        key(keyboard, "隐藏").performClick();
        // The 隐藏 key dismisses the popup.
        assertFalse(popup.isShowing());
    }
}
