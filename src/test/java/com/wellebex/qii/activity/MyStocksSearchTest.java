/*
 * Robolectric tests that start the app with AppRun and drive its my-stocks tab the way a user
 * would. AppRun.idle advances the main looper so server replies can arrive, AppRun.next reads the
 * intent a tap launched, and AppRun.texts flattens a view tree into nested lists of strings that
 * each assertion compares. The search window and its view are read from static fields of
 * StockSearchWindow through ReflectionHelpers. The cloud tests write and read the user's list on
 * the app service through MeTab.browse, using reqcode 30001 to store and 30002 to read. They
 * compare the result with the local config string built by local().
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.fragment.QiiQuoteEditMyStockFragment;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.widget.StockSearchWindow;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwRefreshListBodyWidgetTest;
import com.wellebex.quote.widget.QwSearchView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The my-stocks tab (HomeMyStockFragment) from the main tab host: its column headers, search from the
 * title bar (StockSearchWindow on the quote stand-in), adding from search, the timed refresh, the
 * stock marks a search result sends (60002) with the ranking of marked stocks (60001), and its 编辑 page
 * (QiiQuoteEditMyStockFragment): moving and deleting, and, signed in, the cloud page's merge and covers
 * against the my stocks the app service keeps (30001, 30002).
 */
@RunWith(RobolectricTestRunner.class)
public class MyStocksSearchTest {

    @Test
    public void searchByCodeNameOrPinyinAndAddFromSearch() throws Exception {
        // Try-with-resources closes the app run even when an assertion fails, so the next test
        // starts fresh.
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            List<String> shown = AppRun.texts(main.mLayout.getContent());
            // The first three texts of the tab are its column headers; the rows follow them.
            assertEquals("[全部, 最新价, 涨跌幅]", shown.subList(0, 3).toString());

            QwSearchView search = openSearch(main);
            // The same stock is found by its pinyin initials and by its name; the two-digit prefix
            // "60" also finds 600570, which is already a my stock and so carries 已加自选.
            assertEquals("[[600000.SS, 浦江银行]]", type(search, "PJ").toString());
            assertEquals("[[600000.SS, 浦江银行]]", type(search, "浦江").toString());
            assertEquals("[[已加自选, 600570.SS, 恒远软件], [600000.SS, 浦江银行]]", type(search, "60").toString());

            // Row 1 is 600000, which is not yet a my stock; its add button turns that row's first
            // text into 已加自选.
            View row = search.getListView().getAdapter().getView(1, null, search.getListView());
            row.findViewById(R.id.add_mystock_btn).performClick();
            assertEquals("[已加自选, 600000.SS, 浦江银行]", AppRun.texts(row).toString());
            ((PopupWindow) ReflectionHelpers.getStaticField(StockSearchWindow.class, "mSearchWindow")).dismiss();
            // After the popup is dismissed, 2000 ms of idling gives the tab time to show the added
            // stock with its quote (change, code, name, price).
            AppRun.idle(2000);
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("[-3.00%, 600000.SS, 浦江银行, 9.70]"));
        }
    }

    @Test
    public void aReplyToAnEarlierKeystrokeIsNotAddedToTheLatestResults() throws Exception {
        try (AppRun app = new AppRun()) {
            QwSearchView search = openSearch(app.start());
            // "6" is typed on to "60" before its reply arrives
            search.getStockSearchInputEt().setText("6");
            // "6" is set without idling, so its reply comes in only after "60" has been typed; the
            // list must still hold just the "60" results.
            assertEquals("[[已加自选, 600570.SS, 恒远软件], [600000.SS, 浦江银行]]", type(search, "60").toString());
        }
    }

    @Test
    public void listRefreshesItselfOnTheQuoteTimer() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // QiiQuoteTimer's chain is static and outlives a test, whose clock starts anew: start it on this one
            ReflectionHelpers.setStaticField(QiiQuoteTimer.class, "sLastSendTime", 0L);
            ((Handler) ReflectionHelpers.getStaticField(QiiQuoteTimer.class, "mTimerHandler"))
                    .sendEmptyMessageDelayed(QiiQuoteTimer.S_TIME, QiiQuoteTimer.S_TIME);
            // Idling past one period lets the first tick run before the stock is stored.
            AppRun.idle(QiiQuoteTimer.S_TIME + 500);
            // a stock stored without the change broadcast: only a timed refresh shows it, the tick after next
            CommonApplication.getInstance().getRuntimeConfig().addMyStock(new Stock("600000", "XSHG.esa"), false);
            // The extra 1500 ms over a period covers the next tick plus the quote reply.
            AppRun.idle(QiiQuoteTimer.S_TIME + 1500);
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("[-3.00%, 600000.SS, 浦江银行, 9.70]"));
        }
    }

    @Test
    public void marksFromSearchResultsRankTheMarkedStocks() throws Exception {
        // The original System.out is kept so that the finally block can restore it even if an
        // assertion fails.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // Printed output is captured as UTF-8 so the mark replies' messages can be counted.
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            // "PJ" and "6000" both take 600000 first and "HY" takes 600570, so 600000 ends with
            // two marks and 600570 with one.
            for (String key : new String[] {"PJ", "HY", "6000"}) {
                QwSearchView search = openSearch(main);
                type(search, key);
                ListView list = search.getListView();
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                AppRun.idle(1500);
                // Each tapped result opens the stock's quote page.
                assertEquals(QiiQuoteStockActivity.class.getName(), AppRun.next(1).getComponent().getClassName());
            }
            System.setOut(out);
            // the mark replies are read (StockSearchWindow's handler matches their serial)
            assertEquals(3, printed.toString("UTF-8").split("标记个股成功", -1).length - 1);

            // the marked-stocks ranking, from the quote tab's title bar: most marked first
            AppRun.tab(main, "行情");
            main.getTitleWidget().getMoreButton().performClick();
            Intent ranking = AppRun.next(2);
            assertEquals("QII_STOCK_FEATURE_SORTTING", ranking.getStringExtra("key_gum_page_name"));
            QiiQuoteFeatureSorttingActivity page = (QiiQuoteFeatureSorttingActivity) AppRun.open(ranking);
            AppRun.idle(2000);
            ListView rows = ((QwGeneralRefreshListWidget) page.findViewById(R.id.refresh_list)).getRefreshableView();
            // 600000, marked twice, ranks above 600570, marked once.
            assertEquals("[[9.70, 600000, 浦江银行, -0.30, -3.00%], [40.80, 600570, 恒远软件, +0.80, +2.00%]]",
                    AppRun.texts(rows).toString());
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
            // Tapping the second row opens the stock page, and its JSON argument names 600570.
            assertTrue(AppRun.next(1).getStringExtra("hl_key_argument").contains("\"stockCode\":\"600570\""));
        } finally {
            System.setOut(out);
        }
    }

    @Test
    public void emptyMarkedStocksRankingTakesAPullDownAndShowsItsEmptyView() throws Exception {
        try (AppRun app = new AppRun()) {
            QiiQuoteFeatureSorttingActivity page = ranking(app.start());
            // A 200-pixel pull on the refresh list starts a reload, and the empty ranking then
            // shows its empty view.
            QwRefreshListBodyWidgetTest.pull(page.findViewById(R.id.refresh_list), 200);
            AppRun.idle(500);
            assertEquals(View.VISIBLE, page.findViewById(R.id.empty).getVisibility());
        }
    }

    @Test
    public void aRankingTabWithNoMarksShowsNoRows() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // The mark is posted straight to the service with mark_type 1, so only the default
            // ranking tab has a row for it.
            MeTab.browse("http://127.0.0.1:18765/service?reqcode=60002", new JSONObject().put("params", new JSONObject()
                    .put("mark_type", 1).put("stock_code", "600000").put("stock_type", "XSHG.esa")).toString(), null);
            QiiQuoteFeatureSorttingActivity page = ranking(main);
            ListView rows = ((QwGeneralRefreshListWidget) page.findViewById(R.id.refresh_list)).getRefreshableView();
            assertEquals(1, rows.getAdapter().getCount());
            // Switching to the favorites tab reloads the list, and with no marks of that kind the
            // adapter ends up with no rows.
            QuoteHomeTabTest.text(page.findViewById(R.id.sotting_tabs), page.getString(R.string.feature_favorites)).performClick();
            AppRun.idle(2000);
            assertEquals(0, rows.getAdapter().getCount());
        }
    }

    @Test
    public void editPageMovesAndDeletesMyStocks() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            ActivityController<QiiFragmentActivity> page = editPage(main);
            View shown = page.get().getWindow().getDecorView();
            // the list alone: the cloud lists and buttons belong to the cloud page
            assertEquals("[编辑自选, [删除, 600570.SS, 恒远软件], [删除, 000001.SZ, 深发展A]]", AppRun.texts(shown).toString());
            assertFalse(shown.findViewById(R.id.MyStockEditCoverLocalList).isShown());
            assertFalse(shown.findViewById(R.id.MyStockEditMergeBtn).isShown());

            ListView list = shown.findViewById(R.id.MyStockEditList);
            // The ontop button on row 1 moves 000001 to the head of the list.
            list.getAdapter().getView(1, null, list).findViewById(R.id.ontopId).performClick();
            assertEquals("[[删除, 000001.SZ, 深发展A], [删除, 600570.SS, 恒远软件]]", AppRun.texts(list).toString());
            // the page left and come back to keeps the order it saved
            page.pause().resume();
            assertEquals("[[删除, 000001.SZ, 深发展A], [删除, 600570.SS, 恒远软件]]", AppRun.texts(list).toString());
            // Row 1 is now 600570, so deleting it leaves only 000001.
            list.getAdapter().getView(1, null, list).findViewById(R.id.delBtn).performClick();
            assertEquals("[[删除, 000001.SZ, 深发展A]]", AppRun.texts(list).toString());
            page.get().getTitleWidget().getBackButton().performClick();
            close(page);
            // The local list is stored as comma-separated "type-code" strings; only 000001 remains
            // after the delete.
            assertEquals("XSHE.esa-000001", local());
            assertEquals("[全部, 最新价, 涨跌幅, 登录, [+2.50%, 000001.SZ, 深发展A, 12.30]]", AppRun.texts(main.mLayout.getContent()).toString());
        }
    }

    @Test
    public void cloudPageMergesOrCoversWithItsButtons() throws Exception {
        JSONObject data = AppRun.data(AppRun.SERVICE_DATA);
        // The cloud list is put into the service data before the app starts, so the cloud page
        // reads 600000 and 000001.
        data.getJSONObject("users").getJSONObject("U1000").put("mystocks", stocks("XSHG.esa-600000", "XSHE.esa-000001"));
        try (AppRun app = new AppRun(AppRun.dataFile(data))) {
            QIIActivity main = app.start();
            MeTab.signedIn();
            ActivityController<QiiFragmentActivity> page = cloudPage(main);
            // The cloud rows come first, then the two cover buttons, then the local rows and the
            // merge button.
            assertEquals("[云端同步, [600000.SS, 浦江银行], [000001.SZ, 深发展A], 本地覆盖云端, 云端覆盖本地, "
                    + "[600570.SS, 恒远软件], [000001.SZ, 深发展A], 合并]", AppRun.texts(page.get().getWindow().getDecorView()).toString());
            // 合并: the local stocks, then those only the cloud has, on both sides
            tapAndClose(page, "合并");
            // Local 600570 and 000001 keep their order, and then 600000 is added because only the
            // cloud had it; the 000001 duplicate appears once.
            assertEquals("XSHG.esa-600570,XSHE.esa-000001,XSHG.esa-600000", local());
            assertEquals(local(), cloud());
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("[-3.00%, 600000.SS, 浦江银行, 9.70]"));

            // another device of the user keeps one stock in the cloud: 云端覆盖本地 takes it
            send("30001", stocks("XSHE.esa-000001"));
            tapAndClose(cloudPage(main), "云端覆盖本地");
            assertEquals("XSHE.esa-000001", local());
            assertEquals(local(), cloud());
            assertEquals("[全部, 最新价, 涨跌幅, [+2.50%, 000001.SZ, 深发展A, 12.30]]", AppRun.texts(main.mLayout.getContent()).toString());

            // and another: 本地覆盖云端 puts the local list back
            send("30001", stocks("XSHG.esa-600000"));
            tapAndClose(cloudPage(main), "本地覆盖云端");
            // Local still reads 000001, and the cloud has been set back to match it.
            assertEquals("XSHE.esa-000001", local());
            assertEquals(local(), cloud());
        }
    }

    @Test
    public void cloudCoversLocalBeforeTheCloudStocksNamesArrive() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            MeTab.signedIn();
            send("30001", stocks("XSHG.esa-600000"));
            ActivityController<QiiFragmentActivity> page = editPage(main);
            // The same title button that opens search on the main tab opens the cloud page here.
            page.get().getTitleWidget().getSearcchButton().performClick();
            // tapped as soon as the cloud's stocks show, before the quote server's names for them
            ListView cloudList = page.get().findViewById(R.id.MyStockEditCoverCloudList);
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // The loop polls for up to 1000 rounds of 10 ms and runs one main-looper task per
            // round. It stops as soon as the cloud list has an adapter, so the tap comes before
            // any later reply is handled.
            for (int i = 0; i < 1000 && cloudList.getAdapter() == null; i++) {
                Thread.sleep(10);
                if (!looper.isIdle()) {
                    looper.runOneTask();
                }
            }
            tapAndClose(page, "云端覆盖本地");
            assertEquals("XSHG.esa-600000", local());
        }
    }

    /** The 编辑 page from the tab's title bar, with its controller to close it as the system does. */
    private static ActivityController<QiiFragmentActivity> editPage(QIIActivity main) throws InterruptedException {
        // On the my-stocks tab the refresh button launches the 编辑 page, which is hosted by
        // QiiFragmentActivity with the fragment class as an extra.
        main.getTitleWidget().getRefreshButton().performClick();
        Intent next = AppRun.next(2);
        assertEquals(QiiQuoteEditMyStockFragment.class.getName(), next.getStringExtra("hl_key_fragment_class"));
        // setup drives the page through create, start and resume, and the controller is kept for
        // the later pause and destroy.
        ActivityController<QiiFragmentActivity> page = Robolectric.buildActivity(QiiFragmentActivity.class, next).setup();
        AppRun.idle(1000);
        return page;
    }

    /** The 编辑 page's cloud page (its title bar's cloud button), with the cloud's list loaded. */
    private static ActivityController<QiiFragmentActivity> cloudPage(QIIActivity main) throws InterruptedException {
        ActivityController<QiiFragmentActivity> page = editPage(main);
        page.get().getTitleWidget().getSearcchButton().performClick();
        AppRun.idle(2000);
        return page;
    }

    private static void tapAndClose(ActivityController<QiiFragmentActivity> page, String button) throws InterruptedException {
        // The button is found by its text anywhere in the page's decor view.
        QuoteHomeTabTest.text(page.get().getWindow().getDecorView(), button).performClick();
        close(page);
    }

    /** The page has finished itself: the system pauses, stops and destroys it. */
    private static void close(ActivityController<QiiFragmentActivity> page) throws InterruptedException {
        // The page must have called finish itself; the controller then supplies the lifecycle the
        // system would run.
        assertTrue(page.get().isFinishing());
        page.pause().stop().destroy();
        AppRun.idle(2000);
    }

    private static String local() {
        return CommonApplication.getInstance().getRuntimeConfig().getMyStocksFromConfig();
    }

    /** The my stocks the app service keeps for the user, as the app asks for them (30002). */
    private static String cloud() throws Exception {
        // The 30002 request carries only hsid, because putOpt drops the null list.
        JSONArray kept = send("30002", null).getJSONObject("data").getJSONArray("mystocks");
        StringBuilder codes = new StringBuilder();
        for (int i = 0; i < kept.length(); i++) {
            JSONObject stock = kept.getJSONObject(i);
            // Codes are joined in the same "type-code" comma format as the local config, so the
            // two strings can be compared directly.
            codes.append(i > 0 ? "," : "").append(stock.getString("stock_type")).append('-').append(stock.getString("stock_code"));
        }
        return codes.toString();
    }

    private static JSONObject send(String reqcode, JSONArray mystocks) throws Exception {
        JSONObject params = new JSONObject().put("hsid", "U1000").putOpt("mystocks", mystocks);
        return new JSONObject(MeTab.browse("http://127.0.0.1:18765/service?reqcode=" + reqcode,
                new JSONObject().put("params", params).toString(), null));
    }

    private static JSONArray stocks(String... typeAndCodes) throws Exception {
        JSONArray stocks = new JSONArray();
        for (String s : typeAndCodes) {
            // Each argument is split at its hyphen; "XSHG.esa-600000" becomes type XSHG.esa and
            // code 600000.
            stocks.put(new JSONObject().put("stock_type", s.split("-")[0]).put("stock_code", s.split("-")[1]));
        }
        return stocks;
    }

    /** The marked-stocks ranking, from the quote tab's title bar, with its first page loaded. */
    private static QiiQuoteFeatureSorttingActivity ranking(QIIActivity main) throws InterruptedException {
        AppRun.tab(main, "行情");
        main.getTitleWidget().getMoreButton().performClick();
        QiiQuoteFeatureSorttingActivity page = (QiiQuoteFeatureSorttingActivity) AppRun.open(AppRun.next(2));
        AppRun.idle(2000);
        return page;
    }

    private static QwSearchView openSearch(QIIActivity main) throws InterruptedException {
        View button = main.getTitleWidget().getSearcchButton();
        // The search button must be visible on the current tab before it is tapped.
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppRun.idle(500);
        // The search view is a static field of StockSearchWindow, set when the window opens.
        return ReflectionHelpers.getStaticField(StockSearchWindow.class, "mQwSearchView");
    }

    private static List<String> type(QwSearchView search, String key) throws InterruptedException {
        // Setting the text starts a search, and 1500 ms of idling lets the reply fill the list
        // before its rows are read.
        search.getStockSearchInputEt().setText(key);
        AppRun.idle(1500);
        return AppRun.texts((AdapterView<?>) search.getListView());
    }
}
