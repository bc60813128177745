/*
 * One test walks the whole sign-in cycle from a signed-out 我 tab. The account row opens a
 * HybridActivity whose WebView is asked to load MeTab.LOGIN. The test plays the browser: it
 * fetches that page, posts its form with MeTab.browse, and hands the redirect address to the
 * WebView's client as a page start, which is where the app picks up the sign-in. It then checks
 * the user info page and the tab's signed-in look, and that sign-out on the account page clears
 * the stored hsid, token and phone.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.HybridView;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The 我 tab's account row: sign-in on the sign-in page, the user info page, sign-out. */
@RunWith(RobolectricTestRunner.class)
public class MeTabSignInTest {

    @Test
    public void signInFromTheAccountRowThenSignOut() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "我");
            assertTrue(AppRun.texts(main.mLayout.getContent()).contains("您还未登录，请点击登录"));

            // the account row opens the sign-in page; the user fills its form and the page redirects
            main.findViewById(R.id.account_layout).performClick();
            WebView web = ((HybridView) AppRun.follow(5).findViewById(HybridActivity.HYBRID_VIEW)).getWebView();
            // Robolectric's WebView loads no pages, so the URL the app asked for is read from its
            // shadow.
            String page = shadowOf(web).getLastLoadedUrl();
            assertEquals(MeTab.LOGIN, page);
            // A plain GET shows that the page is the form, with a password field.
            assertTrue(MeTab.browse(page, null, null).contains("name=\"password\""));
            String[] to = new String[1];
            MeTab.browse(page, "phone=13800000001&password=hopes123", to);
            // The page itself never runs, so the redirect is delivered as onPageStarted to the
            // app's WebViewClient, as the WebView would do when the form is submitted.
            shadowOf(web).getWebViewClient().onPageStarted(web, to[0], null);

            // the app reads the redirect, signs in and goes on to the user info page it was asked for
            Activity info = AppRun.follow(5);
            assertTrue(info instanceof QiiUserInfoActivity);
            assertTrue(AppRun.texts(info.getWindow().getDecorView()).contains("13800000001"));
            // checkLoginAuth now reports the user as signed in, from the values the app stored out
            // of the redirect.
            assertTrue(QiiSsContant.checkLoginAuth(info));
            String tab = MeTab.back(main);
            assertTrue(tab, tab.contains("test") && tab.contains("初级会员"));
            // The level chart on the tab is visible once the user is signed in.
            assertEquals(View.VISIBLE, main.findViewById(R.id.Qii_User_Level_Chart_Widget).getVisibility());

            // the account page offers sign-out while signed in: it clears what sign-in stored
            info.findViewById(R.id.user_info_account).performClick();
            // The account page uses search_button as its sign-out button, labelled with
            // qii_nav_logout.
            Button signOut = AppRun.follow(5).findViewById(R.id.search_button);
            assertEquals(View.VISIBLE, signOut.getVisibility());
            assertEquals(info.getString(R.string.qii_nav_logout), signOut.getText().toString());
            signOut.performClick();
            assertFalse(QiiSsContant.checkLoginAuth(info));
            // Joining the three values checks that all are empty at once, and any leftover shows
            // in the failure.
            assertEquals("", QIIConfig.getHsid() + QIIConfig.getUserToken() + QIIConfig.getPhoneNo());
            tab = MeTab.back(main);
            assertTrue(tab, tab.contains("您还未登录，请点击登录") && !tab.contains("初级会员"));
        }
    }
}
