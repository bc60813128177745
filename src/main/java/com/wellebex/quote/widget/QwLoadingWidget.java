/*
 * Centered spinner with a line of text, created hidden. loadingStart and loadingFinish show or
 * hide the whole widget, and modifyLoadingClewInfo replaces the text and its color.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 页面加载中的提示: 转圈和一行文字
 */
public class QwLoadingWidget extends LinearLayout {

	private TextView mClewTV;

	public QwLoadingWidget(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		mClewTV = new TextView(context);
		mClewTV.setText("加载中...");
		mClewTV.setGravity(Gravity.CENTER);
		addView(mClewTV);
		// Stays hidden until loadingStart is called.
		setVisibility(View.GONE);
	}

	public void loadingStart() {
		setVisibility(View.VISIBLE);
	}

	public void loadingFinish() {
		setVisibility(View.GONE);
	}

	public void modifyLoadingClewInfo(String text, int color) {
		mClewTV.setText(text);
		mClewTV.setTextColor(color);
	}
}
