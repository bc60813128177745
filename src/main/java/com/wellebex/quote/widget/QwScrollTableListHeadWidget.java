/*
 * Builds the header row: each distinct column gets one title TextView, placed in the fixed part or
 * the horizontal scroller according to fixedColumn, and mColumns and mTitleViews stay parallel so
 * index i means the same column in both. Adjacent tools matched by isSameColumn collapse into one
 * title. Tapping a title cycles that column's ascending value, resets all others, redraws the
 * arrows and reports the sort. Clicks look up mColumns by index, so they act only on what the last
 * setColumns stored.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quotewidget.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚动表格的表头: 左边固定列, 右边随表格横向滚动的列; 点击可排序的列切换排序.
 * 相邻同名的列(如"名称/代码")合为一列显示.
 */
public class QwScrollTableListHeadWidget extends LinearLayout {

	/**
	 * Receives the tapped column's sort and its new ascending value.
	 */
	public interface ScrollTableTitleSortOnClickListener {
		/** ascending: 1 降序, 0 升序, -1 取消排序 */
		void changeSort(CommonTools.QUOTE_SORT sortType, int ascending);
	}

	private LinearLayout mFixedLL;
	private HorizontalScrollView mMoveableHsv;
	private LinearLayout mMoveableLL;
	/**
	 * Parallel lists: the title at index i belongs to the tool at index i.
	 */
	private List<CommonStockRankTool> mColumns = new ArrayList<CommonStockRankTool>();
	private List<TextView> mTitleViews = new ArrayList<TextView>();
	private ScrollTableTitleSortOnClickListener mSortOnClickListener;

	public QwScrollTableListHeadWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mFixedLL = new LinearLayout(context);
		mMoveableHsv = new HorizontalScrollView(context);
		mMoveableHsv.setHorizontalScrollBarEnabled(false);
		mMoveableLL = new LinearLayout(context);
		mMoveableHsv.addView(mMoveableLL);
		addView(mFixedLL);
		addView(mMoveableHsv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public HorizontalScrollView getMoveableHsv() {
		return mMoveableHsv;
	}

	public void setScrollTableTitleSortOnClickListener(ScrollTableTitleSortOnClickListener listener) {
		mSortOnClickListener = listener;
	}

	/**
	 * True before setColumns or after clear; the outer table uses it to decide whether to rebuild
	 * the header.
	 */
	public boolean isEmpty() {
		return mTitleViews.isEmpty();
	}

	public void clear() {
		mFixedLL.removeAllViews();
		mMoveableLL.removeAllViews();
		mColumns.clear();
		mTitleViews.clear();
	}

	public void setColumns(List<CommonStockRankTool> tools) {
		clear();
		if (tools == null) {
			return;
		}
		int width = getResources().getDimensionPixelSize(R.dimen.combining_view_scroll_column_width);
		int height = getResources().getDimensionPixelSize(R.dimen.scroll_table_item_height);
		for (int i = 0; i < tools.size(); i++) {
			final CommonStockRankTool tool = tools.get(i);
			// A merged tool adds no title; if sortable it replaces the stored tool so sorting acts
			// on it. Example: a non-sortable and a sortable tool both named the same and both
			// fixed give one title whose clicks sort by the second.
			if (i > 0 && isSameColumn(tools.get(i - 1), tool)) {
				if (tool.sortable) {
					mColumns.set(mColumns.size() - 1, tool);
				}
				continue;
			}
			TextView title = new TextView(getContext());
			title.setGravity(Gravity.CENTER);
			title.setText(tool.name);
			// Both 0 and Integer.MIN_VALUE mean unset, leaving the TextView's default colour.
			if (tool.headFontColor != 0 && tool.headFontColor != Integer.MIN_VALUE) {
				title.setTextColor(tool.headFontColor);
			}
			// Captured before the add, so it equals this title's position in both lists.
			final int column = mColumns.size();
			title.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onTitleClick(column);
				}
			});
			mColumns.add(tool);
			mTitleViews.add(title);
			(tool.fixedColumn ? mFixedLL : mMoveableLL).addView(title, new LayoutParams(width, height));
		}
		// Arrows come from the ascending values the tools already carry, so an earlier sort still
		// shows after a rebuild.
		showSortArrows();
	}

	/** 相邻、同名且同为固定或滚动的列合为一列 */
	static boolean isSameColumn(CommonStockRankTool a, CommonStockRankTool b) {
		// A null name never matches, so unnamed columns are never merged.
		return a.fixedColumn == b.fixedColumn && a.name != null && a.name.equals(b.name);
	}

	/** 降序 -> 升序 -> 取消排序 -> 降序 */
	private void onTitleClick(int column) {
		CommonStockRankTool tool = mColumns.get(column);
		if (!tool.sortable) {
			return;
		}
		// Maps 1 to 0, 0 to -1 and anything else to 1; a column at -1 becomes 1 after one tap.
		int ascending = tool.ascending == 1 ? 0 : tool.ascending == 0 ? -1 : 1;
		// Every column, this one included, is reset first so only one column holds a sort; the
		// tapped tool then gets its new value.
		for (CommonStockRankTool other : mColumns) {
			other.setAscending(-1);
		}
		tool.setAscending(ascending);
		showSortArrows();
		if (mSortOnClickListener != null) {
			mSortOnClickListener.changeSort(tool.sort, ascending);
		}
	}

	private void showSortArrows() {
		for (int i = 0; i < mColumns.size(); i++) {
			int ascending = mColumns.get(i).ascending;
			// 1 shows the down arrow, 0 the up arrow, and any other value passes resource 0, which
			// removes the drawable.
			int arrow = ascending == 1 ? R.drawable.common_arrow_down_gray
					: ascending == 0 ? R.drawable.common_arrow_up_gray : 0;
			mTitleViews.get(i).setCompoundDrawablesWithIntrinsicBounds(0, 0, arrow, 0);
		}
	}
}
