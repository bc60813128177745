/*
 * Records fragment operations and applies them through FragmentManager when committed. execute()
 * replays the ops in order and sets the manager's mEnterAnim for each one. When the transaction
 * goes on the back stack, execute also raises each touched fragment's mBackStackNesting, which
 * keeps removed fragments alive at CREATED. popFromBackStack lowers those counts, then undoes the
 * ops from last to first.
 */
package com.wellebex.hybrid.app;

import java.util.ArrayList;

/**
 * 一组Fragment操作；commit后执行，加入回退栈时出栈按相反顺序撤销（出栈不带动画）
 */
public class FragmentTransaction {
    private static final int OP_REPLACE = 1;
    private static final int OP_DETACH = 2;
    private static final int OP_ATTACH = 3;

    /**
     * removed is filled during execute with the fragments a replace displaced, so a pop can add
     * them back.
     */
    private static final class Op {
        final int cmd;
        final Fragment fragment;
        final int enterAnim;
        final ArrayList<Fragment> removed = new ArrayList<Fragment>();

        Op(int cmd, Fragment fragment, int enterAnim) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.enterAnim = enterAnim;
        }
    }

    private final FragmentManager mManager;
    private final ArrayList<Op> mOps = new ArrayList<Op>();
    /**
     * Copied into each Op when the Op is created, so setCustomAnimations only affects operations
     * added after it.
     */
    private int mEnterAnim = 0;
    private boolean mCommitted = false;
    boolean mAddToBackStack = false;
    String mName;
    int mIndex = -1;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /**
     * 设置之后添加的操作的动画（View动画资源ID），进入的页面使用enterAnim
     */
    public FragmentTransaction setCustomAnimations(int enterAnim, int exitAnim) {
        mEnterAnim = enterAnim;
        return this;
    }

    /**
     * 移除容器中已显示的Fragment，再添加fragment
     */
    public FragmentTransaction replace(int containerId, Fragment fragment) {
        // The container id is set on the fragment right away, before commit.
        fragment.mContainerId = containerId;
        mOps.add(new Op(OP_REPLACE, fragment, mEnterAnim));
        return this;
    }

    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(OP_DETACH, fragment, mEnterAnim));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(OP_ATTACH, fragment, mEnterAnim));
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        mName = name;
        return this;
    }

    /**
     * @return 回退栈ID，未加入回退栈时为-1
     */
    public int commit() {
        // A transaction runs at most once; a second commit throws.
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.enqueue(this);
    }

    void execute() {
        for (Op op : mOps) {
            mManager.mEnterAnim = op.enterAnim;
            switch (op.cmd) {
                case OP_REPLACE:
                    // Iterates a copy because removeFragment edits mAdded. Every shown fragment in
                    // the same container, except the incoming one, is displaced.
                    for (Fragment old : new ArrayList<Fragment>(mManager.mAdded)) {
                        if (old != op.fragment && old.mContainerId == op.fragment.mContainerId) {
                            op.removed.add(old);
                            // Raising the nesting before removal makes targetState keep the
                            // displaced fragment at CREATED instead of destroying it; this happens
                            // only for back stack transactions.
                            bumpNesting(old);
                            mManager.removeFragment(old);
                        }
                    }
                    bumpNesting(op.fragment);
                    mManager.addFragment(op.fragment);
                    break;
                case OP_DETACH:
                    bumpNesting(op.fragment);
                    mManager.detachFragment(op.fragment);
                    break;
                default:
                    bumpNesting(op.fragment);
                    mManager.attachFragment(op.fragment);
                    break;
            }
        }
        // Reset so that later state changes do not reuse this transaction's animation.
        mManager.mEnterAnim = 0;
    }

    private void bumpNesting(Fragment f) {
        if (mAddToBackStack) {
            f.mBackStackNesting++;
        }
    }

    void popFromBackStack() {
        // Nesting is lowered for every op first, so the undo steps below see the final counts.
        // Example: replacing A with B on the back stack leaves both at nesting 1, with A at
        // CREATED. Popping brings both to 0, so B is destroyed and A is added back and gets its
        // view again, without animation.
        for (Op op : mOps) {
            op.fragment.mBackStackNesting--;
            for (Fragment old : op.removed) {
                old.mBackStackNesting--;
            }
        }
        for (int i = mOps.size() - 1; i >= 0; i--) {
            Op op = mOps.get(i);
            switch (op.cmd) {
                case OP_REPLACE:
                    mManager.removeFragment(op.fragment);
                    for (Fragment old : op.removed) {
                        mManager.addFragment(old);
                    }
                    break;
                case OP_DETACH:
                    mManager.attachFragment(op.fragment);
                    break;
                default:
                    mManager.detachFragment(op.fragment);
                    break;
            }
        }
    }
}
