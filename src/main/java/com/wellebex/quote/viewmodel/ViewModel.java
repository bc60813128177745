/*
 * Base holder for a stock and its real-time quote, shared by the view models. Either may be set
 * alone, and getStock falls back to the quote's stock when no stock was set.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;

/**
 * 视图数据模型的基类: 股票及其实时行情
 */
public class ViewModel {

	protected Stock mStock;
	protected Realtime mRealtime;

	/**
	 * 未设置股票时取实时行情中的股票
	 */
	public Stock getStock() {
		if (mStock == null && mRealtime != null) {
			return mRealtime.getStock();
		}
		return mStock;
	}

	public void setStock(Stock stock) {
		this.mStock = stock;
	}

	public Realtime getRealtime() {
		return mRealtime;
	}

	public void setRealtime(Realtime realtime) {
		this.mRealtime = realtime;
	}
}
