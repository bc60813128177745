/*
 * Picks the rise, fall or flat color for a value against a reference, and holds shared chart
 * colors as ARGB ints. The chart colors are public and not final, so assigning one elsewhere
 * changes what every later drawing reads.
 */
package com.wellebex.quote.tools;

/**
 * 行情颜色: 涨红、跌绿、平为中性色, 以及图表用色
 */
public class ColorUtils {

	private static final int UP_COLOR = 0xFFD61100;
	private static final int DOWN_COLOR = 0xFF2D8133;
	private static final int EQUAL_COLOR = 0xFF333333;

	/** 图表边框 */
	public static int BORDER_COLOR = 0xFFD0D0D0;
	/** 图表文字(如K线焦点信息中的成交量) */
	public static int CHAR_COLOR = 0xFF333333;
	/** 十字光标线 */
	public static int FOCUS_LINE_COLOR = 0xFF666666;
	/** 分时价格线 */
	public static int TREND_PRICE_LINE_COLOR = 0xFF3E7BD0;
	/** 分时价格线下的填充 */
	public static int TREND_PRICE_LINE_COLOR_BG = 0x333E7BD0;

	/**
	 * 比参考值大为红, 小为绿, 相等为中性色
	 */
	public static int getColor(double value, double reference) {
		// NaN on either side makes both comparisons false, so the result falls through to the flat
		// color.
		if (value > reference) {
			return UP_COLOR;
		} else if (value < reference) {
			return DOWN_COLOR;
		}
		return EQUAL_COLOR;
	}
}
