/*
 * Drives the find-more pages through the whole app. A portal server is started on port 18769
 * before AppRun brings the app to its main tab host, and tapping the discover tab's second fixed
 * row opens the catalogue. Each step idles the main looper so replies and posted work have landed
 * before the rendered texts are read. The first test takes a signed-in user through browsing,
 * search, an app's detail and comments, posting a comment and collecting an app. The second runs
 * with no portal and checks that the catalogue ends its loading with an empty list.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.server.PortalStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Find more (lightapplist, findmoredetail) from the discover tab on the portal stand-in
 * (R.string.find_more_portal_root): the catalogue, search, an app's detail and comments, posting a
 * comment, and collecting an app that the discover tab then opens.
 */
@RunWith(RobolectricTestRunner.class)
public class FindMoreTest {

    @Test
    public void theCatalogueSearchesDetailsCommentsAndCollects() throws Exception {
        // AppRun starts only its own servers, so the portal is started here and stopped in the
        // finally block. Because the try-with-resources inside closes the app first, the app is
        // gone before the portal stops.
        PortalStandIn portal = new PortalStandIn(18769, PortalStandIn.DEFAULT_DATA);
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            Core.getInstance(main).writeConfig("hsid", "U1000"); // signed in
            AppRun.tab(main, "发现");
            ListView fixed = main.findViewById(R.id.qii_app_fixed_list);
            // Row 1 of the fixed list opens the catalogue. A freshly built row view is passed, so
            // the click does not depend on the list having laid out its children.
            fixed.performItemClick(fixed.getAdapter().getView(1, null, fixed), 1, 0);
            Activity more = AppRun.follow(5);
            ListView list = more.findViewById(R.id.findmoredatalist);
            AppRun.idle(1000);
            // texts renders each list row as one bracketed string, so get(0) holds the first row's
            // texts joined by ", ".
            assertEquals("[1280, 实时行情、自选股提醒..., 与涨跌排行，一个轻应用看全市场的行情变化。, 行情速递]", AppRun.texts(list).get(0));
            // The unfiltered catalogue has three rows. Clearing the search below must bring them
            // back, so that row 0 is again this app when it is collected.
            assertEquals(3, list.getAdapter().getCount());
            EditText search = more.findViewById(R.id.searchEditText);
            search.setText("学堂");
            AppRun.idle(1000);
            // Here the whole list is printed, so the single matching row shows up inside two sets
            // of brackets.
            assertEquals("[[856, 从K线到财报，每天十..., 分钟的投资课。, 投资学堂]]", AppRun.texts(list).toString());
            search.setText("期货");
            AppRun.idle(1000);
            // A term that matches nothing empties the adapter rather than leaving the earlier rows
            // in place.
            assertEquals(0, list.getAdapter().getCount());
            search.setText("");
            AppRun.idle(1000);

            // 收藏 on a row not drawn yet (its icon has no drawing cache)
            View row = list.getAdapter().getView(0, null, list);
            // The row came from getView and was never attached or drawn. The later check on the
            // discover tab's collect list proves this tap still collected the app.
            row.findViewById(R.id.store).performClick();

            // the detail: version, developer, date, the rating from the comments, the comments
            row.findViewById(R.id.moreDetail).performClick();
            Activity detail = AppRun.follow(5);
            AppRun.idle(1500);
            String shown = AppRun.texts(detail.getWindow().getDecorView()).toString();
            // shown is passed as the failure message so every text is printed. The expected
            // fragments are neighbouring texts in depth-first order, so a layout change can break
            // the check even when the values are right.
            assertTrue(shown, shown.contains("恒远软件, 实时行情") && shown.contains("2024-05-01, 1.2.0, 2份评论"));
            detail.findViewById(R.id.commentLongRectangle).performClick();
            shown = AppRun.texts(detail.getWindow().getDecorView()).toString();
            // Once the comment block is tapped, the comments are listed numbered from 1, with the
            // newer one first.
            assertTrue(shown, shown.contains("来自\"老股民\"-2024年05月09日, 1.还行, 希望加上港股。, 来自\"老股民\"-2024年05月02日, 2.很实用"));

            // a comment with four stars
            detail.findViewById(R.id.commitComment).performClick();
            // dialog keeps this dialog's decor view, and the second confirm below clicks through
            // it again.
            View dialog = ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getWindow().getDecorView();
            ((EditText) dialog.findViewById(R.id.commentTitle)).setText("好用");
            ((EditText) dialog.findViewById(R.id.commentContent)).setText("分时图清楚");
            ((ViewGroup) dialog.findViewById(R.id.starContainer)).getChildAt(3).performClick();
            dialog.findViewById(R.id.commentConfirm).performClick();
            AppRun.idle(3000);
            assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
            shown = AppRun.texts(detail.getWindow().getDecorView()).toString();
            // The count goes from 2 to 3, and the new comment is numbered 1, at the top.
            assertTrue(shown, shown.contains("3份评论") && shown.contains("1.好用, 分时图清楚"));
            // the comment dialog again, still showing its four stars: four is what is posted
            detail.findViewById(R.id.commitComment).performClick();
            // This reuses the view captured for the first dialog. It therefore passes only if
            // reopening shows that same dialog, with its text and its fourth star kept.
            dialog.findViewById(R.id.commentConfirm).performClick();
            AppRun.idle(3000);
            // Reads the portal's data field by reflection. The last entry of points is the newest
            // post, and a pointScore of "4" shows that the kept star was sent.
            JSONArray points = ((JSONObject) ReflectionHelpers.getField(portal, "data")).getJSONArray("points");
            assertEquals("4", points.getJSONObject(points.length() - 1).getString("pointScore"));

            // an app row without its fields (no clientId to ask for) still opens its detail page
            GmuManager.openGmu("gmu://findmoredetail", new JSONObject("{param:{}}"), null);
            // contains on the returned list matches a whole text exactly, not a substring.
            assertTrue(AppRun.texts(AppRun.follow(5).getWindow().getDecorView()).contains("详情"));

            // the collected app is on the discover tab and opens as a light app
            AppRun.tab(main, "自选");
            AppRun.tab(main, "发现");
            ListView collected = main.findViewById(R.id.qii_app_collect_list);
            assertEquals("[行情速递]", AppRun.texts(collected).get(0));
            collected.performItemClick(collected.getAdapter().getView(0, null, collected), 0, 0);
            // next rather than follow, so the light app's intent can be inspected without opening
            // the page.
            Intent light = AppRun.next(5);
            assertEquals("web_light", light.getStringExtra("key_gum_page_name"));
            assertEquals("http://127.0.0.1:18769/apps/quote-8018501943951371/index.html",
                    new JSONObject(light.getStringExtra("hl_key_argument")).getString("startPage"));
        } finally {
            portal.stop();
        }
    }

    @Test
    public void theCatalogueEndsItsLoadingWhenThePortalIsDown() throws Exception {
        ReflectionHelpers.setStaticField(QIINotificationHelper.class, "sLoadingDialog", null);
        // No portal is started here, so the catalogue's requests to port 18769 find nothing
        // listening.
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "发现");
            ListView fixed = main.findViewById(R.id.qii_app_fixed_list);
            fixed.performItemClick(fixed.getAdapter().getView(1, null, fixed), 1, 0);
            Activity more = AppRun.follow(5);
            AppRun.idle(1000);
            // getLatestDialog may return null. The assertion accepts either no dialog at all or
            // one that is no longer showing.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertFalse(loading != null && loading.isShowing());
            assertEquals(0, ((ListView) more.findViewById(R.id.findmoredatalist)).getAdapter().getCount());
        }
    }
}
