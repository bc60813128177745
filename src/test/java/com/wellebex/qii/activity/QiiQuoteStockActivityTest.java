/*
 * Drives the stock detail page through the running app. Each test starts the app with AppRun and
 * opens a my-stocks row with openRow, which clicks the row's adapter view, follows the page that
 * click starts and waits for the replies. The test then reads the page's visible text through
 * shown, or private widget state through ReflectionHelpers. Most tests also open an
 * InfoServerStandIn on the news port in the same try-with-resources, so both servers close when
 * the test ends, even on failure. Some tests build changed server data before starting, and signIn
 * writes the user into Core's config before the page opens.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.widget.QiiButtonGroup;
import com.wellebex.quote.model.Realtime;
import com.wellebex.quote.viewmodel.FundNetWorthViewModel;
import com.wellebex.quote.viewmodel.KlineViewModel;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.server.InfoServerStandIn;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The stock detail (QiiQuoteStockActivity, stock_detail.gmu) as a user reaches it: a row of the
 * my-stocks tab on the main tab host, on the stand-ins (quote, app service, info server).
 */
@RunWith(RobolectricTestRunner.class)
public class QiiQuoteStockActivityTest {

    /** The info stand-in on the port of R.string.info_server_path_news. */
    static InfoServerStandIn info() throws Exception {
        // Only the port of the configured news address is used; URI.getPort gives -1 when the
        // address names no explicit port.
        return new InfoServerStandIn(URI.create(QIIConfig.QII_INFO_PATH_NEWS).getPort(), InfoServerStandIn.DEFAULT_DATA);
    }

    /** Signed in as service.json's U1000, as the login page leaves it. */
    static void signIn() {
        // Both values go into Core's config store. U1000 has to be a user in the app service's
        // data, because fundShowsItsNetValueChart adds its fund to that user's list.
        Core.getInstance(CommonApplication.getInstance()).writeConfig("hsid", "U1000");
        Core.getInstance(CommonApplication.getInstance()).writeConfig("nike_name", "test");
    }

    static ListView myStocks(QIIActivity main) {
        // The my-stocks tab wraps its ListView in a pull-to-refresh widget; getRefreshableView
        // returns the inner list whose adapter and item clicks the tests use.
        return ((QwGeneralRefreshListWidget) main.findViewById(R.id.refresh_list_myStock)).getRefreshableView();
    }

    /** Taps that row of the my-stocks tab and returns the page it opens. */
    static QiiQuoteStockActivity openRow(QIIActivity main, int row) throws InterruptedException {
        ListView list = myStocks(main);
        // The row view is built fresh from the adapter rather than taken from the screen, so the
        // click works without layout; position and id are both the row index.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        // Waits for the page the click starts, then idles three seconds so the quote and info
        // replies can fill it. The cast throws ClassCastException if the row opens some other
        // page.
        Activity page = AppRun.follow(10);
        AppRun.idle(3000);
        return (QiiQuoteStockActivity) page;
    }

    static String shown(Activity a) {
        // String.valueOf gives the bracketed toString form of the nested text lists; the
        // assertions match it by prefix, suffix or substring.
        return String.valueOf(AppRun.texts(a.getWindow().getDecorView()));
    }

    /**
     * Depth-first search that returns the first TextView whose text equals the given text exactly,
     * or null if none matches. The loop condition tests instanceof before the cast, so a leaf view
     * ends the loop without an exception.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the info tab (QwScrollNavigateView) with that title. */
    static void infoTab(Activity a, String title) throws InterruptedException {
        ((View) withText(a.getWindow().getDecorView(), title).getParent()).performClick();
        // The click lands on the parent of the matching text, which is the tab cell. The
        // two-second idle lets the info reply arrive and the list refresh before the caller reads
        // it. A null from withText throws NullPointerException at the click.
        AppRun.idle(2000);
    }

    @Test
    public void myStocksRowOpensDetailWithTitleStateSnapshotBookAndKlinePeriods() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            String shown = shown(detail);
            assertTrue(shown, shown.startsWith("[恒远软件(600570.SS), 交易中  12/14  9:35:00"));
            assertTrue(shown, shown.contains("今　开, 40.10, 昨　收, 40.00, 成交量, 4300"));
            assertTrue(shown, shown.contains("[市盈率, 32.64]"));
            assertTrue(shown, shown.contains("41.00, 10, 40.90, 7, 40.80, 3, 40.70, 12"));
            // The K-line view model is private. Reflection gives its bar count, which the page
            // never shows as text.
            KlineViewModel kline = ReflectionHelpers.getField(detail, "mKlineViewModel");
            List<Integer> bars = new ArrayList<Integer>();
            // Each period button sends a new request, and the idle after each click waits for its
            // reply. getDataSize then reflects that period: 6 day, 4 week and 2 month bars in the
            // default data.
            for (int button : new int[] { R.id.qii_bar_kline_period_day_button, R.id.qii_bar_kline_period_week_button,
                    R.id.qii_bar_kline_period_month_button }) {
                detail.findViewById(button).performClick();
                AppRun.idle(1500);
                bars.add(kline.getDataSize());
            }
            assertEquals("[6, 4, 2]", bars.toString());
        }
    }

    @Test
    public void swipeOpensTheNextAndThePreviousStockOfTheList() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            // Direction -1 swipes right to left, which opens the next row's stock and finishes
            // this page.
            fling(detail, -1);
            Activity next = AppRun.follow(5);
            AppRun.idle(2000);
            assertTrue(detail.isFinishing());
            assertTrue(shown(next), shown(next).startsWith("[深发展A(000001.SZ), 交易中  12/14  9:31:00"));
            // Direction 1 swipes left to right and returns to the previous row's stock.
            fling(next, 1);
            Activity previous = AppRun.follow(5);
            assertTrue(shown(previous), shown(previous).startsWith("[恒远软件(600570.SS)"));
        }
    }

    /**
     * Builds a down, move and up sequence 300 pixels wide at y 300 within 20 ms. For direction -1
     * it runs from x 350 through 200 to 50; for 1 it runs from 50 through 200 to 350.
     * dispatchTouchEvent sends it through the activity's own gesture handling.
     */
    private static void fling(Activity a, int direction) {
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200 - 150 * direction, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 200, 300, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200 + 150 * direction, 300, 0));
    }

    /**
     * Row 0 is already in my stocks, so the button first offers delete. One click removes the
     * stock and the tab keeps only the other row. A second click adds it back and the tab has two
     * rows again.
     */
    @Test
    public void removeAndAddMyStockFromTheDetailAndTheTabFollows() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QIIActivity main = app.start();
            QiiQuoteStockActivity detail = openRow(main, 0);
            TextView button = detail.findViewById(R.id.StockDetailsBottmMenu_AddMyStock);
            assertEquals("－删除自选", button.getText().toString());
            button.performClick();
            AppRun.idle(3000);
            assertEquals(detail.getString(R.string.qii_add_mystock), button.getText().toString());
            assertEquals("[[+2.50%, 000001.SZ, 深发展A, 12.30]]", AppRun.texts(myStocks(main)).toString());
            button.performClick();
            AppRun.idle(3000);
            assertEquals(detail.getString(R.string.qii_delete_mystock), button.getText().toString());
            assertEquals(2, myStocks(main).getAdapter().getCount());
        }
    }

    /**
     * With a signed-in user, the Level2 button gets a not-bought answer, so the quote widget shows
     * the order prompt in place of the book. That is why a book price such as 41.00 must be
     * absent.
     */
    @Test
    public void level2PurchaseCheckAnswersNotBoughtAndTheOrderGateShows() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            signIn();
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            detail.findViewById(R.id.qii_bar_level2_button).performClick();
            AppRun.idle(2000);
            String gate = String.valueOf(AppRun.texts(detail.findViewById(R.id.quote_widget)));
            assertTrue(gate, gate.contains("立即订购level2"));
            assertTrue(gate, gate.contains("您还没有开通Level2权限"));
            assertFalse(gate, gate.contains("41.00"));
        }
    }

    /**
     * Each infoTab call waits for the info server's reply, so the profile and financial views are
     * read only after they are filled.
     */
    @Test
    public void f10ProfileAndFinancialsFromTheInfoServer() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            infoTab(detail, detail.getString(R.string.stock_info_means));
            String means = String.valueOf(AppRun.texts(detail.findViewById(R.id.StockMeansView)));
            assertTrue(means, means.contains("恒远软件股份有限公司"));
            assertTrue(means, means.contains("80.0%"));
            assertTrue(means, means.contains("恒远集团有限公司"));
            infoTab(detail, detail.getString(R.string.stock_info_finals));
            String finals = String.valueOf(AppRun.texts(detail.findViewById(R.id.StockFinalView)));
            assertTrue(finals, finals.contains("1.25"));
            assertTrue(finals, finals.contains("74.00亿"));
        }
    }

    /**
     * The news, notices and reports tabs all reload the same ListView, and its first row is the
     * newest item. Row 4 is the oldest of five reports, and its HTML reaches the details page as
     * the intent extra content.
     */
    @Test
    public void newsNoticesAndReportsRowsOpenTheirDetailsAndMoreItsList() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            ListView list = detail.findViewById(R.id.refresh_list);
            assertEquals("[2026-12-14, 恒远软件新闻7]", AppRun.texts(list).get(0));
            infoTab(detail, detail.getString(R.string.my_stock_navigate_bar_notice));
            assertEquals("[2026-12-14, 恒远软件公告5]", AppRun.texts(list).get(0));
            infoTab(detail, detail.getString(R.string.my_stock_navigate_bar_study_report));
            assertEquals(5, list.getAdapter().getCount());
            list.performItemClick(list.getAdapter().getView(4, null, list), 4, 4);
            Activity details = AppRun.follow(5);
            assertEquals("<p>恒远软件研报第1篇。</p>", details.getIntent().getStringExtra("content"));
            assertTrue(shown(details), shown(details).contains("恒远软件研究报告1"));
            // The footer below the list opens the full list page of the current tab, here the
            // reports.
            detail.findViewById(R.id.CommonLoadingMoreTV).performClick();
            Activity more = AppRun.follow(5);
            AppRun.idle(2000);
            assertTrue(shown(more), shown(more).contains("[2026-12-10, 恒远软件研究报告1]"));
        }
    }

    @Test
    public void aFailedNextPageOfTheNewsKeepsThePageShownAndOffersToRetry() throws Exception {
        // 600570 with 16 news: a full first page of 15, then one more
        JSONObject data = AppRun.data(InfoServerStandIn.DEFAULT_DATA);
        JSONArray news = data.getJSONObject("stocks").getJSONObject("600570").getJSONArray("20103001");
        // Appends items from the current count plus one up to 16. Each has a unique id and a
        // November day of 10 plus its number, so all of them are older than the existing items.
        for (int i = news.length() + 1; i <= 16; i++) {
            news.put(new JSONObject().put("id", "600569" + (10 + i)).put("date", "2026-11-" + (10 + i))
                    .put("title", "恒远软件新闻" + i).put("media", "证券时报").put("content", "<p>" + i + "</p>"));
        }
        // dataFile serializes data as it stands, so more16 is taken before the stock is removed.
        // The removal changes the same JSONObject.
        String more16 = AppRun.dataFile(data);
        data.getJSONObject("stocks").remove("600570");
        String without = AppRun.dataFile(data);

        // Both servers use the news port in turn. The first one is closed before the second opens,
        // so the open more page talks to each of them in order.
        int port = URI.create(QIIConfig.QII_INFO_PATH_NEWS).getPort();
        try (AppRun app = new AppRun()) {
            Activity more;
            // The more page loads its first page of 15 from the 16-item data, newest first, so the
            // oldest news item is left for page two.
            try (InfoServerStandIn info = new InfoServerStandIn(port, more16)) {
                QiiQuoteStockActivity detail = openRow(app.start(), 0);
                detail.findViewById(R.id.CommonLoadingMoreTV).performClick();
                more = AppRun.follow(5);
                AppRun.idle(2000);
            }
            assertTrue(shown(more), shown(more).endsWith("[2026-11-19, 恒远软件新闻9], [加载更多]]"));
            // the info server no longer knows the stock: the next page is answered with an error
            try (InfoServerStandIn info = new InfoServerStandIn(port, without)) {
                // The list is the second child of the loading widget. Position 15 is the footer
                // after 15 items, and clicking it asks for page two, which the data without the
                // stock answers with an error.
                ListView list = (ListView) ((ViewGroup) more.findViewById(R.id.LoadingRequestWidget)).getChildAt(1);
                list.getAdapter().getView(15, null, list).performClick();
                AppRun.idle(2000);
            }
            // The failed request adds no rows, and the footer turns into the retry prompt instead
            // of vanishing.
            assertTrue(shown(more), shown(more).endsWith("[2026-11-19, 恒远软件新闻9], [加载失败, 点击重试]]"));
        }
    }

    @Test
    public void moneyFlowIsComputedFromTheTicks() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            // The widget's private list holds one entry per order size; name, inMoney and outMoney
            // are read from each entry by reflection.
            List<?> flows = ReflectionHelpers.getField(ReflectionHelpers.getField(detail, "mFundFlowWidget"), "mDatas");
            List<String> shown = new ArrayList<String>();
            // Traced from the ticks in the comment below: buys add up to 20100 + 12150 + 4030 +
            // 36720 = 73000, and sells add up to 8080 + 28070 = 36150, all as small orders.
            for (Object flow : flows) {
                shown.add(ReflectionHelpers.getField(flow, "name") + " " + ReflectionHelpers.getField(flow, "inMoney")
                        + " " + ReflectionHelpers.getField(flow, "outMoney"));
            }
            // buys 40.2x500 + 40.5x300 + 40.3x100 + 40.8x900, sells 40.4x200 + 40.1x700: all small orders
            assertEquals("[小单 73000.0 36150.0, 中单 0.0 0.0, 大单 0.0 0.0, 超大 0.0 0.0]", shown.toString());
        }
    }

    @Test
    public void fundShowsItsNetValueChart() throws Exception {
        JSONObject data = AppRun.data(AppRun.SERVICE_DATA);
        // Adds fund 501001 as U1000's third stock, so after signIn the my-stocks tab has it at row
        // 2.
        data.getJSONObject("users").getJSONObject("U1000").getJSONArray("mystocks")
                .put(new JSONObject().put("stock_code", "501001").put("stock_type", "XSHG.EU"));
        try (AppRun app = new AppRun(AppRun.dataFile(data)); InfoServerStandIn info = info()) {
            signIn();
            QiiQuoteStockActivity fund = openRow(app.start(), 2);
            assertTrue(shown(fund), shown(fund).startsWith("[恒远稳健基金(501001.SS)"));
            fund.findViewById(R.id.qii_bar_fund_net_worth_button).performClick();
            AppRun.idle(2000);
            FundNetWorthViewModel values = ReflectionHelpers.getField(ReflectionHelpers.getField(fund, "mFundNetWorthView"),
                    "mFundNetWorthViewModel");
            // Items 0 and 9 are the two ends of the loaded net value series; the 1e-9 delta allows
            // for double rounding.
            assertEquals(1.184, values.getFundNetWorthItem(0).getUnitNetValue(), 1e-9);
            assertEquals(1.200, values.getFundNetWorthItem(9).getUnitNetValue(), 1e-9);
        }
    }

    @Test
    public void relatedBlocksOpenFromTheIconAndFromTheQuotePanel() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            // The related-block icon opens the block list. After that page is finished, a click on
            // the realtime panel opens a page with the stock header followed by its blocks.
            detail.findViewById(R.id.stock_related_block_icon_layout).performClick();
            Activity fromIcon = AppRun.follow(5);
            AppRun.idle(2000);
            assertTrue(shown(fromIcon), shown(fromIcon).contains("软件服务, +1.00%, 深发展A, 000001, +2.50%"));
            fromIcon.finish();
            ((View) ReflectionHelpers.getField(detail, "mRealtimeWidget")).performClick();
            Activity fromPanel = AppRun.follow(5);
            AppRun.idle(2000);
            assertTrue(shown(fromPanel), shown(fromPanel).startsWith("[恒远软件(600570.SS), 交易中  12/14  9:35:00"));
            assertTrue(shown(fromPanel), shown(fromPanel).contains("软件服务, +1.00%"));
        }
    }

    @Test
    public void shareToWeiboAndWeChatReportsTheClientsNotInstalled() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            // The menu is the latest dialog. With no share client installed in the test device,
            // each share target answers with its not-installed toast.
            detail.findViewById(R.id.share_button).performClick();
            View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            menu.findViewById(R.id.qii_btn_share_weibo).performClick();
            assertEquals("请确认您手机上已安装新浪微博", ShadowToast.getTextOfLatestToast());
            detail.findViewById(R.id.share_button).performClick();
            menu.findViewById(R.id.qii_btn_share_weixin).performClick();
            assertEquals("请确认您手机上已安装微信", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void stateLineReadsTheTimestampAsHHmmssSSS() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info()) {
            QiiQuoteStockActivity detail = openRow(app.start(), 0);
            // changeSecondTitle reads the timestamp as HHmmssSSS. 150003120 is 15:00:03.120, shown
            // as 15:00:03, and 500 is 500 ms after midnight, shown as 00:00:00. Trade status 5
            // gives the closed label, and the date part does not change with the timestamp.
            Realtime realtime = new Realtime();
            realtime.setTradeStatus(5);
            realtime.setTimestamp(150003120L);
            detail.changeSecondTitle(realtime);
            assertEquals("已收盘  12/14  15:00:03", ReflectionHelpers.getField(detail, "mSecondTitle"));
            realtime.setTimestamp(500L);
            detail.changeSecondTitle(realtime);
            assertEquals("已收盘  12/14  00:00:00", ReflectionHelpers.getField(detail, "mSecondTitle"));
        }
    }

    @Test
    public void selectTabItemClicksTheWrappedButtonAtThatIndex() {
        // Needs no running app, only the application context. selectTabItem(1) clicks the second
        // button added, so only its id reaches the listener and it alone is selected.
        QiiButtonGroup bar = new QiiButtonGroup(CommonApplication.getInstance());
        final List<Integer> clicked = new ArrayList<Integer>();
        bar.setOnButtonClick(v -> clicked.add(v.getId()));
        bar.addButton(R.string.qii_trend, R.id.qii_bar_trend_button);
        bar.addButton(R.string.qii_kline_period_day, R.id.qii_bar_kline_period_day_button);
        bar.selectTabItem(1);
        assertEquals(List.of(R.id.qii_bar_kline_period_day_button), clicked);
        assertTrue(bar.findViewById(R.id.qii_bar_kline_period_day_button).isSelected());
        assertFalse(bar.findViewById(R.id.qii_bar_trend_button).isSelected());
        assertNotNull(bar.findViewById(R.id.qii_bar_trend_button));
    }
}
