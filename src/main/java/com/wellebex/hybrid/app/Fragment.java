/*
 * Lightweight fragment for the hybrid framework. A FragmentManager moves it from INITIALIZING up
 * to RESUMED and back through the package-private perform methods. Each step calls the public
 * hook, checks through mCalled that an override called super, notifies the optional
 * FragmentListener and moves any child manager. On the way up, children follow the parent; on the
 * way down, children move first.
 */
package com.wellebex.hybrid.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Hybrid页面片段，由FragmentManager驱动生命周期，宿主为FragmentActivity
 */
public class Fragment {
    /**
     * Ordered states passed to child managers; getChildFragmentManager starts a new child at the
     * current mState.
     */
    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    /**
     * 生命周期回调，每个阶段在Fragment自身的方法之后调用
     */
    public interface FragmentListener {
        void onStart(Fragment fragment);

        void onStop(Fragment fragment);

        void onAttach(Fragment fragment, Activity activity);

        void onDetach(Fragment fragment);

        void onViewCreated(Fragment fragment, View view, Bundle savedInstanceState);

        void onViewStateRestored(Fragment fragment, Bundle savedInstanceState);

        void onPause(Fragment fragment);

        void onResume(Fragment fragment);

        void onActivityCreated(Fragment fragment, Bundle savedInstanceState);

        void onSaveInstanceState(Fragment fragment, Bundle outState);

        void onDestroyView(Fragment fragment);

        void onDestroy(Fragment fragment);

        void onCreate(Fragment fragment, Bundle savedInstanceState);

        void onConfigurationChanged(Fragment fragment, Configuration newConfig);
    }

    /**
     * Starts at INITIALIZING; this class only reads it.
     */
    int mState = INITIALIZING;
    /** 添加到的容器ID */
    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mRemoving;
    boolean mDetached;
    /** 所在回退栈记录的个数，大于0时移除后仍保留实例 */
    int mBackStackNesting;
    /**
     * Set by each base hook that is checked and tested by checkCalled right after that hook runs.
     */
    boolean mCalled;

    /**
     * Set in performAttach and cleared in performDetach; the resource, string, inflater,
     * startActivity and context-menu helpers dereference it, so they work only while attached.
     */
    FragmentActivity mActivity;
    FragmentManager mChildFragmentManager;
    ViewGroup mContainer;
    View mView;

    private Bundle mArguments;
    private final FragmentSettings mSettings = new FragmentSettings();

    public Fragment() {
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public void setFragmentListener(FragmentListener listener) {
        mSettings.setFragmentListener(listener);
    }

    public FragmentListener getFragmentListener() {
        return mSettings.getFragmentListener();
    }

    public View getView() {
        return mView;
    }

    public Resources getResources() {
        return mActivity.getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public final boolean isRemoving() {
        return mRemoving;
    }

    public void startActivity(Intent intent) {
        mActivity.startActivity(intent);
    }

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return mActivity.getLayoutInflater();
    }

    public void registerForContextMenu(View view) {
        // The activity itself becomes the view's context-menu listener, so menu creation reaches
        // the activity, not this fragment.
        view.setOnCreateContextMenuListener(mActivity);
    }

    /**
     * 起始页面：参数hl_key_url，否则hl_key_argument中的startpage，转为绝对路径
     */
    public String getStartPage(Context context) {
        // A non-null hl_key_url wins. Otherwise startpage comes from the JSON that
        // FragmentActivity.onOpenPage stores under hl_key_argument, and malformed JSON is ignored.
        // Whatever results, null included, goes to getAbsolutePath; arguments holding only
        // {"startpage":"a.html"} resolve "a.html".
        String startPage = null;
        Bundle args = getArguments();
        if (args != null) {
            startPage = args.getString("hl_key_url");
            if (startPage == null) {
                String json = args.getString("hl_key_argument");
                if (json != null) {
                    try {
                        startPage = JsonUtils.getStr(new JSONObject(json), "startpage");
                    } catch (JSONException e) {
                    }
                }
            }
        }
        return HybridApplication.getInstance(context).getAbsolutePath(startPage);
    }

    /**
     * 子Fragment管理器，容器先在本Fragment的View中查找
     */
    public final FragmentManager getChildFragmentManager() {
        // Built lazily and moved straight to this fragment's current mState, so a manager
        // requested late still catches up.
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(this, new FragmentContainer() {
                @Override
                public View findViewById(int id) {
                    // Containers are searched in this fragment's view first, then in the activity;
                    // before the view exists, only the activity is searched.
                    View v = (mView == null) ? null : mView.findViewById(id);
                    return (v == null) ? mActivity.getContainer(id) : v;
                }
            });
            mChildFragmentManager.moveToState(mState);
        }
        return mChildFragmentManager;
    }

    /**
     * Overrides of the hooks that set mCalled must call super, or checkCalled throws
     * SuperNotCalledException; the hooks that leave mCalled alone are never checked.
     */
    public void onAttach(Activity activity) {
        mCalled = true;
    }

    public void onCreate(Bundle savedInstanceState) {
        mCalled = true;
    }

    /**
     * The default null gives a fragment with no view; performCreateView then skips adding it and
     * the view-created callbacks.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        mCalled = true;
    }

    public void onStart() {
        mCalled = true;
    }

    public void onResume() {
        mCalled = true;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
        mCalled = true;
    }

    public void onPause() {
        mCalled = true;
    }

    public void onStop() {
        mCalled = true;
    }

    public void onDestroyView() {
        mCalled = true;
    }

    public void onDestroy() {
        mCalled = true;
    }

    public void onDetach() {
        mCalled = true;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onOptionsMenuClosed(Menu menu) {
    }

    /**
     * Resets the flag after a passing check, which arms it for the next perform step.
     */
    private void checkCalled(String method) {
        if (!mCalled) {
            throw new SuperNotCalledException("Fragment " + this + " did not call through to super." + method + "()");
        }
        mCalled = false;
    }

    void performAttach(FragmentActivity activity) {
        mActivity = activity;
        // Only attach clears mCalled itself; later steps rely on the reset done by the previous
        // checkCalled.
        mCalled = false;
        onAttach(activity);
        checkCalled("onAttach");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onAttach(this, activity);
        }
    }

    void performCreate() {
        // Every step in this class passes null as saved state, to the hook and to the listener
        // alike.
        onCreate(null);
        checkCalled("onCreate");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onCreate(this, null);
        }
        // Children are created only after the parent's own hook and listener have run.
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(CREATED);
        }
    }

    void performCreateView(ViewGroup container) {
        // The container may be null, as DialogFragment passes it; the view is then not added
        // anywhere.
        mContainer = container;
        mView = onCreateView(getLayoutInflater(null), container, null);
        if (mView != null) {
            // A view that already has a parent stays where it is; only an unparented view is
            // added.
            if (container != null && mView.getParent() == null) {
                container.addView(mView);
            }
            onViewCreated(mView, null);
            FragmentListener l = getFragmentListener();
            if (l != null) {
                l.onViewCreated(this, mView, null);
            }
        }
    }

    void performActivityCreated() {
        onActivityCreated(null);
        checkCalled("onActivityCreated");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onActivityCreated(this, null);
            // onViewStateRestored fires right after onActivityCreated, for the listener only;
            // Fragment has no hook of its own for it.
            l.onViewStateRestored(this, null);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(ACTIVITY_CREATED);
        }
    }

    void performStart() {
        onStart();
        checkCalled("onStart");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onStart(this);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(STARTED);
        }
    }

    void performResume() {
        onResume();
        checkCalled("onResume");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onResume(this);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(RESUMED);
        }
    }

    void performPause() {
        // Children go back to STARTED before the parent's onPause runs.
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(STARTED);
        }
        onPause();
        checkCalled("onPause");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onPause(this);
        }
    }

    void performStop() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(ACTIVITY_CREATED);
        }
        onStop();
        checkCalled("onStop");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onStop(this);
        }
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(CREATED);
        }
        onDestroyView();
        checkCalled("onDestroyView");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onDestroyView(this);
        }
        // The view is removed from whatever parent holds it, which need not be mContainer; both
        // references are then dropped so the next performCreateView builds a fresh view.
        if (mView != null && mView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        }
        mView = null;
        mContainer = null;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.moveToState(INITIALIZING);
        }
        onDestroy();
        checkCalled("onDestroy");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onDestroy(this);
        }
    }

    void performDetach() {
        onDetach();
        checkCalled("onDetach");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onDetach(this);
        }
        // A later getChildFragmentManager builds a new child manager.
        mActivity = null;
        mChildFragmentManager = null;
    }

    /**
     * No checkCalled here because onSaveInstanceState never sets mCalled; children save into the
     * same outState.
     */
    void performSaveInstanceState(Bundle outState) {
        onSaveInstanceState(outState);
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onSaveInstanceState(this, outState);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchSaveInstanceState(outState);
        }
    }

    void performConfigurationChanged(Configuration newConfig) {
        onConfigurationChanged(newConfig);
        checkCalled("onConfigurationChanged");
        FragmentListener l = getFragmentListener();
        if (l != null) {
            l.onConfigurationChanged(this, newConfig);
        }
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchConfigurationChanged(newConfig);
        }
    }
}
