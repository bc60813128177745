/*
 * Turns the inherited mRealtime snapshot into display values for quote pages. While mRealtime is
 * null, numeric getters return 0 and string getters return "--", and financial fields go through
 * orEmpty so that null or empty text also shows "--". Volumes arrive in shares and are divided by
 * the lot size to show lots, and ratio fields arrive scaled by RATIO_UNIT. The leading-stock
 * getters read the first entry of the rise-leading list.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.FinancialItem;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.tools.FormatUtils;

import java.util.ArrayList;

/**
 * 实时行情的显示数据
 */
public class RealtimeViewModel extends ViewModel {

	private static final String EMPTY_VALUE = "--";

	/** 比率类原始值的单位(如委比、量比) */
	private static final double RATIO_UNIT = 10000.0;

	/** 代码的显示形式, 如 "600570.SH" */
	private String mStockCodeTypeComplexShow;

	public String getStockCodeTypeComplexShow() {
		return mStockCodeTypeComplexShow;
	}

	public void setStockCodeTypeComplexShow(String show) {
		this.mStockCodeTypeComplexShow = show;
	}

	public double getNewPrice() {
		return mRealtime == null ? 0 : mRealtime.getNewPrice();
	}

	public double getPreClosePrice() {
		return mRealtime == null ? 0 : mRealtime.getPreClosePrice();
	}

	public double getOpenPrice() {
		return mRealtime == null ? 0 : mRealtime.getOpenPrice();
	}

	public double getHighPrice() {
		return mRealtime == null ? 0 : mRealtime.getHighPrice();
	}

	public double getLowPrice() {
		return mRealtime == null ? 0 : mRealtime.getLowPrice();
	}

	public double getAveragePrice() {
		return mRealtime == null ? 0 : mRealtime.getAveragePrice();
	}

	public double getWeightAveragedPrice() {
		return mRealtime == null ? 0 : mRealtime.getWeightAveragePrice();
	}

	public double get52WeekHighPrice() {
		return mRealtime == null ? 0 : mRealtime.get52WeekHighPrice();
	}

	public double get52WeekLowPrice() {
		return mRealtime == null ? 0 : mRealtime.get52WeekLowPrice();
	}

	/** 涨停价 */
	public double getUpperLimitPrice() {
		return mRealtime == null ? 0 : mRealtime.getHighLimitPrice();
	}

	/** 跌停价 */
	public double getLowerLimitPrice() {
		return mRealtime == null ? 0 : mRealtime.getLowLimitPrice();
	}

	public double getFuturesPrevSettlement() {
		return mRealtime == null ? 0 : mRealtime.getFuturesPrevSettlement();
	}

	/** 盘后价, 大于0时表示有盘后数据 */
	public double getBeforeAfterPrice() {
		return mRealtime == null ? 0 : mRealtime.getBeforeAfterPrice();
	}

	/** 成交量(股) */
	public long getTotalVolume() {
		return mRealtime == null ? 0 : mRealtime.getTotalVolume();
	}

	public int getTradeStatus() {
		return mRealtime == null ? 0 : mRealtime.getTradeStatus();
	}

	/** 每手股数, 未知时为100 */
	public float getStocksPerHand() {
		int hand = getPerHandAmount();
		// Falling back to 100 keeps the volume and entrust-difference divisions away from a zero
		// divisor.
		return hand == 0 ? 100 : hand;
	}

	/** 行情中的每手股数, 未知时为0 */
	public int getPerHandAmount() {
		return mRealtime == null ? 0 : mRealtime.getHand();
	}

	/** 总市值(元), 用于排序 */
	public long getTotalMarketLongValue() {
		String value = getTotalMarketValue();
		double unit = 1;
		// Reverses formatBigNumber's units: "3.5亿" parses as 3.5 × 100000000 = 350000000, "5000"
		// parses as is, and "--" fails to parse and gives 0. The cast drops any fraction.
		if (value.endsWith("万")) {
			unit = 10000.0;
		} else if (value.endsWith("亿")) {
			unit = 100000000.0;
		}
		try {
			return (long) (Double.parseDouble(unit == 1 ? value : value.substring(0, value.length() - 1)) * unit);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public String getPriceChange() {
		return mRealtime == null ? EMPTY_VALUE : mRealtime.getPriceChange();
	}

	public String getPriceChangePercent() {
		return mRealtime == null ? EMPTY_VALUE : mRealtime.getPriceChangePrecent();
	}

	/** 换手率 */
	public String getChangedHandRatio() {
		// A ratio of 0.0123 gives "1.23%"; unlike formatPercent, no "+" is added.
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.format(2, mRealtime.getTurnoverRatio() * 100) + "%";
	}

	/** 振幅 (最高-最低)/昨收 */
	public String getAmplitude() {
		if (mRealtime == null || mRealtime.getPreClosePrice() == 0) {
			return EMPTY_VALUE;
		}
		// A high of 11, a low of 10 and a previous close of 10 give 0.1, shown as "10.00%".
		double amplitude = (mRealtime.getHighPrice() - mRealtime.getLowPrice()) / mRealtime.getPreClosePrice();
		return FormatUtils.format(2, amplitude * 100) + "%";
	}

	/** 委比 */
	public String getEntrustRatio2() {
		// A raw value of 2500 becomes 0.25 and shows as "+25.00%".
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatPercent(mRealtime.getEntrustRate() / RATIO_UNIT);
	}

	/** 委差(手) */
	public String getEntrustDifference2() {
		// The raw difference is in shares, and dividing by the lot size gives lots, so 50000 / 100
		// = 500.
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatBigNumber(mRealtime.getEntrustDiff() / getStocksPerHand());
	}

	/** 量比 */
	public String getVolumeRatio() {
		// A raw value of 15000 shows as "1.50".
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.format(2, mRealtime.getVolumeRatio() / RATIO_UNIT);
	}

	/** 现手 */
	public String getCurrent() {
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatBigNumber(mRealtime.getCurrent());
	}

	/** 持仓量 = 昨持仓 + 日增 */
	public String getFuturesAmount() {
		// The two parts are summed before formatBigNumber, so a total of 0 shows "--".
		return mRealtime == null ? EMPTY_VALUE
				: FormatUtils.formatBigNumber(mRealtime.getFuturesPrevAmount() + mRealtime.getFuturesAmountDelta());
	}

	/** 持仓日增 */
	public String getFuturesAmountDelta() {
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatBigNumber(mRealtime.getFuturesAmountDelta());
	}

	/** 成交额 */
	public String getTotalMoneyStr() {
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatBigNumber(mRealtime.getTotalMoney());
	}

	/** 成交量(手) */
	public String getTotalVolumeStr() {
		// 123456 shares at 100 per lot give 1234.56, shown as "1235".
		return mRealtime == null ? EMPTY_VALUE : FormatUtils.formatBigNumber(mRealtime.getTotalVolume() / getStocksPerHand());
	}

	private FinancialItem getFinancial() {
		// A fresh FinancialItem stands in when none has arrived, so the getters below never call
		// through a null reference.
		return mRealtime == null || mRealtime.getFinancial() == null ? new FinancialItem() : mRealtime.getFinancial();
	}

	private static String orEmpty(String value) {
		return value == null || value.length() == 0 ? EMPTY_VALUE : value;
	}

	public String getPE() {
		return orEmpty(getFinancial().getPE());
	}

	public String getPBRate() {
		return orEmpty(getFinancial().getPBRate());
	}

	public String getEPS() {
		return orEmpty(getFinancial().getEPS());
	}

	public String getTotalShares() {
		return orEmpty(getFinancial().getTotalShares());
	}

	public String getCirculationShares() {
		return orEmpty(getFinancial().getCirculationShares());
	}

	public String getTotalMarketValue() {
		return orEmpty(getFinancial().getMarketValue());
	}

	public String getCirculationMarketValue() {
		return orEmpty(getFinancial().getCirculationValue());
	}

	/** 上涨家数 */
	public String getRiseCount() {
		return mRealtime == null ? EMPTY_VALUE : String.valueOf(mRealtime.getRiseCount());
	}

	/** 下跌家数 */
	public String getFallCount() {
		return mRealtime == null ? EMPTY_VALUE : String.valueOf(mRealtime.getFallCount());
	}

	/** 平盘家数 = 总数 - 上涨 - 下跌 */
	public String getFlatCount() {
		// Clamped at 0 so that inconsistent counts never show a negative number.
		return mRealtime == null ? EMPTY_VALUE
				: String.valueOf(Math.max(0, mRealtime.getTotalStocks() - mRealtime.getRiseCount() - mRealtime.getFallCount()));
	}

	public ArrayList<Realtime> getRiseLeadingStocks() {
		return mRealtime == null ? null : mRealtime.getRiseLeading();
	}

	private Realtime getRiseLeadingStock() {
		ArrayList<Realtime> stocks = getRiseLeadingStocks();
		// Returns null for a missing or empty list, which the three getters below show as "--".
		return stocks == null || stocks.isEmpty() ? null : stocks.get(0);
	}

	/** 领涨股代码 */
	public String getRiseLeadingStockCode() {
		Realtime leading = getRiseLeadingStock();
		return leading == null ? EMPTY_VALUE : orEmpty(leading.getCode());
	}

	/** 领涨股名称 */
	public String getRiseLeadingStockName() {
		Realtime leading = getRiseLeadingStock();
		return leading == null ? EMPTY_VALUE : orEmpty(leading.getName());
	}

	/** 领涨股涨跌幅 */
	public String getRiseLeadingStockPriceChangePercent() {
		Realtime leading = getRiseLeadingStock();
		return leading == null ? EMPTY_VALUE : orEmpty(leading.getPriceChangePrecent());
	}

	public ArrayList<Realtime.PriceVolumeItem> getBuyPriceList() {
		return mRealtime == null ? null : mRealtime.getBuyPriceList();
	}

	public ArrayList<Realtime.PriceVolumeItem> getSellPriceList() {
		return mRealtime == null ? null : mRealtime.getSellPriceList();
	}
}
