/*
 * Per-tab record that FragmentGroup stores on a button's tag. Its package-private fields are read
 * there directly, and the fragment field stays null until that group first switches to the tab.
 */
package com.wellebex.hybrid.widget;

import android.os.Bundle;

import com.wellebex.hybrid.app.Fragment;

/**
 * 一个页签对应的Fragment描述：页签View、Fragment类、参数和监听；Fragment在首次切换到该页签时创建
 */
public class FragmentSpec {
    final int viewId;
    final Class<? extends Fragment> clazz;
    final Bundle arguments;
    final Fragment.FragmentListener listener;
    Fragment fragment = null;

    FragmentSpec(int viewId, Class<? extends Fragment> clazz, Bundle arguments, Fragment.FragmentListener listener) {
        this.viewId = viewId;
        this.clazz = clazz;
        this.arguments = arguments;
        this.listener = listener;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
