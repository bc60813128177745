/*
 * Radio-group tab bar that shows one fragment per tab in a host container. addSpec attaches a
 * FragmentSpec to a button through a view tag, setup supplies the fragment manager and container
 * id, and show() turns on switching; until then, selection changes are only recorded. Each checked
 * change runs the internal listener, which swaps fragments and then calls the caller's listener.
 * Back and create requests go to the current tab's fragment when it is Stackable.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.FragmentManager;
import com.wellebex.hybrid.app.FragmentTransaction;
import com.wellebex.hybrid.app.Stackable;
import com.wellebex.hybrid.utils.ResUtil;

/**
 * 页签组：每个RadioButton对应一个FragmentSpec，选中时在容器中切换到对应的Fragment
 */
public class FragmentGroup extends RadioGroup {
    public static final String TAG = FragmentGroup.class.getSimpleName();
    /** 页签View保存FragmentSpec的Tag key */
    private static final int TAG_KEY_SPEC = ResUtil.generateId();
    /** 页签View保存所属FragmentGroup的Tag key */
    public static final int TAG_KEY_FRAGMENTGROUP_ID = ResUtil.generateId();

    /** 下一次切换的动画，切换后清零 */
    protected int mAnimIn = 0, mAnimOut = 0;

    private FragmentManager fragmentManager = null;
    private int containerId = 0;
    /**
     * False until show(), so checks made while the bar is being built commit no fragment
     * transaction.
     */
    private boolean shown = false;
    private boolean enableSwitchAnimation = false;
    private RadioButton currentButton = null;
    private OnCheckedChangeListener userListener = null;

    /** 选中的页签改变时切换Fragment，再通知用户监听 */
    private final OnCheckedChangeListener defaultListener = new OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            View v = findViewById(checkedId);
            // Skips re-checks of the current button and notices for unchecked buttons, so one real
            // selection causes one switch.
            if (v instanceof RadioButton && v != currentButton && ((RadioButton) v).isChecked()) {
                RadioButton lastButton = currentButton;
                currentButton = (RadioButton) v;
                if (shown) {
                    FragmentGroup.this.onCheckedChanged(lastButton, currentButton);
                }
                // The caller's listener runs even before show(), and always after the internal
                // switch.
                if (userListener != null) {
                    userListener.onCheckedChanged(group, checkedId);
                }
            }
        }
    };

    public FragmentGroup(Context context) {
        super(context);
        // Registered through super so the override below, which only stores the caller's listener,
        // cannot replace it.
        super.setOnCheckedChangeListener(defaultListener);
    }

    public FragmentGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(defaultListener);
    }

    /**
     * 用户监听在默认的切换监听切换之后调用
     */
    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        userListener = listener;
    }

    public OnCheckedChangeListener getDefaultListener() {
        return defaultListener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Only buttons already inside the added child are tagged; buttons added to it later get no
        // group tag.
        tagButtons(child);
    }

    private void tagButtons(View view) {
        if (view instanceof RadioButton) {
            view.setTag(TAG_KEY_FRAGMENTGROUP_ID, this);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                tagButtons(group.getChildAt(i));
            }
        }
    }

    public void setEnableSwitchAnimation(boolean enable) {
        this.enableSwitchAnimation = enable;
    }

    public void addSpec(int viewId, Class<? extends Fragment> clazz, Bundle arguments, Fragment.FragmentListener listener) {
        // The arguments are cloned so later edits to the caller's bundle don't reach the fragment.
        // If the view id is not found, the spec is dropped without notice.
        Bundle args = (arguments == null) ? new Bundle() : (Bundle) arguments.clone();
        View view = findViewById(viewId);
        if (view != null) {
            view.setTag(TAG_KEY_SPEC, new FragmentSpec(viewId, clazz, args, listener));
        }
    }

    /**
     * 必须在show()之前调用
     */
    public void setup(FragmentManager manager, int containerId) {
        this.fragmentManager = manager;
        this.containerId = containerId;
    }

    /**
     * 显示选中的页签，没有选中时选中第一个
     */
    public void show() {
        if (!shown) {
            // Set before the first button is checked so the checked change that follows already
            // switches fragments.
            shown = true;
            if (currentButton != null) {
                // A button checked before show() had its switch deferred; it is replayed now with
                // no previous fragment to detach.
                onCheckedChanged(null, currentButton);
            } else {
                View first = getRadioButtonAt(0);
                if (first instanceof RadioButton) {
                    ((RadioButton) first).setChecked(true);
                }
            }
        }
    }

    /**
     * 深度优先的第position个RadioButton
     */
    public View getRadioButtonAt(int position) {
        // A one-element array lets every recursion level share and decrement the same counter.
        // Example: position 2 returns the third RadioButton met depth-first, or null if there are
        // fewer.
        int[] counter = new int[] { position };
        return findRadioButton(this, counter);
    }

    private View findRadioButton(ViewGroup group, int[] counter) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof RadioButton) {
                if (counter[0]-- == 0) {
                    return child;
                }
            } else if (child instanceof ViewGroup) {
                View found = findRadioButton((ViewGroup) child, counter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    protected FragmentSpec getSpec(RadioButton button) {
        Object spec = (button == null) ? null : button.getTag(TAG_KEY_SPEC);
        return (spec instanceof FragmentSpec) ? (FragmentSpec) spec : null;
    }

    /**
     * 分离原页签的Fragment，替换并附加新页签的Fragment（首次切换时创建）
     */
    protected void onCheckedChanged(RadioButton oldButton, RadioButton newButton) {
        if (fragmentManager == null) {
            return;
        }
        FragmentSpec lastSpec = getSpec(oldButton);
        Fragment lastFragment = (lastSpec == null) ? null : lastSpec.getFragment();
        FragmentSpec spec = getSpec(newButton);
        // Fragments are created on first selection and kept in the spec, so returning to a tab
        // reuses the same instance. If creation fails, the switch is abandoned and the old
        // fragment stays attached.
        if (spec != null && spec.fragment == null) {
            try {
                spec.fragment = spec.clazz.newInstance();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
                return;
            }
            spec.fragment.setFragmentListener(spec.listener);
            spec.fragment.setArguments(spec.arguments);
        }
        FragmentTransaction trans = fragmentManager.beginTransaction();
        // Animations apply when enabled here and, inside a FragmentActivity, also enabled there;
        // the pending ones are cleared either way so they affect one switch only.
        if (enableSwitchAnimation && (!(getContext() instanceof FragmentActivity)
                || ((FragmentActivity) getContext()).isEnableAnimation())) {
            trans.setCustomAnimations(mAnimIn, mAnimOut);
        }
        mAnimIn = 0;
        mAnimOut = 0;
        // The old fragment is detached, not removed, so its instance survives for a later attach.
        // A tab with no spec only detaches the previous one.
        if (lastFragment != null) {
            trans.detach(lastFragment);
        }
        if (spec != null) {
            // attach follows replace because a revisited tab's fragment was detached when the user
            // left it.
            trans.replace(containerId, spec.fragment);
            trans.attach(spec.fragment);
        }
        trans.commit();
    }

    private Fragment getCurrentSpecFragment() {
        FragmentSpec spec = getSpec(currentButton);
        return (spec == null) ? null : spec.getFragment();
    }

    /**
     * 当前页签的Fragment可入栈时出栈
     */
    public void onBackPressed(Object token) {
        // Does nothing when the current tab has no spec, its fragment was never created, or the
        // fragment isn't Stackable; the token is passed on unchanged.
        Fragment fragment = getCurrentSpecFragment();
        if (fragment instanceof Stackable) {
            ((Stackable) fragment).popFromStack(token);
        }
    }

    /**
     * 当前页签的Fragment可入栈时压入新页面
     */
    public void onCreateFragment(Bundle args, Object token) {
        Fragment fragment = getCurrentSpecFragment();
        if (fragment instanceof Stackable) {
            ((Stackable) fragment).addToStack(args, token);
        }
    }
}
