/*
 * Backs the intraday chart. setTrends stores the minute series, and getTrendItem reads one minute
 * with bounds checks. getTime turns a minute index into a clock time, using the trading sessions
 * of the stock's market type returned by QuoteUtils.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.model.TradeTime;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.tools.QuoteUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 分时图数据
 */
public class TrendViewModel extends ViewModel {

	private StockTrendData mTrendData;

	public void setTrends(StockTrendData trendData) {
		this.mTrendData = trendData;
	}

	/**
	 * 第index分钟的数据, 超出范围时为null
	 */
	public StockTrendItem getTrendItem(int index) {
		ArrayList<StockTrendItem> items = mTrendData == null ? null : mTrendData.getItems();
		if (items == null || index < 0 || index >= items.size()) {
			return null;
		}
		return items.get(index);
	}

	/**
	 * 第index分钟的时间 "HH:mm". 按股票所属市场种类的交易时段数: 0 为第一个时段的开盘,
	 * 每个时段的收盘与下一时段的开盘同为一个点. 没有交易时段时为空串.
	 */
	public String getTime(int index) {
		TypeItem typeItem = QuoteUtils.getTypeItem(getStock());
		ArrayList<TradeTime> tradeTimes = typeItem == null ? null : typeItem.getTradeTimes();
		if (tradeTimes == null || tradeTimes.isEmpty()) {
			return "";
		}
		int minutes = 0;
		for (int i = 0; i < tradeTimes.size(); i++) {
			TradeTime tradeTime = tradeTimes.get(i);
			// Session bounds are HHmm integers, so 930 becomes 9*60+30 = 570 minutes.
			int open = tradeTime.getOpen() / 100 * 60 + tradeTime.getOpen() % 100;
			int close = tradeTime.getClose() / 100 * 60 + tradeTime.getClose() % 100;
			if (close < open) {
				// 跨越零点的时段
				close += 24 * 60;
			}
			minutes = open + index;
			// Example with sessions 930-1130 and 1300-1500: index 150 overshoots the first
			// 120-minute span, leaving 30, and lands at 780+30 = 810, which is 13:30. Index 120
			// stops in the first session at 11:30. The last session never reduces the index, so
			// times past its close are extrapolated.
			if (index <= close - open || i == tradeTimes.size() - 1) {
				break;
			}
			index -= close - open;
		}
		// Wraps a time from a session that crosses midnight, e.g. 1260+200 = 1460 becomes 20,
		// shown as 00:20.
		minutes = minutes % (24 * 60);
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}
}
