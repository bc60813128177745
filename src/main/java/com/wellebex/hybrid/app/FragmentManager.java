/*
 * Tracks which fragments a host shows and drives each one through its lifecycle callbacks. Every
 * transaction and pop becomes a Runnable drained by run(). Each operation edits mAdded, mActive
 * and the fragment's flags, then moveToState steps the fragment toward the state that targetState
 * derives from those flags and the host's mCurState. The host moves all fragments at once through
 * moveToState(int). FragmentTransaction shares mAdded and mEnterAnim with this class and sets the
 * animation for each operation before the fragment's view is created.
 */
package com.wellebex.hybrid.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;

/**
 * 管理一个宿主（FragmentActivity或父Fragment）中的Fragment及其回退栈。
 * 事务在commit时立即执行；在执行过程中再次提交的事务或出栈排队，当前执行结束后依次执行。
 */
public class FragmentManager {
    /**
     * Flag bit for popBackStack: also pop the matched entry, plus any entries directly below it
     * that match too.
     */
    public static final int POP_BACK_STACK_INCLUSIVE = 1;

    /**
     * Exactly one of mHost and mParent is set, depending on the constructor; getActivity reads
     * whichever one was filled in.
     */
    private final FragmentActivity mHost;
    private final Fragment mParent;
    private final FragmentContainer mContainer;

    /** 显示中的Fragment，按添加顺序 */
    final ArrayList<Fragment> mAdded = new ArrayList<Fragment>();
    /** 所有持有实例的Fragment（含分离的及回退栈中被移除的） */
    final ArrayList<Fragment> mActive = new ArrayList<Fragment>();
    /**
     * Entries in commit order. An entry's mIndex is its position when it was pushed, so after a
     * pop the next pushed entry reuses that id.
     */
    final ArrayList<FragmentTransaction> mBackStack = new ArrayList<FragmentTransaction>();
    /**
     * FIFO queue of pending actions; mExecuting is true while run() drains it.
     */
    private final ArrayList<Runnable> mPending = new ArrayList<Runnable>();
    private boolean mExecuting = false;
    /**
     * Starts at INITIALIZING, so fragments added before the host first calls moveToState(int) get
     * no lifecycle callbacks yet.
     */
    private int mCurState = Fragment.INITIALIZING;
    /** 当前执行操作的进入动画 */
    int mEnterAnim = 0;

    FragmentManager(FragmentActivity host, FragmentContainer container) {
        mHost = host;
        mParent = null;
        mContainer = container;
    }

    FragmentManager(Fragment parent, FragmentContainer container) {
        mHost = null;
        mParent = parent;
        mContainer = container;
    }

    FragmentActivity getActivity() {
        // A child manager reads mParent.mActivity at call time, not in the constructor.
        return (mParent != null) ? mParent.mActivity : mHost;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    public void popBackStack() {
        popBackStack(null, -1, 0);
    }

    public void popBackStack(String name, int flags) {
        popBackStack(name, -1, flags);
    }

    /**
     * @param id commit返回的回退栈ID，从0开始按提交顺序编号
     */
    public void popBackStack(int id, int flags) {
        popBackStack(null, id, flags);
    }

    public Fragment findFragmentByTag(String tag) {
        // Searching mActive rather than mAdded also finds detached fragments and fragments that a
        // back stack entry removed; a null tag never matches.
        for (Fragment f : mActive) {
            if (tag != null && tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    /**
     * 当前显示的Fragment：最后添加且未移除、未分离的Fragment
     */
    public Fragment getCurrentFragment() {
        // The last fragment added, whichever container it sits in.
        return mAdded.isEmpty() ? null : mAdded.get(mAdded.size() - 1);
    }

    /**
     * If run() is already draining the queue, the transaction is only queued here, so the returned
     * id is still -1.
     */
    int enqueue(final FragmentTransaction trans) {
        run(new Runnable() {
            @Override
            public void run() {
                trans.execute();
                // The id is assigned after execute and equals the stack size before the push, so
                // the first entry gets 0 and the next gets 1.
                if (trans.mAddToBackStack) {
                    trans.mIndex = mBackStack.size();
                    mBackStack.add(trans);
                }
            }
        });
        return trans.mIndex;
    }

    /**
     * Computes index, the highest stack position to keep, then pops every entry above it from the
     * top down. Example with entries named A, B and C: no name, id or flag gives index 1 and pops
     * C. Name B gives index 1 and pops C. Name B with POP_BACK_STACK_INCLUSIVE walks on to index 0
     * and pops C and B.
     */
    private void popBackStack(final String name, final int id, final int flags) {
        run(new Runnable() {
            @Override
            public void run() {
                int index;
                if (mBackStack.isEmpty()) {
                    return;
                }
                // A plain pop drops only the top entry; an empty stack already returned above.
                if (name == null && id < 0 && (flags & POP_BACK_STACK_INCLUSIVE) == 0) {
                    index = mBackStack.size() - 2;
                } else {
                    index = mBackStack.size() - 1;
                    while (index >= 0 && !matches(mBackStack.get(index), name, id)) {
                        index--;
                    }
                    // A name or id that no entry matches pops nothing. With neither given, every
                    // entry matches, so the inclusive loop reaches -1 and clears the whole stack.
                    if (index < 0 && (name != null || id >= 0)) {
                        return;
                    }
                    if ((flags & POP_BACK_STACK_INCLUSIVE) != 0) {
                        while (index >= 0 && matches(mBackStack.get(index), name, id)) {
                            index--;
                        }
                    }
                }
                // Each popped transaction undoes its own operations before the entry below it is
                // popped.
                while (mBackStack.size() - 1 > index) {
                    mBackStack.remove(mBackStack.size() - 1).popFromBackStack();
                }
            }
        });
    }

    private static boolean matches(FragmentTransaction trans, String name, int id) {
        // With neither a name nor an id given, any entry matches.
        return (name != null && name.equals(trans.mName)) || (id >= 0 && id == trans.mIndex)
                || (name == null && id < 0);
    }

    /**
     * Actions run in the order queued. A call made while an action is running, such as a commit
     * from a fragment's onCreate, only appends and returns, and the outer loop runs it afterwards.
     * The finally clears mExecuting even when an action throws; actions still queued at that point
     * run on the next call.
     */
    private void run(Runnable action) {
        mPending.add(action);
        if (mExecuting) {
            return;
        }
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
            }
        } finally {
            mExecuting = false;
        }
    }

    void addFragment(Fragment f) {
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        // Clearing mRemoving lets a fragment that a pop re-adds keep its instance. The mAdded flag
        // stops it from being listed twice.
        f.mRemoving = false;
        if (!f.mDetached && !f.mAdded) {
            mAdded.add(f);
            f.mAdded = true;
        }
        moveToState(f, targetState(f));
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        f.mRemoving = true;
        // targetState decides the outcome: the fragment is destroyed if no back stack entry still
        // refers to it, and otherwise only loses its view.
        moveToState(f, targetState(f));
    }

    void detachFragment(Fragment f) {
        // A detached fragment stays in mActive at no more than CREATED, so it keeps its instance
        // but not its view. A second call does nothing.
        if (!f.mDetached) {
            f.mDetached = true;
            mAdded.remove(f);
            f.mAdded = false;
            moveToState(f, targetState(f));
        }
    }

    void attachFragment(Fragment f) {
        if (f.mDetached) {
            f.mDetached = false;
            if (!f.mAdded) {
                // It rejoins mAdded at the end, so it becomes the current fragment.
                mAdded.add(f);
                f.mAdded = true;
            }
            moveToState(f, targetState(f));
        }
    }

    /**
     * Example with the host RESUMED: an added fragment goes to RESUMED. A removed fragment with
     * mBackStackNesting 0 goes to INITIALIZING and is destroyed. A detached fragment, or a removed
     * one still held by a back stack entry, goes to CREATED. The min means such fragments are
     * never raised above the host's own state.
     */
    private int targetState(Fragment f) {
        if (f.mAdded) {
            return mCurState;
        }
        if (f.mRemoving && f.mBackStackNesting == 0) {
            return Fragment.INITIALIZING;
        }
        return Math.min(mCurState, Fragment.CREATED);
    }

    /**
     * 宿主状态改变时，所有Fragment跟随到对应状态
     */
    void moveToState(int state) {
        mCurState = state;
        // Iterates over a copy because lowering a fragment to INITIALIZING removes it from
        // mActive.
        for (Fragment f : new ArrayList<Fragment>(mActive)) {
            moveToState(f, targetState(f));
        }
    }

    private void moveToState(Fragment f, int newState) {
        // Moves one state per pass with mState++ or mState--, so the cases rely on the state
        // constants being consecutive from INITIALIZING to RESUMED. Going from INITIALIZING to
        // RESUMED calls attach, create, createView, activityCreated, start and resume, in that
        // order.
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.performAttach(getActivity());
                    f.performCreate();
                    break;
                case Fragment.CREATED:
                    // A container id of 0 passes a null container to performCreateView.
                    View container = (f.mContainerId == 0) ? null : mContainer.findViewById(f.mContainerId);
                    f.performCreateView((ViewGroup) container);
                    // FragmentTransaction sets mEnterAnim only while an operation executes and
                    // resets it to 0 afterwards, so views created by host state changes or pops do
                    // not animate.
                    if (f.mView != null && mEnterAnim != 0) {
                        f.mView.startAnimation(AnimationUtils.loadAnimation(getActivity(), mEnterAnim));
                    }
                    f.performActivityCreated();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
            f.mState++;
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    f.performPause();
                    break;
                case Fragment.STARTED:
                    f.performStop();
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    // Leaving CREATED destroys and detaches the fragment and drops it from
                    // mActive, after which findFragmentByTag no longer returns it.
                    f.performDestroy();
                    f.performDetach();
                    mActive.remove(f);
                    break;
            }
            f.mState--;
        }
    }

    void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        // These dispatchers iterate copies of mAdded because callbacks may add or remove
        // fragments. Results also go to each child manager, after the fragment's own callback.
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            f.onActivityResult(requestCode, resultCode, data);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchActivityResult(requestCode, resultCode, data);
            }
        }
    }

    void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            // Unlike activity results and menu closing, this does not visit mChildFragmentManager
            // here.
            f.performConfigurationChanged(newConfig);
        }
    }

    void dispatchSaveInstanceState(Bundle outState) {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            // Only shown fragments write state; detached fragments and fragments held by the back
            // stack are skipped.
            f.performSaveInstanceState(outState);
        }
    }

    void dispatchOptionsMenuClosed(Menu menu) {
        for (Fragment f : new ArrayList<Fragment>(mAdded)) {
            f.onOptionsMenuClosed(menu);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchOptionsMenuClosed(menu);
            }
        }
    }
}
