/*
 * One trade in the tick list: price, volume, a buy or sell flag and a time-of-day int.
 */
package com.wellebex.quote.model;

/**
 * 成交明细(一笔)
 */
public class StockTickItem {

	private double price;
	private long totalVolume;
	/** 0 卖, 其它 买 */
	private int tradeFlag;
	/** HHmmssSSS */
	private int minutes;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	public int getTradeFlag() {
		return tradeFlag;
	}

	public void setTradeFlag(int tradeFlag) {
		this.tradeFlag = tradeFlag;
	}

	/**
	 * Despite the name, this holds a full HHmmssSSS time, so 93015250 is 09:30:15.250.
	 */
	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
