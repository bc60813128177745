/*
 * Builds a horizontal row of equal-width text tabs and keeps two lists, title resource ids and
 * content view ids, in the same order as the child tabs. Clicking a tab calls selectTab with its
 * position. selectTab looks up every tab's content view from the root view, so those views can sit
 * anywhere in the window. It marks only the chosen tab selected, hides the other tabs' content and
 * shows its own. Tab height is kept in pixels and applied both to existing tabs and to tabs added
 * later.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;

import java.util.ArrayList;

/**
 * 一排标签. 每个标签有标题(字符串资源)和内容视图的id; 选中时显示它的内容视图, 隐藏其他标签的,
 * 并把标题和标题资源id交给 OnTabChangeListener.
 */
public class HsTabView extends LinearLayout {

	/**
	 * Entry i of both lists belongs to child tab i, because addNewTab appends to them and adds the
	 * view in one step.
	 */
	private final ArrayList<Integer> mTitleRes = new ArrayList<Integer>();
	private final ArrayList<Integer> mContentViewIds = new ArrayList<Integer>();
	private OnTabChangeListener mOnTabChangeListener;
	private int mTabHeight;

	public HsTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		// The default is 40dp in pixels, truncated: at density 1.5 it is 60 px.
		mTabHeight = (int) (40 * getResources().getDisplayMetrics().density);
	}

	/**
	 * @param height 标签高度(dp)
	 */
	public void setTabHeight(int height) {
		mTabHeight = (int) (height * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getChildCount(); i++) {
			// Editing the existing params in place does not trigger a layout pass, so
			// requestLayout follows.
			getChildAt(i).getLayoutParams().height = mTabHeight;
		}
		requestLayout();
	}

	public void addNewTab(int titleRes, int contentViewId) {
		// The position is captured before adding, so the first tab gets 0; it stays correct only
		// while children are added solely through this method.
		final int index = getChildCount();
		mTitleRes.add(titleRes);
		mContentViewIds.add(contentViewId);
		TextView tab = new TextView(getContext());
		tab.setText(titleRes);
		tab.setGravity(Gravity.CENTER);
		tab.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectTab(index);
			}
		});
		// Width 0 with weight 1 splits the row evenly among all tabs.
		addView(tab, new LayoutParams(0, mTabHeight, 1));
	}

	public void selectTab(int index) {
		// An out-of-range index is ignored, with no selection change and no callback.
		if (index < 0 || index >= getChildCount()) {
			return;
		}
		View root = getRootView();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
			((TextView) getChildAt(i)).setTextColor(getResources().getColor(i == index ? R.color.common_hsv_tv_selected : R.color.common_hsv_tv_default));
			View content = root.findViewById(mContentViewIds.get(i));
			// Ids are compared, not views, so tabs sharing one content id never hide it: with ids
			// A, A, B, selecting tab 0 hides only B.
			if (content != null && mContentViewIds.get(i).intValue() != mContentViewIds.get(index).intValue()) {
				content.setVisibility(View.GONE);
			}
		}
		View content = root.findViewById(mContentViewIds.get(index));
		if (content != null) {
			content.setVisibility(View.VISIBLE);
		}
		if (mOnTabChangeListener != null) {
			mOnTabChangeListener.onTabChanged(((TextView) getChildAt(index)).getText(), mTitleRes.get(index));
		}
	}

	public void setOnTabChangeListener(OnTabChangeListener listener) {
		mOnTabChangeListener = listener;
	}

	public interface OnTabChangeListener {
		void onTabChanged(CharSequence title, int id);
	}
}
