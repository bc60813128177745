/*
 * Fragment that embeds a stack of child fragments in its own container through the child fragment
 * manager, using the same flow as HybridStackDialogFragment. It differs in three ways. The first
 * push is not animated. The back-stack name comes from getPageId, so pages can be popped by their
 * page id. A named pop passes flag 0 instead of 1.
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
import com.wellebex.hybrid.utils.JsonUtils;
import com.wellebex.hybrid.utils.ResUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridStackFragment extends Fragment implements Stackable {
	public static final String TAG = HybridStackFragment.class.getSimpleName();
	public static final int CONTAINER_ID = ResUtil.generateId();
	/**
	 * Set only when the host is a FragmentActivity; used for the animation flag and for finishing
	 * when the stack cannot pop.
	 */
	private FragmentActivity activity = null;
	private Fragment fragment = null;
	private LinearLayout view = null;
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
		// The null check makes the initial push from the fragment's own arguments happen only
		// once; addToStack needs the manager set here.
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
		this.fragment = instantiateFragment(args);
		if (this.fragment != null) {
			if (userToken != null) {
				// Only a FragmentListener token is attached to the new fragment.
				if (FragmentListener.class.isInstance(userToken)) {
					this.fragment.setFragmentListener(FragmentListener.class.cast(userToken));
				}
			}
			FragmentTransaction trans = this.fragmentManager.beginTransaction();
			// Example: on the first push the stack size is 0, so there is no animation; later
			// pushes are animated. If the first push skipped the back stack, the size is still 0
			// and the second push is not animated either.
			if ((activity != null) && (activity.isEnableAnimation())
					&& (getStackSize() > 0)) {
				int in = HybridApplication.getInstance(activity).getConfig().getAnimIn();
				int out = HybridApplication.getInstance(activity).getConfig().getAnimOut();
				if (args != null) {
					in = args.getInt("hl_key_anim_in", in);
					out = args.getInt("hl_key_anim_out", out);
				}
				trans.setCustomAnimations(in, out);
			}
			this.fragment.setArguments(args);
			// args is non-null here, since instantiateFragment returns null without it. A missing
			// id reads as 0 and selects this fragment's container.
			int containerId = args.getInt("hl_key_fragment_container_id");
			if (containerId == 0) {
				containerId = CONTAINER_ID;
			}
			trans.replace(containerId, this.fragment);
			// Any value other than "false", including a missing key, records the entry under the
			// id from getPageId.
			if (!"false".equals(args.getString("hl_key_fragment_cached"))) {
				trans.addToBackStack(getPageId(args));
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
		// With one or no entries the host activity finishes instead of popping.
		if ((this.fragmentManager != null)
				&& (this.fragmentManager.getBackStackEntryCount() > 1)) {
			if (name == null) {
				this.fragmentManager.popBackStack();
			}
			else {
				this.fragmentManager.popBackStack(name, 0);
			}
		}
		else if (activity != null) {
			activity.finish();
		}
	}

	public void popAllFromStack() {
        if ((this.fragmentManager != null)
                && (this.fragmentManager.getBackStackEntryCount() > 1)) {
            // The pop is called only when more than one entry exists; otherwise the host activity
            // is finished.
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
			// The default class is HybridFragment. A load, construction or cast failure is logged
			// and gives null, so nothing is pushed.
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
		return (this.fragmentManager == null) ? 0 : this.fragmentManager.getBackStackEntryCount();
	}

	/**
	 * The explicit tag wins. Otherwise "pageid" is read from the JSON string in "hl_key_argument",
	 * and text that does not parse gives null. Example: no tag and '{"pageid":"home"}' gives
	 * "home".
	 */
	private String getPageId(Bundle args) {
		String pageId = null;
		if (args != null) {
			pageId = args.getString("hl_key_fragment_tag");
			if (pageId == null) {
				String jsonStr = args.getString("hl_key_argument");
				if (jsonStr != null) {
					try {
						JSONObject json = new JSONObject(jsonStr);
						pageId = JsonUtils.getStr(json, "pageid");
					} catch (JSONException e) {
					}
				}
			}
		}
		return pageId;
	}
}
