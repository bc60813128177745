/*
 * A tap on the detail's quote widget opens the landscape chart. The test checks the order book,
 * the header line and the tick list, then goes through seven kline periods. After each switch it
 * calls the quote timer's onTimer three times by reflection and checks that no two bars share a
 * date and time, so those refreshes never duplicate a bar. It also records the bar count of each
 * period.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.quote.model.StockKlineItem;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.server.InfoServerStandIn;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The landscape chart (stock_landscape) from a tap on the stock detail's chart. */
@RunWith(RobolectricTestRunner.class)
public class QiiQuoteStockLandscapeActivityTest {

    @Test
    public void chartTapOpensLandscapeWithBookTicksAndKlinePeriods() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = QiiQuoteStockActivityTest.info()) {
            QiiQuoteStockActivity detail = QiiQuoteStockActivityTest.openRow(app.start(), 0);
            detail.findViewById(R.id.quote_widget).performClick();
            Activity landscape = AppRun.follow(5);
            AppRun.idle(2000);
            String shown = QiiQuoteStockActivityTest.shown(landscape);
            assertTrue(shown, shown.contains("41.00, 10, 40.90, 7, 40.80, 3, 40.70, 12"));
            assertTrue(shown, shown.contains("恒远软件, 40.80, +0.80, +2.00%, 今　开 40.10"));
            // Each tick row shows price, time and volume in hundreds: 500 shares show as 5 and 900
            // as 9.
            landscape.findViewById(R.id.qii_bar_deal_detail_button).performClick();
            shown = QiiQuoteStockActivityTest.shown(landscape);
            assertTrue(shown, shown.contains("[40.20, 9:30, 5], [40.50, 9:31, 3]"));
            assertTrue(shown, shown.contains("[40.80, 9:35, 9]"));
            KlineViewModel kline = ReflectionHelpers.getField(landscape, "mKlineViewModel");
            List<Integer> bars = new ArrayList<Integer>();
            for (int button : new int[] { R.id.qii_bar_kline_period_day_button, R.id.qii_bar_kline_period_week_button,
                    R.id.qii_bar_kline_period_month_button, R.id.qii_bar_kline_period_minute_5_button,
                    R.id.qii_bar_kline_period_minute_15_button, R.id.qii_bar_kline_period_minute_30_button,
                    R.id.qii_bar_kline_period_minute_60_button }) {
                landscape.findViewById(button).performClick();
                AppRun.idle(1500);
                // the quote timer's ticks refresh the chart from its second-to-last bar: one bar a date still
                for (int tick = 0; tick < 3; tick++) {
                    // The timer's onTimer is called by reflection instead of waiting for the
                    // timer, with a 500 ms idle after each call for the reply.
                    ReflectionHelpers.callStaticMethod(QiiQuoteTimer.class, "onTimer");
                    AppRun.idle(500);
                }
                Set<String> dates = new HashSet<String>();
                for (StockKlineItem bar : kline.getStockDatas()) {
                    // HashSet.add returns false for a repeated key, so the failure message names
                    // the repeated date and time.
                    assertTrue(bar.getDate() + " " + bar.getTime(), dates.add(bar.getDate() + " " + bar.getTime()));
                }
                bars.add(kline.getDataSize());
            }
            // Day 6, week 4, month 2 and 5-minute 2 bars, then one bar each for 15, 30 and 60
            // minutes.
            assertEquals("[6, 4, 2, 2, 1, 1, 1]", bars.toString());
            // the chart chosen here is the one the detail shows on return
            assertEquals(R.id.qii_bar_trend_button, QiiQuoteStockActivity.mChartIdFromLandScape);
        }
    }
}
