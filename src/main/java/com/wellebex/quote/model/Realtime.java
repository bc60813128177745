/*
 * Holds one real-time quote snapshot: identity, prices, volume and turnover figures, order-book
 * levels and, for indices, rise and fall counts and leading members. It is a plain holder filled
 * through setters. Prices are doubles, share volumes are longs and several ratios are ints, while
 * the price-change fields keep whatever text format the setter was given. Every list is null until
 * set, and getters return the stored list, not a copy. getSpecialMarker is the only derived value
 * and reads through the attached Stock.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 实时行情快照. 价格已除以价格单位.
 */
public class Realtime {

	/**
	 * 一档买卖盘
	 */
	public static class PriceVolumeItem {
		/**
		 * The price of this level, in the same units as the snapshot's other prices.
		 */
		public double price;
		/** 股数 */
		public long volume;
		/** 委托笔数 */
		public int entrustCount;
		/** 委托队列(Level-2), 可能为null */
		public ArrayList<Integer> entrustQueue;
	}

	/**
	 * The Stock this snapshot belongs to; it may be null, and getSpecialMarker handles that case.
	 */
	private Stock stock;
	/**
	 * Kept apart from stock, so code, name and type are available even when no Stock is attached.
	 */
	private String code;
	private String name;
	private String codeType;

	private double newPrice;
	private double preClosePrice;
	private double openPrice;
	private double highPrice;
	private double lowPrice;
	/**
	 * The day's price limits; 0 until set.
	 */
	private double highLimitPrice;
	private double lowLimitPrice;
	/**
	 * A Java identifier cannot start with a digit, so the field ends in 52 while its accessors are
	 * get52WeekHighPrice and set52WeekHighPrice.
	 */
	private double weekHighPrice52;
	private double weekLowPrice52;
	private double averagePrice;
	/**
	 * Written by both setWeightAveragePrice and setWeightingAveragePrice.
	 */
	private double weightAveragePrice;
	private double closePrice;
	/** 盘后价 */
	private double beforeAfterPrice;
	/**
	 * Futures-only values, which stay at their default of 0 unless set.
	 */
	private double futuresSettlement;
	private double futuresPrevSettlement;
	/** 持仓日增 */
	private long futuresAmountDelta;
	/** 昨持仓 */
	private long futuresPrevAmount;

	/** 成交量(股) */
	private long totalVolume;
	private double totalMoney;
	private double preciseTotalMoney;
	/** 现手 */
	private int current;
	/** 内盘 */
	private long inside;
	/** 外盘 */
	private long outside;
	/** 每手股数, 0为未知 */
	private int hand;
	/** 委比 */
	private int entrustRate;
	/** 委差 */
	private long entrustDiff;
	/** 量比 */
	private int volumeRatio;
	/** 换手率 */
	private double turnoverRatio;

	/**
	 * A numeric status stored as received; no meanings are defined here.
	 */
	private int tradeStatus;
	/** HHmmssSSS */
	private long timestamp;
	private int tradeMinutes;
	private int tradeNumber;

	/**
	 * Price change and percent change as preformatted text, unlike the double prices.
	 */
	private String priceChange;
	private String priceChangePrecent;
	private String currency;
	private String industryCode;
	private FinancialItem financial;

	/**
	 * Order-book levels. The list is null until set, and each level's entrustQueue may also be
	 * null.
	 */
	private ArrayList<PriceVolumeItem> buyPriceList;
	private ArrayList<PriceVolumeItem> sellPriceList;

	/** 指数: 上涨/下跌家数, 成分股总数 */
	private int riseCount;
	private int fallCount;
	private int totalStocks;
	/**
	 * Nested snapshots of leading rising and falling members for index quotes; null until set.
	 */
	private ArrayList<Realtime> riseLeading;
	private ArrayList<Realtime> fallLeading;

	public Stock getStock() {
		return stock;
	}

	/**
	 * Does not copy code, name or codeType from the Stock; those are set separately.
	 */
	public void setStock(Stock stock) {
		this.stock = stock;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCodeType() {
		return codeType;
	}

	public void setCodeType(String codeType) {
		this.codeType = codeType;
	}

	public double getNewPrice() {
		return newPrice;
	}

	public void setNewPrice(double newPrice) {
		this.newPrice = newPrice;
	}

	public double getPreClosePrice() {
		return preClosePrice;
	}

	public void setPreClosePrice(double preClosePrice) {
		this.preClosePrice = preClosePrice;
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

	public double getHighLimitPrice() {
		return highLimitPrice;
	}

	public void setHighLimitPrice(double highLimitPrice) {
		this.highLimitPrice = highLimitPrice;
	}

	public double getLowLimitPrice() {
		return lowLimitPrice;
	}

	public void setLowLimitPrice(double lowLimitPrice) {
		this.lowLimitPrice = lowLimitPrice;
	}

	public double get52WeekHighPrice() {
		return weekHighPrice52;
	}

	public void set52WeekHighPrice(double price) {
		this.weekHighPrice52 = price;
	}

	public double get52WeekLowPrice() {
		return weekLowPrice52;
	}

	public void set52WeekLowPrice(double price) {
		this.weekLowPrice52 = price;
	}

	public double getAveragePrice() {
		return averagePrice;
	}

	public void setAveragePrice(double averagePrice) {
		this.averagePrice = averagePrice;
	}

	public double getWeightAveragePrice() {
		return weightAveragePrice;
	}

	public void setWeightAveragePrice(double weightAveragePrice) {
		this.weightAveragePrice = weightAveragePrice;
	}

	/**
	 * A second setter name that writes the same field, so callers using either spelling fill
	 * weightAveragePrice.
	 */
	public void setWeightingAveragePrice(double weightAveragePrice) {
		setWeightAveragePrice(weightAveragePrice);
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public double getBeforeAfterPrice() {
		return beforeAfterPrice;
	}

	public void setBeforeAfterPrice(double beforeAfterPrice) {
		this.beforeAfterPrice = beforeAfterPrice;
	}

	public void setFuturesSettlement(double futuresSettlement) {
		this.futuresSettlement = futuresSettlement;
	}

	public double getFuturesPrevSettlement() {
		return futuresPrevSettlement;
	}

	public void setFuturesPrevSettlement(double futuresPrevSettlement) {
		this.futuresPrevSettlement = futuresPrevSettlement;
	}

	public long getFuturesAmountDelta() {
		return futuresAmountDelta;
	}

	public void setFuturesAmountDelta(long futuresAmountDelta) {
		this.futuresAmountDelta = futuresAmountDelta;
	}

	public long getFuturesPrevAmount() {
		return futuresPrevAmount;
	}

	public void setFuturesPrevAmount(long futuresPrevAmount) {
		this.futuresPrevAmount = futuresPrevAmount;
	}

	public long getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(long totalVolume) {
		this.totalVolume = totalVolume;
	}

	public double getTotalMoney() {
		return totalMoney;
	}

	public void setTotalMoney(double totalMoney) {
		this.totalMoney = totalMoney;
	}

	public void setPreciseTotalMoney(double preciseTotalMoney) {
		this.preciseTotalMoney = preciseTotalMoney;
	}

	public int getCurrent() {
		return current;
	}

	public void setCurrent(int current) {
		this.current = current;
	}

	public long getInside() {
		return inside;
	}

	public void setInside(long inside) {
		this.inside = inside;
	}

	public long getOutside() {
		return outside;
	}

	public void setOutside(long outside) {
		this.outside = outside;
	}

	/**
	 * Returns 0 when shares per lot are unknown, so callers dividing a volume by it must check for
	 * 0 first.
	 */
	public int getHand() {
		return hand;
	}

	public void setHand(int hand) {
		this.hand = hand;
	}

	public int getEntrustRate() {
		return entrustRate;
	}

	public void setEntrustRate(int entrustRate) {
		this.entrustRate = entrustRate;
	}

	public long getEntrustDiff() {
		return entrustDiff;
	}

	public void setEntrustDiff(long entrustDiff) {
		this.entrustDiff = entrustDiff;
	}

	public int getVolumeRatio() {
		return volumeRatio;
	}

	public void setVolumeRatio(int volumeRatio) {
		this.volumeRatio = volumeRatio;
	}

	public double getTurnoverRatio() {
		return turnoverRatio;
	}

	public void setTurnoverRatio(double turnoverRatio) {
		this.turnoverRatio = turnoverRatio;
	}

	public int getTradeStatus() {
		return tradeStatus;
	}

	public void setTradeStatus(int tradeStatus) {
		this.tradeStatus = tradeStatus;
	}

	/**
	 * A packed time of day; for example, 09:30:15.250 is stored as 93015250 because the leading
	 * zero is lost in a long.
	 */
	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTradeMinutes(int tradeMinutes) {
		this.tradeMinutes = tradeMinutes;
	}

	public void setTradeNumber(int tradeNumber) {
		this.tradeNumber = tradeNumber;
	}

	public String getPriceChange() {
		return priceChange;
	}

	public void setPriceChange(String priceChange) {
		this.priceChange = priceChange;
	}

	public String getPriceChangePrecent() {
		return priceChangePrecent;
	}

	public void setPriceChangePrecent(String priceChangePrecent) {
		this.priceChangePrecent = priceChangePrecent;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setIndustryCode(String industryCode) {
		this.industryCode = industryCode;
	}

	public FinancialItem getFinancial() {
		return financial;
	}

	public void setFinancial(FinancialItem financial) {
		this.financial = financial;
	}

	/**
	 * Returns the stored list itself, so a caller's edits change this snapshot.
	 */
	public ArrayList<PriceVolumeItem> getBuyPriceList() {
		return buyPriceList;
	}

	public void setBuyPriceList(ArrayList<PriceVolumeItem> buyPriceList) {
		this.buyPriceList = buyPriceList;
	}

	public ArrayList<PriceVolumeItem> getSellPriceList() {
		return sellPriceList;
	}

	public void setSellPriceList(ArrayList<PriceVolumeItem> sellPriceList) {
		this.sellPriceList = sellPriceList;
	}

	public int getRiseCount() {
		return riseCount;
	}

	public void setRiseCount(int riseCount) {
		this.riseCount = riseCount;
	}

	public int getFallCount() {
		return fallCount;
	}

	public void setFallCount(int fallCount) {
		this.fallCount = fallCount;
	}

	public int getTotalStocks() {
		return totalStocks;
	}

	public void setTotalStocks(int totalStocks) {
		this.totalStocks = totalStocks;
	}

	public ArrayList<Realtime> getRiseLeading() {
		return riseLeading;
	}

	public void setRiseLeading(ArrayList<Realtime> riseLeading) {
		this.riseLeading = riseLeading;
	}

	public ArrayList<Realtime> getFallLeading() {
		return fallLeading;
	}

	public void setFallLeading(ArrayList<Realtime> fallLeading) {
		this.fallLeading = fallLeading;
	}

	/**
	 * Reads the marker from the attached Stock on each call and returns 0 when none is attached,
	 * so a snapshot without a Stock gives 0 here instead of throwing.
	 */
	public long getSpecialMarker() {
		return stock == null ? 0 : stock.getSpecialMarker();
	}
}
