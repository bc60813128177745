/*
 * Builds a tab host the way TabHostActivity does. It inflates widget_tab_bar_default into a footer
 * below a content frame and registers a HybridStackFragment spec, each with its own home page, for
 * each of the first two tab buttons. It then calls setup() with the fragment manager and the frame
 * id, followed by show(). The tests push a page into the current tab, switch tabs by click and by
 * switchTab(), and go back. They check that each tab keeps its own stack, that a hidden tab's
 * views are dropped, and that the checked-change listener and the per-tab DefaultFragmentListener
 * are called.
 */
package com.wellebex.hybrid.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.wellebex.hybrid.app.DefaultFragmentListener;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.hybrid.app.HybridStackFragmentTest;
import com.wellebex.qii.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TabBarGroupTest {
    /**
     * Id of the content frame; the same id goes to setup() so that the tab fragments are placed in
     * that frame.
     */
    static final int CONTENT_ID = 0x7e0f0001;

    /** Tab host built as QIIActivity builds its tabs: a HybridStackFragment per tab button. */
    public static class TabHostActivity extends FragmentActivity {
        TabBarGroup tabBar;
        /**
         * Tags of the tabs whose fragment reported onActivityCreated, recorded so the test can see
         * which tabs have been brought up.
         */
        final List<String> created = new ArrayList<String>();
        /**
         * Every id passed to the checked-change listener, in order; the test reads only the last
         * one.
         */
        final List<Integer> checked = new ArrayList<Integer>();

        @Override
        public void renderContentView(Bundle savedInstanceState, JSONObject parameters) {
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            FrameLayout content = new FrameLayout(this);
            content.setId(CONTENT_ID);
            layout.addView(content);
            LinearLayout footer = new LinearLayout(this);
            layout.addView(footer);
            setContentView(layout);
            getLayoutInflater().inflate(R.layout.widget_tab_bar_default, footer);
            tabBar = (TabBarGroup) findViewById(R.id.qii_tabbar_group);
            tabBar.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    checked.add(checkedId);
                }
            });
            for (int i = 1; i <= 2; i++) {
                // The button ids come from the inflated layout's first two children, and each
                // spec's stack gets "tab1" or "tab2" as its home page.
                tabBar.addSpec(tabBar.getChildAt(i - 1).getId(), HybridStackFragment.class, page("tab" + i), new DefaultFragmentListener() {
                    @Override
                    public void onActivityCreated(Fragment fragment, Bundle savedInstanceState) {
                        created.add(fragment.getArguments().getString("hl_key_fragment_tag"));
                    }
                });
            }
            tabBar.setEnableSwitchAnimation(true);
            tabBar.setup(getSupportFragmentManager(), CONTENT_ID);
            tabBar.show();
        }
    }

    static Bundle page(String tag) {
        Bundle args = new Bundle();
        args.putString("hl_key_fragment_class", HybridStackFragmentTest.PageFragment.class.getName());
        args.putString("hl_key_fragment_tag", tag);
        return args;
    }

    /**
     * Top page of the current tab's stack; the attachment check makes sure that page is really on
     * screen.
     */
    private static String shownPage(TabBarGroup tabBar) {
        HybridStackFragment stack = (HybridStackFragment) tabBar.getCurrentFragment();
        TextView view = (TextView) stack.getChildFragmentManager().getCurrentFragment().getView();
        assertTrue(view.isAttachedToWindow());
        return view.getText().toString();
    }

    @Test
    public void switchingTabsShowsEachTabsOwnStack() {
        TabHostActivity activity = Robolectric.buildActivity(TabHostActivity.class).setup().get();
        TabBarGroup tabBar = activity.tabBar;
        assertEquals("tab1", shownPage(tabBar));
        Fragment firstTab = tabBar.getCurrentFragment();

        // The new page goes onto the current tab's stack, taking it from 1 to 2 pages.
        tabBar.onCreateFragment(page("detail"), null);
        assertEquals(2, tabBar.getStackSize());
        assertEquals("detail", shownPage(tabBar));

        TabBarButton second = (TabBarButton) tabBar.getRadioButtonAt(1);
        second.setRedPointEffect(TabBarButton.RED_POINT_STYLE_DEFAULT);
        assertTrue(second.getRedPointEffect().isShown());
        // Turning on the red point does not replace the button: the tab bar still returns the same
        // instance.
        assertSame(second, tabBar.getRadioButtonAt(1));
        second.performClick();
        assertEquals("tab2", shownPage(tabBar));
        assertFalse(((RadioButton) tabBar.getRadioButtonAt(0)).isChecked());
        assertEquals(1, tabBar.getStackSize());
        assertNull(firstTab.getView());
        // The last id given to the checked-change listener is the second button's.
        assertEquals(tabBar.getRadioButtonAt(1).getId(), (int) activity.checked.get(activity.checked.size() - 1));

        // Returns the very same stack fragment for tab 0, still holding both of its pages.
        tabBar.switchTab(0, 0, 0);
        assertSame(firstTab, tabBar.getCurrentFragment());
        assertEquals(2, tabBar.getStackSize());
        assertEquals("detail", shownPage(tabBar));

        // Back pops "detail" from the current tab's stack, leaving its home page.
        tabBar.onBackPressed(null);
        assertEquals("tab1", shownPage(tabBar));
        // Tab 2's listener has fired at least once, from when that tab was shown.
        assertTrue(activity.created.contains("tab2"));
    }
}
