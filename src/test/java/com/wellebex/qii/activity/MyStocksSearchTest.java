package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiQuoteTimer;
import com.wellebex.qii.widget.StockSearchWindow;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;
import com.wellebex.quote.widget.QwSearchView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The my-stocks tab (HomeMyStockFragment) from the main tab host: its column headers, search from the
 * title bar (StockSearchWindow on the quote stand-in), adding from search, the timed refresh, and the
 * stock marks a search result sends (60002) with the ranking of marked stocks (60001).
 */
@RunWith(RobolectricTestRunner.class)
public class MyStocksSearchTest {

    @Test
    public void searchByCodeNameOrPinyinAndAddFromSearch() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            List<String> shown = AppRun.texts(main.mLayout.getContent());
            assertEquals("[全部, 最新价, 涨跌幅]", shown.subList(0, 3).toString());

            QwSearchView search = openSearch(main);
            assertEquals("[[600000.SS, 浦江银行]]", type(search, "PJ").toString());
            assertEquals("[[600000.SS, 浦江银行]]", type(search, "浦江").toString());
            assertEquals("[[已加自选, 600570.SS, 恒远软件], [600000.SS, 浦江银行]]", type(search, "60").toString());

            View row = search.getListView().getAdapter().getView(1, null, search.getListView());
            row.findViewById(R.id.add_mystock_btn).performClick();
            assertEquals("[已加自选, 600000.SS, 浦江银行]", AppRun.texts(row).toString());
            ((PopupWindow) ReflectionHelpers.getStaticField(StockSearchWindow.class, "mSearchWindow")).dismiss();
            AppRun.idle(2000);
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("[-3.00%, 600000.SS, 浦江银行, 9.70]"));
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
            AppRun.idle(QiiQuoteTimer.S_TIME + 500);
            // a stock stored without the change broadcast: only a timed refresh shows it, the tick after next
            CommonApplication.getInstance().getRuntimeConfig().addMyStock(new Stock("600000", "XSHG.esa"), false);
            AppRun.idle(QiiQuoteTimer.S_TIME + 1500);
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("[-3.00%, 600000.SS, 浦江银行, 9.70]"));
        }
    }

    @Test
    public void marksFromSearchResultsRankTheMarkedStocks() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            System.setOut(new PrintStream(printed, true, "UTF-8"));
            for (String key : new String[] {"PJ", "HY", "6000"}) {
                QwSearchView search = openSearch(main);
                type(search, key);
                ListView list = search.getListView();
                list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
                AppRun.idle(1500);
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
            assertEquals("[[9.70, 600000, 浦江银行, -0.30, -3.00%], [40.80, 600570, 恒远软件, +0.80, +2.00%]]",
                    AppRun.texts(rows).toString());
            rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
            assertTrue(AppRun.next(1).getStringExtra("hl_key_argument").contains("\"stockCode\":\"600570\""));
        } finally {
            System.setOut(out);
        }
    }

    private static QwSearchView openSearch(QIIActivity main) throws InterruptedException {
        View button = main.getTitleWidget().getSearcchButton();
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        AppRun.idle(500);
        return ReflectionHelpers.getStaticField(StockSearchWindow.class, "mQwSearchView");
    }

    private static List<String> type(QwSearchView search, String key) throws InterruptedException {
        search.getStockSearchInputEt().setText(key);
        AppRun.idle(1500);
        return AppRun.texts((AdapterView<?>) search.getListView());
    }
}
