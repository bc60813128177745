/*
 * Walks the social channels as a user would: opening the 动态 tab, tapping a channel in the grid,
 * paging through its posts, opening a post and reposting it, then seeing the channel flag and show
 * the newer post. The static helpers tap, drag and read views, and SocialShareTest reuses them.
 * Robolectric only records a started activity, so tapItem builds the next page from its intent
 * before the test can read it.
 */
package com.wellebex.qii.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.AppRun;
import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.activity.QiiSocialTransCommentActivity;
import com.wellebex.quote.tools.SharedPreferencesManager;
import com.wellebex.quote.widget.QwGeneralRefreshListWidget;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The social channels from the main tab host (tab 动态) on the app-service stand-in: the channel
 * grid, a channel's posts with older pages, a post's details with its comments and reposts, a
 * repost, and the channel's newest posts after it.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialChannelsTest {

    @Test
    public void channelGridOpensAChannelPagedToOlderPosts() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "动态");
            GridView grid = find(main.getWindow().getDecorView(), GridView.class);
            // The grid lists the three channels in order; index 0 is 要闻, the channel opened below.
            assertEquals("[[要闻], [热股], [观点]]", AppRun.texts(grid).toString());
            assertEquals("[我的频道]", AppRun.texts(main.findViewById(R.id.more_button)).toString());

            Activity list = tapItem(grid, 0).get();
            QwGeneralRefreshListWidget lv = list.findViewById(R.id.refresh_list);
            // first reads the page's first text, its title, which carries the page number as (P1),
            // (P2) and so on.
            assertEquals("要闻(P1)", first(list));
            // comments, text, time, author, source, reposts
            assertTrue(row(lv, 0), row(lv, 0).matches("\\[2, 央行开展逆回购操作，市场流动性保持合理充裕（45）, \\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d, 财经快讯, Qii, 0\\]"));
            assertEquals(10, lv.getRefreshableView().getAdapter().getCount());
            // Posts count down by one per row, ten to a page: page 1 starts at （45）, page 2 at
            // （35）, and page 3 runs from （25） down to （16） at row 9. Pulling down goes back one
            // page.
            pull(lv, true); // page 2: the second half of the first reply
            assertEquals("要闻(P2)", first(list));
            assertTrue(row(lv, 0), row(lv, 0).contains("（35）"));
            pull(lv, true); // page 3: posts older than page 2's last, asked with maxId
            assertEquals("要闻(P3)", first(list));
            assertTrue(row(lv, 0), row(lv, 0).contains("（25）"));
            assertTrue(row(lv, 9), row(lv, 9).contains("（16）"));
            pull(lv, false);
            assertEquals("要闻(P2)", first(list));
        }
    }

    @Test
    public void repostFromDetailsIsCountedListedAndNewestInTheChannel() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // Writing hsid marks the app user as signed in; without it the repost below would be
            // refused and kept in the send box.
            Core.getInstance(main).writeConfig("hsid", "U1000"); // signed in, as sign-in stores it
            AppRun.tab(main, "动态");
            GridView grid = find(main.getWindow().getDecorView(), GridView.class);
            Activity list = tapItem(grid, 0).get();
            ListView lv = ((QwGeneralRefreshListWidget) list.findViewById(R.id.refresh_list)).getRefreshableView();

            ActivityController<? extends Activity> details = tapItem(lv, 0);
            View page = details.get().getWindow().getDecorView();
            // Before the repost the post shows 0 reposts and 2 comments; the repost raises both
            // counts by one, to 1 and 3.
            assertEquals("0", text(page, R.id.SsdTransNumTV));
            assertEquals("2", text(page, R.id.SsdCommentNumTV));
            details.get().findViewById(R.id.SocialDetailsListCommentLL).performClick();
            AppRun.idle(2000);
            List<String> shown = AppRun.texts(details.get().findViewById(R.id.SocialDetailsTransCommentLL));
            assertTrue(shown.toString(), shown.indexOf("关注后续成交量") < shown.indexOf("消息面偏暖"));

            // repost and comment with nothing typed: the page sends its topic head
            details.get().findViewById(R.id.SWDFuncBtnTransLL).performClick();
            Activity repost = AppRun.follow(5);
            assertTrue(repost instanceof QiiSocialTransCommentActivity);
            repost.findViewById(R.id.search_button).performClick();
            AppRun.idle(2000);
            assertTrue(repost.isFinishing());
            // Pausing and resuming the details page is what brings the new counts onto it.
            details.pause().resume();
            AppRun.idle(2000);
            assertEquals("1", text(page, R.id.SsdTransNumTV));
            assertEquals("3", text(page, R.id.SsdCommentNumTV));
            details.get().findViewById(R.id.SocialDetailsListTransLL).performClick();
            AppRun.idle(2000);
            shown = AppRun.texts(details.get().findViewById(R.id.SocialDetailsTransCommentLL));
            assertTrue(shown.toString(), shown.contains("Qii微博用户") && shown.contains("#Qii#"));

            // later the grid asks the channels' newest ids again: 要闻 has a newer one than it showed
            assertFalse(SharedPreferencesManager.getBooleanPreferenceSaveValue("DCLD_new_flag_1"));
            // Setting the last check time far in the past makes the grid ask again for each
            // channel's newest id when the tab is reopened, which raises DCLD_new_flag_1.
            SharedPreferencesManager.setPreferenceValue("dynamic_channel_count_time", "2000-01-01 00:00:00");
            AppRun.tab(main, "我");
            AppRun.tab(main, "动态");
            assertTrue(SharedPreferencesManager.getBooleanPreferenceSaveValue("DCLD_new_flag_1"));
            // pulled down on its first page, the list asks for the posts since its newest
            QwGeneralRefreshListWidget widget = list.findViewById(R.id.refresh_list);
            pull(widget, false);
            assertTrue(row(widget, 0), row(widget, 0).contains("#Qii#"));
            assertTrue(row(widget, 1), row(widget, 1).contains("（45）"));
            // The list still holds ten rows after the newest post is added at the top.
            assertEquals(10, widget.getRefreshableView().getAdapter().getCount());
        }
    }

    /** Taps a row or cell as the user would and opens the page it starts. */
    static ActivityController<? extends Activity> tapItem(AdapterView<?> view, int position) throws Exception {
        // The row view comes straight from the adapter because the click needs a view but the list
        // is not laid out here; position also serves as the id.
        view.performItemClick(view.getAdapter().getView(position, null, (ViewGroup) view), position, position);
        Intent next = AppRun.next(5);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The class named by the intent's component is built and brought up with setup, then the
        // looper is idled before the page is handed back.
        ActivityController<? extends Activity> page = Robolectric.buildActivity(cls, next).setup();
        AppRun.idle(3000);
        return page;
    }

    /** Drags the list widget up (older page) or down, past its release distance. */
    static void pull(View widget, boolean up) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        // The touch starts at y 800 and ends at 100 or 1500, 700 pixels either way, and all three
        // events share one timestamp.
        float y = up ? 100 : 1500;
        widget.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 800, 0));
        widget.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        widget.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, y, 0));
        AppRun.idle(3000);
    }

    static String row(QwGeneralRefreshListWidget widget, int position) {
        ListView lv = widget.getRefreshableView();
        // A fresh row view is bound for that position on each call, so the text reflects the
        // adapter's current data.
        return AppRun.texts(lv.getAdapter().getView(position, null, lv)).toString();
    }

    static String first(Activity page) {
        return AppRun.texts(page.getWindow().getDecorView()).get(0);
    }

    static String text(View page, int id) {
        // The regex strips the outer brackets of the list's text, so a view with one text yields
        // that text alone, and several texts are joined by commas.
        return AppRun.texts(page.findViewById(id)).toString().replaceAll("^\\[|\\]$", "");
    }

    static <T extends View> T find(View v, Class<T> type) {
        // Searches depth-first in child order, starting with the root itself, and returns the
        // first view of that type, or null when there is none.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
