/*
 * Immutable trading session whose open and close are HHmm ints, so 930 to 1130 is a 09:30 to 11:30
 * session.
 */
package com.wellebex.quote.model;

import java.io.Serializable;

/**
 * 交易时段, 开收时间为 HHmm
 */
public class TradeTime implements Serializable {

	private static final long serialVersionUID = 1L;

	private int open;
	private int close;

	public TradeTime(int open, int close) {
		this.open = open;
		this.close = close;
	}

	public int getOpen() {
		return open;
	}

	public int getClose() {
		return close;
	}
}
