/*
 * Signs users in from inside the tab host. A tab's login control loads the sign-in page into the
 * tab's hybrid web view, signIn answers that page through MeTab.browse the way a browser would,
 * and the resulting navigation is reported to the app through the WebViewClient's onPageStarted.
 * Assertions then read the tab's content, its title widget and QiiSsContant.checkLoginAuth to
 * confirm the login state. The last test signs out through the user info page before signing in as
 * a second user.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;

import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Sign-in from the tab host: 自选's login bar and 交易's 模拟交易 open the sign-in page inside the tab. */
@RunWith(RobolectricTestRunner.class)
public class SignInFromTabsTest {

    @Test
    public void myStocksLoginBarRefusesAWrongPasswordThenShowsTheUsersCloudList() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            List<String> shown = AppRun.texts(main.mLayout.getContent());
            // Before login the 自选 tab shows the login text and no stock code from the cloud list.
            assertTrue(shown.toString(), shown.contains("登录") && !shown.toString().contains("600000"));

            main.findViewById(R.id.mystock_loginLL).performClick();
            AppRun.idle(500);
            // A wrong password keeps the sign-in page with its error text, and the login check
            // stays false.
            assertTrue(signIn(main, "13912345678", "wrong").contains("手机号或密码错误"));
            assertFalse(QiiSsContant.checkLoginAuth(main));
            signIn(main, "13912345678", "hopes456");

            // the sign-in page is gone from the tab: the list is the user's cloud list, the title bar the tab's own
            assertTrue(QiiSsContant.checkLoginAuth(main));
            // The host activity must stay alive: the sign-in page is closed inside the tab, not by
            // finishing main.
            assertFalse(main.isFinishing());
            shown = AppRun.texts(main.mLayout.getContent());
            assertTrue(shown.toString(), !shown.contains("登录") && shown.toString().contains("600000.SS, 浦江银行"));
            assertEquals("[自选, 编辑]", AppRun.texts(main.mLayout.getTitleWidget()).toString());
        }
    }

    @Test
    public void simulatedTradeSignsInThenGoesOnToTheTradeLogin() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "交易");
            main.findViewById(R.id.NeeqSimulationTradeTabLl).performClick();
            AppRun.idle(500);
            signIn(main, "13800000001", "hopes123");
            // Once signed in, the trade tab shows its three entries again in place of the sign-in
            // page.
            assertEquals("[模拟交易, 实盘交易, 学院]", AppRun.texts(main.mLayout.getContent()).toString());

            main.findViewById(R.id.NeeqSimulationTradeTabLl).performClick();
            // The second tap, now signed in, goes to the trade login screen rather than to the
            // sign-in page.
            assertTrue(AppRun.follow(5) instanceof QiiNeeqTradeLoginActivity);
        }
    }

    @Test
    public void signOutThenAUserWithNoNicknameShowsNoEarlierName() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            main.findViewById(R.id.mystock_loginLL).performClick();
            AppRun.idle(500);
            signIn(main, "13800000001", "hopes123");
            AppRun.tab(main, "我");
            // This account's nickname shows on the 我 tab; the next sign-in must not carry it over.
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("test"));

            // sign-out: the account row, the user info page's account, the sign-in page's header button
            main.findViewById(R.id.account_layout).performClick();
            AppRun.follow(5).findViewById(R.id.user_info_account).performClick();
            AppRun.follow(5).findViewById(R.id.search_button).performClick();
            AppRun.tab(main, "自选");
            main.findViewById(R.id.mystock_loginLL).performClick();
            AppRun.idle(500);
            signIn(main, "13912345678", "hopes456");

            String tab = MeTab.back(main);
            // The second user has no nickname, so the tab shows the masked phone number and must
            // not keep the earlier user's name.
            assertTrue(tab, tab.contains("139****45678") && !tab.contains("test"));
        }
    }

    /** Fills the sign-in page shown on the current tab as a browser does; the app reads where the page goes. Returns the page it shows. */
    private static String signIn(QIIActivity main, String phone, String password) throws Exception {
        // The sign-in page lives in the hybrid view the tab added under the HYBRID_VIEW id; its
        // last loaded URL is the page to fill in.
        WebView web = ((HybridView) main.findViewById(HybridActivity.HYBRID_VIEW)).getWebView();
        String[] to = new String[1];
        // browse puts the page the form leads to into to[0], or leaves it null when the page
        // stays, as it does after a refused password.
        String page = MeTab.browse(shadowOf(web).getLastLoadedUrl(), "phone=" + phone + "&password=" + password, to);
        if (to[0] != null) {
            // Only a real navigation is reported to the WebViewClient; the three-second idle lets
            // the login finish, and any notice dialog still showing is closed before the next
            // step.
            shadowOf(web).getWebViewClient().onPageStarted(web, to[0], null);
            AppRun.idle(3000);
            Dialog notice = ShadowDialog.getLatestDialog();
            if (notice != null && notice.isShowing()) {
                notice.dismiss();
            }
        }
        // The returned text is the page shown after the submit, which callers search for the error
        // message.
        return page;
    }
}
