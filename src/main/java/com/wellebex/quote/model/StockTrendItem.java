/*
 * One minute of intraday trend data: last price, plain and weighted average price, the minute's
 * own volume, and its turnover.
 */
package com.wellebex.quote.model;

/**
 * 分时数据(一分钟)
 */
public class StockTrendItem {

	private double price;
	/** 均价 */
	private double avg;
	/** 加权均价 */
	private double wavg;
	/** 本分钟成交量 */
	private long vol;
	private double money;

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public void setAvg(double avg) {
		this.avg = avg;
	}

	public double getWavg() {
		return wavg;
	}

	public void setWavg(double wavg) {
		this.wavg = wavg;
	}

	public long getVol() {
		return vol;
	}

	public void setVol(long vol) {
		this.vol = vol;
	}

	public void setMoney(double money) {
		this.money = money;
	}
}
