/*
 * Per-market-type settings: price unit, decimal precision, trade date and trading sessions.
 * QuoteUtils keeps these in sMarketTypeMap under the uppercased type code and writes the whole map
 * to a cache file with Java serialization, so every field must stay Serializable.
 */
package com.wellebex.quote.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 市场种类, 如 "XSHG.ESA"
 */
public class TypeItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String marketTypeCode;
	private String marketTypeName;
	/** 价格单位: 行情中的整数价格除以它 */
	private int priceUnit;
	/** 价格小数位数 */
	private int pricePrecision;
	/** yyyyMMdd */
	private int tradeDate;
	/**
	 * Null until setTradeTimes is called.
	 */
	private ArrayList<TradeTime> tradeTimes;

	public void setMarketTypeCode(String marketTypeCode) {
		this.marketTypeCode = marketTypeCode;
	}

	public String getMarketTypeName() {
		return marketTypeName;
	}

	public void setMarketTypeName(String marketTypeName) {
		this.marketTypeName = marketTypeName;
	}

	public int getPriceUnit() {
		return priceUnit;
	}

	/**
	 * A value of 0 can be stored; QuoteUtils.getPriceUnit treats it the same as a missing item and
	 * returns 1, so callers never divide by zero.
	 */
	public void setPriceUnit(int priceUnit) {
		this.priceUnit = priceUnit;
	}

	public int getPricePrecision() {
		return pricePrecision;
	}

	public void setPricePrecision(int pricePrecision) {
		this.pricePrecision = pricePrecision;
	}

	public int getTradeDate() {
		return tradeDate;
	}

	public void setTradeDate(int tradeDate) {
		this.tradeDate = tradeDate;
	}

	public ArrayList<TradeTime> getTradeTimes() {
		return tradeTimes;
	}

	public void setTradeTimes(ArrayList<TradeTime> tradeTimes) {
		this.tradeTimes = tradeTimes;
	}
}
