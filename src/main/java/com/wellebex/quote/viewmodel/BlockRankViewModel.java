/*
 * Turns one Realtime snapshot and the first entry of its rise-leading list into cells for a
 * ranking table. getRankFieldValue maps a column key to a RankStockResult holding the text, color
 * and key for that cell. getStock and getRiseLeadingStock build Stock objects from the same two
 * sources for callers that need the code, code type, name and previous close. Everything reads the
 * indexRealTime field, so setIndexRealTime must be called first; until then every path gives null
 * or the "--" placeholder.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.tools.FormatUtils;

import java.util.ArrayList;

public class BlockRankViewModel extends RankViewDataBaseUtil {

	private Realtime indexRealTime;

	public Realtime getIndexRealTime() {
		return indexRealTime;
	}

	public void setIndexRealTime(Realtime indexRealTime) {
		this.indexRealTime = indexRealTime;
	}

	@Override
	public Stock getStock() {
		Stock stock;
		if (indexRealTime == null) {
			stock = null;
		} else {
			stock = new Stock();
			stock.setCodeType(indexRealTime.getCodeType());
			stock.setPreClosePrice(indexRealTime.getPreClosePrice());
			stock.setStockcode(indexRealTime.getCode());
			stock.setStockName(indexRealTime.getName());
		}
		return stock;
	}

	/**
	 * Uses only the first element of the rise-leading list; a null list, an empty list or a null
	 * first element each give null.
	 */
	public Stock getRiseLeadingStock() {
		Stock stock;
		if (indexRealTime == null) {
			stock = null;
		} else {
			ArrayList<Realtime> riseLeadings = indexRealTime.getRiseLeading();
			Realtime riskLeading = (riseLeadings == null || riseLeadings.isEmpty()) ? null
					: riseLeadings.get(0);
			if (riskLeading == null) {
				return null;
			}
			stock = new Stock();
			stock.setCodeType(riskLeading.getCodeType());
			stock.setPreClosePrice(riskLeading.getPreClosePrice());
			stock.setStockcode(riskLeading.getCode());
			stock.setStockName(riskLeading.getName());
		}
		return stock;
	}

	@Override
	public RankStockResult getRankFieldValue(int key) {
		RankStockResult result = new RankStockResult();
		// With no snapshot, every key gives "--" with key 0, whatever key was asked for.
		if (indexRealTime == null) {
			result.setColor(2131230781);
			result.setValue("--");
			result.setKey(0);
		} else {
			double newPrice = indexRealTime.getNewPrice();
			double PrePrice = indexRealTime.getPreClosePrice();
			indexRealTime.getTradeStatus();
			// The color comes from ColorUtils comparing the latest price with the previous close,
			// and it is shown only in the 4134 cell.
			int priceColor = ColorUtils
					.getColor(newPrice, PrePrice);
			// Stays 0 unless a non-null first leader exists, and it is read only in case 4137 when
			// that leader is non-null.
			int riskLeading_PriceColor = 0;
			getStock();
			ArrayList<Realtime> riskLeadingStockRts = indexRealTime
					.getRiseLeading();
			Realtime riskLeadingStockRt = null;
			if (riskLeadingStockRts != null && !riskLeadingStockRts.isEmpty()) {
				riskLeadingStockRt = riskLeadingStockRts.get(0);
				if (riskLeadingStockRt != null) {
					double riskLeading_NewPrice = riskLeadingStockRt.getNewPrice();
					double riskLeading_PreClose = riskLeadingStockRt
							.getPreClosePrice();
					riskLeading_PriceColor = ColorUtils.getColor(
							riskLeading_NewPrice, riskLeading_PreClose);
				}
			}
			// A key outside 4133 to 4137 matches no case, so the result comes back with nothing
			// set on it by this method.
			switch (key) {
			case 4133: {
				result.setColor(2130968592);
				result.setValue(getShowName());
				result.setKey(4133);
			}
				break;
			case 4134: {
				result.setColor(priceColor);
				result.setValue(indexRealTime.getPriceChangePrecent());
				result.setKey(4134);
			}
				break;
			case 4135: {
				// Each leader cell falls back to "--" with a fixed color when the rise-leading
				// list gives no first entry.
				if (riskLeadingStockRt != null) {
					result.setColor(2130968592);
					result.setValue(riskLeadingStockRt.getName());
				} else {
					result.setColor(2130968592);
					result.setValue("--");
				}
				result.setKey(4135);

			}
				break;
			case 4136: {
				if (riskLeadingStockRt != null) {
					result.setColor(2130968593);
					result.setValue(riskLeadingStockRt.getCode());
				} else {
					result.setColor(2130968593);
					result.setValue("--");
				}
				result.setKey(4136);
			}
				break;
			case 4137: {
				if (riskLeadingStockRt != null) {
					result.setColor(riskLeading_PriceColor);
					result.setValue(riskLeadingStockRt.getPriceChangePrecent());
				} else {
					result.setColor(2130968593);
					result.setValue("--");
				}
				result.setKey(4137);

			}
				break;

			}
		}
		return result;
	}

	/**
	 * Returns "--" when stock is null; otherwise it returns the FormatUtils rendering of newPrice
	 * for that stock.
	 */
	protected String getNewPrice(double newPrice, int tradeStatus, Stock stock) {
		String value = "";
		if (stock != null) {
			value = FormatUtils.formatPrice(stock, newPrice);
		} else {
			value = "--";
		}
		return value;
	}

	private String getShowName() {
		return indexRealTime == null ? "--" : indexRealTime.getName();
	}

	public String getShowCode() {
		return indexRealTime == null ? "--" : indexRealTime.getCode();
	}

}
