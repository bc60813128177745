/*
 * Turns doubles into display strings with fixed decimals, signs, percent and 万 or 亿 units. Outputs
 * are plain numbers, so withSign can parse them back with BigDecimal to find the sign, and NaN or
 * infinity becomes "--".
 */
package com.wellebex.quote.tools;

import com.wellebex.quote.model.Stock;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 行情数据的显示格式. 结果只含数字、小数点、正负号及单位, 不带千分位, 可以再解析为数字.
 */
public class FormatUtils {

	private static final String EMPTY_VALUE = "--";

	/**
	 * 固定小数位数, 四舍五入
	 */
	public static String format(int decimals, double value) {
		if (Double.isNaN(value) || Double.isInfinite(value)) {
			return EMPTY_VALUE;
		}
		// BigDecimal.valueOf works from the double's shortest decimal text, so 1.005 at 2 places
		// rounds to "1.01"; negative decimals are treated as 0.
		return BigDecimal.valueOf(value).setScale(Math.max(decimals, 0), RoundingMode.HALF_UP).toPlainString();
	}

	/**
	 * 价格, 小数位数取自股票所属市场种类的精度(未知时2位). 0显示为0价格.
	 */
	public static String formatPrice(Stock stock, double price) {
		return format(QuoteUtils.getPricePrecision(stock), price);
	}

	/**
	 * 涨跌额, 与价格同精度, 上涨带 "+"
	 */
	public static String formatPriceChange(Stock stock, double change) {
		return withSign(formatPrice(stock, change));
	}

	/**
	 * 涨跌幅, 比例乘100保留两位, 如 0.0325 显示 "+3.25%"
	 */
	public static String formatPercent(double ratio) {
		String str = format(2, ratio * 100);
		// -0.012 gives "-1.20%", and 0 gives "0.00%" with no "+" because its sign is 0.
		return EMPTY_VALUE.equals(str) ? str : withSign(str) + "%";
	}

	private static String withSign(String str) {
		return !EMPTY_VALUE.equals(str) && new BigDecimal(str).signum() > 0 ? "+" + str : str;
	}

	/**
	 * 大数: 10万以下显示整数, 1亿以下以 "万" 为单位, 以上以 "亿" 为单位, 两位小数; 0显示 "--"
	 */
	public static String formatBigNumber(double value) {
		if (0 == value || Double.isNaN(value) || Double.isInfinite(value)) {
			return EMPTY_VALUE;
		}
		// The sign is split off and the absolute value is rounded, so HALF_UP rounds the same way
		// on both sides: -150000 gives "-15.00万", 123456 gives "12.35万" and 250000000 gives
		// "2.50亿".
		String sign = value < 0 ? "-" : "";
		double abs = Math.abs(value);
		if (abs < 100000.0) {
			return sign + format(0, abs);
		} else if (abs < 100000000.0) {
			return sign + format(2, abs / 10000.0) + "万";
		}
		return sign + format(2, abs / 100000000.0) + "亿";
	}

	/**
	 * 成交量(手), 0显示 "--"
	 */
	public static String formatStockVolume(Stock stock, double volume) {
		return formatBigNumber(volume);
	}
}
