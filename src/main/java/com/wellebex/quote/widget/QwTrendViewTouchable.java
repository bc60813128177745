/*
 * Adds touch tracking to the chart: a touch maps its x to the nearest loaded point, stores that
 * index, redraws a crosshair through the point and reports it; lifting, cancelling or a second
 * finger clears it. The crosshair is drawn after the parent's chart so it lies on top.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.viewmodel.TrendViewModel;

/**
 * 可触摸的分时图: 按下和滑动时显示十字线并通知聚焦的分钟, 抬起时取消
 */
public class QwTrendViewTouchable extends QwTrendView {

	protected boolean mIsShowFocusInfo;// 是否显示十字线
	/**
	 * -1 means no focus; drawFocusLine checks mIsShowFocusInfo first, so this index is not looked
	 * up then.
	 */
	int mFocueIndex = -1;// 关注的索引, -1 为没有
	private ITrendEvent mTrendEvent;

	public QwTrendViewTouchable(Context context) {
		super(context);
	}

	public QwTrendViewTouchable(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawFocusLine(canvas);
	}

	private void drawFocusLine(Canvas canvas) {
		if (mIsShowFocusInfo && mViewModel != null) {
			StockTrendItem item = mViewModel.getTrendItem(mFocueIndex);
			if (item != null) {
				float y = getCorrectPriceY(item.getPrice());
				float x = mTrendChartRect.left + mFocueIndex * getSingleItemWidth();
				mPaint.setColor(ColorUtils.FOCUS_LINE_COLOR);
				mPaint.setStrokeWidth(mBorderWidth);
				canvas.drawLine(mTrendChartRect.left, y, mTrendChartRect.right, y, mPaint);
				canvas.drawLine(x, mTrendChartRect.top, x, mVolumeChartRect.bottom, mPaint);
				canvas.drawCircle(x, y, mBorderWidth * 4, mPaint);
			}
		}
	}

	/**
	 * 触点所在的分钟, 限制在已有数据内
	 */
	private void focusAt(float eventX) {
		if (mViewModel == null) {
			return;
		}
		// Rounds to the nearest point with the same spacing the drawing uses. Example: 2 pixels
		// per point and a touch 7 pixels in give 3.5, rounded to index 4.
		int index = Math.round((eventX - mTrendChartRect.left) / getSingleItemWidth());
		int count = getDataCount();
		// Touches right of the last loaded point clamp to it; with no data this yields -1 and the
		// next check returns.
		if (index >= count) {
			index = count - 1;
		}
		// Touches left of the chart are ignored and any earlier focus stays as it was.
		if (index < 0) {
			return;
		}
		mIsShowFocusInfo = true;
		mFocueIndex = index;
		postInvalidate();
		if (mTrendEvent != null) {
			mTrendEvent.onFocus(mFocueIndex, mViewModel, this);
		}
	}

	private void onUp() {
		mIsShowFocusInfo = false;
		mFocueIndex = -1;
		if (mTrendEvent != null) {
			mTrendEvent.onUnFocus(mViewModel, this);
		}
		postInvalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch ((short) (event.getAction() & MotionEvent.ACTION_MASK)) {
			case MotionEvent.ACTION_DOWN:
				// A press above the price area or below the volume area is consumed without focus;
				// later moves still focus, since ACTION_MOVE has no such check.
				if (event.getY() < mTrendChartRect.top || event.getY() > mVolumeChartRect.bottom) {
					return true;
				}
				focusAt(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				focusAt(event.getX());
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// A second finger going down clears the focus just like a lift.
			case MotionEvent.ACTION_POINTER_DOWN:
				onUp();
				break;
		}
		// Every event is consumed so this view keeps receiving the rest of the gesture.
		return true;
	}

	public void setTrendEvent(ITrendEvent trendEvent) {
		mTrendEvent = trendEvent;
	}

	public interface ITrendEvent {
		void onFocus(int focusIndex, TrendViewModel viewModel, QwTrendViewTouchable trendView);

		void onUnFocus(TrendViewModel viewModel, QwTrendViewTouchable trendView);
	}
}
