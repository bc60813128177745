/*
 * Robolectric tests of the simulated NEEQ trading reached from the main activity's 交易 tab. Before
 * each test, setUp stores the user id in Core's config, empties the stored fund account and starts
 * a trade server on port 8020 with its default data and quote instruments. It then starts the app,
 * dismisses its notice dialog and switches to the trade tab; tearDown closes the app and then
 * stops the trade server. Each test goes through login() and item() to a trade page and acts
 * through pickStock, entrust and search. Toasts, alert dialogs and list texts are then checked
 * against amounts derived from the trade data.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.widget.QiiAdvanceEditText;
import com.wellebex.qii.widget.QiiTradeStockSearchWindow;
import com.wellebex.quote.widget.QwSearchView;
import com.wellebex.server.QuoteServerStandIn;
import com.wellebex.server.TradeServerStandIn;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The 交易 tab's simulated NEEQ trading, from the main tab host, on the app-service, quote and
 * trade stand-ins: the user U1000 is signed in; the trade data (stubs/server/trade/trade.json)
 * gives the account 80000001 holdings, two filled orders of 2026-12-08 / 12-10 and a buy of
 * 831002 at 11.00 (below the last 11.80) of 12-11 still reported, freezing 11000 of the cash.
 */
@RunWith(RobolectricTestRunner.class)
public class NeeqTradeTest {

    private AppRun app;
    private TradeServerStandIn trade;
    private QIIActivity main;

    @Before
    public void setUp() throws Exception {
        Core core = Core.getInstance(CommonApplication.getInstance());
        // The hsid makes U1000 the signed-in user for the app's requests.
        core.writeConfig("hsid", "U1000");
        core.writeAppDataForKey("fund_account", "");
        // The trade server is started before the app so that the app's first requests can reach
        // it.
        trade = new TradeServerStandIn(8020, TradeServerStandIn.DEFAULT_DATA, QuoteServerStandIn.DEFAULT_INSTRUMENTS);
        app = new AppRun();
        main = app.start();
        // The app opens a notice dialog on start; closing it keeps it out of the latest-dialog
        // checks in the tests.
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.system_notification_button).performClick();
        AppRun.tab(main, "交易");
    }

    @After
    public void tearDown() {
        app.close();
        trade.stop();
    }

    @Test
    public void simulatedAccountLogsInAfterAnEmptyTryAndAWrongPasswordAndExits() throws Exception {
        assertEquals("[模拟交易, 实盘交易, 学院]", AppRun.texts(main.mLayout.getContent()).toString());
        Activity login = openLogin();
        View loginButton = login.findViewById(R.id.NeeqTradeLoginBtn);
        // Tapping login with both fields empty only shows a toast, and the button stays clickable
        // for another try.
        loginButton.performClick();
        assertEquals("登录账号和密码不正确,请输入正确的账号和密码,或者通过下方‘获取仿真账号’获取！", ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton.isClickable());

        // Getting a simulated account fills the name and password fields from the trade server.
        login.findViewById(R.id.NeeqGetSimulationTradeLoginAccountBtn).performClick();
        AppRun.idle(2000);
        assertEquals("80000001", text(login, R.id.NeeqTradeLoginNameEt));
        assertEquals("111111", text(login, R.id.NeeqTradeLoginPwdEt));

        ((EditText) login.findViewById(R.id.NeeqTradeLoginPwdEt)).setText("654321");
        loginButton.performClick();
        AppRun.idle(2000);
        assertEquals("交易登陆失败！", ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
        // A failed login launches nothing, so no intent is found within the wait.
        assertEquals(null, AppRun.next(1));

        ((EditText) login.findViewById(R.id.NeeqTradeLoginPwdEt)).setText("111111");
        loginButton.performClick();
        // follow(10) opens the activity that the successful login launched.
        Activity home = AppRun.follow(10);
        assertEquals("交易登陆成功!", ShadowToast.getTextOfLatestToast());
        // The account is shown masked except for its last four digits.
        assertTrue(AppRun.texts(home.getWindow().getDecorView()).contains("当前账号：(****0001)"));

        home.findViewById(R.id.search_button).performClick(); // 退出交易
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("真的要退出登陆吗？", shadowOf(exit).getMessage().toString());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(200);
        // Confirming the exit finishes the trade home, and tapping 模拟交易 again leads to the login
        // page.
        assertTrue(home.isFinishing());
        main.findViewById(R.id.NeeqSimulationTradeTabLl).performClick();
        assertEquals(QiiNeeqTradeLoginActivity.class.getName(), AppRun.next(10).getComponent().getClassName());
    }

    @Test
    public void loginWithTheTradeServerDownSaysSoAndCanBeTriedAgain() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.NeeqGetSimulationTradeLoginAccountBtn).performClick();
        AppRun.idle(2000);
        // The server is stopped after the account has been fetched, so only the login request
        // fails.
        trade.stop();
        View loginButton = login.findViewById(R.id.NeeqTradeLoginBtn);
        loginButton.performClick();
        AppRun.idle(2000);
        assertEquals("网络请求失败", ShadowToast.getTextOfLatestToast());
        assertTrue(loginButton.isClickable());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the progress dialog
    }

    @Test
    public void homeShowsAccountCashMarketValueAssetAndIncome() throws Exception {
        List<String> home = AppRun.texts(login().get().getWindow().getDecorView());
        // cash 100000 - 15500 (400004 bought) + 10100 (830001 sold); 11000 frozen;
        // 8000 x 5.10 + 3000 x 8.20 + 10000 x 1.52 at the last prices; income 2400 + 2100 - 300
        assertEquals("[仿真交易, 当前账号：(****0001), 退出交易, 总资产, ￥175200.00, 可用资金, ￥83600.00, 总市值, ￥80600.00, 浮动盈亏, ￥4200.00]",
                home.subList(0, 11).toString());
    }

    @Test
    public void marketMakerBuyLooksUpANeeqCodeTakesTheBestOfferAndFills() throws Exception {
        Activity home = login().get();
        Activity buy = item(home, 0, "限价买入");
        // a holdings row (its code, the market NEEQ): the quote names it, a market-maker stock, no warning
        ListView held = buy.findViewById(R.id.stock_position_widget).findViewById(R.id.dataList);
        // A null view is enough for the position list's click handler to take row 0.
        held.performItemClick(null, 0, 0);
        AppRun.idle(2000);
        // The price field shows its step of 0.01 and the entrust price of 5.12 taken from the
        // quote.
        String quoted = "[股票代码,  华兴智能(830001), 最新价, 5.10, 涨跌幅, +2.00%, 委托价格, 0.01, 5.12]";
        assertEquals(quoted, AppRun.texts(buy.getWindow().getDecorView()).subList(0, 9).toString());
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing()); // no 当前转让类型不支持该股票
        // Searching "830" takes 830001 as the first match, so the quoted fields must not change.
        pickStock(buy, "830");
        List<String> shown = AppRun.texts(buy.getWindow().getDecorView());
        assertEquals(quoted, shown.subList(0, 9).toString());
        QiiAdvanceEditText amount = buy.findViewById(R.id.trade_amount);
        assertEquals("16328", amount.getOriginal().getHint().toString()); // floor(83600 / 5.12)

        // 20000 exceeds the 16328 the cash allows, so the entrust is refused and the alert is
        // closed.
        amount.setValue("20000");
        entrust(buy);
        assertEquals("可用资金不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 关闭

        amount.setValue("2000");
        // 2000 at 5.12 makes the 10240.00 that the deals list shows for this fill.
        AlertDialog confirm = entrust(buy);
        assertEquals("股票名称：华兴智能 \n股票代码：830001\n委托价格：5.12\n委托数量：2000", shadowOf(confirm).getMessage().toString());
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("委托成功", shadowOf(done).getTitle().toString());
        // The three orders already in the trade data make this one number 4.
        assertTrue(shadowOf(done).getMessage().toString().startsWith("委托号：4 \n交易日期: "));

        String today = AppRun.texts(item(home, 3, "当日委托").getWindow().getDecorView()).toString();
        // dashed() turns the alert's trade date into the dashed form the lists use.
        assertTrue(today, today.contains("[华兴智能, 830001, " + dashed(done) + ", ") && today.contains(", 5.12, 5.12, 2000, 2000, 买入, 已成]"));
        String deals = AppRun.texts(item(home, 3, "当日成交").getWindow().getDecorView()).toString();
        assertTrue(deals, deals.contains("[华兴智能, 830001, 5.12, 2000, " + dashed(done) + "\n") && deals.contains(", 10240.00, 买入]"));
    }

    @Test
    public void marketMakerSellOffersTheHeldAmount() throws Exception {
        Activity sell = item(login().get(), 0, "限价卖出");
        ListView held = sell.findViewById(R.id.stock_position_widget).findViewById(R.id.dataList);
        held.performItemClick(null, 0, 0); // 830001: 10000 less the 2000 sold on 12-10
        AppRun.idle(2000);
        QiiAdvanceEditText amount = sell.findViewById(R.id.trade_amount);
        // The sell hint is the sellable holding of 830001.
        assertEquals("8000", amount.getOriginal().getHint().toString());
    }

    @Test
    public void confirmBuyTakesAnAgreementWithHalfAndQuarterAmounts() throws Exception {
        Activity home = login().get();
        Activity confirm = item(home, 1, "确认买入");
        // "430" takes 430003 as the first match, an agreement stock on this page.
        pickStock(confirm, "430");
        assertEquals("8.20", text(confirm, R.id.quote_new_price));
        assertEquals("+2.50%", text(confirm, R.id.quote_updown_percent));

        ListView agreements = confirm.findViewById(R.id.stock_simulation_trade_widget).findViewById(R.id.dataList);
        // An agreement row lists its number, code, amount and price.
        assertEquals("[[600001, 430003, 5000, 8.50]]", AppRun.texts(agreements).toString());
        agreements.performItemClick(null, 0, 0);
        AppRun.idle(2000);
        QiiAdvanceEditText price = confirm.findViewById(R.id.trade_price);
        QiiAdvanceEditText amount = confirm.findViewById(R.id.trade_amount);
        assertEquals(" 600001", text(confirm, R.id.agreementNumber));
        assertEquals(" 北辰电子(430003)", text(confirm, R.id.stock_code)); // named by its quote
        assertEquals("8.20", price.getValue()); // the quote's price, as after a code lookup
        assertEquals("5000", amount.getValue());
        price.setValue("8.50"); // the agreement's price
        confirm.findViewById(R.id.doubleHalf).performClick();
        // doubleHalf and half set the amount to 1000 and 2000 from the agreement's 5000 at the
        // 8.50 price.
        assertEquals("1000", amount.getValue());
        confirm.findViewById(R.id.half).performClick();
        assertEquals("2000", amount.getValue());

        entrust(confirm);
        assertEquals("委托成功", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // 2000 taken from the agreement at 8.50: 5000 held at (3000 x 7.50 + 2000 x 8.50) / 5000
        String held = AppRun.texts(item(home, 3, "持仓查询").getWindow().getDecorView()).toString();
        // 5000 at the last price of 8.20 is 41000.00, and (8.20 − 7.90) × 5000 gives the 1500.00
        // floating income.
        assertTrue(held, held.contains("[北辰电子, 41000.00, 5000, 5000, 8.20, 7.90, 1500.00]"));
    }

    @Test
    public void confirmBuyStillListsTheAgreementsAfterAnOrder() throws Exception {
        Activity confirm = item(login().get(), 1, "确认买入");
        pickStock(confirm, "430");
        entrust(confirm);
        // Picking the same stock after an order must list the agreement again.
        pickStock(confirm, "430");
        ListView agreements = confirm.findViewById(R.id.stock_simulation_trade_widget).findViewById(R.id.dataList);
        assertEquals("[[600001, 430003, 5000, 8.50]]", AppRun.texts(agreements).toString());
    }

    @Test
    public void cancelTakesTheReportedOrderAndReleasesItsCash() throws Exception {
        ActivityController<? extends Activity> home = login();
        Activity cancel = item(home.get(), 3, "撤单查询");
        ListView orders = cancel.findViewById(R.id.withdrawaldataList);
        // Only the still-reported buy can be cancelled, and its row carries the 撤单 button.
        assertEquals("[[启明环保, 831002, 买入, 9:35:12, 已报, 11.00, 0.00, 1000, 0, 撤单]]", AppRun.texts(orders).toString());
        orders.getAdapter().getView(0, null, orders).findViewById(R.id.button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("委托撤单确认", shadowOf(confirm).getTitle().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(2000);
        // The toast names the cancelled order by its entrust number.
        assertEquals("委托 3 撤单提交成功！", ShadowToast.getTextOfLatestToast());
        assertEquals("[]", AppRun.texts(orders).toString());

        // Resuming the home reloads the funds, so 83600 + the 11000 released = 94600.
        home.pause().resume(); // back on the trade home
        AppRun.idle(2000);
        assertEquals("￥94600.00", text(home.get(), R.id.available_money));
    }

    @Test
    public void historyEntrustsAndDealsAreSearchedByDates() throws Exception {
        Activity home = login().get();
        Activity entrusts = item(home, 3, "历史委托");
        // This range takes in the later two orders but not the earliest buy.
        search(entrusts, "20261209", "20261211");
        List<String> rows = AppRun.texts(entrusts.findViewById(R.id.dataList));
        // name / code, date / time, price / dealt price, amount / dealt amount, side / status
        assertEquals("[[华兴智能, 830001, 2026-12-10, 14:02:30, 5.05, 5.05, 2000, 2000, 卖出, 已成], "
                + "[启明环保, 831002, 2026-12-11, 9:35:12, 11.00, 0.00, 1000, 0, 买入, 已报]]", rows.toString());

        Activity deals = item(home, 3, "历史成交");
        // This range takes in only the earliest deal, the buy of 400004.
        search(deals, "20261201", "20261209");
        assertEquals("[[长江退, 400004, 1.55, 10000, 2026-12-08\n10:05:12, 15500.00, 买入]]",
                AppRun.texts(deals.findViewById(R.id.dataList)).toString());
    }

    @Test
    public void aRefusedDealsSearchSaysWhyAndEmptiesTheList() throws Exception {
        Activity deals = item(login().get(), 3, "历史成交");
        search(deals, "20261201", "20261209");
        assertEquals(1, AppRun.texts(deals.findViewById(R.id.dataList)).size());
        // the stored trade password no longer holds: the server refuses with an error and no list
        Core.getInstance(CommonApplication.getInstance()).writeAppDataForKey("password", "000000");
        search(deals, "20261201", "20261209");
        assertEquals("资金账号或密码错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("[]", AppRun.texts(deals.findViewById(R.id.dataList)).toString());
    }

    @Test
    public void aConfirmationClosedWithTheBackKeyLeavesLaterWarningsShown() throws Exception {
        Activity buy = item(login().get(), 0, "限价买入");
        pickStock(buy, "830");
        buy.findViewById(R.id.trade_entrust_button).performClick();
        // The back key dismisses the confirmation without 确定. A later warning for an agreement
        // stock on the market-maker page must still be shown.
        ShadowAlertDialog.getLatestAlertDialog().onBackPressed(); // 委托确认 closed with the back key
        pickStock(buy, "430"); // an agreement stock on the market-maker page
        assertEquals("警告:当前转让类型不支持该股票", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void helpOpensTheAnswerPageAtItsAnchor() throws Exception {
        Activity buy = item(login().get(), 0, "限价买入");
        // On trade pages the search_button id is the help button.
        buy.findViewById(R.id.search_button).performClick(); // the help button
        Intent light = AppRun.next(5);
        assertEquals("web_light", light.getStringExtra("key_gum_page_name"));
        // The help page is given its start page, with the anchor, in the JSON argument.
        assertEquals("http://school.example/apps/school/answer.html#a21",
                new JSONObject(light.getStringExtra("hl_key_argument")).getString("startPage"));
    }

    // ---------------------------------------------------------------- the user's steps

    private Activity openLogin() throws InterruptedException {
        main.findViewById(R.id.NeeqSimulationTradeTabLl).performClick();
        // follow(10) opens the activity that the tab's tap launched.
        return AppRun.follow(10);
    }

    /** 模拟交易 → 获取仿真账号 → 登录: the trade home. */
    private ActivityController<? extends Activity> login() throws InterruptedException {
        Activity login = openLogin();
        login.findViewById(R.id.NeeqGetSimulationTradeLoginAccountBtn).performClick();
        AppRun.idle(2000);
        login.findViewById(R.id.NeeqTradeLoginBtn).performClick();
        // The home is built from the launched intent with a controller, so tests can pause and
        // resume it.
        ActivityController<QiiNeeqTradeHomeActivity> home = Robolectric.buildActivity(QiiNeeqTradeHomeActivity.class, AppRun.next(10)).setup();
        AppRun.idle(2000);
        return home;
    }

    /** Taps an entry of the trade home's function list. */
    private static Activity item(Activity home, int group, String title) throws InterruptedException {
        ExpandableListView list = home.findViewById(R.id.dataList);
        // Expanding the group puts its children into the adapter's flat positions. The loop then
        // finds the entry by its text and taps that flat position.
        list.expandGroup(group);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (AppRun.texts(v).contains(title)) {
                list.performItemClick(v, i, list.getAdapter().getItemId(i));
                Activity page = AppRun.follow(10);
                AppRun.idle(2000);
                return page;
            }
        }
        // The test fails here when no row of the expanded list shows the title.
        throw new AssertionError("no entry " + title);
    }

    /** Taps the code field, keys in the code on the search window and takes the first match. */
    private static void pickStock(Activity page, String keys) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // The code field opens its search window on an ACTION_UP touch, here at (5, 5).
        page.findViewById(R.id.stock_code).onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        QwSearchView search = ReflectionHelpers.getStaticField(QiiTradeStockSearchWindow.class, "mQwSearchView");
        search.getStockSearchInputEt().setText(keys);
        AppRun.idle(2000);
        // The first match is taken, and 3000 ms of idling lets its quote fill the page.
        search.getListView().performItemClick(null, 0, 0);
        AppRun.idle(3000);
    }

    /** The entrust button, then 确定 on its confirmation; the confirmation. */
    private static AlertDialog entrust(Activity page) throws InterruptedException {
        page.findViewById(R.id.trade_entrust_button).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The positive button is 确定. After idling, the latest alert is the result and no longer
        // this confirmation, which is why the confirmation is the one returned.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(2000);
        return confirm;
    }

    private static void search(Activity page, String from, String to) throws InterruptedException {
        ((EditText) page.findViewById(R.id.startdateET)).setText(from);
        ((EditText) page.findViewById(R.id.enddateET)).setText(to);
        page.findViewById(R.id.search_btn).performClick();
        AppRun.idle(2000);
    }

    /** The trade date of an entrust-success alert as the lists show it, 2026-12-14. */
    private static String dashed(AlertDialog done) {
        // The dot-all regex removes everything up to and including "交易日期: ". The digits are then
        // split 4-2-rest and joined with hyphens.
        String date = shadowOf(done).getMessage().toString().replaceAll("(?s).*交易日期: ", "");
        return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6);
    }

    private static String text(Activity page, int id) {
        return ((android.widget.TextView) page.findViewById(id)).getText().toString();
    }
}
