/*
 * Builds quote and trade widgets with the application context and its real resources, then drives
 * them through performClick or direct adapter calls. Each test records listener callbacks in a
 * local list and checks them together with view state such as selection, visibility, text and
 * colours taken from res/. A plain Application is used in place of the manifest's class.
 */
package com.wellebex.qii.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.qii.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Widgets of the quote and trade screens, built from the layouts, strings, styles and colours in
 * res/ as the screens build them.
 */
// The manifest's CommonApplication does not build yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesWidgetTest {

    /**
     * A fresh application context is set before each test.
     */
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    /** A tap anywhere on a bid/offer row reports that row's price; a row without a price reports nothing. */
    @Test
    public void bidOfferRowTapReportsItsPrice() {
        QiiStockBidOfferListWidget widget = new QiiStockBidOfferListWidget(context);
        final List<String> picked = new ArrayList<String>();
        widget.setOnPriceSelected(new QiiStockBidOfferListWidget.IOnPriceSelected() {
            @Override
            public void onPriceSelected(String price) {
                picked.add(price);
            }
        });
        // Only two bid prices are set and no offer prices, so the offer rows have no price to
        // report.
        widget.setBidPrices(new String[] {"10.01", "10.00"}, new int[] {Color.RED, Color.RED});
        widget.setBidVolumes(new String[] {"300", "500"});

        ((View) widget.findViewById(R.id.quotre_bid_volume2).getParent()).performClick();
        ((View) widget.findViewById(R.id.quotre_offer_volume1).getParent()).performClick();

        // The second bid row reports "10.00", and the first offer row, which has no price, adds
        // nothing; each row is the parent of its volume view.
        assertEquals("[10.00]", picked.toString());
        // Volumes fill the rows in order, so the first bid row shows "300".
        assertEquals("300", ((TextView) widget.findViewById(R.id.quotre_bid_volume1)).getText().toString());
    }

    /** The first tab starts selected; a click reports the tab and moves the selected colour to it. */
    @Test
    public void buttonGroupMovesSelectionOnClick() {
        QiiButtonGroup group = new QiiButtonGroup(context);
        final List<Integer> clicked = new ArrayList<Integer>();
        group.setOnButtonClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v.getId());
            }
        });
        // Each addButton creates a button from a string, a view id and a style; the first button
        // added starts selected.
        group.addButton(R.string.qii_trend, R.id.qii_bar_trend_button, R.style.qii_quote_bar_nomal_value);
        group.addButton(R.string.qii_kline_period_day, R.id.qii_bar_kline_period_day_button,
                R.style.qii_quote_bar_nomal_value);
        View trend = group.findViewById(R.id.qii_bar_trend_button);
        View day = group.findViewById(R.id.qii_bar_kline_period_day_button);
        // The label sits in the button_text child, not on the button view itself.
        TextView dayText = (TextView) day.findViewById(R.id.button_text);
        assertTrue(trend.isSelected());
        assertEquals(context.getString(R.string.qii_kline_period_day), dayText.getText().toString());

        // A click passes the button's view to the listener, which is why its id is what gets
        // recorded.
        day.performClick();

        assertEquals(1, clicked.size());
        assertEquals(R.id.qii_bar_kline_period_day_button, (int) clicked.get(0));
        assertTrue(day.isSelected());
        assertFalse(trend.isSelected());
        // The selected label turns red and the one it left turns black.
        assertEquals(context.getResources().getColor(R.color.red), dayText.getCurrentTextColor());
        assertEquals(context.getResources().getColor(R.color.black),
                ((TextView) trend.findViewById(R.id.button_text)).getCurrentTextColor());
    }

    /** Search inflates the date fields from their stub with last week's range, and its button reports the widget. */
    @Test
    public void tradeQuerySearchShowsDateRange() {
        final QiiNeeqTradeQueryListWidget widget = new QiiNeeqTradeQueryListWidget(context);
        final List<Object> searched = new ArrayList<Object>();
        widget.setIOnSearchLisener(new QiiNeeqTradeQueryListWidget.IOnSearch() {
            @Override
            public void onSearch(QiiNeeqTradeQueryListWidget v) {
                searched.add(v);
            }
        });
        // The date fields do not exist until enableSearch inflates them from their stub.
        assertNull(widget.findViewById(R.id.startdateET));

        widget.enableSearch();
        // The click fills in the range and then reports the widget: the end date is today and the
        // start date is seven days earlier, both as yyyyMMdd, for example 20261214 and 20261207.
        widget.findViewById(R.id.search_btn).performClick();

        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        long now = System.currentTimeMillis();
        assertEquals(day.format(new Date(now)), widget.getEntDate());
        assertEquals(day.format(new Date(now - 7L * 24 * 60 * 60 * 1000)), widget.getStartDate());
        assertEquals(1, searched.size());
        assertSame(widget, searched.get(0));
    }

    /** A four-column list hides the fifth column and its title, and colours a buy red. */
    @Test
    public void tradeQueryFourColumnRow() throws Exception {
        QiiNeeqTradeQueryListWidget widget = new QiiNeeqTradeQueryListWidget(context);
        // With four columns, the fifth title and the fifth cell of each row are hidden.
        widget.setColumns(4);
        widget.setListTitles(new String[] {"Code", "Name", "Side", "Price"});
        JSONObject row = new JSONObject();
        row.put("otc_code", "430002");
        row.put("otc_name", "Sample");
        row.put("business_flag", "35018");
        row.put("remark", "x");
        JSONArray rows = new JSONArray();
        rows.put(row);
        widget.setDataList(rows);
        widget.setListDataKeyss(new String[] {"otc_code", "otc_name", "business_flag", "remark"});
        ListView list = (ListView) widget.findViewById(R.id.dataList);

        // Calling getView directly with no convertView inflates the first row without needing a
        // layout pass.
        View item = list.getAdapter().getView(0, null, list);

        assertEquals(View.GONE, widget.findViewById(R.id.neeq_trade_list_title5).getVisibility());
        assertEquals("Side", ((TextView) widget.findViewById(R.id.neeq_trade_list_title3)).getText().toString());
        assertEquals(View.GONE, item.findViewById(R.id.row5).getVisibility());
        assertEquals("430002", ((TextView) item.findViewById(R.id.row_one_tv1)).getText().toString());
        TextView side = (TextView) item.findViewById(R.id.row_one_tv3);
        // The business flag of the buy row is shown as 买入 and coloured red.
        assertEquals("买入", side.getText().toString());
        assertEquals(context.getResources().getColor(R.color.red), side.getCurrentTextColor());
    }
}
