/*
 * Holds one market's code, name, dates, daylight-saving flag, time-zone offset, price precision
 * and list of type items. It is Serializable, so the TypeItem list is written out along with it.
 * serialVersionUID must stay 1L for stored copies to read back.
 */
package com.wellebex.quote.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 市场信息
 */
public class Market implements Serializable {

	private static final long serialVersionUID = 1L;

	private String marketCode;
	private String marketName;
	private int marketDate;
	private int tradeDate;
	/** 夏令时标志 */
	private int summerTimeFlag;
	/** 时区(分钟) */
	private int timezone;
	private int pricePrecision;
	private String timeZoneCode;
	private ArrayList<TypeItem> typeItems;

	public String getMarketCode() {
		return marketCode;
	}

	public void setMarketCode(String marketCode) {
		this.marketCode = marketCode;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public void setMarketDate(int marketDate) {
		this.marketDate = marketDate;
	}

	public void setTradeDate(int tradeDate) {
		this.tradeDate = tradeDate;
	}

	public void setSummerTimeFlag(int summerTimeFlag) {
		this.summerTimeFlag = summerTimeFlag;
	}

	public void setTimezone(int timezone) {
		this.timezone = timezone;
	}

	public void setPricePrecision(int pricePrecision) {
		this.pricePrecision = pricePrecision;
	}

	public String getTimeZoneCode() {
		return timeZoneCode;
	}

	public void setTimeZoneCode(String timeZoneCode) {
		this.timeZoneCode = timeZoneCode;
	}

	public void setTypeItems(ArrayList<TypeItem> typeItems) {
		this.typeItems = typeItems;
	}
}
