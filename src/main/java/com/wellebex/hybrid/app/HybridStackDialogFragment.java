/*
 * Dialog fragment that hosts a stack of child fragments inside its own container through the child
 * fragment manager. The first time onActivityCreated runs, it pushes the fragment described by its
 * own arguments. addToStack builds the fragment from a class name in the arguments, applies
 * animations, replaces the container and records a back-stack entry unless caching is off. Popping
 * finishes the host activity instead once no more than one entry is left.
 */
package com.wellebex.hybrid.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.ResUtil;

public class HybridStackDialogFragment extends DialogFragment  implements Stackable {
    public static final String TAG = HybridStackDialogFragment.class.getSimpleName();
    public static final int CONTAINER_ID = ResUtil.generateId();
    /**
     * Set only when the host is a FragmentActivity; it supplies the animation flag and is finished
     * when the stack cannot pop further.
     */
    private FragmentActivity activity = null;
    private Fragment fragment = null;
    private LinearLayout view = null;
    /**
     * Stays null until onActivityCreated, which also guards the initial push.
     */
    private FragmentManager fragmentManager = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = new LinearLayout(inflater.getContext());
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        view.setId(CONTAINER_ID);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null check makes the initial push happen once. addToStack needs fragmentManager, so
        // it must not run before this point.
        if (this.fragmentManager == null) {
            this.fragmentManager = this.getChildFragmentManager(); 
            addToStack(getArguments(), getFragmentListener());
        }
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (FragmentActivity.class.isInstance(activity)) {
            this.activity = FragmentActivity.class.cast(activity);
        }
    }
    
    @Override
    public void addToStack(Bundle args, Object userToken) {
        // Holds only the most recently added fragment.
        this.fragment = instantiateFragment(args);
        if (this.fragment != null) {
            if (userToken != null) {
                // The token becomes the new fragment's listener only when it is a
                // FragmentListener; any other token is ignored.
                if (Fragment.FragmentListener.class.isInstance(userToken)) {
                    this.fragment.setFragmentListener(Fragment.FragmentListener.class.cast(userToken));
                }
            }
            FragmentTransaction trans = this.fragmentManager.beginTransaction();
            // Animations come from the application config and can be overridden per push with
            // "hl_key_anim_in" and "hl_key_anim_out". They apply to the first fragment as well.
            if ((activity != null) && (activity.isEnableAnimation())) {
                int in = HybridApplication.getInstance(activity).getConfig()
                        .getAnimIn();
                int out = HybridApplication.getInstance(activity).getConfig()
                        .getAnimOut();
                if (args != null) {
                    in = args.getInt("hl_key_anim_in", in);
                    out = args.getInt("hl_key_anim_out", out);
                }
                trans.setCustomAnimations(in, out);
            }
            this.fragment.setArguments(args);
            // args is non-null here because instantiateFragment returns null without arguments. A
            // missing container id reads as 0 and falls back to this fragment's own container.
            int containerId = args.getInt("hl_key_fragment_container_id");
            if (containerId == 0) {
                containerId = CONTAINER_ID;
            }
            trans.replace(containerId, this.fragment);
            // Only the exact string "false" skips the back stack; a missing key or any other value
            // records an entry named by "hl_key_fragment_tag".
            if (!"false".equals(args.getString("hl_key_fragment_cached"))) {
                trans.addToBackStack(args
                        .getString("hl_key_fragment_tag"));
            }
            trans.commit();
        }
    }

    @Override
    public void popFromStack(Object userToken) {
        String name = null;
        if (userToken != null) {
            name = userToken.toString();
        }
        // With more than one entry the stack pops; with one or none the host activity is finished,
        // so the last page is not popped.
        if ((this.fragmentManager != null)
                && (this.fragmentManager.getBackStackEntryCount() > 1)) {
            if (name == null) {
                this.fragmentManager.popBackStack();
            }
            else {
                // The entry is popped by name with flag 1, while HybridStackFragment passes 0
                // here.
                this.fragmentManager.popBackStack(name, 1);
            }
        }
        else if (activity != null) {
            activity.finish();
        }
    }

    public void popAllFromStack() {
        // The pop is called only when more than one entry exists; otherwise the host activity is
        // finished.
        if ((this.fragmentManager != null)
                && (this.fragmentManager.getBackStackEntryCount() > 1)) {
            this.fragmentManager.popBackStack(1, 1);
        }
        else if (activity != null) {
            activity.finish();
        }
    }
    
    private Fragment instantiateFragment(Bundle args) {
        Fragment fragment = null;
        if (args != null) {
            Class<?> clazz = null;
            String className = args
                    .getString("hl_key_fragment_class");
            if (className == null) {
                clazz = HybridFragment.class;
            }
            else {
                try {
                    clazz = Class.forName(className);
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
            if (clazz != null) {
                try {
                    fragment = Fragment.class.cast(clazz
                            .newInstance());
                }
                catch (Exception e) {
                    Log.e(TAG, e.getMessage(), e);
                }
            }
        }
        return fragment;
    }
    
    @Override
    public int getStackSize() {
        // Returns 0 before onActivityCreated has set the manager.
        return (this.fragmentManager == null) ? 0 : this.fragmentManager.getBackStackEntryCount();
    }
}
