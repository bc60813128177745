/*
 * Horizontal tab strip built from a list of CommonStockRankTool headers. Each tab is a label over
 * an underline, and the selected tab is colored and underlined. setColumnHeader and setScroll must
 * come before buildScrollNavigateView, which rebuilds all tabs and selects the first without
 * notifying the listener. A tab click selects that tab and passes its flag to the listener. In
 * non-scrolling mode the tabs share the width equally and the strip ignores drags.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quotewidget.R;

import java.util.ArrayList;

/**
 * 横向的导航标签条, 选中的标签下有一条线. 点击标签时把它的 flag 交给 CommonColumnHeaderListener.loadData
 */
public class QwScrollNavigateView extends HorizontalScrollView {

	private ArrayList<CommonStockRankTool> mColumnHeader = new ArrayList<CommonStockRankTool>();
	private CommonColumnHeaderListener mCommonColumnHeaderListener;
	private LinearLayout mTabsLayout;
	private boolean mIsScroll = true;// 能否横向滚动; 不能时各标签平分宽度
	private String mType;
	private int mSelectedIndex;

	public QwScrollNavigateView(Context context) {
		this(context, null);
	}

	public QwScrollNavigateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		setBackgroundColor(getResources().getColor(R.color.common_hsv_bg));
		mTabsLayout = new LinearLayout(context);
		mTabsLayout.setOrientation(LinearLayout.HORIZONTAL);
		addView(mTabsLayout, new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(R.dimen.navigate_bar_height)));
	}

	public void setColumnHeader(ArrayList<CommonStockRankTool> columnHeader) {
		mColumnHeader = columnHeader;
	}

	public void setCommonColumnHeaderListener(CommonColumnHeaderListener listener) {
		mCommonColumnHeaderListener = listener;
	}

	public void setScroll(boolean isScroll) {
		mIsScroll = isScroll;
		// Fill-viewport lets the tabs layout stretch to the full width so the equal weights have
		// space to divide.
		setFillViewport(!isScroll);
	}

	public void setType(String type) {
		mType = type;
	}

	/**
	 * 按表头建立标签, 第一个为选中
	 */
	public void buildScrollNavigateView() {
		mTabsLayout.removeAllViews();
		mSelectedIndex = 0;
		int padding = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < mColumnHeader.size(); i++) {
			final int index = i;
			LinearLayout tab = new LinearLayout(getContext());
			tab.setOrientation(LinearLayout.VERTICAL);
			TextView tv = new TextView(getContext());
			tv.setText(mColumnHeader.get(i).name);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(padding, 0, padding, 0);
			tab.addView(tv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			View line = new View(getContext());
			tab.addView(line, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					getResources().getDimensionPixelSize(R.dimen.navigate_bar_selected_line_height)));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					selectTab(index);
					if (mCommonColumnHeaderListener != null) {
						// Selection happens before loading, and tapping the tab that is already
						// selected still requests its data again.
						mCommonColumnHeaderListener.loadData(mColumnHeader.get(index).flag);
					}
				}
			});
			// Chosen at build time, so a later setScroll needs another build to change tab widths.
			LinearLayout.LayoutParams lp = mIsScroll
					? new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
					: new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
			mTabsLayout.addView(tab, lp);
		}
		selectTab(0);
	}

	private void selectTab(int index) {
		mSelectedIndex = index;
		for (int i = 0; i < mTabsLayout.getChildCount(); i++) {
			LinearLayout tab = (LinearLayout) mTabsLayout.getChildAt(i);
			// Tabs and headers are matched by position, so headers replaced after building must be
			// followed by a rebuild.
			CommonStockRankTool header = mColumnHeader.get(i);
			boolean selected = i == index;
			int color = selected ? header.selectedFontColor : header.headFontColor;
			// Integer.MIN_VALUE and 0 both mean no color was given and fall back to the color
			// resources, so a header color of 0 always falls back too.
			if (color == Integer.MIN_VALUE || color == 0) {
				color = getResources().getColor(selected ? R.color.common_hsv_tv_selected : R.color.common_hsv_tv_default);
			}
			((TextView) tab.getChildAt(0)).setTextColor(color);
			// The underline takes the tab's text color when selected and the color value 0
			// otherwise.
			tab.getChildAt(1).setBackgroundColor(selected ? color : 0);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When scrolling is off, neither interception nor the strip's own touch handling runs, so
		// the strip never scrolls and taps reach the tabs.
		return mIsScroll && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return mIsScroll && super.onTouchEvent(ev);
	}

	public interface CommonColumnHeaderListener {
		void loadData(String flag);
	}
}
