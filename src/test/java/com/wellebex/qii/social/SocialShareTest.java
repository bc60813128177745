/*
 * Covers sharing to the microblog service from the main screen: binding an account through its
 * authorization page, sending a stock's post, keeping a post the service refused in the send box,
 * and resending it from there. bindWeibo and fetch complete the authorization outside the WebView.
 * The sign-in form is fetched and posted over HTTP, and the page it lands on is reported to the
 * WebView client as if the browser had loaded it. Whether the app user counts as signed in is set
 * by writing hsid to Core's config.
 */
package com.wellebex.qii.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.AppRun;
import com.wellebex.qii.activity.QIIActivity;
import com.wellebex.qii.activity.QiiOtherAuthorizationActivity;
import com.wellebex.qii.activity.QiiSocialShareActivity;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.widget.QwInputEditWidget;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Weibo binding (oauth.jsp), sharing a stock's post (20000), the send box with a failed share and
 * its resend (Upload), from the main tab host on the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class SocialShareTest {

    @Test
    public void stockShareAfterWeiboBindingIsPostedOrKeptInTheSendBoxAndResent() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            ListView myStocks = SocialChannelsTest.find(main.getWindow().getDecorView(), ListView.class);
            // The first my-stocks row carries its Stock under the mystock_key2 tag, which is what
            // the share call needs.
            Stock stock = (Stock) myStocks.getAdapter().getView(0, null, myStocks).getTag(R.id.mystock_key2);
            // the share a page's 微博 item makes through the app's own service (AbstractActivity)
            Tool.shareToWeibo(main, stock, false, "");
            // The account is not bound yet, so the share opens the authorization page first and
            // the share page only after binding.
            bindWeibo();
            Activity share = AppRun.follow(5);
            assertTrue(share instanceof QiiSocialShareActivity);
            // The static text shows the topic head that the page puts before whatever the user
            // types.
            assertEquals("#Qii##恒远软件_600570#", SocialChannelsTest.text(share.getWindow().getDecorView(), R.id.QIISC_StaticTV));
            send(share, "看多");
            // not signed in to the app: the service refuses it and the share goes to the send box
            assertTrue(ShadowToast.getTextOfLatestToast().contains("请先登录"));

            Core.getInstance(main).writeConfig("hsid", "U1000"); // signed in, as sign-in stores it
            Tool.shareToWeibo(main, stock, false, ""); // bound now: straight to the share page
            send(AppRun.follow(5), "看空");
            // The accepted share then appears as the newest post in the second channel, cell 1 of
            // the grid.
            AppRun.tab(main, "动态");
            GridView grid = SocialChannelsTest.find(main.getWindow().getDecorView(), GridView.class);
            Activity hot = SocialChannelsTest.tapItem(grid, 1).get();
            String newest = SocialChannelsTest.row(hot.findViewById(R.id.refresh_list), 0);
            assertTrue(newest, newest.contains("#Qii##恒远软件_600570#看空") && newest.contains("Qii微博用户"));

            Core.getInstance(main).openPage("QII_SEND_BOX", null);
            Activity box = AppRun.follow(5);
            AppRun.idle(1000);
            ListView rows = SocialChannelsTest.find(box.getWindow().getDecorView(), ListView.class);
            // Only the refused first share is in the send box, with the refusal text as its cause;
            // the accepted share was not kept.
            assertEquals(1, rows.getAdapter().getCount());
            View row = rows.getAdapter().getView(0, null, rows);
            assertEquals("#Qii##恒远软件_600570#看多", SocialChannelsTest.text(row, R.id.SendBoxContentTV));
            assertTrue(SocialChannelsTest.text(row, R.id.SendBoxCauseTV).contains("请先登录"));
            row.findViewById(R.id.SendBoxResendBtn).performClick();
            AppRun.idle(3000);
            // A successful resend removes the row, which leaves the box showing its empty text.
            assertEquals("重发成功!", ShadowToast.getTextOfLatestToast());
            assertEquals("The outbox is empty", SocialChannelsTest.text(box.getWindow().getDecorView(), R.id.empty));
        }
    }

    private static void send(Activity share, String text) throws InterruptedException {
        ((QwInputEditWidget) share.findViewById(R.id.CommonInputWidget)).setInputContent(text);
        // search_button is the send button on this page; the idle runs before any toast is read.
        share.findViewById(R.id.search_button).performClick();
        AppRun.idle(2000);
    }

    @Test
    public void failedRepostIsKeptAndItsResendAsksForWeiboBindingFirst() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "动态");
            Activity list = SocialChannelsTest.tapItem(SocialChannelsTest.find(main.getWindow().getDecorView(), GridView.class), 0).get();
            Activity details = SocialChannelsTest.tapItem(SocialChannelsTest.find(list.getWindow().getDecorView(), ListView.class), 0).get();
            // The comment button opens a page that sends. With no hsid written, the service
            // refuses the send and the text is kept in the send box.
            details.findViewById(R.id.SWDFuncBtnCommentLL).performClick();
            Activity repost = AppRun.follow(5);
            ((QwInputEditWidget) repost.findViewById(R.id.CommonInputWidget)).setInputContent("顶");
            repost.findViewById(R.id.search_button).performClick();
            AppRun.idle(2000);
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith("请先登录"));

            Core.getInstance(main).openPage("QII_SEND_BOX", null);
            Activity box = AppRun.follow(5);
            AppRun.idle(1000);
            ListView rows = SocialChannelsTest.find(box.getWindow().getDecorView(), ListView.class);
            View row = rows.getAdapter().getView(0, null, rows);
            // The kept text has the topic head in front of what was typed.
            assertEquals("#Qii#顶", SocialChannelsTest.text(row, R.id.SendBoxContentTV));
            row.findViewById(R.id.SendBoxResendBtn).performClick();
            AppRun.idle(1000);
            bindWeibo(); // not bound yet: the resend opens the Weibo authorization first
            // The second tap, made once the account is bound, sends the post.
            row.findViewById(R.id.SendBoxResendBtn).performClick();
            AppRun.idle(3000);
            assertEquals("重发成功!", ShadowToast.getTextOfLatestToast());
            // Once the last row is resent the list may have no adapter at all, so null counts as
            // empty.
            assertEquals(0, rows.getAdapter() == null ? 0 : rows.getAdapter().getCount());
        }
    }

    @Test
    public void myChannelListsTheBoundWeiboUsersPostsOfTheChosenChannel() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "动态");
            main.findViewById(R.id.more_button).performClick();
            AppRun.follow(5);
            AppRun.idle(1000);
            // Without a bound account, the my-channel page reports a failed request and asks for
            // binding.
            assertEquals("请求失败!\n您还没有绑定微博账号,请绑定!", ShadowToast.getTextOfLatestToast());

            QiiSsContant.checkAuth(main, 5, "", null); // the tab host's entry to my channel when unbound
            bindWeibo();
            main.findViewById(R.id.more_button).performClick();
            Activity mine = AppRun.follow(5);
            AppRun.idle(1000);
            ListView rows = SocialChannelsTest.find(mine.getWindow().getDecorView(), ListView.class);
            // The first channel, 要闻, holds none of the bound user's posts, while the third channel
            // holds six.
            assertEquals(0, rows.getAdapter().getCount()); // 要闻, the first channel: none of the user's
            RadioGroup channels = mine.findViewById(R.id.SocialMyChannelRG);
            assertEquals("[要闻, 热股, 观点]", AppRun.texts(channels).toString());
            ((RadioButton) channels.getChildAt(2)).setChecked(true);
            AppRun.idle(1500);
            assertEquals(6, rows.getAdapter().getCount());
            String first = SocialChannelsTest.text(rows.getAdapter().getView(0, null, rows), R.id.recommend_stock_content_value);
            assertTrue(first, first.startsWith("@Qii微博用户:"));
        }
    }

    /**
     * On the Weibo authorization page the app opens: the sign-in page's form is sent as its browser
     * would, the page it ends on is reported finished, and the sync choice is made.
     */
    static void bindWeibo() throws Exception {
        // The authorization page is the next page opened, and its start URL comes in the startpage
        // extra.
        Activity auth = AppRun.follow(5);
        assertTrue(auth instanceof QiiOtherAuthorizationActivity);
        String startPage = auth.getIntent().getStringExtra("startpage");
        assertTrue(fetch(startPage, null).contains("<form method=\"post\" action=\"oauth.jsp\">"));
        // Posting the form returns the redirect target, which is the page the browser would land
        // on after signing in.
        String landed = fetch(startPage, "username=qii_weibo&password=123456");
        WebView web = ((HybridActivity) auth).getHybridView().getWebView();
        // Reporting the landed URL as finished is what makes the app store the account's username
        // and uid.
        shadowOf(web).getWebViewClient().onPageFinished(web, landed);
        AppRun.idle(500);
        assertEquals("qii_weibo", Core.getInstance(auth).readConfig("username"));
        assertEquals("2001", Core.getInstance(auth).readConfig("uid"));
        AlertDialog sync = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(sync).clickOnItem(0);
        AppRun.idle(500);
    }

    /** GET the page, or POST that form to it and follow no redirect: the body, or the redirect's URL. */
    static String fetch(String url, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Redirects are not followed, so a 302 after posting surfaces its Location instead of the
        // page behind it.
        c.setInstanceFollowRedirects(false);
        if (form != null) {
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) {
                os.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Only 302 is treated as a redirect. Any other status reads the body, and a status of 400
        // or more makes getInputStream throw.
        if (c.getResponseCode() == 302) {
            return c.getHeaderField("Location");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            // transferTo copies the whole stream, and the bytes are then decoded as UTF-8.
            in.transferTo(out);
        }
        return out.toString("UTF-8");
    }
}
