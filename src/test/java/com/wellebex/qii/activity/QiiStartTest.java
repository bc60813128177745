/*
 * Runs the real launch flow from the splash page against an AppServiceStandIn on port 18765, whose
 * data each test writes through serve. It follows the pages the splash starts by polling
 * Robolectric's started-activity queue. The @Before step clears singleton state kept between tests
 * and shapes the connectivity service so a mobile network is active; @After clears pages again and
 * stops the server. The versions given to serve decide whether the splash goes on, offers an
 * update or forces one. Tests that skip serve use AppRun's own servers instead, and tests that
 * need the tab host build it from the intent the splash or guide started.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.widget.TabBarButton;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.server.AppServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start as the program joins it: launcher splash against the app-service stand-in on
 * 127.0.0.1 (R.string.web_server_root), then the guide or the main tab host.
 */
@RunWith(RobolectricTestRunner.class)
public class QiiStartTest {

    /**
     * Gives each test a fresh folder for the service.json that serve writes; JUnit deletes it
     * after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Null until serve runs. stop checks for null because the AppRun tests never set it.
     */
    private AppServiceStandIn service;

    /**
     * A format string whose %s takes the userVersion entry. Single quotes are turned into double
     * quotes before writing, so no value may contain a quote. It declares maxVersion 2, two sites
     * and user U1 with two stocks.
     */
    private static final String DATA = "{%s"
            + "'maxVersion':'2','configs':[{'confName':'update_site','confValue':'http://127.0.0.1:18765/get/qii.apk','version':2}],"
            + "'sites':[{'name':'hq','address':'127.0.0.1:1'},{'name':'other','address':'127.0.0.1:2'}],"
            + "'users':{'U1':{'nike_name':'tester','head_image':'','mystocks':[{'stock_code':'600000','stock_type':'XSHG.esa'},{'stock_code':'000002','stock_type':'XSHE.esa'}]}},"
            + "'notice':{'content':'notice text'}}";

    /**
     * lastest and lowest become the service's newest and minimum versions. In the tests, 1.0/1.0
     * lets the start go on, 2.0/1.0 offers an update and 2.0/1.5 forces one, so the app's own
     * version is at least 1.0 and below 1.5.
     */
    private void serve(String lastest, String lowest) throws Exception {
        String versions = "'userVersion':{'lastest':'" + lastest + "','lowest':'" + lowest + "'},";
        // newFile throws if the file already exists, so serve can run only once per test.
        File f = tmp.newFile("service.json");
        Files.write(f.toPath(), String.format(DATA, versions).replace('\'', '"').getBytes(StandardCharsets.UTF_8));
        service = new AppServiceStandIn(18765, f.getPath());
    }

    /**
     * A fresh process: no pages and no alert left by an earlier test (both are singletons that
     * outlive a test), and the device online as a phone reports it (Robolectric's own network
     * infos have no type name).
     */
    @Before
    public void online() {
        ActivityManager.getInstance().clearAllPages();
        ReflectionHelpers.setStaticField(QIINotificationHelper.class, "sAlertDialog", null);
        ConnectivityManager cm = (ConnectivityManager) CommonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type, subtype 0, availability and state: Wi-Fi is down
        // and mobile is connected.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        // The type names are set by reflection because the shadow infos leave them empty; code
        // that calls getTypeName then sees the names a phone reports.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        // The offline test reads this active info back and restores it after clearing it.
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    @After
    public void stop() {
        // Pages started during a test are cleared so the singleton page stack does not carry over
        // into the next test.
        ActivityManager.getInstance().clearAllPages();
        if (service != null) {
            service.stop();
        }
    }

    private static ActivityController<QiiCommonSplashActivity> launch() {
        // setup drives the splash through create, start, resume and visible.
        // windowFocusChanged(true) then delivers the focus callback a real launch would give.
        return Robolectric.buildActivity(QiiCommonSplashActivity.class).setup().windowFocusChanged(true);
    }

    /** Lets replies arrive and the splash's one-second poll run, until it opens its next page. */
    private static Intent nextPage(int seconds) throws InterruptedException {
        // Each round sleeps 50 ms of real time for the server's socket replies, then advances the
        // paused main looper by 250 ms. So seconds*4 rounds cover that many seconds of app time;
        // 40 gives 160 rounds. It returns null if no page starts.
        for (int i = 0; i < seconds * 4; i++) {
            Intent next = shadowOf(CommonApplication.getInstance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        return null;
    }

    private static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep and an idle run the tasks already posted without moving
        // the clock, which lets replies from network threads land.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Closes the system notice (110001) the tab host shows and returns its text. */
    private static String dismissNotice() throws InterruptedException {
        // The notice appears only after the tab host's requests settle, so the latest dialog is
        // taken after settling; it throws if no notice was shown.
        settle();
        Dialog notice = ShadowDialog.getLatestDialog();
        String text = ((TextView) notice.findViewById(R.id.system_notification_content)).getText().toString();
        notice.findViewById(R.id.system_notification_button).performClick();
        return text;
    }

    @Test
    public void startReachesTheMainTabHostWithTheTabsOfMainGmu() throws Exception {
        serve("1.0", "1.0");
        launch();
        Intent guide = nextPage(40);
        assertEquals(QiiCommonGuideActivity.class.getName(), guide.getComponent().getClassName());
        // 70001 and 80001 are stored through QIIConfig.setConfig
        assertEquals("2", QIIConfig.getMaxConfigIssued());
        assertEquals("http://127.0.0.1:18765/get/qii.apk", QIIConfig.getConfig("update_site"));
        assertEquals("127.0.0.1:1", QIIConfig.getConfig("hq"));
        assertEquals("", QIIConfig.getConfig("other"));
        // first run: default stocks from main.gmu and the refresh-time defaults
        assertEquals("XSHG.esa-600570,XSHE.esa-000001", CommonApplication.getInstance().getRuntimeConfig().getMyStocksFromConfig());
        assertEquals(5, CommonApplication.getInstance().getSharedPreferences("pref_user_info", Context.MODE_PRIVATE)
                .getInt("qii_settings_quote_refresh_time_wifi", 0));

        QiiCommonGuideActivity g = Robolectric.buildActivity(QiiCommonGuideActivity.class, guide).setup().get();
        ViewPager pager = g.findViewById(R.id.CommonViewPagerVP);
        assertEquals(2, pager.getAdapter().getCount());
        // With the pager on its last page, a leftward drag of 200 px is enough for the guide to
        // start the main page and finish itself; no ACTION_UP is sent.
        pager.setCurrentItem(1);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 100, 0));
        Intent home = shadowOf(CommonApplication.getInstance()).getNextStartedActivity();
        assertEquals(QIIActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(g.isFinishing());

        QIIActivity main = Robolectric.buildActivity(QIIActivity.class, home).setup().get();
        TabBarGroup bar = main.findViewById(R.id.qii_tabbar_group);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Hidden tab buttons are skipped, so the list holds only the seven tabs shown.
            if (bar.getChildAt(i).getVisibility() == View.VISIBLE) {
                titles.add(((TextView) bar.getChildAt(i)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("自选", "行情", "发现", "交易", "我", "动态", "交互中心"), titles);
        // the system notice 110001
        assertEquals("notice text", dismissNotice());
    }

    @Test
    public void startFindsTheShippedResourcesCurrentAndSendsItsAnalytics() throws Exception {
        try (AppRun app = new AppRun()) {
            // ANDROID_ID is set before the start so the client analytics event can carry it.
            Settings.Secure.putString(CommonApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c0d13e4a687");
            app.start();
            // the manifest check passed: no download was tried, so no "下载更新文件失败"
            assertEquals("程序正在进行初始化......", ((TextView) app.splash.findViewById(R.id.splash_text3)).getText().toString());
            // The analytics server keeps events in arrival order: the runtime open event first,
            // then the client event.
            List<JSONObject> events = app.analytics.received();
            assertEquals("RUNTIME", events.get(0).getString("type"));
            assertEquals("AppOpen", events.get(0).getString("pageId"));
            assertEquals("CLIENT", events.get(1).getString("type"));
            // no SIM, and Wi-Fi gives only its placeholder address: the device is told by its ANDROID_ID
            assertEquals("5f2b9c0d13e4a687", events.get(1).getString("deviceId"));
        }
    }

    @Test
    public void aNewerRedPointVersionMarksTheTabsOfItsStamps() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            // the app service's stamps, of a version newer than none stored: 发现 (index 2) is hot
            TabBarButton discover = (TabBarButton) ((TabBarGroup) main.findViewById(R.id.qii_tabbar_group)).getRadioButtonAt(2);
            assertEquals("发现", discover.getText().toString());
            // isShown is true only when the red point and all its parents are visible.
            assertTrue(discover.getRedPointEffect() != null && discover.getRedPointEffect().isShown());
            assertEquals("HOT", discover.getRedPointEffect().getText().toString());
        }
    }

    @Test
    public void offlineStartShowsRetryAndExitAndRetryGoesOnOnceOnline() throws Exception {
        serve("1.0", "1.0");
        ConnectivityManager cm = (ConnectivityManager) CommonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network makes the start see no connection; the earlier info is kept in
        // online so it can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertNull(nextPage(25));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertEquals("检测不到网络连接!请打开网络", shadowOf(dlg).getMessage().toString());
        assertEquals("重试", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("退出", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        // The network is restored before retry is clicked, so the retried check passes, the alert
        // closes and a page starts.
        shadowOf(cm).setActiveNetworkInfo(online);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(dlg.isShowing());
        assertNotNull(nextPage(40));
    }

    @Test
    public void versionBelowLowestLeavesOnlyTheDownloadPage() throws Exception {
        // lowest 1.5 is above the app's version, so the update is forced. Only the update button
        // is usable, its click opens the update_site address as a view intent and finishes the
        // splash, and no further page ever starts.
        serve("2.0", "1.5");
        QiiCommonSplashActivity splash = launch().get();
        assertNull(nextPage(40));
        assertEquals("2", QIIConfig.getMaxConfigIssued());
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dlg.isShowing());
        assertEquals("立即更新", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        // The positive button exists but is hidden, so isShown is false.
        assertFalse(dlg.getButton(DialogInterface.BUTTON_POSITIVE).isShown());

        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        Intent download = shadowOf(CommonApplication.getInstance()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://127.0.0.1:18765/get/qii.apk", download.getDataString());
        assertTrue(splash.isFinishing());
        assertNull(nextPage(25));
    }

    @Test
    public void versionBelowLastestOffersAnUpdateThatCanBeDeclined() throws Exception {
        // A newer lastest with a met lowest only offers the update; declining it lets the start go
        // on to the guide.
        serve("2.0", "1.0");
        launch();
        assertNull(nextPage(25));
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("立即更新", dlg.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("暂不更新", dlg.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dlg.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(QiiCommonGuideActivity.class.getName(), nextPage(40).getComponent().getClassName());
    }

    @Test
    public void guideShowsOnTheFirstRunOnly() throws Exception {
        serve("1.0", "1.0");
        launch();
        assertEquals(QiiCommonGuideActivity.class.getName(), nextPage(40).getComponent().getClassName());
        // The first launch leaves the guide behind it, so a second launch in the same test goes
        // straight to the main tab host.
        launch();
        assertEquals(QIIActivity.class.getName(), nextPage(40).getComponent().getClassName());
    }

    @Test
    public void myStocksOfTheStoredUserAreDownloadedAtStart() throws Exception {
        serve("1.0", "1.0");
        // A stored hsid of U1 makes the start fetch that user's stocks and nickname from the
        // service, replacing the default stocks.
        Core.getInstance(CommonApplication.getInstance()).writeConfig("hsid", "U1");
        launch();
        assertNotNull(nextPage(40));
        settle();
        assertEquals("XSHG.esa-600000,XSHE.esa-000002", CommonApplication.getInstance().getRuntimeConfig().getMyStocksFromConfig());
        assertEquals("tester", Core.getInstance(CommonApplication.getInstance()).readConfig("nike_name"));
    }

    @Test
    public void doubleBackOnTheMainTabHostExits() throws Exception {
        serve("1.0", "1.0");
        launch();
        // This first launch only uses up the first-run guide, so the second one reaches the tab
        // host.
        nextPage(40);
        launch();
        QIIActivity main = Robolectric.buildActivity(QIIActivity.class, nextPage(40)).setup().get();
        dismissNotice();
        // The first back press only shows the toast and keeps the process. A second press right
        // after it kills the process, which ShadowProcess records.
        main.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        main.onBackPressed();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }
}
