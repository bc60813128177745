/*
 * Abstract adapter whose rows each hold a SwipeBaseItem. QwCanDeleteRefreshListView uses
 * getSwipeLayoutResourceId to find that item in a touched row.
 */
package com.wellebex.quote.widget.candeleterefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 行内含 SwipeBaseItem 的列表适配器: 新行由 generateView 生成并 initialize, 复用的行 updateConvertView, 然后 fillValues
 */
public abstract class SwipeBaseAdapter extends BaseAdapter {

	public abstract View generateView(int position, ViewGroup parent);

	public abstract void initialize(View target, int position);

	/**
	 * Must be the view id of the row's SwipeBaseItem for the adapter position; swipeItem casts the
	 * findViewById result, so any other view type throws ClassCastException.
	 */
	public abstract int getSwipeLayoutResourceId(int position);

	public abstract void updateConvertView(View target, int position);

	public abstract void fillValues(int position, View convertView);

	public abstract List<Integer> getOpenItems();

	public abstract Mode getMode();

	public abstract void setMode(Mode mode);

	public abstract boolean isOpen(int position);
}
