/*
 * Checks the discover tab of the main tab host in one app run. AppRun starts the app and taps tabs
 * by their title; the test then compares the row texts of the three app lists, taps rows and
 * checks the intent each tap starts. It goes on to the interactive centre tab, whose grid holds
 * the same fixed and collected apps, and ends with a STOCK_INDEX forward from the tab host. tap
 * and argument are shared by the other tests in this package.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.HsActivityId;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.widget.apps.QiiGridView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The discover tab (HomeAppCenterFragment) on the main tab host: banners from 160001, the apps of
 * www/center/discovery.json, opening them, the radar button, and the interactive centre
 * (InterAppliCenterFragment), a tab of the host.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTabTest {

    /**
     * The row is inflated through the adapter and handed to performItemClick, so it need not be
     * laid out; the result is null if no page starts within 5 seconds.
     */
    static Intent tap(ListView list, int row) throws InterruptedException {
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return AppRun.next(5);
    }

    /**
     * Reads one key from the JSON string in the hl_key_argument extra; a missing extra or missing
     * key makes the call throw.
     */
    static String argument(Intent page, String key) throws Exception {
        return new JSONObject(page.getStringExtra("hl_key_argument")).getString(key);
    }

    @Test
    public void bannersAndAppsOpenTheirPagesAndTheInteractiveCentreItsApps() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "发现");
            // The discover pager is expected to hold two banner pages.
            assertEquals(2, ((ViewPager) main.findViewById(R.id.discoverViewPager)).getAdapter().getCount());
            ListView fixed = main.findViewById(R.id.qii_app_fixed_list);
            ListView collected = main.findViewById(R.id.qii_app_collect_list);
            ListView others = main.findViewById(R.id.qii_app_list);
            // Each row appears as its own bracketed list because AppRun.texts inflates adapter
            // rows one by one.
            assertEquals("[[雷达], [轻应用]]", AppRun.texts(fixed).toString());
            assertEquals("[[扫一扫], [投资学堂]]", AppRun.texts(collected).toString());
            assertEquals("[[涨幅排名], [新股日历], [资讯], [资讯网页]]", AppRun.texts(others).toString());
            assertEquals(View.VISIBLE, main.getTitleWidget().getRefreshButton().getVisibility()); // 雷达

            // a web app: the app's web page on its address, titled with the app's name
            Intent web = tap(collected, 1);
            // Web apps open as an explicit page class, with their address and title inside the
            // argument JSON.
            assertEquals(QiiOtherWebPageActivity.class.getName(), web.getComponent().getClassName());
            assertEquals("http://127.0.0.1:18769/apps/school/index.html", argument(web, "startpage"));
            assertEquals("投资学堂", argument(web, "title"));
            // a gmu app
            Intent sort = tap(others, 0);
            // A gmu app opens through a fragment host: the fragment class and the page name travel
            // as extras, not as the component.
            assertEquals("com.wellebex.qii.activity.QiiQuoteComplexRankStockActivity", sort.getStringExtra("hl_key_fragment_class"));
            assertEquals("STOCK_SORT", sort.getStringExtra("key_gum_page_name"));

            // the interactive centre: a cell per added app, each opens its app; + lists them all
            AppRun.tab(main, "交互中心");
            // The first text under the title widget is the tab's title.
            assertEquals("交互中心", AppRun.texts(main.mLayout.getTitleWidget()).get(0));
            QiiGridView grid = main.findViewById(R.id.vgv);
            // The cells are the fixed apps and then the collected apps in list order, followed by
            // the + cell; so index 3 is 投资学堂, 0 is 雷达 and 4 is +.
            assertEquals("[雷达, 轻应用, 扫一扫, 投资学堂, +]", AppRun.texts(grid).toString());
            grid.getChildAt(3).performClick();
            assertEquals("http://127.0.0.1:18769/apps/school/index.html", argument(AppRun.next(5), "startpage"));
            grid.getChildAt(0).performClick();
            assertEquals("rardar", AppRun.next(5).getStringExtra("key_gum_page_name"));
            grid.getChildAt(4).performClick();
            // The + cell shows a popup instead of starting a page, and the popup must list 新股日历,
            // an app that is not in the grid.
            PopupWindow add = shadowOf(CommonApplication.getInstance()).getLatestPopupWindow();
            assertTrue(add.isShowing());
            assertTrue(AppRun.texts(add.getContentView()).toString(), AppRun.texts(add.getContentView()).toString().contains("新股日历"));

            // STOCK_INDEX (大盘), a page name the app forwards, from the tab host: the index ranking in the tab
            QiiActivityForward.forward(main, HsActivityId.STOCK_INDEX);
            AppRun.idle(1500);
            String shown = AppRun.texts(main.getWindow().getDecorView()).toString();
            // The decor view's texts must start with the page title and the ranking header, and
            // include a market index row.
            assertTrue(shown, shown.startsWith("[大盘, 名称/代码") && shown.contains("上证指数"));
        }
    }
}
