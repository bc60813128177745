/*
 * A tab group that tracks the fragment of the checked tab and sends back presses and new-fragment
 * requests to it when it is Stackable; otherwise back presses go to FragmentGroup. Tabs are
 * selected by index through setChecked, and switchTab sets the transition animations first.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;

import com.wellebex.hybrid.HybridControl;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.Stackable;

public class TabBarGroup extends FragmentGroup implements HybridControl {
	/**
	 * Updated only when a newly checked button has a spec, so it stays null until then.
	 */
	private Fragment currentFragment = null;

	public TabBarGroup(Context context) {
		super(context);
	}

	public TabBarGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onBackPressed(Object userToken) {
		if (currentFragment != null && Stackable.class.isInstance(currentFragment)) {
			Stackable stack = Stackable.class.cast(currentFragment);
			stack.popFromStack(userToken);
		} else {
			super.onBackPressed(userToken);
		}
	}

	@Override
	public void onCreateFragment(Bundle args, Object userToken) {
		// Requests that arrive while no Stackable fragment is current are dropped.
		if (currentFragment != null && Stackable.class.isInstance(currentFragment)) {
			Stackable stack = Stackable.class.cast(currentFragment);
			stack.addToStack(args, userToken);
		}
	}

	@Override
	protected void onCheckedChanged(RadioButton oldButton, RadioButton newButton) {
		super.onCheckedChanged(oldButton, newButton);
		FragmentSpec spec = getSpec(newButton);
		if (spec != null) {
			currentFragment = spec.getFragment();
		}
	}

	public void setChecked(int postion) {

		// Positions outside 0 to getChildCount() - 1 are ignored without any error.
		if (postion >= getChildCount() || postion < 0) {
			return;
		}

		View v = getRadioButtonAt(postion);
		if (RadioButton.class.isInstance(v)) {
			RadioButton radioButton = RadioButton.class.cast(v);
			radioButton.setChecked(true);
		}
	}

	public void switchTab(int position, int animIn, int animOut) {

		// Stored before checking so they are in place when the resulting check change is handled;
		// if the tab is already checked, no change occurs.
		mAnimIn = animIn;
		mAnimOut = animOut;
		setChecked(position);
	}

	@Override
	public void onThemeChanged(Context context, String themePackage) {

	}

	public Fragment getCurrentFragment() {
		return currentFragment;
	}

	public int getStackSize() {

		int stackSize = 0;
		// Stays 0 when no fragment is current or the current one is not Stackable.
		if (currentFragment != null && Stackable.class.isInstance(currentFragment)) {
			Stackable stack = Stackable.class.cast(currentFragment);
			stackSize = stack.getStackSize();
		}

		return stackSize;
	}

}
