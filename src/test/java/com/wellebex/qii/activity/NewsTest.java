package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.server.InfoServerStandIn;

import java.net.URI;

import com.wellebex.application.base.QIIConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The news (资讯) as a user reaches it: the discover tab's 资讯 app opens the news home
 * (QiiInfoListActivity, the groups 20104001-20104007), a group's more page
 * (STOCK_INFO_TITLE_LIST_MORE) with its pages, an item's details (STOCK_INFO_TITLE_LIST); on the
 * info-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    static InfoServerStandIn info(String data) throws Exception {
        return new InfoServerStandIn(URI.create(QIIConfig.QII_INFO_PATH_NEWS).getPort(), data);
    }

    /** Taps the discover tab's app with that name (the apps not added by default) and opens its page. */
    static Activity app(QIIActivity main, String name) throws InterruptedException {
        AppRun.tab(main, "发现");
        ListView apps = main.findViewById(R.id.qii_app_list);
        for (int i = 0; i < apps.getAdapter().getCount(); i++) {
            View row = apps.getAdapter().getView(i, null, apps);
            if (AppRun.texts(row).contains(name)) {
                apps.performItemClick(row, i, 0);
                Activity page = AppRun.follow(5);
                AppRun.idle(2000);
                return page;
            }
        }
        throw new AssertionError("no app " + name);
    }

    /** The news home, as a new start shows it (no lists kept from an earlier one). */
    static Activity home(QIIActivity main) throws InterruptedException {
        Core.getInstance(CommonApplication.getInstance()).writeAppDataForKey(QiiSsContant.Key_Cache_Info_List, "");
        return app(main, "资讯");
    }

    /** The home's row of that group. */
    static View group(Activity home, String name) {
        ListView list = home.findViewById(R.id.info_slide_expandable_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.ExpandableCollapesTV)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no group " + name);
    }

    static String shown(Activity a) {
        return String.valueOf(AppRun.texts(a.getWindow().getDecorView()));
    }

    @Test
    public void newsHomeShowsTheNewestOfEachGroupAndAnItemOpensItsDetails() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info(InfoServerStandIn.DEFAULT_DATA)) {
            Activity home = home(app.start());
            assertEquals(QiiInfoListActivity.class, home.getClass());
            assertEquals(7, ((ListView) home.findViewById(R.id.info_slide_expandable_list)).getAdapter().getCount());
            // five newest of 17 headlines; a group of two shows both
            assertEquals("[Headlines, 医药板块交投清淡, 2026-12-14, 新能源车销量增长, 2026-12-13, 大宗商品价格回落, 2026-12-12, "
                    + "人民币汇率小幅波动, 2026-12-11, 债券市场收益率下行, 2026-12-10]", AppRun.texts(group(home, "Headlines")).toString());
            assertEquals("[Funds, 基金周报：偏股基金表现回暖, 2026-12-14, 恒远稳健基金净值创新高, 2026-12-13]",
                    AppRun.texts(group(home, "Funds")).toString());

            ((ViewGroup) group(home, "Company News").findViewById(R.id.exandableCollapseContains)).getChildAt(2).performClick(); // item, line, item
            AppRun.idle(1500);
            Activity details = AppRun.follow(5);
            assertEquals(QiiInfoListDetailsActivity.class, details.getClass());
            String shown = shown(details);
            assertTrue(shown, shown.contains("恒远软件发布新一代交易系统") && shown.contains("2026-12-13"));
            WebView content = details.findViewById(R.id.InfoListDetailsWebview);
            assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("恒远软件"));
        }
    }

    @Test
    public void moreOfAGroupPagesOnAfterTheLastItemItShows() throws Exception {
        try (AppRun app = new AppRun(); InfoServerStandIn info = info(InfoServerStandIn.DEFAULT_DATA)) {
            Activity home = home(app.start());
            group(home, "Headlines").findViewById(R.id.ExpandableCollapesMoreIV).performClick();
            Activity more = AppRun.follow(5);
            AppRun.idle(2000);
            assertEquals(QiiInfoListMoreActivity.class, more.getClass());
            ListView list = (ListView) ((ViewGroup) more.findViewById(R.id.LoadingRequestWidget)).getChildAt(1);
            // a page of 15, newest first, and the bar that loads the next
            String shown = shown(more);
            assertTrue(shown, shown.startsWith("[Headlines, [2026-12-14, 医药板块交投清淡], [2026-12-13, 新能源车销量增长]")
                    && shown.endsWith("[2026-11-30, 银行板块估值修复], [加载更多]]"));
            assertEquals(15, list.getAdapter().getCount() - 1);

            list.getAdapter().getView(15, null, list).performClick();
            AppRun.idle(2000);
            // the two older ones follow; fewer than a page: no bar any more
            shown = shown(more);
            assertTrue(shown, shown.endsWith("[2026-11-30, 银行板块估值修复], [2026-11-29, 软件板块午后活跃], "
                    + "[2026-11-28, 沪深两市早盘震荡走高], []]"));
            assertEquals(17, list.getAdapter().getCount() - 1);

            // an item of the more page opens its details too
            list.performItemClick(list.getAdapter().getView(16, null, list), 16, 16);
            AppRun.idle(1500);
            assertTrue(shown(AppRun.follow(5)).contains("沪深两市早盘震荡走高"));
        }
    }

    @Test
    public void anItemTheServerHasNoContentForTellsTheLoadFailedAndOpensNothing() throws Exception {
        // the newest headline without its content: the server answers its details with error_no
        JSONObject data = AppRun.data(InfoServerStandIn.DEFAULT_DATA);
        org.json.JSONArray headlines = data.getJSONObject("lists").getJSONArray("20104001");
        for (int i = 0; i < headlines.length(); i++) {
            if ("医药板块交投清淡".equals(headlines.getJSONObject(i).getString("title"))) {
                headlines.getJSONObject(i).remove("content");
            }
        }
        try (AppRun app = new AppRun(); InfoServerStandIn info = info(AppRun.dataFile(data))) {
            Activity home = home(app.start());
            ((ViewGroup) group(home, "Headlines").findViewById(R.id.exandableCollapseContains)).getChildAt(0).performClick();
            AppRun.idle(2000);
            assertEquals("资讯加载失败!", ShadowToast.getTextOfLatestToast());
            assertNull(AppRun.next(1));
        }
    }

    @Test
    public void newsWebPageShowsItsPageAndMenuAndTakesTheInjectedScriptsWhenLoaded() throws Exception {
        try (AppRun app = new AppRun()) {
            QiiInfoWebPageActivity page = (QiiInfoWebPageActivity) app(app.start(), "资讯网页");
            HybridWebView web = page.getHybridView().getWebView();
            assertEquals("file:///android_asset/www/info/index.html", shadowOf(web).getLastLoadedUrl());
            assertEquals("[资讯网页, 资讯]", shown(page)); // the title, the bottom menu

            // loaded: hybrid-API.js then query.js go into the page, and the header offers 关闭
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            AppRun.idle(500);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:/*\n * $: element query"));
            assertEquals("[资讯网页, 关闭, 资讯]", shown(page));

            // a "click" menu item loads its address in this page
            web.loadUrl("about:blank");
            LightAppPageTest.find(page.getWindow().getDecorView(), "资讯").performClick();
            assertEquals("file:///android_asset/www/info/index.html", shadowOf(web).getLastLoadedUrl());
            assertNull(AppRun.next(1));
        }
    }
}
