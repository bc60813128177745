/*
 * Stacks three areas vertically: a header widget, a content LinearLayout that takes all remaining
 * height, and a footer LinearLayout sized to its children. Callers fill content and footer through
 * the getters, and setTitle passes text to the header.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 页面基础布局: 标题栏、内容区、底部栏(纵向)
 */
public class QIIBaseLayout extends LinearLayout {

	private QiiPageHeaderWidget mTitleWidget;
	private LinearLayout mContent;
	private LinearLayout mFooter;
	private Activity mActivity;

	public QIIBaseLayout(Context context) {
		super(context);
		setOrientation(VERTICAL);
		mTitleWidget = new QiiPageHeaderWidget(context);
		addView(mTitleWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContent = new LinearLayout(context);
		mContent.setOrientation(VERTICAL);
		// The id comes from View.generateViewId, so it is unique among generated ids and does not
		// clash with another page's content area.
		mContent.setId(View.generateViewId());
		// Height 0 with weight 1 lets content take whatever height the header and footer leave.
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		mFooter = new LinearLayout(context);
		mFooter.setOrientation(VERTICAL);
		addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
	}

	public QiiPageHeaderWidget getTitleWidget() {
		return mTitleWidget;
	}

	public LinearLayout getContent() {
		return mContent;
	}

	public LinearLayout getFooter() {
		return mFooter;
	}

	public void hideFooter() {
		// GONE removes the footer from layout, so the content area grows into its space.
		mFooter.setVisibility(View.GONE);
	}

	public void setTitle(String title) {
		mTitleWidget.setTitle(title);
	}
}
