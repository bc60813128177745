/*
 * Supplies a ListView as the refreshable content of QwRefreshListBodyWidget. It tells the base
 * class when the list sits at its top or bottom edge, and that decides whether a pull down or a
 * pull up may start.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可下拉/上拉刷新的 ListView
 */
public class QwGeneralRefreshListWidget extends QwRefreshListBodyWidget<ListView> {

	public QwGeneralRefreshListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		// Gives the list the platform's standard list id, so code that looks a list up by that id
		// finds this one.
		listView.setId(android.R.id.list);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		// An empty list has no child and always counts as ready. Otherwise the first item must be
		// shown and must not be scrolled above the top padding.
		return first == null || (lv.getFirstVisiblePosition() == 0 && first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView lv = getRefreshableView();
		View last = lv.getChildAt(lv.getChildCount() - 1);
		// getCount includes footer views, so the very last row must be visible with its bottom
		// inside the bottom padding.
		return last == null || (lv.getLastVisiblePosition() == lv.getCount() - 1
				&& last.getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}
}
