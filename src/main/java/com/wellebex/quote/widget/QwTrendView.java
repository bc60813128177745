/*
 * Draws an intraday chart on each onDraw: calcLimits scans the loaded points for the price range
 * and largest volume, measureChart splits the view into a price area and a volume area, then the
 * frame, the price and average lines with fill, the volume bars and the axis labels are drawn. The
 * price range is symmetric about the previous close, so the middle line is the previous close.
 * Points are read from the TrendViewModel by index until it returns null, and their x positions
 * spread the full session's minute count over the price area. All steps share one Paint and set
 * its style, colour and width before use.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.model.TradeTime;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;
import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quotewidget.R;

import java.util.ArrayList;

/**
 * 分时图: 价格线(带填充), 均价线, 成交量柱. 价格坐标以昨收为中心上下对称, 右侧为涨跌幅.
 */
public class QwTrendView extends View {

	/**
	 * Used when the stock's type gives no trade times.
	 */
	private static final int DEFAULT_TREND_COUNT = 241;

	protected Paint mPaint;
	protected Rect mTrendChartRect;// 价格区
	protected Rect mVolumeChartRect;// 成交量区
	protected TrendViewModel mViewModel;
	protected int mBorderWidth;
	protected int mLeftAxisWidth;
	protected int mRightAxisWidth;
	/**
	 * When true, labels are drawn inside the chart and no side margins are reserved.
	 */
	public boolean mIsDrawAxisInside;// 是否绘制坐标轴在分区表内部

	protected double mUpLimit;// 价格上边界
	protected double mDownLimit;// 价格下边界
	/**
	 * Largest volume among loaded points; 0 means no bars are drawn.
	 */
	protected long mMaxVolume;

	public QwTrendView(Context context) {
		super(context);
		init();
	}

	public QwTrendView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		// Falls back to 20 pixels when the shared font size is not positive.
		mPaint.setTextSize(DimensionUtils.FONT_SIZE_12 > 0 ? DimensionUtils.FONT_SIZE_12 : 20);
		mBorderWidth = 1;
		mTrendChartRect = new Rect();
		mVolumeChartRect = new Rect();
	}

	public void setTrendViewModel(TrendViewModel viewModel) {
		mViewModel = viewModel;
	}

	public void setIsDrawAxisInside(boolean b) {
		mIsDrawAxisInside = b;
	}

	/**
	 * 昨收价, 股票中没有时取实时行情中的
	 */
	protected double getPreClose() {
		Stock stock = mViewModel.getStock();
		// A preClose of 0 counts as missing and is taken from the realtime data; with neither
		// present the result stays 0.
		double preClose = stock == null ? 0 : stock.getPreClosePrice();
		Realtime realtime = mViewModel.getRealtime();
		if (preClose == 0 && realtime != null) {
			preClose = realtime.getPreClosePrice();
		}
		return preClose;
	}

	/**
	 * 全天的分钟数(点数): 各交易时段分钟数之和加1(开盘点)
	 */
	protected int getTotalCount() {
		TypeItem typeItem = QuoteUtils.getTypeItem(mViewModel.getStock());
		ArrayList<TradeTime> tradeTimes = typeItem == null ? null : typeItem.getTradeTimes();
		if (tradeTimes == null || tradeTimes.isEmpty()) {
			return DEFAULT_TREND_COUNT;
		}
		// Starts at 1 for the opening point; each session then adds its length in minutes.
		int count = 1;
		for (TradeTime tradeTime : tradeTimes) {
			// Times are HHMM integers turned into minutes of the day. Example: open 930 gives 570,
			// close 1130 gives 690, adding 120.
			int open = tradeTime.getOpen() / 100 * 60 + tradeTime.getOpen() % 100;
			int close = tradeTime.getClose() / 100 * 60 + tradeTime.getClose() % 100;
			// A session closing past midnight has close below open, so a day is added. Example:
			// 2100 to 230 gives 1260 and 150 + 1440, adding 330.
			if (close < open) {
				close += 24 * 60;
			}
			count += close - open;
		}
		return count;
	}

	/**
	 * 已有的分时点数
	 */
	protected int getDataCount() {
		int count = 0;
		// Counts by probing indexes until getTrendItem returns null, so the model must return null
		// past its last point; the probe runs again on every call.
		while (mViewModel.getTrendItem(count) != null) {
			count++;
		}
		return count;
	}

	/**
	 * 计算价格上下边界(以昨收为中心, 取离昨收最远的价格或均价)和最大成交量
	 */
	protected void calcLimits() {
		double preClose = getPreClose();
		double maxDiff = 0;
		mMaxVolume = 0;
		int count = getDataCount();
		for (int i = 0; i < count; i++) {
			StockTrendItem item = mViewModel.getTrendItem(i);
			maxDiff = Math.max(maxDiff, Math.abs(item.getPrice() - preClose));
			// A non-positive average is skipped so a missing average does not widen the range.
			if (item.getWavg() > 0) {
				maxDiff = Math.max(maxDiff, Math.abs(item.getWavg() - preClose));
			}
			mMaxVolume = Math.max(mMaxVolume, item.getVol());
		}
		// Flat or empty data would give a zero range; 1% of preClose keeps the scale usable.
		// Example: preClose 20.00 with no movement gives limits 20.20 and 19.80; a non-positive
		// preClose uses 0.01.
		if (maxDiff == 0) {
			// 没有波动时上下各留昨收的1%
			maxDiff = preClose > 0 ? preClose * 0.01 : 0.01;
		}
		mUpLimit = preClose + maxDiff;
		mDownLimit = preClose - maxDiff;
	}

	protected void measureChart() {
		int width = getWidth();
		int height = getHeight();
		if (!mIsDrawAxisInside) {
			// The left margin fits the upper-limit price text and the right margin the sample text
			// "+10.00%", each measured width plus 0.5 then rounded.
			mLeftAxisWidth = Math.round(mPaint.measureText(FormatUtils.formatPrice(mViewModel.getStock(), mUpLimit)) + 0.5f);
			mRightAxisWidth = Math.round(mPaint.measureText("+10.00%") + 0.5f);
		} else {
			mLeftAxisWidth = 0;
			mRightAxisWidth = 0;
		}
		int textHeight = DimensionUtils.getTextHeight(mPaint);
		// Leaves a band below the price area for time labels plus 4 pixels.
		int chartBottom = height - textHeight - 4;
		// The price area takes two thirds of the height above that band, the volume area what is
		// left below it. Example: height 300, text 20, border 1 give chartBottom 276, price bottom
		// 1 + 275 * 2 / 3 = 184, volume from 208 to 299.
		mTrendChartRect.set(mBorderWidth + mLeftAxisWidth, mBorderWidth, width - mBorderWidth - mRightAxisWidth,
				mBorderWidth + (chartBottom - mBorderWidth) * 2 / 3);
		mVolumeChartRect.set(mTrendChartRect.left, mTrendChartRect.bottom + textHeight + 4, mTrendChartRect.right,
				height - mBorderWidth);
	}

	protected float getSingleItemWidth() {
		// Spreads total - 1 gaps over the width so the first point sits on the left edge and a
		// full day's last point on the right. Example: 241 points over 480 pixels give 2 pixels
		// per minute; Math.max keeps the divisor at least 1.
		return mTrendChartRect.width() / (float) Math.max(1, getTotalCount() - 1);
	}

	protected float getCorrectPriceY(double price) {
		// Avoids dividing by a zero range.
		if (mUpLimit == mDownLimit) {
			return mTrendChartRect.centerY();
		}
		// Maps mDownLimit to the bottom and mUpLimit to the top linearly. Example: limits 19.80 to
		// 20.20 with height 200 put 20.00 100 pixels above the bottom.
		return (float) (mTrendChartRect.bottom - (price - mDownLimit) / (mUpLimit - mDownLimit) * mTrendChartRect.height());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Nothing is drawn before a view model is set or before the view has a size.
		if (mViewModel == null || getWidth() <= 0 || getHeight() <= 0) {
			return;
		}
		// Order matters: measureChart uses mUpLimit for the left margin, and every draw step uses
		// the rectangles and limits set here.
		calcLimits();
		measureChart();
		drawFrame(canvas);
		drawTrend(canvas);
		drawAxis(canvas);
	}

	private void drawFrame(Canvas canvas) {
		mPaint.setColor(ColorUtils.BORDER_COLOR);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		canvas.drawRect(mTrendChartRect, mPaint);
		canvas.drawRect(mVolumeChartRect, mPaint);
		// Marks the previous close, since the limits are symmetric about it.
		float middle = mTrendChartRect.centerY();
		canvas.drawLine(mTrendChartRect.left, middle, mTrendChartRect.right, middle, mPaint);
	}

	private void drawTrend(Canvas canvas) {
		int count = getDataCount();
		if (count == 0) {
			return;
		}
		float w = getSingleItemWidth();
		double preClose = getPreClose();
		Path pricePath = new Path();
		Path fillPath = new Path();
		Path avgPath = new Path();
		float volHeight = mVolumeChartRect.height();
		mPaint.setStyle(Paint.Style.STROKE);
		for (int i = 0; i < count; i++) {
			StockTrendItem item = mViewModel.getTrendItem(i);
			float x = mTrendChartRect.left + i * w;
			float y = getCorrectPriceY(item.getPrice());
			// Without a positive average the average line follows the price.
			float avgY = getCorrectPriceY(item.getWavg() > 0 ? item.getWavg() : item.getPrice());
			if (i == 0) {
				pricePath.moveTo(x, y);
				// The fill starts at the bottom under the first point, follows the price line,
				// then drops back to the bottom at the last point before closing.
				fillPath.moveTo(x, mTrendChartRect.bottom);
				avgPath.moveTo(x, avgY);
			} else {
				pricePath.lineTo(x, y);
				avgPath.lineTo(x, avgY);
			}
			fillPath.lineTo(x, y);
			if (mMaxVolume > 0) {
				// Each bar's colour compares its price with the previous point's, and the first
				// with the previous close.
				double prevPrice = i == 0 ? preClose : mViewModel.getTrendItem(i - 1).getPrice();
				mPaint.setColor(ColorUtils.getColor(item.getPrice(), prevPrice));
				mPaint.setStrokeWidth(mBorderWidth);
				// Example: a volume half of mMaxVolume in a 90-pixel area gives a 45-pixel bar.
				float top = mVolumeChartRect.bottom - item.getVol() * volHeight / mMaxVolume;
				canvas.drawLine(x, mVolumeChartRect.bottom, x, top, mPaint);
			}
		}
		fillPath.lineTo(mTrendChartRect.left + (count - 1) * w, mTrendChartRect.bottom);
		fillPath.close();

		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(ColorUtils.TREND_PRICE_LINE_COLOR_BG);
		// Fill is drawn before the lines so it lies beneath them.
		canvas.drawPath(fillPath, mPaint);

		mPaint.setStyle(Paint.Style.STROKE);
		// Lines use a dimension resource width, not mBorderWidth.
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.qii_trend_line_width));
		mPaint.setColor(ColorUtils.TREND_PRICE_LINE_COLOR);
		canvas.drawPath(pricePath, mPaint);
		mPaint.setColor(0xFFFFA500);
		canvas.drawPath(avgPath, mPaint);
	}

	/**
	 * 左侧价格(上, 昨收, 下), 右侧涨跌幅, 底部时间
	 */
	private void drawAxis(Canvas canvas) {
		double preClose = getPreClose();
		Stock stock = mViewModel.getStock();
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(0);
		int textHeight = DimensionUtils.getTextHeight(mPaint);
		// Upper limit, previous close and lower limit are labelled at the top, middle and bottom
		// of the price area, each coloured against the previous close.
		double[] prices = { mUpLimit, preClose, mDownLimit };
		float[] ys = { mTrendChartRect.top + textHeight, mTrendChartRect.centerY() + textHeight / 2f,
				mTrendChartRect.bottom - 2 };
		for (int i = 0; i < prices.length; i++) {
			mPaint.setColor(ColorUtils.getColor(prices[i], preClose));
			String price = FormatUtils.formatPrice(stock, prices[i]);
			// With no previous close the percent shows "--" and no division happens.
			String percent = preClose == 0 ? "--" : FormatUtils.formatPercent((prices[i] - preClose) / preClose);
			if (mIsDrawAxisInside) {
				canvas.drawText(price, mTrendChartRect.left + 2, ys[i], mPaint);
				canvas.drawText(percent, mTrendChartRect.right - mPaint.measureText(percent) - 2, ys[i], mPaint);
			} else {
				canvas.drawText(price, mBorderWidth, ys[i], mPaint);
				canvas.drawText(percent, mTrendChartRect.right + 2, ys[i], mPaint);
			}
		}
		mPaint.setColor(ColorUtils.CHAR_COLOR);
		int total = getTotalCount();
		float timeY = mTrendChartRect.bottom + textHeight + 2;
		String start = mViewModel.getTime(0);
		// Uses the last index of the full session, not of the loaded data, so the labels span the
		// whole day.
		String end = mViewModel.getTime(total - 1);
		canvas.drawText(start, mTrendChartRect.left, timeY, mPaint);
		canvas.drawText(end, mTrendChartRect.right - mPaint.measureText(end), timeY, mPaint);
	}
}
