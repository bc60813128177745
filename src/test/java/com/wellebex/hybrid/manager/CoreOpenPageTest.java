/*
 * Exercises Core's page opening and JS back handling inside the HostActivity of
 * HybridStackFragmentTest. host() puts the page class and the tag "home" straight into the intent
 * extras, so the hosted fragment is either a bare PageFragment or a HybridStackFragment whose
 * first page is home. Known template names start an activity that carries the template name and
 * argument as extras, and unknown names start nothing. Fragment pages and back requests instead
 * act on the stack fragment in the container.
 */
package com.wellebex.hybrid.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.HybridStackFragment;
import com.wellebex.hybrid.app.HybridStackFragmentTest;
import com.wellebex.hybrid.app.HybridStackFragmentTest.HostActivity;
import com.wellebex.qii.activity.QiiOtherSettingHelpActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CoreOpenPageTest {

    private static HostActivity host(Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HostActivity.class);
        intent.putExtra("hl_key_stack_class", fragmentClass.getName());
        intent.putExtra("hl_key_fragment_class", HybridStackFragmentTest.PageFragment.class.getName());
        intent.putExtra("hl_key_fragment_tag", "home");
        return Robolectric.buildActivity(HostActivity.class, intent).setup().get();
    }

    @Test
    public void activityTemplateStartsItsActivityWithTheArgument() throws Exception {
        HostActivity activity = host(HybridStackFragmentTest.PageFragment.class);
        Core.getInstance(activity).openPage("qiisettingpage", new JSONObject("{\"pageid\":\"p1\"}"));

        // Robolectric records the started intent without launching it, so the target class and the
        // extras can be read off it.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QiiOtherSettingHelpActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("qiisettingpage", started.getStringExtra("hl_key_template_name"));
        assertEquals("p1", new JSONObject(started.getStringExtra("hl_key_argument")).getString("pageid"));
    }

    @Test
    public void unknownTemplateOpensNothing() throws Exception {
        HostActivity activity = host(HybridStackFragmentTest.PageFragment.class);
        Core.getInstance(activity).openPage("no_such_page", new JSONObject());
        // An unknown template name neither throws nor starts anything.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fragmentPageOpensOnTheCurrentStack() throws Exception {
        HostActivity activity = host(HybridStackFragment.class);
        HybridStackFragment stack = (HybridStackFragment) activity.getSupportFragmentManager().getCurrentFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("hl_key_fragment_class", HybridStackFragmentTest.PageFragment.class.getName());
        args.putString("hl_key_fragment_tag", "detail");

        // The fragment page goes onto the current stack, taking its size from 1 to 2, and no
        // activity is started for it.
        activity.onCreateFragment(new JSONObject(), args);
        assertEquals(2, stack.getStackSize());
        assertEquals(HybridStackFragmentTest.PageFragment.class, stack.getChildFragmentManager().getCurrentFragment().getClass());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void jsBackWithContainerPopsThatStackToThePage() throws Exception {
        HostActivity activity = host(HybridStackFragment.class);
        HybridStackFragment stack = (HybridStackFragment) activity.getSupportFragmentManager().getCurrentFragment();
        for (String page : new String[] { "a", "b" }) {
            android.os.Bundle args = new android.os.Bundle();
            args.putString("hl_key_fragment_class", HybridStackFragmentTest.PageFragment.class.getName());
            args.putString("hl_key_fragment_tag", page);
            stack.addToStack(args, null);
        }

        // fid picks the stack by its container id. With home, a, b on that stack, going back to
        // page "a" keeps a and leaves size 2, the same result popFromStack("a") gives.
        Core.getInstance(activity).back(new JSONObject().put("fid", HybridStackFragment.CONTAINER_ID).put("pageid", "a"));
        assertEquals(2, stack.getStackSize());
    }
}
