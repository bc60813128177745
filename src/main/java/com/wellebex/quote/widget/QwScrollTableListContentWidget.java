/*
 * Builds the table body: for each realtime model it creates one row in a fixed vertical column and
 * a matching row in a vertical column inside a horizontal scroller, so the two halves line up by
 * index at the same height. Consecutive tools that QwScrollTableListHeadWidget.isSameColumn groups
 * share one cell stacked vertically, matching how the header merges titles. Each text comes from
 * RankViewDataUtil for the tool's key, and both halves of a row report the row's stock on click.
 * setContent always rebuilds every row from scratch.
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
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.RankStockResult;
import com.wellebex.quote.viewmodel.RankViewDataUtil;
import com.wellebex.quote.viewmodel.RealtimeViewModel;
import com.wellebex.quotewidget.R;

import java.util.List;

/**
 * 滚动表格的内容: 每只股票一行, 左边固定列, 右边可横向滚动的列; 点击一行回传该股票.
 */
public class QwScrollTableListContentWidget extends LinearLayout {

	/**
	 * Receives the stock of the tapped row, whichever half of the row was tapped.
	 */
	public interface ScrollTableListItemOnClickListener {
		void itemOnClick(Stock stock);
	}

	private LinearLayout mFixedLL;
	private HorizontalScrollView mMoveableHsv;
	private LinearLayout mMoveableLL;
	private ScrollTableListItemOnClickListener mItemOnClickListener;
	/**
	 * Integer.MIN_VALUE marks no colour set, so the business flag keeps the colour
	 * QuoteUtils.setBusiFlag gives it.
	 */
	private int mBusiFlagColor = Integer.MIN_VALUE;

	public QwScrollTableListContentWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		mFixedLL = new LinearLayout(context);
		mFixedLL.setOrientation(VERTICAL);
		mMoveableHsv = new HorizontalScrollView(context);
		mMoveableHsv.setHorizontalScrollBarEnabled(false);
		mMoveableLL = new LinearLayout(context);
		mMoveableLL.setOrientation(VERTICAL);
		mMoveableHsv.addView(mMoveableLL);
		addView(mFixedLL);
		// Zero width with weight 1 lets the scroller take all width left after the fixed column,
		// so extra columns scroll instead of widening the widget.
		addView(mMoveableHsv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public HorizontalScrollView getMoveableContentHsv() {
		return mMoveableHsv;
	}

	public void setScrollTableListItemOnClickListener(ScrollTableListItemOnClickListener listener) {
		mItemOnClickListener = listener;
	}

	/** 业务标记的文字颜色 */
	public void setmBusiFlagColor(int color) {
		mBusiFlagColor = color;
	}

	/**
	 * setContent adds one fixed and one moveable row per model, so counting the fixed side gives
	 * the row count.
	 */
	public int getRowCount() {
		return mFixedLL.getChildCount();
	}

	public void clear() {
		mFixedLL.removeAllViews();
		mMoveableLL.removeAllViews();
	}

	public void setContent(CommonTools.ScrollTableBusinessType type, List<RealtimeViewModel> models,
			List<CommonStockRankTool> tools) {
		// Rows are removed before the null check, so null models or tools leave the table empty
		// rather than showing stale rows.
		clear();
		if (models == null || tools == null) {
			return;
		}
		int width = getResources().getDimensionPixelSize(R.dimen.combining_view_scroll_column_width);
		int height = getResources().getDimensionPixelSize(R.dimen.scroll_table_item_height);
		for (final RealtimeViewModel model : models) {
			RankViewDataUtil rankData = new RankViewDataUtil();
			rankData.setRealTimeViewModel(model);
			LinearLayout fixedRow = new LinearLayout(getContext());
			LinearLayout moveableRow = new LinearLayout(getContext());
			LinearLayout cell = null;
			for (int i = 0; i < tools.size(); i++) {
				CommonStockRankTool tool = tools.get(i);
				// cell is null only for the first tool, so tools.get(i - 1) is never reached with
				// i = 0. Example: tools named A, A, B on the same side give two cells, the first
				// holding two texts.
				if (cell == null || !QwScrollTableListHeadWidget.isSameColumn(tools.get(i - 1), tool)) {
					cell = new LinearLayout(getContext());
					cell.setOrientation(VERTICAL);
					cell.setGravity(Gravity.CENTER);
					(tool.fixedColumn ? fixedRow : moveableRow).addView(cell, new LayoutParams(width, height));
				}
				cell.addView(createCellText(rankData, tool, model.getStock()));
			}
			// One listener serves both halves and captures this row's model; the listener field is
			// read at click time, so a listener set later still gets clicks.
			OnClickListener rowClick = new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mItemOnClickListener != null) {
						mItemOnClickListener.itemOnClick(model.getStock());
					}
				}
			};
			fixedRow.setOnClickListener(rowClick);
			moveableRow.setOnClickListener(rowClick);
			// Both halves use the same row height, which keeps fixed and moveable rows aligned.
			mFixedLL.addView(fixedRow, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
			mMoveableLL.addView(moveableRow, new LayoutParams(LayoutParams.WRAP_CONTENT, height));
		}
	}

	private View createCellText(RankViewDataUtil rankData, CommonStockRankTool tool, Stock stock) {
		// A contentFontColor of 0 counts as unset and becomes Integer.MIN_VALUE; the same value
		// goes to all three colour arguments, and when unset the result's own colour is used.
		int contentColor = tool.contentFontColor != 0 ? tool.contentFontColor : Integer.MIN_VALUE;
		RankStockResult result = rankData.getRankFieldValue(tool.key, contentColor, contentColor, contentColor);
		TextView text = new TextView(getContext());
		text.setGravity(Gravity.CENTER);
		text.setSingleLine();
		text.setText(result.getValue());
		text.setTextColor(contentColor != Integer.MIN_VALUE ? contentColor : result.getColor());
		// Only a tool whose key is 4097 gets the extra flag view; every other cell is the bare
		// text.
		if (tool.key != 4097) {
			return text;
		}
		// 代码后面显示业务标记
		LinearLayout codeLL = new LinearLayout(getContext());
		codeLL.setGravity(Gravity.CENTER);
		codeLL.addView(text);
		TextView busiFlag = new TextView(getContext());
		QuoteUtils.setBusiFlag(getResources(), busiFlag, null, stock);
		if (mBusiFlagColor != Integer.MIN_VALUE) {
			busiFlag.setTextColor(mBusiFlagColor);
		}
		codeLL.addView(busiFlag);
		return codeLL;
	}
}
