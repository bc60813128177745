/*
 * Wraps the candle list and a selected index so that chart code can read one candle's open, high,
 * low, close and volume through getters that take no index. getItem bounds-checks every read, so a
 * null list, an empty list or an out-of-range index yields 0, "" or "--" instead of an exception.
 * The index starts at 0, and setIndex does not check it; only the reads do.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.tools.FormatUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * K线数据. setIndex 选中一根K线后, 各价格方法读取这根K线.
 */
public class KlineViewModel extends ViewModel {

	private ArrayList<StockKlineItem> mStockDatas;
	private int mIndex;

	public KlineViewModel(Stock stock) {
		setStock(stock);
	}

	public ArrayList<StockKlineItem> getStockDatas() {
		return mStockDatas;
	}

	public void setStockDatas(ArrayList<StockKlineItem> stockDatas) {
		this.mStockDatas = stockDatas;
	}

	public int getDataSize() {
		return mStockDatas == null ? 0 : mStockDatas.size();
	}

	private StockKlineItem getItem(int index) {
		if (index < 0 || index >= getDataSize()) {
			return null;
		}
		return mStockDatas.get(index);
	}

	public void setIndex(int index) {
		this.mIndex = index;
	}

	public double getOpenPrice() {
		StockKlineItem item = getItem(mIndex);
		return item == null ? 0 : item.getOpenPrice();
	}

	public double getMaxPrice() {
		StockKlineItem item = getItem(mIndex);
		return item == null ? 0 : item.getHighPrice();
	}

	public double getMinPrice() {
		StockKlineItem item = getItem(mIndex);
		return item == null ? 0 : item.getLowPrice();
	}

	public double getClosePrice() {
		StockKlineItem item = getItem(mIndex);
		return item == null ? 0 : item.getClosePrice();
	}

	/** 成交量(股) */
	public long getTotalDealAmount() {
		StockKlineItem item = getItem(mIndex);
		return item == null ? 0 : item.getVolume();
	}

	/**
	 * 相对前一根K线收盘价的涨跌幅; 没有前一根时为 "--"
	 */
	public String getUpDownPercentStr() {
		StockKlineItem item = getItem(mIndex);
		StockKlineItem prev = getItem(mIndex - 1);
		// At index 0 there is no previous candle, and a previous close of 0 would divide by zero,
		// so both cases give "--".
		if (item == null || prev == null || prev.getClosePrice() == 0) {
			return "--";
		}
		// A previous close of 10 and a close of 10.5 give 0.05, shown as "+5.00%".
		return FormatUtils.formatPercent((item.getClosePrice() - prev.getClosePrice()) / prev.getClosePrice());
	}

	/**
	 * 日期 "yyyy-MM-dd", 分钟K线再加 " HH:mm"; 超出范围时为空串
	 */
	public String getDateTimeStr(int index) {
		StockKlineItem item = getItem(index);
		if (item == null) {
			return "";
		}
		int date = item.getDate();
		// Integer division splits yyyyMMdd into year (date / 10000), month (date / 100 % 100) and
		// day (date % 100); Locale.US keeps the digits ASCII.
		String str = String.format(Locale.US, "%04d-%02d-%02d", date / 10000, date / 100 % 100, date % 100);
		if (item.getTime() > 0) {
			// A time of 930 gives " 09:30".
			str += String.format(Locale.US, " %02d:%02d", item.getTime() / 100, item.getTime() % 100);
		}
		return str;
	}

	/** 结算价, 超出范围时为0 */
	public double getSettlement(int index) {
		StockKlineItem item = getItem(index);
		return item == null ? 0 : item.getSettlement();
	}
}
