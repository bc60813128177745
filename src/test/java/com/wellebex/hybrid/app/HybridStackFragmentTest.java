/*
 * Drives HybridStackFragment, StackableFragment and HybridStackDialogFragment under Robolectric.
 * HostActivity reads the stack class from its intent extras, instantiates it reflectively and
 * places it in a frame whose id is HybridStackFragment.CONTAINER_ID. It hands the fragment the
 * same extras, which carry page("home"). Each test then pushes PageFragment pages built by page(),
 * pops them by tag or all at once, and reads the visible page through shownPage(). Because
 * shownPage() also asserts that the view is attached to a window, a page that is current but off
 * screen fails the test instead of yielding its text.
 */
package com.wellebex.hybrid.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HybridStackFragmentTest {

    /** Shows the tag of its arguments, so the visible page can be told apart. */
    public static class PageFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            TextView view = new TextView(inflater.getContext());
            // The text is the hl_key_fragment_tag argument, so every page has to be created with
            // an arguments bundle such as the one page() builds; with no arguments set,
            // getArguments() returns null and this line throws.
            view.setText(getArguments().getString("hl_key_fragment_tag"));
            return view;
        }
    }

    /** Hosts the stack fragment named by hl_key_stack_class, as QiiFragmentActivity hosts its fragment. */
    public static class HostActivity extends FragmentActivity {
        @Override
        public void renderContentView(Bundle savedInstanceState, JSONObject parameters) {
            FrameLayout content = new FrameLayout(this);
            // The frame takes the id the stack fragments use as their container, and the dialog
            // test later replaces the fragment in this same frame by that id.
            content.setId(HybridStackFragment.CONTAINER_ID);
            setContentView(content);
            try {
                // newInstance needs a public no-argument constructor. Any failure here is rethrown
                // unchecked, so activity setup fails the test instead of leaving an empty frame.
                Fragment fragment = (Fragment) Class.forName(getIntent().getStringExtra("hl_key_stack_class")).newInstance();
                // All the extras are passed on, including the page class and tag from
                // page("home"). HybridStackFragment starts with that page (stack size 1), while
                // StackableFragment starts empty (size 0).
                fragment.setArguments(getIntent().getExtras());
                getSupportFragmentManager().beginTransaction().replace(content.getId(), fragment).commit();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    private static Bundle page(String tag) {
        Bundle args = new Bundle();
        args.putString("hl_key_fragment_class", PageFragment.class.getName());
        args.putString("hl_key_fragment_tag", tag);
        return args;
    }

    /**
     * The tests read the current fragment straight after setup(), so they rely on the replace
     * committed in renderContentView having run by the time setup() returns.
     */
    private static HostActivity host(Class<? extends Fragment> stackClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        intent.putExtras(page("home"));
        intent.putExtra("hl_key_stack_class", stackClass.getName());
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    /** The page of the stack whose view is on screen. */
    private static String shownPage(FragmentManager manager) {
        View view = manager.getCurrentFragment().getView();
        // Checked before reading the text so that a page that is current but has no attached view
        // is caught.
        assertTrue(view.isAttachedToWindow());
        return ((TextView) view).getText().toString();
    }

    @Test
    public void pushAndPopStackedPages() {
        HostActivity activity = host(HybridStackFragment.class);
        HybridStackFragment stack = (HybridStackFragment) activity.getSupportFragmentManager().getCurrentFragment();
        FragmentManager pages = stack.getChildFragmentManager();
        assertEquals(1, stack.getStackSize());
        assertEquals("home", shownPage(pages));
        Fragment home = pages.getCurrentFragment();

        stack.addToStack(page("detail"), null);
        assertEquals(2, stack.getStackSize());
        assertEquals("detail", shownPage(pages));
        // Covering a page drops its view, so only the top page of the stack is in the view tree.
        assertNull(home.getView());

        stack.popFromStack(null);
        assertEquals(1, stack.getStackSize());
        // Popping brings back the very same fragment instance, not a new copy of the home page.
        assertSame(home, pages.getCurrentFragment());
        assertEquals("home", shownPage(pages));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void popToNamedPageKeepsItAndPopAllKeepsTheFirst() {
        HostActivity activity = host(HybridStackFragment.class);
        HybridStackFragment stack = (HybridStackFragment) activity.getSupportFragmentManager().getCurrentFragment();
        stack.addToStack(page("a"), null);
        stack.addToStack(page("b"), null);
        stack.addToStack(page("c"), null);

        // The stack is home, a, b, c (size 4); popping to "a" removes b and c and keeps a, leaving
        // home, a (size 2).
        stack.popFromStack("a");
        assertEquals(2, stack.getStackSize());
        assertEquals("a", shownPage(stack.getChildFragmentManager()));

        // A tag that is not on the stack pops nothing, and the size stays 2.
        stack.popFromStack("unknown");
        assertEquals(2, stack.getStackSize());

        stack.addToStack(page("b"), null);
        // The stack is home, a, b; popping all removes everything above the first page, so size 1
        // and home is shown.
        stack.popAllFromStack();
        assertEquals(1, stack.getStackSize());
        assertEquals("home", shownPage(stack.getChildFragmentManager()));
    }

    @Test
    public void poppingTheLastPageFinishesTheActivity() {
        HostActivity activity = host(HybridStackFragment.class);
        HybridStackFragment stack = (HybridStackFragment) activity.getSupportFragmentManager().getCurrentFragment();
        // With only home on the stack, a pop leaves the size at 1 and finishes the hosting
        // activity instead.
        stack.popFromStack(null);
        assertEquals(1, stack.getStackSize());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stackableFragmentPopsNamedPageInclusively() {
        HostActivity activity = host(StackableFragment.class);
        StackableFragment stack = (StackableFragment) activity.getSupportFragmentManager().getCurrentFragment();
        assertEquals(0, stack.getStackSize());
        stack.addToStack(page("a"), null);
        stack.addToStack(page("b"), null);
        stack.addToStack(page("c"), null);
        assertEquals("c", shownPage(stack.getChildFragmentManager()));

        // Unlike HybridStackFragment, the named page is removed too: a, b, c minus b and c leaves
        // a, size 1.
        stack.popFromStack("b");
        assertEquals(1, stack.getStackSize());
        assertEquals("a", shownPage(stack.getChildFragmentManager()));
    }

    @Test
    public void stackDialogShowsItsPagesInADialog() {
        HostActivity activity = host(HybridStackDialogFragment.class);
        HybridStackDialogFragment stack = (HybridStackDialogFragment) activity.getSupportFragmentManager().getCurrentFragment();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View home = stack.getChildFragmentManager().getCurrentFragment().getView();
        assertSame(dialog.getWindow().getDecorView().getRootView(), home.getRootView());

        stack.addToStack(page("a"), null);
        stack.addToStack(page("b"), null);
        // From home, a, b, popping to "a" leaves only home (size 1), so the dialog stack also
        // removes the named page.
        stack.popFromStack("a");
        assertEquals(1, stack.getStackSize());
        assertEquals("home", shownPage(stack.getChildFragmentManager()));

        PageFragment other = new PageFragment();
        other.setArguments(page("other"));
        // Replacing the dialog stack in the container removes it, and with it the dialog is no
        // longer showing.
        activity.getSupportFragmentManager().beginTransaction().replace(HybridStackFragment.CONTAINER_ID, other).commit();
        assertFalse(dialog.isShowing());
    }
}
