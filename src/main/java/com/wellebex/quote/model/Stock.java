/*
 * Plain data holder for one security: code, name, market type string, previous close and a bit
 * field of business markers. It is Serializable because CommonTools stores the recent-search list
 * with Java object serialization, so changing its fields changes which saved records can be read
 * back.
 */
package com.wellebex.quote.model;

import java.io.Serializable;

/**
 * 股票(代码、名称、类型)
 */
public class Stock implements Serializable {

	/**
	 * Kept fixed so that records already saved in preferences still match this class.
	 */
	private static final long serialVersionUID = 1L;

	private String stockcode;
	private String stockName;
	/**
	 * 市场类型, 如 "XSHG.esa"
	 */
	private String codeType;
	private double preClosePrice;
	/**
	 * Each set bit selects one business flag, and QuoteUtils.getBizFlags reads the bits from index
	 * 0 upward.
	 */
	private long specialMarker;

	public Stock() {
	}

	public Stock(String code, String codeType) {
		this.stockcode = code;
		this.codeType = codeType;
	}

	public String getStockcode() {
		return stockcode;
	}

	public void setStockcode(String stockcode) {
		this.stockcode = stockcode;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	/**
	 * 市场类型, 用于选择行情会话及序列化 "类型-代码"
	 */
	public String getMarketType() {
		// Returns the same field as getCodeType, so setCodeType changes both.
		return codeType;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = preClosePrice;
	}

	public long getSpecialMarker() {
		return specialMarker;
	}

	public void setSpecialMarker(long specialMarker) {
		this.specialMarker = specialMarker;
	}
}
