/*
 * Draws a line chart of fund unit net values held by a view model, over a fixed window of item
 * indexes 0 to 120. Each onDraw recomputes the plot rectangle from the view size and axis label
 * widths and draws its border. It then takes the window's max and min as limits and draws three
 * value labels, dashed month separators with dates below, and the curve with a filled area under
 * it. The limits, rectangle and item width are shared fields that the touch subclass reuses to
 * place its crosshair. Nothing is drawn until a view model is set.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockFundNetWorthItem;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;
import com.wellebex.quotewidget.R;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;

/**
 * 这个view显示了基金净值
 */
public class QwFundNetWorthView extends View {

	protected Paint mPaint;
	protected Rect mFundNetWorthChartRect;
	protected DashPathEffect mDashPath;
	protected FundNetWorthViewModel mViewModel;

	protected int mBorderWidth;// 边框线宽度
	protected int mChartWidth;// 图表宽度
	protected int mLeftAxisWidth;// 左侧坐标轴的宽度，根据左侧的最大的字符宽度决定
	protected int mRightAxisWidth;// 右侧坐标轴的宽度，根据右侧的最大的字符宽度决定
	public boolean mIsDrawAxisInside;// 是否绘制坐标轴在分区表内部

	protected int mTotalCount;// 总共要绘制的净值的个数

	private static final int VERSION_CODES_HONEYCOMB = 11;
	private static final int FUND_NET_WORTH_COUNT = 120;

	/**
	 * Start and exclusive end of the item window; init fixes them at 0 and 120, so the visible
	 * count is 120.
	 */
	private int _nStartIDX;
	private int _nEndIDX;

	private double _upLimit;// 分时图上边界值
	private double _downLimit;// 分时图下边界值
	private double mFundNwIntervals;

	public static final Typeface REGULAR_TEXT_FONT = Typeface.create(Typeface.DEFAULT, Typeface.NORMAL);// 纯文字字体

	public QwFundNetWorthView(Context context) {
		super(context);
		init(context);
	}

	public QwFundNetWorthView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public QwFundNetWorthView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	protected int getVisibleCount() {
		return _nEndIDX - _nStartIDX;
	}

	private void init(Context context) {
		// Runs first so the layer type is chosen before any drawing.
		setViewUseSoftwareLayerType();
		mLeftAxisWidth = 0;
		mRightAxisWidth = 0;
		mBorderWidth = 1;
		mChartWidth = 0;
		mTotalCount = FUND_NET_WORTH_COUNT;
		_nStartIDX = 0;
		_nEndIDX = FUND_NET_WORTH_COUNT;
		mPaint = new Paint();
		mPaint.setTextSize(DimensionUtils.FONT_SIZE_12);
		mPaint.setTypeface(REGULAR_TEXT_FONT);
		mFundNetWorthChartRect = new Rect();
		mDashPath = new DashPathEffect(new float[] { 1.0f, 2.0f }, 0);
		mIsDrawAxisInside = false;
	}

	public void setIsDrawAxisInside(boolean b) {
		mIsDrawAxisInside = b;
	}

	/**
	 * 计算基金净值图表的尺寸
	 */
	protected void measureChart() {
		int width = getWidth();
		int height = getHeight();
		if (width <= 0 || height <= 0 || mViewModel == null) {
			return;
		}
		if (!mIsDrawAxisInside) {
			// The right axis is sized to a sample percentage label and the left one to the
			// formatted highest value of items 0 to 120, each rounded up by adding 0.5.
			mRightAxisWidth = Math.round(mPaint.measureText("+10.00%") + 0.5f);
			Stock stock = mViewModel.getStock();
			String fundValue = FormatUtils.formatPrice(stock, mViewModel.getMaxFundNetWorth(0, 120));
			mLeftAxisWidth = Math.round(mPaint.measureText(fundValue) + 0.5f);
		} else {
			mRightAxisWidth = 0;
			mLeftAxisWidth = 0;
		}
		// Six border widths are taken off besides both axes; e.g. width 400, border 1 and axes 50
		// and 60 give a chart width of 284, with the plot rectangle running from x 51 to 339.
		mChartWidth = width - mBorderWidth * 6 - mLeftAxisWidth - mRightAxisWidth;
		int fontHeight = Math.max(30, getTextHeight(mPaint));
		mFundNetWorthChartRect.left = mBorderWidth + mLeftAxisWidth;
		mFundNetWorthChartRect.right = width - mBorderWidth - mRightAxisWidth;
		mFundNetWorthChartRect.top = mBorderWidth;
		// Leaves room below the plot for date labels: the larger of 30 and the text height, plus
		// 10.
		mFundNetWorthChartRect.bottom = height - fontHeight - 10;
	}

	/**
	 * 装饰绘制视图Rect范围内，边界线
	 * @param canvas 画布
	 */
	private void drawBoundsInRect(Canvas canvas) {
		// 0:边界
		mPaint.setColor(ColorUtils.BORDER_COLOR);
		// The paint is shared by every draw step, so style, width, anti-aliasing and path effect
		// are reset here before the solid outline.
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(mBorderWidth);
		mPaint.setAntiAlias(true);
		mPaint.setPathEffect(null);
		canvas.drawRect(mFundNetWorthChartRect, mPaint);

		PathEffect oldPathEffect = mPaint.getPathEffect();
		mPaint.setPathEffect(mDashPath);
		int count = mTotalCount / 30;
		float inval = (float) (mChartWidth / (count * 1.0));
		for (int j = 1; j < count; j++) {
			float f = j * inval + mFundNetWorthChartRect.left;
		}
		mPaint.setPathEffect(oldPathEffect);
		float f = (mFundNetWorthChartRect.bottom + mFundNetWorthChartRect.top) / 2.0f;
	}

	/**
	 * 绘制商品的价格
	 *
	 * @param canvas
	 */
	private void drawPriceCalInRect(Canvas canvas) {
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.qii_trend_line_width));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.LEFT);
		// 分成两行，显示上、中、下三个价格
		int row = 2;
		float y = 0;
		// Splits the range into two rows, so the labels read the upper limit, the midpoint and the
		// lower limit; e.g. 1.2 and 1.0 give 1.2, 1.1 and 1.0.
		double average = (_upLimit - _downLimit) / row;
		float height = mFundNetWorthChartRect.height() / row;
		double temp = 0;
		float originY = (float) mFundNetWorthChartRect.top;
		float textheight = originY;
		float tempFloat = getTextHeight(mPaint);
		float drawY;
		// The top label's baseline sits one text height plus 2 below the plot top and the bottom
		// one 2 px above the plot bottom, so both stay inside the rectangle.
		for (int i = 0; i < 3; i++) {
			temp = _upLimit - average * i;
			mPaint.setPathEffect(mDashPath);
			if (i == 0) {
				// 第一行价格显示
				y = textheight + tempFloat + 2;
			} else if (i == row) {
				y = (mFundNetWorthChartRect.bottom - 2);
			} else {
				y = originY + i * height - tempFloat / 2;
				// Only the middle row draws a dashed guide line, at that label's position.
				canvas.drawLine(mFundNetWorthChartRect.left, y, mFundNetWorthChartRect.right, y, mPaint);
			}
			mPaint.setPathEffect(null);
			drawY = y;
			String temp1 = FormatUtils.formatPrice(mViewModel.getStock(), temp);
			canvas.drawText(temp1, mFundNetWorthChartRect.left, drawY, mPaint);
		}
	}

	/**
	 * Formats an item's end date as a month key; a change in key marks a month boundary.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");

	/**
	 * 绘制时间线
	 *
	 * @param canvas
	 */
	private void drawTimeLineInRect(Canvas canvas) {
		mPaint.setStrokeWidth(getResources().getDimension(R.dimen.qii_trend_line_width));
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setTextAlign(Paint.Align.CENTER);
		// 分时线
		int timeTextY = mFundNetWorthChartRect.bottom + 10 + getTextHeight(mPaint);
		if (mViewModel != null) {
			float w = getSingleItemWidth();
			int i = _nStartIDX;
			int monthCount = -1;
			StockFundNetWorthItem stockFnwItem;
			String lastDate = "";
			boolean isFirstMonth = true;
			float lastX = mFundNetWorthChartRect.left;
			// A margin of half a sample date label's width keeps centered labels from spilling
			// past the plot edges.
			float textWidth = DimensionUtils.getTextWidth("2015-08",mPaint);
			float hafe =  textWidth/ 2;
			float leftMostX = mFundNetWorthChartRect.left + hafe;
			float rightMostX = mFundNetWorthChartRect.right - hafe;
			while (i < _nEndIDX) {
				stockFnwItem = mViewModel.getFundNetWorthItem(i);
				if (stockFnwItem == null) {
					i++;
					continue;
				}
				String currentDate = sdf.format(stockFnwItem.getEndDate());
				// Every non-null item moves x one item width, so item k sits at left + (k + 1) *
				// w, the same place the focus line uses.
				lastX = lastX + w;
				if (!lastDate.equals(currentDate)) {
					lastDate = currentDate;
					// The first item always differs from the empty starting key; it only records
					// its month, so no separator is drawn at the start.
					if (isFirstMonth) {
						isFirstMonth = false;
						i++;
						continue;
					}
					mPaint.setPathEffect(mDashPath);
					canvas.drawLine(lastX, mFundNetWorthChartRect.top, lastX, mFundNetWorthChartRect.bottom, mPaint);
					// Boundaries left of the margin are not counted, so counting starts at the
					// first one that could hold a label.
					if(leftMostX <= lastX){
						monthCount++;
					}
					if(leftMostX <= lastX && lastX <= rightMostX) {
						// Labels only even-counted boundaries, every other month; e.g. separators
						// for Feb, Mar and Apr inside the margins label Feb and Apr.
						if(monthCount % 2 == 0) {
							mPaint.setPathEffect(null);
							canvas.drawText(lastDate, lastX, timeTextY, mPaint);
						}
					}
				}
				i++;
			}
		}
	}

	/**
	 * 获取支柱图像的单个矩形的宽度
	 *
	 * @return
	 */
	protected float getSingleItemWidth() {
		// Divides by the item count plus one because the first point is drawn one width in from
		// the left edge; e.g. a 605 px plot with 120 items gives 5 px.
		return mFundNetWorthChartRect.width() / (_nEndIDX - _nStartIDX + 1.f);
	}

	/**
	 * 绘制商品价格曲线 パス
	 *
	 * @param canvas
	 * @param fundNWCount
	 */
	private void drawPriceCurvesInRect(Canvas canvas, int fundNWCount) {
		double ave = (_upLimit + _downLimit) / 2;
		mFundNwIntervals = 2 * Math.max(Math.abs(_upLimit - ave), Math.abs(_downLimit - ave));
		if (0 == mFundNwIntervals) {
			// 若最高和最低值都相等
			mFundNwIntervals = ave * 0.02;
		}
		int i;

		if (mViewModel != null) {

			float y = 0.f;
			float x = mFundNetWorthChartRect.left;
			double width = (double) mChartWidth / (_nEndIDX - _nStartIDX + 1.);

			mViewModel.getFundNetWorthItem(0);

			StockFundNetWorthItem stockFnwItem;
			double fundNWValue;

			mPaint.setStrokeWidth(getResources().getDimension(R.dimen.qii_trend_line_width));
			Path path = new Path();
			mPaint.setAntiAlias(true);
			mPaint.setPathEffect(null);
			float yEnd = y;
			x = (float) (x + width);

			stockFnwItem = mViewModel.getFundNetWorthItem(0);
			mPaint.setColor(ColorUtils.TREND_PRICE_LINE_COLOR);
			// The start point reads item 0 directly, outside the null check below, so item 0 must
			// be non-null here.
			fundNWValue = stockFnwItem.getUnitNetValue();
			y = getCorrectFundNetWorthY(fundNWValue);
			yEnd = y;
			// 拐点原点
			path.moveTo(x, y);
			for (i = _nStartIDX; i < _nEndIDX; i++) {
				stockFnwItem = mViewModel.getFundNetWorthItem(i);
				if (stockFnwItem == null) {
					System.out.println("stockFnwItem");
					continue;
				}
				fundNWValue = stockFnwItem.getUnitNetValue();
				// Zero values are skipped without advancing x, so later points shift left one
				// width for each skipped item.
				if (0 != fundNWValue) {
					y = getCorrectFundNetWorthY(fundNWValue);
					path.lineTo(x, y);// 右折
					x = (float) (x + width); // 左右平移
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			// 绘制分时线
			canvas.drawPath(path, mPaint);
			// Closes the area under the curve: down to the bottom, back to the left edge, then up
			// to the first point's height.
			path.lineTo(x, mFundNetWorthChartRect.bottom); // 左侧直折
			path.lineTo(mFundNetWorthChartRect.left, mFundNetWorthChartRect.bottom); // 平移
			path.lineTo(mFundNetWorthChartRect.left, yEnd);// 收尾
			mPaint.setColor(ColorUtils.TREND_PRICE_LINE_COLOR_BG);
			mPaint.setStyle(Paint.Style.FILL);
			canvas.drawPath(path, mPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mViewModel != null) {
			measureChart();
			drawBoundsInRect(canvas);
			// The limits must be set before the labels and curve, which both read them.
			_upLimit = mViewModel.getMaxFundNetWorth(_nStartIDX, _nEndIDX);
			_downLimit = mViewModel.getMinFundNetWorth(_nStartIDX, _nEndIDX);
			drawPriceCalInRect(canvas);

			int fundNWCount = mViewModel.getFundNetWorthCount();
			if (fundNWCount > 0) {
				drawTimeLineInRect(canvas);
				// When max equals min the curve is not drawn; only labels and separators show.
				if (_upLimit != _downLimit) {
					drawPriceCurvesInRect(canvas, fundNWCount);
				}
			}
		}
	}

	/**
	 * 获取合适纵坐标值
	 *
	 * @param fundNWValue
	 * @return
	 */
	protected float getCorrectFundNetWorthY(double fundNWValue) {
		double up = _upLimit * 1.004;
		double down = _downLimit * 0.996;
		// Pads the limits by 0.4% so the extremes sit just inside the plot; e.g. limits 2.5 and
		// 2.0 become 2.51 and 1.992, a 259 px plot then scales 500 px per unit, and a value of 2.0
		// lands 255 px below the top.
		float y = mFundNetWorthChartRect.top + (float) ((mFundNetWorthChartRect.height() / (up - down)) * (up - fundNWValue));
		return y;
	}

	/**
	 * 获取文本高度
	 *
	 * @param paint
	 * @return
	 */
	private int getTextHeight(Paint paint) {
		Rect bounds = new Rect();
		// Measures only the first character, the digit 1, so the result is a digit's height.
		paint.getTextBounds("123", 0, 1, bounds);
		return Math.abs(bounds.bottom - bounds.top);
	}

	/**
	 * 获取走势图的高度。
	 *
	 * @return
	 */
	protected int getTrendChartHeight() {
		return mFundNetWorthChartRect.bottom - mFundNetWorthChartRect.top;
	}

	protected int getTrendChartWidth() {
		return mFundNetWorthChartRect.right - mFundNetWorthChartRect.left;
	}

	/**
	 * 设置View使用软件绘制层
	 */
	public void setViewUseSoftwareLayerType() {
		if (android.os.Build.VERSION.SDK_INT >= VERSION_CODES_HONEYCOMB) {
			try {
				// Looks up the public setLayerType(int, Paint) by reflection and asks for a
				// software layer; any failure is logged and the view keeps its default layer.
				Method method = getClass().getMethod("setLayerType",
						Integer.TYPE, Paint.class);
				method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
			} catch (Throwable e) {
				Log.v("qii view", "not support setLayerType!");
			}
		}
	}

	public void setFundNetWorthViewModel(FundNetWorthViewModel viewModel) {
		// Takes effect on the next draw; nothing is invalidated here.
		mViewModel = viewModel;
	}
}
