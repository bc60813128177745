/*
 * Builds one cell of a stock ranking row straight from the real-time quote: getRankFieldValue maps
 * a field key to a RankStockResult that holds the key, a text value and a color. The price-related
 * fields share one color, derived from the latest price against the previous close. Code, name and
 * previous close use fixed color resources. When there is no quote, the base class answers
 * instead.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;

/**
 * 排行列表中一只股票的显示数据, 直接读取实时行情
 */
public class StockRankViewModel extends RankViewDataBaseUtil {

	@Override
	public RankStockResult getRankFieldValue(int key) {
		if (null == realTime) {
			return super.getRankFieldValue(key);
		}
		RankStockResult result = new RankStockResult();
		double newPrice = realTime.getNewPrice();
		double preClose = realTime.getPreClosePrice();
		// Computed once per call, so last price, change and change percent always share the same
		// color.
		int color = ColorUtils.getColor(newPrice, preClose);
		result.setKey(key);
		switch (key) {
		case 4097:// 股票代码
			result.setColor(2131230821);
			result.setValue(getShowCode());
			break;
		case 4098:// 股票名称
			result.setColor(2130968592);
			result.setValue(realTime.getName());
			break;
		case 4099:// 最新价
			result.setColor(color);
			result.setValue(getNewPrice(newPrice, realTime.getTradeStatus(), getStock()));
			break;
		case 4101:// 昨收
			result.setColor(2131230781);
			result.setValue(FormatUtils.formatPrice(getStock(), preClose));
			break;
		case 4116:// 涨跌幅
			result.setColor(color);
			result.setValue(realTime.getPriceChangePrecent());
			break;
		case 4117:// 涨跌额
			result.setColor(color);
			result.setValue(realTime.getPriceChange());
			break;
		// An unknown key returns a result with only its key set; value and color keep whatever
		// RankStockResult starts with.
		default:
			break;
		}
		return result;
	}

	public String getShowCode() {
		return null == realTime ? "--" : realTime.getCode();
	}

	protected String getNewPrice(double newPrice, int status, Stock stock) {
		// Without a stock there is nothing to format the price against, so the placeholder "--" is
		// shown.
		return stock == null ? "--" : FormatUtils.formatPrice(stock, newPrice);
	}
}
