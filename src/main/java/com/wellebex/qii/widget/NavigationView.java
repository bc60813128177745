/*
 * Builds a fixed row with a small ProgressBar followed by a label, both centered. It holds no
 * state and has no methods to change it.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表末尾的"加载更多"行
 */
public class NavigationView extends LinearLayout {

	/**
	 * Only this code constructor exists; inflating from XML needs a constructor that also takes an
	 * AttributeSet.
	 */
	public NavigationView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView tv = new TextView(context);
		tv.setText("加载中...");
		addView(tv);
	}
}
