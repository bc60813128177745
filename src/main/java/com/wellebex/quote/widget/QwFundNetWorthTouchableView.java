/*
 * Adds touch-driven focus to the fund net-worth chart: a press inside the plot picks an item
 * index, dragging moves it, and lifting or a second finger clears it. The chosen index and a show
 * flag live in two fields that onDraw reads to draw a horizontal and a vertical line crossing at
 * that item's point. Each focus change posts a redraw and, when a listener is set, reports the
 * index through onFocus; clearing reports onUnFocus.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wellebex.quote.model.StockFundNetWorthItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;

/**
 * 这个view基于QwFundNetWorthView，实现了基金净值的触屏交互功能
 */
public class QwFundNetWorthTouchableView extends QwFundNetWorthView {

	public QwFundNetWorthTouchableView(Context context) {
		super(context);
	}

	public QwFundNetWorthTouchableView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QwFundNetWorthTouchableView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFocusLine(canvas);
	}

	/**
	 * 绘制聚焦的横向和纵向线
	 * @param canvas
	 */
	private void drawFocusLine(Canvas canvas) {
		if (mIsShowFocusInfo && mViewModel != null) {
			StockFundNetWorthItem item = mViewModel.getFundNetWorthItem(mFocueIndex);
			if (item != null) {
				// Uses the same value-to-y mapping as the curve, so the crosshair lands on the
				// plotted point.
				float y = getCorrectFundNetWorthY(item.getUnitNetValue());
				float w = getSingleItemWidth();
				//曲线从左边界偏移一个w开始绘制，此处同样加上一个w
				float x = mFocueIndex * w + mFundNetWorthChartRect.left + w;
				mPaint.setColor(ColorUtils.FOCUS_LINE_COLOR);
				canvas.drawLine(mFundNetWorthChartRect.left, y, mFundNetWorthChartRect.right, y, mPaint);
				canvas.drawLine(x, mFundNetWorthChartRect.top, x, mFundNetWorthChartRect.bottom, mPaint);
				// Dot radius is four border widths, 4 px with the default border of 1.
				canvas.drawCircle(x, y, mBorderWidth * 4, mPaint);
			}
		}
	}

	/**
	 * 触屏滑动事件
	 * @param event
	 */
	private void onMove(MotionEvent event) {
		float x = event.getX() - mFundNetWorthChartRect.left;
		float y = event.getY();
		// Moves above or below the plot are ignored and keep the previous focus.
		if (0 > y || y > getTrendChartHeight()) {
			return;
		}
		if (mBorderWidth >= x) {
			x = mBorderWidth;
		} else if (x >= mChartWidth + mBorderWidth) {
			x = mChartWidth;
		}
		float w = getSingleItemWidth();
		// Example: with an item width of 5, an x offset of 12 gives index 2.
		mFocueIndex = (int) (x / w);
		//w虽然计算正确，但mFocueIndex可能越界
		int count = getVisibleCount();
		if (mFocueIndex >= count && count > 0) {
			mFocueIndex = count - 1;
		}
		repaint();
		if (mFundNetWorthEvent != null) {
			mFundNetWorthEvent.onFocus(mFocueIndex, mViewModel, this);
		}
	}

	/**
	 * 触屏按下事件响应
	 * @param event
	 * @return
	 */
	private boolean onDown(MotionEvent event) {
		float x = event.getX() - mFundNetWorthChartRect.left;
		float y = event.getY();
		float trendHeight = (float) mFundNetWorthChartRect.height();

		if (0 > y || y > trendHeight) {
			mFocueIndex = -1;
			mIsShowFocusInfo = false;
		} else if (mBorderWidth > x || x > mChartWidth + mBorderWidth) {
			mFocueIndex = -1;
			mIsShowFocusInfo = false;
		} else {
			mIsShowFocusInfo = true;
			// Maps the x offset proportionally onto the total count, e.g. 120 items over a 600 px
			// chart with x = 301 gives index 60.
			mFocueIndex = (int) (mTotalCount * x / mChartWidth);
			//mFocueIndex可能越界
			int count = getVisibleCount();
			if (mFocueIndex >= count && count > 0) {
				mFocueIndex = count - 1;
			}else if(mFocueIndex < 0){
				mFocueIndex = 0;
			}
			repaint();
			if (mFundNetWorthEvent != null) {
				mFundNetWorthEvent.onFocus(mFocueIndex, mViewModel, this);
			}
		}
		return true;
	}

	/**
	 * 覆写此方法处理 touch event
	 *
	 * @param event
	 * @return always true
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps this view receiving the move and up events of the
		// gesture.
		switch ((short) (event.getAction() & MotionEvent.ACTION_MASK)) {
			case MotionEvent.ACTION_DOWN:
				return onDown(event);
			case MotionEvent.ACTION_MOVE:
				onMove(event);
				break;
			case MotionEvent.ACTION_UP:
			// A second finger touching down ends the focus just like lifting.
			case MotionEvent.ACTION_POINTER_DOWN:
				onUp();
				break;
		}
		return true;
	}

	/**
	 * 触屏抬起事件
	 */
	private void onUp() {
		mIsShowFocusInfo = false;
		mFocueIndex = -1;
		if (mFundNetWorthEvent != null) {
			mFundNetWorthEvent.onUnFocus(mViewModel, this);
		}
		repaint();
	}

	/**
	 * 重绘视图
	 */
	private void repaint() {
		postInvalidate();
	}

	public IFundNetWorthEvent getFundNetWorthEvent() {
		return mFundNetWorthEvent;
	}

	public void setFundNetWorthEvent(IFundNetWorthEvent fundNetWorthEvent) {
		this.mFundNetWorthEvent = fundNetWorthEvent;
	}

	private IFundNetWorthEvent mFundNetWorthEvent;

	/**
	 * Listener for focus changes; onFocus gets the clamped index after a press or drag inside the
	 * plot, onUnFocus fires when focus is cleared.
	 */
	public interface IFundNetWorthEvent {
		void onFocus(int focusIndex, FundNetWorthViewModel viewmodel,
				QwFundNetWorthTouchableView fundTouchView);

		void onUnFocus(FundNetWorthViewModel viewmodel,
				QwFundNetWorthTouchableView fundTouchView);
	}

	protected boolean mIsShowFocusInfo;// 是否显示文字信息
	/**
	 * Set to -1 whenever focus is cleared by a press outside the plot or by onUp.
	 */
	int mFocueIndex;// 关注的索引
}
