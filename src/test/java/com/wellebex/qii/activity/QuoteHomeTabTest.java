/*
 * Exercises the quote tab through the real view tree. Each test starts the app, switches tabs by
 * title, finds accordions by their title text and clicks their rows or "more" links, then opens
 * the next started intent with AppRun and reads back the texts. The helpers at the bottom walk
 * views recursively but do not go into adapter views, so list rows are reached through adapters or
 * through the scroll table's fixed part, whose first child holds one view per row. Waits with
 * AppRun.idle let loads finish before any assertion.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.wellebex.qii.widget.QiiAccordionWidget;
import com.wellebex.quote.widget.QwScrollTableListContentWidget;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The quote tab (HomeQuoteFragment) from the main tab host: its accordions from gmu/globalquote.gmu with
 * rows the quote stand-in computes, their "more" and rows, the rank and block pages they open (and how
 * a header tap sorts them), and the Shanghai-HK home reached from it.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteHomeTabTest {

    @Test
    public void quoteTabShowsItsAccordionsAndOpensTheirPages() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "行情");
            View quote = main.mLayout.getContent();
            // The index accordion's texts are its title (with leading spaces, which acc trims when
            // matching), one quote row, and the 沪港通 button.
            assertEquals("[    指数, [+15.00, +0.50%, 1A0001.SS, 上证指数, 3015.00], [沪港通]]", AppRun.texts(acc(quote, "指数")).toString());
            assertEquals("[+0.30, +2.50%, 000001.SZ, 深发展A, 12.30]", AppRun.texts(acc(quote, "涨幅榜")).get(1));
            assertEquals("[-0.30, -3.00%, 600000.SS, 浦江银行, 9.70]", AppRun.texts(acc(quote, "跌幅榜")).get(1));
            assertTrue(AppRun.texts(acc(quote, "行业板块")).get(1).contains("BK0001, 软件服务, 1010.00"));

            // a row opens stock detail with its stock
            clickRow(acc(quote, "涨幅榜"), 1);
            // The stock code travels as JSON inside hl_key_argument, so it is matched as a
            // substring instead of parsing the argument.
            Intent detail = AppRun.next(2);
            assertEquals(QiiQuoteStockActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra("hl_key_argument").contains("\"stockCode\":\"600570\""));
            // Opening the intent builds the detail screen; its first text is the stock name
            // followed by the code with its market suffix.
            assertEquals("恒远软件(600570.SS)", AppRun.texts(AppRun.open(detail).getWindow().getDecorView()).get(0));

            // the rise and fall rankings' "more": STOCK_SORT (排名) under their titles, in the order each asks
            more(acc(quote, "涨幅榜"));
            // fragmentPage checks which fragment the page will host before AppRun opens it; the
            // one-second idle lets the rows arrive before they are read.
            View rise = AppRun.open(fragmentPage(QiiQuoteComplexRankStockActivity.class)).getWindow().getDecorView();
            AppRun.idle(1000);
            assertEquals("涨幅榜", AppRun.texts(rise).get(0));
            // The rise ranking lists 恒远软件 before 浦江银行 and the fall ranking the reverse, which
            // shows each page kept the order its accordion asked for.
            assertEquals("[恒远软件, 浦江银行]", names(rise).toString());
            more(acc(quote, "跌幅榜"));
            View fall = AppRun.open(fragmentPage(QiiQuoteComplexRankStockActivity.class)).getWindow().getDecorView();
            AppRun.idle(1000);
            assertEquals("跌幅榜", AppRun.texts(fall).get(0));
            assertEquals("[浦江银行, 恒远软件]", names(fall).toString());

            // the blocks' "more": all blocks under the title it is given; a block row: that block's stocks
            more(acc(quote, "行业板块"));
            // The cast gives access to mLayout, so the title widget and the content can be read
            // separately.
            QiiFragmentActivity blocks = (QiiFragmentActivity) AppRun.open(fragmentPage(QiiQuoteAllBlockRankActivity.class));
            AppRun.idle(1000);
            assertEquals("行业板块", AppRun.texts(blocks.mLayout.getTitleWidget()).get(0));
            assertTrue(AppRun.texts(blocks.mLayout.getContent()).toString().contains("软件服务, +1.00%, 深发展A"));
            // Row 0 of the fixed column is the first block; clicking it starts that block's stock
            // page, whose argument carries the block code checked next.
            row(blocks.mLayout, 0).performClick();
            Intent block = fragmentPage(QiiQuoteBlockRankStockActivity.class);
            assertTrue(block.getStringExtra("hl_key_argument").contains("\"stockCode\":\"BK0001\""));
            View blockStocks = AppRun.open(block).getWindow().getDecorView();
            AppRun.idle(1000);
            assertEquals("软件服务", AppRun.texts(blockStocks).get(0));
            assertEquals("[深发展A, 恒远软件]", names(blockStocks).toString());

            // the second sub-view: index tiles, one block's stocks, the futures list; a futures row opens STOCK_FUTURE
            ((View) text(quote, "板块期货").getParent()).performClick();
            AppRun.idle(2000);
            assertTrue(AppRun.texts(acc(quote, "指数行情")).get(1).contains("1A0001.SS, 上证指数"));
            assertTrue(AppRun.texts(acc(quote, "软件服务")).toString().contains("深发展A"));
            clickRow(acc(quote, "股指期货"), 1);
            Intent future = AppRun.next(2);
            // The futures row passes its market type as an extra, and the opened page titles
            // itself with that market's name.
            assertEquals("XSHE.esa", future.getStringExtra("qii_sorting_market_type"));
            Activity futures = AppRun.open(future);
            AppRun.idle(1000);
            List<String> shown = AppRun.texts(futures.getWindow().getDecorView());
            assertEquals("深市A股", shown.get(0));
            assertTrue(shown.toString().contains("深发展A, 000001.SZ, 万象地产, 000002.SZ"));
        }
    }

    @Test
    public void shanghaiHkHomeFromTheQuoteTabAndItsRankPages() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "行情");
            // all matches adapter views without going into them, so the first one found is the
            // index accordion's button grid; position 1 there is the 沪港通 button.
            AdapterView<?> index = all(acc(main.mLayout.getContent(), "指数"), AdapterView.class).get(0);
            index.getAdapter().getView(1, null, index).performClick(); // the 沪港通 button
            AppRun.idle(2000);
            View hgt = main.mLayout.getContent();
            // The Shanghai-HK home replaces the tab content in place, so its title and content are
            // read from main's layout rather than from a new activity.
            assertEquals("沪股通专题", AppRun.texts(main.mLayout.getTitleWidget()).get(0));
            // business marker 1 only; all A shares by change, descending
            assertEquals(2, AppRun.texts(acc(hgt, "沪港通标的")).size());
            assertTrue(AppRun.texts(acc(hgt, "沪港通标的")).get(1).contains("万象地产"));
            String rank = AppRun.texts(acc(hgt, "沪深涨幅榜")).toString();
            // Comparing indexOf positions checks the descending order without depending on the
            // other columns' text.
            assertTrue(rank.indexOf("深发展A") < rank.indexOf("恒远软件") && rank.indexOf("恒远软件") < rank.indexOf("浦江银行"));

            // STOCK_COMMON_SORT keeps the order asked for (desc); a header tap sorts and keeps its mark, a second tap reverses
            more(acc(hgt, "沪深涨幅榜"));
            Activity sort = AppRun.open(AppRun.next(2));
            AppRun.idle(1000);
            View page = sort.getWindow().getDecorView();
            assertEquals("[深发展A, 恒远软件, 万象地产, 浦江银行]", names(page).toString());
            text(page, "现价").performClick();
            AppRun.idle(1000);
            // The first 现价 tap sorts by price; the second tap below gives exactly the reverse
            // list, so 恒远软件 moves from first to last.
            assertEquals("[恒远软件, 深发展A, 浦江银行, 万象地产]", names(page).toString());
            // Index 2 of getCompoundDrawables is the right-hand drawable, the sort mark the header
            // keeps after sorting.
            assertNotNull(text(page, "现价").getCompoundDrawables()[2]);
            text(page, "现价").performClick();
            AppRun.idle(1000);
            assertEquals("[万象地产, 浦江银行, 深发展A, 恒远软件]", names(page).toString());

            // QII_STOCK_FEARTURE: the market the caller gives, with the markets of sortDetailPage.json as tabs
            more(acc(hgt, "沪港通标的"));
            Activity feature = AppRun.open(AppRun.next(2));
            AppRun.idle(1000);
            View featurePage = feature.getWindow().getDecorView();
            assertEquals("[恒远软件, 浦江银行]", names(featurePage).toString());
            ((View) text(featurePage, "深A").getParent()).performClick();
            AppRun.idle(1000);
            assertEquals("[深发展A, 万象地产]", names(featurePage).toString());
        }
    }

    @Test
    public void blockPagesSortByChangeDescendingThenAscending() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "行情");
            more(acc(main.mLayout.getContent(), "行业板块"));
            QiiFragmentActivity blocks = (QiiFragmentActivity) AppRun.open(fragmentPage(QiiQuoteAllBlockRankActivity.class));
            AppRun.idle(1000);
            View page = blocks.mLayout.getContent();
            text(page, "涨跌幅").performClick();
            AppRun.idle(1000);
            // The first 涨跌幅 tap sorts descending (软件服务 before 银行) and the second ascending;
            // blockNames reads the scrolling part because this table has no fixed name column.
            assertEquals("[软件服务, 银行]", blockNames(page).toString());
            text(page, "涨跌幅").performClick();
            AppRun.idle(1000);
            assertEquals("[银行, 软件服务]", blockNames(page).toString());

            // After the ascending sort, row 1 is 软件服务, so the stock page opened is that block's,
            // as its title confirms.
            row(blocks.mLayout, 1).performClick();
            View blockStocks = AppRun.open(fragmentPage(QiiQuoteBlockRankStockActivity.class)).getWindow().getDecorView();
            AppRun.idle(1000);
            assertEquals("软件服务", AppRun.texts(blockStocks).get(0));
            text(blockStocks, "涨跌幅").performClick();
            AppRun.idle(1000);
            // Within the block the same two-tap rule applies: descending puts 深发展A first, and
            // ascending then reverses the pair.
            assertEquals("[深发展A, 恒远软件]", names(blockStocks).toString());
            text(blockStocks, "涨跌幅").performClick();
            AppRun.idle(1000);
            assertEquals("[恒远软件, 深发展A]", names(blockStocks).toString());
        }
    }

    // ---------------------------------------------------------------- views

    static <T extends View> List<T> all(View v, Class<T> c) {
        // Collects v and every descendant of type c in depth-first preorder, so the first match is
        // the topmost one in layout order. Adapter views are matched but not entered, which keeps
        // list rows out of the result.
        List<T> out = new ArrayList<T>();
        if (c.isInstance(v)) {
            out.add(c.cast(v));
        }
        if (v instanceof ViewGroup && !(v instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), c));
            }
        }
        return out;
    }

    static TextView text(View root, String text) {
        for (TextView v : all(root, TextView.class)) {
            // Only a whole-text exact match counts; on failure the message lists every text under
            // root to show what was there instead.
            if (text.equals(v.getText().toString())) {
                return v;
            }
        }
        throw new AssertionError("no " + text + " in " + AppRun.texts(root));
    }

    static QiiAccordionWidget acc(View root, String title) {
        for (QiiAccordionWidget a : all(root, QiiAccordionWidget.class)) {
            // The title view is read from a private field; the title is trimmed before comparing
            // because some titles carry leading spaces, like the index one.
            TextView t = ReflectionHelpers.getField(a, "mTitleTV");
            if (t != null && t.getText().toString().trim().equals(title)) {
                return a;
            }
        }
        throw new AssertionError("no accordion " + title);
    }

    static void more(QiiAccordionWidget accordion) throws InterruptedException {
        ((View) ReflectionHelpers.getField(accordion, "mMoreTV")).performClick();
        AppRun.idle(500);
    }

    static void clickRow(View accordion, int row) throws InterruptedException {
        AdapterView<?> list = all(accordion, AdapterView.class).get(0);
        // The row view is built from the adapter, and row is passed as both position and id, so a
        // listener that reads either one sees the same value.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        AppRun.idle(500);
    }

    /** A row of the scroll table (its fixed part). */
    static View row(View root, int i) {
        // Child 0 of the scroll table is its fixed part, and that part's children are the rows, so
        // i counts from the top.
        return ((ViewGroup) all(root, QwScrollTableListContentWidget.class).get(0).getChildAt(0)).getChildAt(i);
    }

    /** The stock names of the scroll table, top down. */
    static List<String> names(View root) {
        List<String> out = new ArrayList<String>();
        ViewGroup rows = (ViewGroup) all(root, QwScrollTableListContentWidget.class).get(0).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's first text is taken as its name, so the name must be the first TextView
            // in the row.
            out.add(AppRun.texts(rows.getChildAt(i)).get(0));
        }
        return out;
    }

    /** The block names of the block ranking (its columns all scroll), top down. */
    static List<String> blockNames(View root) {
        List<String> out = new ArrayList<String>();
        ViewGroup table = all(root, QwScrollTableListContentWidget.class).get(0);
        // Child 1 of the table is the scrolling part; its first child holds the rows, as child 0
        // does in names.
        ViewGroup rows = (ViewGroup) ((ViewGroup) table.getChildAt(1)).getChildAt(0);
        for (int i = 0; i < rows.getChildCount(); i++) {
            out.add(AppRun.texts(rows.getChildAt(i)).get(0));
        }
        return out;
    }

    /** The next page started: a fragment page of that class. */
    static Intent fragmentPage(Class<?> fragment) throws InterruptedException {
        Intent next = AppRun.next(2);
        // The fragment-class extra tells fragment pages apart even when they share one host
        // activity class.
        assertEquals(fragment.getName(), next.getStringExtra("hl_key_fragment_class"));
        return next;
    }
}
