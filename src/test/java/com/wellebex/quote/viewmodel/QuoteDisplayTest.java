/*
 * Checks how prices, changes, percents, big numbers and up/down colours are formatted where the
 * rank tables, realtime panels and feature-sorting rows show them. Most checks go through the same
 * path as the screens: a Realtime wrapped in a RealtimeViewModel, then read by RankViewDataUtil
 * for one column key. Price precision comes from the static market type map, so the map is filled
 * per test and cleared afterwards.
 */
package com.wellebex.quote.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.widget.FeatureSorttingStockModelView;
import com.wellebex.quote.model.FinancialItem;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.model.TypeItem;
import com.wellebex.quote.tools.FormatUtils;
import com.wellebex.quote.tools.QuoteUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Prices, changes, percents, big numbers and up/down colours as the rank tables and the realtime
 * panels show them.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteDisplayTest {

	/**
	 * ARGB colours the tests expect for a rise and a fall; a flat price must get neither.
	 */
	private static final int UP = 0xFFD61100;
	private static final int DOWN = 0xFF2D8133;

	@After
	public void clearMarkets() {
		QuoteUtils.sMarketTypeMap.clear();
	}

	/**
	 * Builds a quote with its code and code type set on both the Stock and the Realtime, and a
	 * name that later tests read back.
	 */
	private static Realtime realtime(String codeType, double newPrice, double preClose) {
		Stock stock = new Stock("600570", codeType);
		stock.setStockName("Name");
		Realtime realtime = new Realtime();
		realtime.setStock(stock);
		realtime.setCode("600570");
		realtime.setCodeType(codeType);
		realtime.setNewPrice(newPrice);
		realtime.setPreClosePrice(preClose);
		return realtime;
	}

	/**
	 * Each call uses a new view model and RankViewDataUtil, so one cell's result never depends on
	 * an earlier call.
	 */
	private static RankStockResult rankCell(Realtime realtime, int key) {
		RealtimeViewModel model = new RealtimeViewModel();
		model.setRealtime(realtime);
		RankViewDataUtil util = new RankViewDataUtil();
		util.setRealTimeViewModel(model);
		return util.getRankFieldValue(key, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);
	}

	@Test
	public void rankTablePriceCellUsesMarketPrecisionAndUpDownColour() {
		TypeItem type = new TypeItem();
		type.setPriceUnit(1000);
		type.setPricePrecision(3);
		QuoteUtils.sMarketTypeMap.put("XSHG.ESA", type);

		// Key 4099 is the column the rank tables title as price; with the market precision of 3,
		// 10.5 is shown as "10.500", and a price above the previous close of 10 is coloured UP.
		RankStockResult up = rankCell(realtime("XSHG.esa", 10.5, 10), 4099);
		assertEquals("10.500", up.getValue());
		assertEquals(UP, up.getColor());

		RankStockResult down = rankCell(realtime("XSHG.esa", 9.25, 10), 4099);
		assertEquals("9.250", down.getValue());
		assertEquals(DOWN, down.getColor());

		// A price equal to the previous close gets some third colour, different from both UP and
		// DOWN.
		int flat = rankCell(realtime("XSHG.esa", 10, 10), 4099).getColor();
		assertNotEquals(UP, flat);
		assertNotEquals(DOWN, flat);

		// A type the market info does not name falls back to 2 decimals; zero is a price, not "--".
		assertEquals("10.50", rankCell(realtime("XSHE.esa", 10.5, 10), 4099).getValue());
		assertEquals("0.00", FormatUtils.formatPrice(new Stock("1", "XSHE.esa"), 0.0));
	}

	@Test
	public void changeAndPercentCarryTheirSignAndParseBack() {
		Stock stock = new Stock("600570", "XSHE.esa");
		assertEquals("+0.12", FormatUtils.formatPriceChange(stock, 0.12));
		assertEquals("-0.12", FormatUtils.formatPriceChange(stock, -0.12));
		assertEquals("0.00", FormatUtils.formatPriceChange(stock, 0));

		// formatPercent takes a fraction and multiplies it by 100, so 0.0325 becomes "+3.25%";
		// positive values get a plus sign, and zero gets no sign.
		assertEquals("+3.25%", FormatUtils.formatPercent(0.0325f));
		assertEquals("-1.00%", FormatUtils.formatPercent(-0.01));
		assertEquals("0.00%", FormatUtils.formatPercent(0));
		// A zero previous close gives no percent.
		assertEquals("--", FormatUtils.formatPercent(1.0 / 0.0));
		// 12.345 is shown as "+1234.50%"; parseDouble accepts the leading plus, so the text reads
		// back as 1234.5.
		assertEquals(1234.5, Double.parseDouble(FormatUtils.formatPercent(12.345).replace("%", "")), 0);
	}

	@Test
	public void bigNumbersUseWanAndYiWithDashesForNone() {
		assertEquals("--", FormatUtils.formatBigNumber(0));
		// Values below 10,000 (万) are printed as plain integers, and 0 is shown as dashes, not as
		// a number.
		assertEquals("99999", FormatUtils.formatBigNumber(99999));
		// 123456 / 10000 = 12.3456, rounded to two decimals as 12.35万; a negative value keeps its
		// minus sign in front.
		assertEquals("12.35万", FormatUtils.formatBigNumber(123456));
		assertEquals("-12.35万", FormatUtils.formatBigNumber(-123456));
		// 99999900 stays below 1亿 (100,000,000), so it is shown as 9999.99万 rather than 1.00亿.
		assertEquals("9999.99万", FormatUtils.formatBigNumber(99999900));
		assertEquals("2.50亿", FormatUtils.formatBigNumber(250000000L));

		// Volume in the tables is in lots: 100 shares a lot when the quote gives none.
		Realtime realtime = realtime("XSHE.esa", 10, 10);
		realtime.setTotalVolume(12345600);
		realtime.setTotalMoney(0);
		// Key 4119 divides the volume by 100 shares a lot: 12345600 / 100 = 123456 lots, shown as
		// 12.35万. Key 4118 gives dashes here, where the total money is 0.
		assertEquals("12.35万", rankCell(realtime, 4119).getValue());
		assertEquals("--", rankCell(realtime, 4118).getValue());
		realtime.setHand(1);
		// With one share a lot the volume is not divided, so 12345600 is shown as 1234.56万.
		assertEquals("1234.56万", rankCell(realtime, 4119).getValue());

		// The F10 figures shorten the text itself: the decimals follow the shortened integer part.
		assertEquals("12.34万", com.wellebex.qii.tools.Tool.numberToStringWithUnit("123456.789", 2));
		assertEquals("3.00亿", com.wellebex.qii.tools.Tool.numberToStringWithUnit("300000000", 2));
		assertEquals("12.50", com.wellebex.qii.tools.Tool.numberToStringWithUnit("12.5", 2));
	}

	@Test
	public void realtimePanelFallsBackToDashesWithoutData() {
		RealtimeViewModel model = new RealtimeViewModel();
		assertEquals("--", model.getPriceChangePercent());
		assertEquals("--", model.getPE());
		assertEquals("--", model.getRiseLeadingStockName());
		// With no quote at all the panel gives dashes, and it uses 100 shares a lot.
		assertEquals(100f, model.getStocksPerHand(), 0);

		Realtime realtime = realtime("XSHG.MRI", 3000, 2900);
		realtime.setHighPrice(3010);
		realtime.setLowPrice(2952);
		realtime.setRiseCount(600);
		realtime.setFallCount(300);
		realtime.setTotalStocks(1000);
		FinancialItem financial = new FinancialItem();
		financial.setMarketValue("1.23亿");
		realtime.setFinancial(financial);
		model.setRealtime(realtime);
		// Amplitude is (high − low) / previous close: (3010 − 2952) / 2900 = 0.02, shown as 2.00%
		// with no sign.
		assertEquals("2.00%", model.getAmplitude());
		// Flat count is the rest of the total: 1000 − 600 rising − 300 falling = 100.
		assertEquals(100, Integer.parseInt(model.getFlatCount()));
		// The market value text with the 亿 unit is turned back into a whole number: 1.23 ×
		// 100,000,000 = 123000000.
		assertEquals(123000000L, model.getTotalMarketLongValue());
		assertEquals("Name", model.getStock().getStockName());
	}

	private static String text(FeatureSorttingStockModelView row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void featureSortingRowShowsTheRankValues() {
		FeatureSorttingStockModelView row = new FeatureSorttingStockModelView(RuntimeEnvironment.getApplication());
		Realtime realtime = realtime("XSHE.esa", 10.5, 10);
		realtime.setName("Name");
		realtime.setPriceChange(FormatUtils.formatPriceChange(realtime.getStock(), 0.5));
		realtime.setPriceChangePrecent(FormatUtils.formatPercent(0.05));
		StockRankViewModel model = new StockRankViewModel();
		model.setRealTime(realtime);
		row.setStockModel(model);
		// The row shows the price with the default two decimals and the change and percent texts
		// stored on the Realtime, and colours the price UP because 10.5 is above the previous
		// close of 10.
		assertEquals("10.50", text(row, R.id.current_price));
		assertEquals("+0.50", text(row, R.id.up_down_amount));
		assertEquals("+5.00%", text(row, R.id.up_down_persent));
		assertEquals("600570", text(row, R.id.stock_code));
		assertEquals(UP, ((TextView) row.findViewById(R.id.current_price)).getCurrentTextColor());

		// Not traded yet: the row shows dashes rather than a zero price.
		Realtime untraded = realtime("XSHE.esa", 0, 10);
		untraded.setPriceChange("--");
		untraded.setPriceChangePrecent("--");
		model.setRealTime(untraded);
		row.setStockModel(model);
		// A new price of 0 is shown as dashes; the percent view adds its own "%" to the stored
		// text, which gives "--%".
		assertEquals("--", text(row, R.id.current_price));
		assertEquals("--%", text(row, R.id.up_down_persent));
	}
}
