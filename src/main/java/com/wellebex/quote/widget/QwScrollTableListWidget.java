/*
 * Stacks a header above a pull-to-turn-page body and keeps their horizontal scrollers in step:
 * each scroller's change listener scrolls the other to the same x. Header titles and body cells
 * are built from the same tool list at the same column width, so the scrolled columns stay over
 * their titles. Callers feed titles, default data or content, and the sort and row listeners pass
 * straight through to the header and body.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.wellebex.quote.model.CommonStockRankTool;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.List;

/**
 * 滚动表格: 表头 + 可翻页的内容; 左边的固定列不动, 右边的列表头与内容一起横向滚动.
 */
public class QwScrollTableListWidget extends LinearLayout {

	private QwScrollTableListHeadWidget mHeadWidget;
	private QwScrollTableRefreshListWidget mScrollTableListContentWidget;

	public QwScrollTableListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mHeadWidget = new QwScrollTableListHeadWidget(context, null);
		mScrollTableListContentWidget = new QwScrollTableRefreshListWidget(context, null);
		addView(mHeadWidget, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 gives the body all the height left under the header.
		addView(mScrollTableListContentWidget, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		// 表头与内容的滚动列同步横向滚动
		final HorizontalScrollView headHsv = mHeadWidget.getMoveableHsv();
		final HorizontalScrollView contentHsv = mScrollTableListContentWidget.getMoveableContentHsv();
		headHsv.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				// scrollTo on the other scroller calls back here with an x that no longer changes,
				// so the echo stops after one round.
				contentHsv.scrollTo(scrollX, 0);
			}
		});
		contentHsv.setOnScrollChangeListener(new OnScrollChangeListener() {
			@Override
			public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
				headHsv.scrollTo(scrollX, 0);
			}
		});
	}

	/** 是否可以上下拉翻页 */
	public void setTurnPage(boolean turnPage) {
		// Both pulls of the body turn pages, so this switches page turning on or off as a whole.
		mScrollTableListContentWidget.setPullToRefreshEnabled(turnPage);
	}

	/**
	 * type is not used; only tools decides the columns.
	 */
	public void setScrollTableTitle(CommonTools.ScrollTableBusinessType type, List<CommonStockRankTool> tools) {
		mHeadWidget.setColumns(tools);
	}

	/** 数据到来之前: 只显示表头, 没有行 */
	public void setScrollTableDefaultData(CommonTools.ScrollTableBusinessType type, List<CommonStockRankTool> tools) {
		mHeadWidget.setColumns(tools);
		// Rows are dropped while the header is rebuilt from tools, so the columns show with no
		// data.
		mScrollTableListContentWidget.getQwScrollTableListContentWidget().clear();
	}

	/**
	 * 显示一页数据; 表头被清空时按 tools 重建. newData 为 true(排序、翻页、切换)时回到顶部, 为 false(定时刷新)时保持位置.
	 */
	public void setScrollTableContent(CommonTools.ScrollTableBusinessType type, List<RealtimeViewModel> models,
			List<CommonStockRankTool> tools, boolean newData) {
		// The header is rebuilt only when empty, so a refresh with the same tools keeps the
		// current sort arrows.
		if (mHeadWidget.isEmpty()) {
			mHeadWidget.setColumns(tools);
		}
		mScrollTableListContentWidget.getQwScrollTableListContentWidget().setContent(type, models, tools);
		if (newData) {
			// Scrolls the vertical ScrollView to the top; the horizontal position is left as it
			// was.
			mScrollTableListContentWidget.getRefreshableView().scrollTo(0, 0);
		}
	}

	public void setScrollTableTitleSortOnClickListener(
			QwScrollTableListHeadWidget.ScrollTableTitleSortOnClickListener listener) {
		mHeadWidget.setScrollTableTitleSortOnClickListener(listener);
	}

	public void setScrollTableListItemOnClickListener(
			QwScrollTableListContentWidget.ScrollTableListItemOnClickListener listener) {
		mScrollTableListContentWidget.getQwScrollTableListContentWidget().setScrollTableListItemOnClickListener(listener);
	}

	public QwScrollTableRefreshListWidget getScrollTableRefreshView() {
		return mScrollTableListContentWidget;
	}

	public QwScrollTableRefreshListWidget getmScrollTableListContentWidget() {
		return mScrollTableListContentWidget;
	}

	/**
	 * The context argument is not used.
	 */
	public void clearScrollTableHeader(Context context) {
		mHeadWidget.clear();
	}

	/**
	 * Empties header and rows; the next setScrollTableContent rebuilds the header because it is
	 * then empty.
	 */
	public void clearScrollTableContentAllViews() {
		mHeadWidget.clear();
		mScrollTableListContentWidget.getQwScrollTableListContentWidget().clear();
	}

	public void clearScrollTableContentAllViews(Context context) {
		clearScrollTableContentAllViews();
	}
}
