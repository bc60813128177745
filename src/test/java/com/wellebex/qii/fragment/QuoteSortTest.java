/*
 * Builds four my-stock rows with known prices, volumes, turnover and market values, then sorts
 * copies of them through the shared SortUtils comparator and checks the resulting order of their
 * codes. A second test checks how a sort field is found: from an enum index, from config and page
 * column names, and through the key and label tables in CommonTools.
 */
package com.wellebex.qii.fragment;

import static org.junit.Assert.assertEquals;


import com.wellebex.quote.model.FinancialItem;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.CommonTools;
import com.wellebex.quote.tools.CommonTools.QUOTE_SORT;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The my-stocks list sorted by each kind of field in both directions, with the sort field named
 * the way the configuration and the pages name it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteSortTest {

	private static RealtimeViewModel stock(String code, double newPrice, double preClose, long volume,
			double turnover, double marketValue) {
		Stock stock = new Stock(code, "XSHG.esa");
		Realtime realtime = new Realtime();
		realtime.setStock(stock);
		realtime.setCode(code);
		realtime.setNewPrice(newPrice);
		realtime.setPreClosePrice(preClose);
		// A zero new price marks a stock that has not traded yet, so both change fields hold "--"
		// instead of a value computed against the previous close.
		if (newPrice == 0) {
			realtime.setPriceChange("--");
			realtime.setPriceChangePrecent("--");
		} else {
			realtime.setPriceChange(FormatUtils.formatPriceChange(stock, newPrice - preClose));
			// The percent is the fraction (new - previous close) / previous close, formatted as
			// text; for A, (11 - 10) / 10 = 0.1.
			realtime.setPriceChangePrecent(FormatUtils.formatPercent((newPrice - preClose) / preClose));
		}
		realtime.setTotalVolume(volume);
		realtime.setTurnoverRatio(turnover);
		FinancialItem financial = new FinancialItem();
		// Market value is stored only as formatted text, so the sort has to read an amount back
		// out of that text.
		financial.setMarketValue(FormatUtils.formatBigNumber(marketValue));
		realtime.setFinancial(financial);
		RealtimeViewModel model = new RealtimeViewModel();
		model.setRealtime(realtime);
		return model;
	}

	private static String sorted(List<RealtimeViewModel> models, QUOTE_SORT sort, int order) {
		// SortUtils is one shared instance, so both the field and the direction are set on every
		// call. The list is copied so that models keeps its order for the next call.
		SortUtils.getInstance().setmSortType(sort);
		SortUtils.getInstance().setmOrderType(order);
		List<RealtimeViewModel> list = new ArrayList<RealtimeViewModel>(models);
		Collections.sort(list, SortUtils.getInstance());
		StringBuilder codes = new StringBuilder();
		for (RealtimeViewModel model : list) {
			codes.append(model.getRealtime().getCode());
		}
		return codes.toString();
	}

	@Test
	public void sortsByEachFieldKindInBothDirections() {
		List<RealtimeViewModel> models = new ArrayList<RealtimeViewModel>();
		models.add(stock("A", 11, 10, 500, 0.02, 2.5e9)); // +10%, +1.00
		models.add(stock("B", 9.5, 10, 100, 0.05, 1.2e6)); // -5%, -0.50
		models.add(stock("C", 0, 20, 300, 0.01, 3.4e10)); // no trade yet: "--"
		models.add(stock("D", 21, 20, 900, 0.005, 80000)); // +5%, +1.00

		// Order 1 puts the largest value first and 0 the smallest. New prices D 21, A 11, B 9.5
		// and C 0 give DABC, and its reverse ascending.
		assertEquals("DABC", sorted(models, QUOTE_SORT.NEW_PRICE, 1));
		assertEquals("CBAD", sorted(models, QUOTE_SORT.NEW_PRICE, 0));
		// Text percents with "+" and "%" and the "--" of an untraded stock (as 0).
		assertEquals("ADCB", sorted(models, QUOTE_SORT.PRICE_CHANGE_PERCENT, 1));
		// Percents A +10, D +5, C counted as 0 and B -5 give ADCB descending and BCDA ascending.
		assertEquals("BCDA", sorted(models, QUOTE_SORT.PRICE_CHANGE_PERCENT, 0));
		// By price change, B at -0.50 and C at 0 come first. A and D tie at +1.00, so only the
		// first two places are checked.
		assertEquals("B", sorted(models, QUOTE_SORT.PRICE_CHANGE, 0).substring(0, 1));
		assertEquals("C", sorted(models, QUOTE_SORT.PRICE_CHANGE, 0).substring(1, 2));
		// Volumes D 900, A 500, C 300, B 100 give DACB, and turnover ratios B 0.05, A 0.02, C
		// 0.01, D 0.005 give BACD.
		assertEquals("DACB", sorted(models, QUOTE_SORT.TOTAL_VOLUME, 1));
		assertEquals("BACD", sorted(models, QUOTE_SORT.CHANGE_HAND_RADIO, 1));
		// Market value is shown in 万/亿 and still sorts by its amount.
		assertEquals("CABD", sorted(models, QUOTE_SORT.MARKET_VALUE, 1));
		// Amounts C 3.4e10, A 2.5e9, B 1.2e6 and D 80000 give CABD descending and DBAC ascending,
		// even though they are shown with different unit suffixes.
		assertEquals("DBAC", sorted(models, QUOTE_SORT.MARKET_VALUE, 0));
	}

	@Test
	public void sortFieldsAreFoundByConfigIdOrName() {
		// The pages pass the sort as an index into QUOTE_SORT and read the column key at that index.
		assertEquals(QUOTE_SORT.PRICE_CHANGE_PERCENT, QUOTE_SORT.values()[13]);
		// The key table is indexed by enum ordinal, so index 13 names the same field in both.
		assertEquals(4116, CommonTools.getQuoteSortKey()[13]);
		assertEquals(4099, CommonTools.getQuoteSortKey()[QUOTE_SORT.NEW_PRICE.ordinal()]);

		assertEquals(QUOTE_SORT.CHANGE_HAND_RADIO, CommonTools.getSortField("COL_CHANGE_HAND_RATIO"));
		// Both spellings of the change-hand column name map to CHANGE_HAND_RADIO.
		assertEquals(QUOTE_SORT.CHANGE_HAND_RADIO, CommonTools.getSortField("COL_CHANGE_HAND_RADIO"));
		assertEquals(QUOTE_SORT.TOTAL_MONEY, CommonTools.getSortField("COL_TOTAL_MONEY"));
		for (QUOTE_SORT sort : QUOTE_SORT.values()) {
			assertEquals(sort, CommonTools.getSortField(sort.toString()));
		}
		// A null or unknown name falls back to PRICE_CHANGE_PERCENT rather than failing.
		assertEquals(QUOTE_SORT.PRICE_CHANGE_PERCENT, CommonTools.getSortField(null));
		assertEquals(QUOTE_SORT.PRICE_CHANGE_PERCENT, CommonTools.getSortField("COL_UNKNOWN"));

		assertEquals(4119, CommonTools.sortNametoSortIntvalue("COL_TOTAL_VOLUME"));
		assertEquals("成交额", CommonTools.sortNametoChineseName("COL_TOTAL_MONEY"));
		assertEquals("总市值", CommonTools.quoteShow[CommonTools.findPosition("COL_MARKET_VALUE")]);
	}
}
