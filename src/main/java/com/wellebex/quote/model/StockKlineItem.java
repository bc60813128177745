/*
 * One candle of K-line data, which KlineViewModel reads by index for prices, volume, settlement
 * and the date and time label. The date is an int in yyyyMMdd form, and a time of 0 marks a candle
 * with no minute part.
 */
package com.wellebex.quote.model;

/**
 * K线数据(一根)
 */
public class StockKlineItem {

	/** yyyyMMdd */
	private int date;
	/** 分钟K线的时间 */
	private int time;
	private double openPrice;
	private double highPrice;
	private double lowPrice;
	private double closePrice;
	/** 结算价(期货) */
	private double settlement;
	private long volume;
	private double money;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getTime() {
		return time;
	}

	/**
	 * KlineViewModel appends HH:mm only when this is above 0 and reads it as HHmm, so 1430 becomes
	 * 14:30.
	 */
	public void setTime(int time) {
		this.time = time;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public double getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}

	public double getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public double getSettlement() {
		return settlement;
	}

	public void setSettlement(double settlement) {
		this.settlement = settlement;
	}

	public long getVolume() {
		return volume;
	}

	public void setVolume(long volume) {
		this.volume = volume;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
