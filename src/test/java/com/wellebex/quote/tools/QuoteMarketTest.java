/*
 * Checks the quote helpers that keep state in static maps and preferences: market and market-type
 * rules saved to and loaded from the context, the recent-search list, and what the trend and
 * K-line view models return at and beyond their data. The market tests fill the static maps in
 * QuoteUtils directly, so each test depends on clearMarkets emptying them afterwards. Stocks are
 * looked up by code type, and the tests show the lookup ignores case, because keys are stored
 * upper-cased.
 */
package com.wellebex.quote.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.wellebex.quote.model.Market;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.model.StockTrendData;
import com.wellebex.quote.model.StockTrendItem;
import com.wellebex.quote.model.TradeTime;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.viewmodel.TrendViewModel;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Market rules kept between runs, the recent-search list, and the chart view models read at their
 * ends.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteMarketTest {

	/**
	 * The market maps are static and shared by every test in the run, so leaving entries behind
	 * would change price units and trade dates seen by later tests.
	 */
	@After
	public void clearMarkets() {
		QuoteUtils.sMarketItem.clear();
		QuoteUtils.sMarketTypeMap.clear();
	}

	/**
	 * Builds an A-share market type with a price unit of 1000, two decimals, one trade date and
	 * two sessions that add up to 240 minutes, 09:30–11:30 and 13:00–15:00.
	 */
	private static TypeItem shanghaiA() {
		TypeItem type = new TypeItem();
		type.setMarketTypeCode("XSHG.esa");
		type.setPriceUnit(1000);
		type.setPricePrecision(2);
		type.setTradeDate(20150605);
		ArrayList<TradeTime> times = new ArrayList<TradeTime>();
		times.add(new TradeTime(930, 1130));
		times.add(new TradeTime(1300, 1500));
		type.setTradeTimes(times);
		return type;
	}

	@Test
	public void marketInfoIsSavedAndLoadedBetweenRuns() {
		Context context = RuntimeEnvironment.getApplication();
		Market market = new Market();
		market.setMarketCode("XNAS");
		market.setTimeZoneCode("EST");
		// The Market is keyed by market code alone, while the type map below is keyed by the full
		// code type.
		QuoteUtils.sMarketItem.put("XNAS", market);
		// A market that no quote server of the other tests serves, so no live session fills it meanwhile.
		TypeItem london = shanghaiA();
		london.setMarketTypeCode("XLON.esa");
		// The key is upper-cased while the stock below uses "XLON.esa", so a hit after loading
		// shows that lookups upper-case the code type.
		QuoteUtils.sMarketTypeMap.put("XLON.ESA", london);
		QuoteUtils.saveMarketInfos(context);

		QuoteUtils.sMarketItem.clear();
		QuoteUtils.sMarketTypeMap.clear();
		// After both maps are cleared the stock's type is unknown, which gives the fallback values
		// checked next.
		Stock stock = new Stock("600570", "XLON.esa");
		// Nothing known: a divisor of 1, never 0, and no trade date.
		assertEquals(1, QuoteUtils.getPriceUnit(stock));
		assertEquals(0, QuoteUtils.getMarketTypeTradeDate(stock));

		// Only the saved copy can bring the values back here, because both maps were emptied after
		// saving.
		QuoteUtils.loadMarketInfos(context);
		assertEquals(1000, QuoteUtils.getPriceUnit(stock));
		assertEquals(20150605, QuoteUtils.getMarketTypeTradeDate(stock));
		// The time zone is found through the market part of the code type, so "XNAS.ES" reaches
		// the "XNAS" entry; "XLON.esa" has no Market entry and gets an empty string.
		assertEquals("EST", QuoteUtils.getMarketTypeTimeZone("XNAS.ES"));
		assertEquals("", QuoteUtils.getMarketTypeTimeZone("XLON.esa"));

		// A price unit of 0 in a loaded entry is still reported as 1, so callers dividing by it
		// never divide by zero.
		QuoteUtils.sMarketTypeMap.get("XLON.ESA").setPriceUnit(0);
		assertEquals(1, QuoteUtils.getPriceUnit(stock));
	}

	@Test
	public void recentSearchesKeepTheLatestFirstWithoutRepeats() {
		Context context = RuntimeEnvironment.getApplication();
		assertTrue(CommonTools.getRecentlySearchRecord(context).isEmpty());
		// Saves twelve codes, "600000" through "600009" and then "6000010" and "6000011", since i
		// is appended as is; only the ten newest are kept, which drops 600000 and 600001.
		for (int i = 0; i < 12; i++) {
			CommonTools.saveRecentlySearchRecord(context, new Stock("60000" + i, "XSHG.esa"));
		}
		// Saving a code already in the list moves it to the front instead of adding a second copy,
		// so the size stays at 10 and 600002 is still the last entry.
		CommonTools.saveRecentlySearchRecord(context, new Stock("600005", "XSHG.esa"));
		ArrayList<Stock> stocks = CommonTools.getRecentlySearchRecord(context);
		assertEquals(10, stocks.size());
		assertEquals("600005", stocks.get(0).getStockcode());
		assertEquals("6000011", stocks.get(1).getStockcode());
		assertEquals("6000010", stocks.get(2).getStockcode());
		assertEquals("600002", stocks.get(9).getStockcode());
	}

	@Test
	public void trendTimesFollowTheTradingSessions() {
		QuoteUtils.sMarketTypeMap.put("XSHG.ESA", shanghaiA());
		TrendViewModel model = new TrendViewModel();
		model.setStock(new Stock("600570", "XSHG.esa"));
		// Indexes count minutes from the first session's open: 0 is 09:30 and 120 is 11:30. Index
		// 121 goes to 13:01 with no 13:00 slot, so 240 lands exactly on 15:00.
		assertEquals("09:30", model.getTime(0));
		assertEquals("11:30", model.getTime(120));
		assertEquals("13:01", model.getTime(121));
		assertEquals("15:00", model.getTime(240));

		StockTrendData data = new StockTrendData();
		ArrayList<StockTrendItem> items = new ArrayList<StockTrendItem>();
		items.add(new StockTrendItem());
		items.add(new StockTrendItem());
		data.setItems(items);
		// Before any trend data is set, and for indexes outside the list, getTrendItem returns
		// null instead of throwing.
		assertNull(model.getTrendItem(0));
		model.setTrends(data);
		assertEquals(items.get(1), model.getTrendItem(1));
		assertNull(model.getTrendItem(2));
		assertNull(model.getTrendItem(-1));
	}

	/**
	 * Builds a daily bar with only a date, a close and a settlement, which is all the K-line reads
	 * below use.
	 */
	private static StockKlineItem bar(int date, double close, double settlement) {
		StockKlineItem item = new StockKlineItem();
		item.setDate(date);
		item.setClosePrice(close);
		item.setSettlement(settlement);
		return item;
	}

	@Test
	public void klineReadsAtTheEnds() {
		KlineViewModel model = new KlineViewModel(new Stock("600570", "XSHG.esa"));
		assertEquals(0, model.getDataSize());
		ArrayList<StockKlineItem> bars = new ArrayList<StockKlineItem>();
		bars.add(bar(20150604, 10, 9.9));
		bars.add(bar(20150605, 11, 10.8));
		model.setStockDatas(bars);

		// The landscape focus panel reads the settlement before the first bar.
		assertEquals(0, model.getSettlement(-1), 0);
		// The settlement is read from the bar at that index (10.8 for bar 1); indexes outside the
		// list give 0.
		assertEquals(10.8, model.getSettlement(1), 0);
		assertEquals(0, model.getSettlement(2), 0);

		model.setIndex(0);
		// Bar 0 has no earlier bar to compare with, so the percent is shown as dashes.
		assertEquals("--", model.getUpDownPercentStr());
		model.setIndex(1);
		// The change is measured against the previous bar's close, not the settlement: (11 − 10) /
		// 10 = +10.00%.
		assertEquals("+10.00%", model.getUpDownPercentStr());
		assertEquals(11, model.getClosePrice(), 0);
		// An index past the last bar gives a close price of 0 rather than an exception.
		model.setIndex(2);
		assertEquals(0, model.getClosePrice(), 0);

		assertEquals("2015-06-05", model.getDateTimeStr(1));
		// A bar with a time set also shows it as hours and minutes after the date; 1435 is shown
		// as 14:35.
		bars.get(1).setTime(1435);
		assertEquals("2015-06-05 14:35", model.getDateTimeStr(1));
		assertEquals("", model.getDateTimeStr(2));
	}

	@Test
	public void searchResultBadgesShowMarketAndBusiness() {
		Context context = RuntimeEnvironment.getApplication();
		Resources res = context.getResources();
		TextView market = new TextView(context);
		TextView busi1 = new TextView(context);
		TextView busi2 = new TextView(context);

		Stock hk = new Stock("00700", "XHKG.ES");
		// A Hong Kong stock with a special marker gets a market badge and two business badges, and
		// the first badge's text is the first entry of getBizFlags.
		hk.setSpecialMarker(3);
		QuoteUtils.setMarketFlag(res, market, hk);
		QuoteUtils.setBusiFlag(res, busi1, busi2, hk);
		assertEquals(View.VISIBLE, market.getVisibility());
		assertEquals(View.VISIBLE, busi2.getVisibility());
		assertEquals(QuoteUtils.getBizFlags(hk).get(0), busi1.getText().toString());

		// An A-share without business marks shows no badge.
		Stock a = new Stock("600570", "XSHG.esa");
		QuoteUtils.setMarketFlag(res, market, a);
		QuoteUtils.setBusiFlag(res, busi1, busi2, a);
		assertEquals(View.GONE, market.getVisibility());
		assertEquals(View.GONE, busi1.getVisibility());
		assertEquals(View.GONE, busi2.getVisibility());
	}
}
