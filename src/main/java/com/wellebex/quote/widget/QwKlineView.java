/*
 * Draws a candlestick chart from a KlineViewModel in three stacked panels: price candles, volume
 * bars and one technical indicator. It also handles touch for horizontal paging and a crosshair.
 * The layout is recomputed on every draw. The visible window starts at mStartIndex and holds as
 * many bars as fit the width; -1 pins it to the newest bar. A drag moves the window through
 * scrollTo and a press sets the crosshair through focusAt, and both report to IKlineEvent. Near
 * the oldest bar the listener is asked for earlier data; after prepending that data the caller
 * must call dataAdded so the indices stay on the same bars.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quotewidget.R;

import java.util.ArrayList;

/**
 * K线图: 蜡烛线(价格区), 成交量柱, 技术指标区. 左右拖动翻看历史, 按下显示十字线.
 * 向左剩余不足100根时通知加载更早的数据; 数据加在前面时(dataAdded)保持当前的位置.
 */
public class QwKlineView extends View {

	/** 技术指标 */
	public enum TechnicalIndicatorType {
		MACD, KDJ, RSI
	}

	/**
	 * Once the left edge is fewer than this many bars from index 0, every scroll step reports
	 * onLeftDataChanged.
	 */
	private static final int LEFT_DATA_LIMIT = 100;

	protected Paint mPaint;
	protected KlineViewModel mViewModel;
	protected TechnicalIndicatorType mTechnicalIndicatorType = TechnicalIndicatorType.MACD;
	private IKlineEvent mKlineEvent;

	private final Rect mPriceRect = new Rect();
	private final Rect mVolumeRect = new Rect();
	private final Rect mIndicatorRect = new Rect();
	/**
	 * Width of one bar slot in pixels, read from a dimension resource; every x position and the
	 * drag-to-bar conversion use it.
	 */
	private float mBarWidth;

	/** 最左边显示的K线的索引, -1 表示显示最新的K线 */
	private int mStartIndex = -1;
	private float mDownX;
	/**
	 * Start index captured at touch down; drag offsets are measured from it, not from the previous
	 * move.
	 */
	private int mDownStartIndex;
	/**
	 * Set by the first move that crosses a whole bar. After that the gesture only scrolls and the
	 * crosshair stays off.
	 */
	private boolean mIsScrolling;
	private boolean mIsShowFocus;
	/**
	 * Absolute data index under the crosshair, or -1 when there is none.
	 */
	private int mFocusIndex = -1;

	public QwKlineView(Context context) {
		super(context);
		init();
	}

	public QwKlineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Falls back to 20 pixels when DimensionUtils.FONT_SIZE_12 is not positive.
		mPaint.setTextSize(DimensionUtils.FONT_SIZE_12 > 0 ? DimensionUtils.FONT_SIZE_12 : 20);
		mBarWidth = getResources().getDimension(R.dimen.kline_bar_width);
	}

	public void setData(KlineViewModel viewModel) {
		mViewModel = viewModel;
	}

	public void setKlineEvent(IKlineEvent klineEvent) {
		mKlineEvent = klineEvent;
	}

	public TechnicalIndicatorType getTechnicalIndicatorType() {
		return mTechnicalIndicatorType;
	}

	public void setTechnicalIndicatorType(TechnicalIndicatorType type) {
		mTechnicalIndicatorType = type;
		invalidate();
	}

	/**
	 * 在数据前面加入了n根更早的K线: 左边界后移n, 使画面停在原来的K线上
	 */
	public void dataAdded(int n) {
		// The -1 state follows the newest bar and needs no shift, because the newest bar is still
		// at the end.
		if (mStartIndex >= 0) {
			mStartIndex += n;
		}
		// Shifted as well, so a drag in progress keeps scrolling from the same bars.
		mDownStartIndex += n;
		if (mFocusIndex >= 0) {
			mFocusIndex += n;
		}
	}

	/** 一屏能显示的K线数 */
	int getVisibleCount() {
		// The 2 pixels are the one-pixel margins on each side of the panels. Example: width 402
		// and bar width 10 give 40 bars; a narrow view still reports at least 1.
		return Math.max(1, (int) (Math.max(0, getWidth() - 2) / mBarWidth));
	}

	/** 最左边显示的K线的索引 */
	int getStartIndex() {
		int size = mViewModel == null ? 0 : mViewModel.getDataSize();
		int maxStart = Math.max(0, size - getVisibleCount());
		// Example: 300 bars with 40 visible give maxStart 260. Then -1 maps to 260, 100 stays 100,
		// and a stored 280 is clamped to 260 without changing the field.
		return mStartIndex < 0 ? maxStart : Math.min(mStartIndex, maxStart);
	}

	private StockKlineItem getItem(int index) {
		ArrayList<StockKlineItem> datas = mViewModel == null ? null : mViewModel.getStockDatas();
		if (datas == null || index < 0 || index >= datas.size()) {
			return null;
		}
		return datas.get(index);
	}

	private void measureChart() {
		int width = getWidth();
		int height = getHeight();
		int legendHeight = getResources().getDimensionPixelSize(R.dimen.kline_M5height);
		int volumeHeight = getResources().getDimensionPixelSize(R.dimen.kline_spacetoamount_height);
		int indicatorHeight = getResources().getDimensionPixelSize(R.dimen.kline_spacetozhibiao_height);
		int textHeight = DimensionUtils.getTextHeight(mPaint);
		// 价格区占去成交量区, 指标区和它们的标题行以外的高度
		int priceBottom = Math.max(legendHeight + 1, height - 1 - indicatorHeight - volumeHeight - textHeight * 2);
		mPriceRect.set(1, legendHeight, width - 1, priceBottom);
		// Each lower panel starts one text height below the panel above it, leaving a row for its
		// title.
		mVolumeRect.set(1, priceBottom + textHeight, width - 1, priceBottom + textHeight + volumeHeight);
		mIndicatorRect.set(1, mVolumeRect.bottom + textHeight, width - 1, height - 1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewModel == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		measureChart();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(1);
		mPaint.setColor(ColorUtils.BORDER_COLOR);
		canvas.drawRect(mPriceRect, mPaint);
		canvas.drawRect(mVolumeRect, mPaint);
		canvas.drawRect(mIndicatorRect, mPaint);
		int size = mViewModel.getDataSize();
		// With no bars, only the empty panel frames are drawn.
		if (size == 0) {
			return;
		}
		int start = getStartIndex();
		int end = Math.min(size, start + getVisibleCount());
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		// Starting at 1 keeps the volume scale from dividing by zero when every visible volume is
		// 0.
		long maxVolume = 1;
		for (int i = start; i < end; i++) {
			StockKlineItem item = getItem(i);
			max = Math.max(max, item.getHighPrice());
			min = Math.min(min, item.getLowPrice());
			maxVolume = Math.max(maxVolume, item.getVolume());
		}
		// A flat window would make priceY divide by zero, so the range is widened by 0.01.
		if (max <= min) {
			max = min + 0.01;
		}
		for (int i = start; i < end; i++) {
			StockKlineItem item = getItem(i);
			// Each slot starts one pixel in and is two pixels narrower than mBarWidth, which
			// leaves a gap between candles.
			float left = mPriceRect.left + (i - start) * mBarWidth + 1;
			float right = left + mBarWidth - 2;
			float center = (left + right) / 2;
			// Colored by ColorUtils.getColor from close against open, the same helper the rank
			// rows use for last price against previous close.
			int color = ColorUtils.getColor(item.getClosePrice(), item.getOpenPrice());
			mPaint.setColor(color);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawLine(center, priceY(item.getHighPrice(), max, min), center, priceY(item.getLowPrice(), max, min), mPaint);
			float open = priceY(item.getOpenPrice(), max, min);
			float close = priceY(item.getClosePrice(), max, min);
			// The extra pixel keeps a candle whose open equals its close visible as a one-pixel
			// line.
			canvas.drawRect(left, Math.min(open, close), right, Math.max(open, close) + 1, mPaint);
			// Example: volume 500 with maxVolume 1000 in a 100-pixel panel puts the bar top 50
			// pixels above the bottom.
			float volumeTop = mVolumeRect.bottom - item.getVolume() * mVolumeRect.height() / (float) maxVolume;
			canvas.drawRect(left, volumeTop, right, mVolumeRect.bottom, mPaint);
		}
		mPaint.setColor(ColorUtils.CHAR_COLOR);
		canvas.drawText(FormatUtils.formatPrice(mViewModel.getStock(), max), mPriceRect.left + 2, mPriceRect.top + DimensionUtils.getTextHeight(mPaint), mPaint);
		canvas.drawText(FormatUtils.formatPrice(mViewModel.getStock(), min), mPriceRect.left + 2, mPriceRect.bottom - 2, mPaint);
		// Indicator and crosshair come last so they paint over the candles; the crosshair reuses
		// this window's price range.
		drawIndicator(canvas, start, end);
		drawFocus(canvas, start, max, min);
	}

	private float priceY(double price, double max, double min) {
		// Linear map with min at the bottom edge and max at the top. Example: max 12, min 10,
		// bottom 300 and height 200 put price 11 at y 200.
		return (float) (mPriceRect.bottom - (price - min) / (max - min) * mPriceRect.height());
	}

	/**
	 * 技术指标的线: MACD 为 DIF/DEA, KDJ 为 K/D/J, RSI 为 RSI6/RSI12
	 */
	private void drawIndicator(Canvas canvas, int start, int end) {
		// Indicators are computed over the whole series on every draw, so the smoothing has warmed
		// up before the visible window begins. Only the visible slice sets the vertical scale.
		int size = mViewModel.getDataSize();
		double[][] lines;
		if (mTechnicalIndicatorType == TechnicalIndicatorType.KDJ) {
			lines = calcKdj(size);
		} else if (mTechnicalIndicatorType == TechnicalIndicatorType.RSI) {
			lines = new double[][] { calcRsi(size, 6), calcRsi(size, 12) };
		} else {
			lines = calcMacd(size);
		}
		double max = -Double.MAX_VALUE;
		double min = Double.MAX_VALUE;
		for (double[] line : lines) {
			for (int i = start; i < end; i++) {
				max = Math.max(max, line[i]);
				min = Math.min(min, line[i]);
			}
		}
		if (max <= min) {
			// A flat indicator gets a range of 1 to avoid dividing by zero.
			max = min + 1;
		}
		// At most three lines are drawn (KDJ's three), one per color here.
		int[] colors = { 0xFF3E7BD0, 0xFFFFA500, 0xFFB03FB0 };
		mPaint.setStrokeWidth(1);
		for (int l = 0; l < lines.length; l++) {
			mPaint.setColor(colors[l]);
			for (int i = start + 1; i < end; i++) {
				// Each segment joins the centers of two adjacent slots, i-1 and i.
				float x0 = mIndicatorRect.left + (i - 1 - start + 0.5f) * mBarWidth;
				float x1 = x0 + mBarWidth;
				float y0 = (float) (mIndicatorRect.bottom - (lines[l][i - 1] - min) / (max - min) * mIndicatorRect.height());
				float y1 = (float) (mIndicatorRect.bottom - (lines[l][i] - min) / (max - min) * mIndicatorRect.height());
				canvas.drawLine(x0, y0, x1, y1, mPaint);
			}
		}
		mPaint.setColor(ColorUtils.CHAR_COLOR);
		// Drawn just above the panel, in the title row that measureChart leaves free.
		canvas.drawText(mTechnicalIndicatorType.toString(), mIndicatorRect.left + 2, mIndicatorRect.top - 2, mPaint);
	}

	private double[][] calcMacd(int size) {
		double[] dif = new double[size];
		double[] dea = new double[size];
		double ema12 = 0;
		double ema26 = 0;
		for (int i = 0; i < size; i++) {
			double close = getItem(i).getClosePrice();
			// Exponential averages with weight 2/(N+1): 2/13 for 12 periods, 2/27 for 26 and 2/10
			// for the 9-period DEA, each seeded with the first value.
			ema12 = i == 0 ? close : ema12 * 11 / 13 + close * 2 / 13;
			ema26 = i == 0 ? close : ema26 * 25 / 27 + close * 2 / 27;
			dif[i] = ema12 - ema26;
			dea[i] = i == 0 ? dif[i] : dea[i - 1] * 8 / 10 + dif[i] * 2 / 10;
		}
		return new double[][] { dif, dea };
	}

	private double[][] calcKdj(int size) {
		double[] k = new double[size];
		double[] d = new double[size];
		double[] j = new double[size];
		for (int i = 0; i < size; i++) {
			double high = -Double.MAX_VALUE;
			double low = Double.MAX_VALUE;
			// Nine-bar window ending at i; it is shorter at the start of the series.
			for (int n = Math.max(0, i - 8); n <= i; n++) {
				high = Math.max(high, getItem(n).getHighPrice());
				low = Math.min(low, getItem(n).getLowPrice());
			}
			// RSV places the close within the window's range; high 12, low 10 and close 11 give
			// 50. A window with no range counts as 50.
			double rsv = high == low ? 50 : (getItem(i).getClosePrice() - low) / (high - low) * 100;
			// K and D both start from 50 and move one third of the way toward the new value each
			// bar. J = 3K - 2D can leave the 0-100 range.
			k[i] = (i == 0 ? 50 : k[i - 1]) * 2 / 3 + rsv / 3;
			d[i] = (i == 0 ? 50 : d[i - 1]) * 2 / 3 + k[i] / 3;
			j[i] = 3 * k[i] - 2 * d[i];
		}
		return new double[][] { k, d, j };
	}

	private double[] calcRsi(int size, int n) {
		double[] rsi = new double[size];
		double up = 0;
		double down = 0;
		for (int i = 0; i < size; i++) {
			double change = i == 0 ? 0 : getItem(i).getClosePrice() - getItem(i - 1).getClosePrice();
			// Smoothed average gain and loss with weight 1/n; the first bar contributes no change.
			// With no movement at all the result is 50.
			up = (up * (n - 1) + Math.max(change, 0)) / n;
			down = (down * (n - 1) + Math.abs(Math.min(change, 0))) / n;
			rsi[i] = up + down == 0 ? 50 : up / (up + down) * 100;
		}
		return rsi;
	}

	private void drawFocus(Canvas canvas, int start, double max, double min) {
		// getItem returns null for -1, so nothing is drawn when there is no focus.
		StockKlineItem item = getItem(mFocusIndex);
		if (!mIsShowFocus || item == null) {
			return;
		}
		// The vertical line sits at the slot center and spans all three panels; the horizontal
		// line marks the focused close price.
		float x = mPriceRect.left + (mFocusIndex - start + 0.5f) * mBarWidth;
		float y = priceY(item.getClosePrice(), max, min);
		mPaint.setColor(ColorUtils.FOCUS_LINE_COLOR);
		canvas.drawLine(x, mPriceRect.top, x, mIndicatorRect.bottom, mPaint);
		canvas.drawLine(mPriceRect.left, y, mPriceRect.right, y, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mViewModel == null) {
			// Touches are consumed even without data, so no parent acts on them.
			return true;
		}
		switch ((short) (event.getAction() & MotionEvent.ACTION_MASK)) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getX();
				mDownStartIndex = getStartIndex();
				mIsScrolling = false;
				focusAt(event.getX());
				break;
			case MotionEvent.ACTION_MOVE:
				// Whole bars dragged, truncated toward zero. With bar width 10, a 35-pixel drag to
				// the right gives 3 and moves the window 3 bars older.
				int bars = (int) ((event.getX() - mDownX) / mBarWidth);
				if (bars != 0 || mIsScrolling) {
					if (!mIsScrolling) {
						mIsScrolling = true;
						unFocus();
					}
					scrollTo(mDownStartIndex - bars);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
			// A second finger removes the crosshair; the scrolling flag stays until the next down.
			case MotionEvent.ACTION_POINTER_DOWN:
				unFocus();
				break;
		}
		return true;
	}

	/**
	 * 把最左边的K线移到 start, 到最右时恢复跟随最新的K线
	 */
	private void scrollTo(int start) {
		int maxStart = Math.max(0, mViewModel.getDataSize() - getVisibleCount());
		// Clamps to the valid range. Reaching maxStart switches back to following the newest bar,
		// so bars later appended at the end stay in view.
		start = Math.max(0, Math.min(start, maxStart));
		mStartIndex = start == maxStart ? -1 : start;
		invalidate();
		// Fires on every scroll step within the limit, so the listener may be called many times
		// during one drag.
		if (mKlineEvent != null && start < LEFT_DATA_LIMIT) {
			mKlineEvent.onLeftDataChanged(start, mViewModel, this);
		}
	}

	private void focusAt(float x) {
		// Maps x to a slot. A touch left of the panel or beyond the data finds no item and leaves
		// the crosshair as it was.
		int index = getStartIndex() + (int) ((x - mPriceRect.left) / mBarWidth);
		if (getItem(index) == null) {
			return;
		}
		mIsShowFocus = true;
		mFocusIndex = index;
		invalidate();
		if (mKlineEvent != null) {
			mKlineEvent.onFocus(index, mViewModel, this);
		}
	}

	private void unFocus() {
		// Acts only while a crosshair is shown, so repeated up or cancel events notify onUnFocus
		// just once.
		if (mIsShowFocus) {
			mIsShowFocus = false;
			mFocusIndex = -1;
			invalidate();
			if (mKlineEvent != null) {
				mKlineEvent.onUnFocus(mViewModel, this);
			}
		}
	}

	public interface IKlineEvent {
		void onFocus(int focusIndex, KlineViewModel viewModel, QwKlineView klineView);

		void onLeftDataChanged(int left, KlineViewModel viewModel, QwKlineView klineView);

		void onUnFocus(KlineViewModel viewModel, QwKlineView klineView);
	}
}
