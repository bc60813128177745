/*
 * Supplies a ScrollView holding one QwScrollTableListContentWidget as the refreshable view of
 * QwRefreshListBodyWidget, swaps the pull labels for page-turn strings, and tells the base class
 * when the scroll sits at the top or bottom so a pull may start.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import com.wellebex.quotewidget.R;

/**
 * 滚动表格的内容区: 可上下滚动, 在顶部下拉翻到上一页(模式1), 在底部上拉翻到下一页(模式2)
 */
public class QwScrollTableRefreshListWidget extends QwRefreshListBodyWidget<ScrollView> {

	public QwScrollTableRefreshListWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDownLabel = R.string.PullDownTurnPage;
		mReleaseDownLabel = R.string.ReleaseDownTurnPage;
		mPullUpLabel = R.string.PullUpTurnPage;
		mReleaseUpLabel = R.string.ReleaseUpTurnPage;
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView scrollView = new ScrollView(context);
		// The content widget is the ScrollView's only child; getQwScrollTableListContentWidget
		// depends on it being child 0.
		scrollView.addView(new QwScrollTableListContentWidget(context, null));
		return scrollView;
	}

	public QwScrollTableListContentWidget getQwScrollTableListContentWidget() {
		return (QwScrollTableListContentWidget) getRefreshableView().getChildAt(0);
	}

	public HorizontalScrollView getMoveableContentHsv() {
		return getQwScrollTableListContentWidget().getMoveableContentHsv();
	}

	@Override
	protected boolean isReadyForPullDown() {
		// True only at the very top, so a pull-down starts only when no rows are hidden above.
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ScrollView scrollView = getRefreshableView();
		View content = scrollView.getChildAt(0);
		// True when the visible bottom reaches the content's bottom, also when content is shorter
		// than the view. Example: content 800, view 500, scrollY 300 gives 800 <= 800.
		return content.getHeight() <= scrollView.getScrollY() + scrollView.getHeight();
	}
}
