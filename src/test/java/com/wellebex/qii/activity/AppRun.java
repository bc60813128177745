package com.wellebex.qii.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorvalia.countly.NetworksCountly;
import com.dorvalia.countly.NetworksCountlyService;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.widget.TabBarGroup;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.server.AnalyticsStandIn;
import com.wellebex.server.AppServiceStandIn;
import com.wellebex.server.QuoteServerStandIn;
import com.wellebex.server.ResourceUpdateStandIn;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test helper: the app as a user runs it, from the launcher activity through the first-run guide
 * to the main tab host (QIIActivity) on the stand-ins on 127.0.0.1, as the README's StartRun does;
 * then the user's taps and the pages they open. Call inside a Robolectric test; close() stops the
 * stand-ins.
 */
public class AppRun implements AutoCloseable {

    public static final String SERVICE_DATA = "stubs/server/app/service.json";

    public final AppServiceStandIn service;
    public final QuoteServerStandIn quote;
    public final ResourceUpdateStandIn resources;
    public final AnalyticsStandIn analytics;
    /** The launcher splash of the last start, finished once it opened its next page. */
    public QiiCommonSplashActivity splash;
    private ServiceController<NetworksCountlyService> countly;

    public AppRun() throws Exception {
        this(SERVICE_DATA);
    }

    public AppRun(String serviceData) throws Exception {
        // singletons that outlive a test: no pages, no alert and no analytics left by an earlier one
        ActivityManager.getInstance().clearAllPages();
        ReflectionHelpers.setStaticField(QIINotificationHelper.class, "sAlertDialog", null);
        ReflectionHelpers.setField(NetworksCountly.getInstance(), "inited", false);
        service = new AppServiceStandIn(18765, serviceData);
        quote = new QuoteServerStandIn(new File(QuoteServerStandIn.DEFAULT_TEMPLATE),
                new File(QuoteServerStandIn.DEFAULT_INSTRUMENTS), "YOUR_APP_SECRET");
        quote.start(9999);
        resources = new ResourceUpdateStandIn(18766, new File(ResourceUpdateStandIn.DEFAULT_DATA)); // R.string.web_server_root_resource_update
        analytics = new AnalyticsStandIn(18768, QiiSsContant.User_Action_anysis_appKey); // the url meta-data of NetworksCountlyService
        // the device is online as a phone reports it (Robolectric's own network infos have no type name)
        ConnectivityManager cm = (ConnectivityManager) CommonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(mobile);
    }

    /**
     * Launcher splash (and the analytics service it starts), the guide swiped through on a first
     * run, then the main tab host with its first quotes.
     */
    public QIIActivity start() throws InterruptedException {
        splash = Robolectric.buildActivity(QiiCommonSplashActivity.class).setup().windowFocusChanged(true).get();
        Intent started = shadowOf(CommonApplication.getInstance()).getNextStartedService();
        if (started != null) {
            countly = Robolectric.buildService(NetworksCountlyService.class, started).create().startCommand(0, 1);
        }
        Intent next = next(40);
        if (QiiCommonGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
            ViewPager pager = Robolectric.buildActivity(QiiCommonGuideActivity.class, next).setup().get()
                    .findViewById(R.id.CommonViewPagerVP);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            long t = SystemClock.uptimeMillis();
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
            next = next(10);
        }
        QIIActivity main = (QIIActivity) open(next);
        idle(3000);
        return main;
    }

    /** A stand-in's data file, read to be changed for a test. */
    public static JSONObject data(String file) throws IOException, JSONException {
        return new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
    }

    /** A data file holding that data, for a stand-in to start on; gone when the tests end. */
    public static String dataFile(JSONObject data) throws IOException {
        File file = File.createTempFile("data", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        return file.getPath();
    }

    /** Taps the tab with that title on the main tab host. */
    public static void tab(QIIActivity main, String title) throws InterruptedException {
        TabBarGroup bar = main.findViewById(R.id.qii_tabbar_group);
        for (int i = 0; i < bar.getChildCount(); i++) {
            View tab = bar.getRadioButtonAt(i); // a tab with a red point sits in the point's frame
            if (tab instanceof TextView && title.equals(((TextView) tab).getText().toString())) {
                tab.performClick();
                idle(2000);
                return;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** Lets that much time pass: replies arrive, posted work and timers run on the main looper. */
    public static void idle(int millis) throws InterruptedException {
        for (int done = 0; done < millis; done += 100) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The next activity the app starts, waiting up to that many seconds; null when none. */
    public static Intent next(int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 4; i++) {
            Intent next = shadowOf(CommonApplication.getInstance()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            idle(250);
        }
        return null;
    }

    /** Creates and shows the activity that intent names, as the system would on startActivity. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws InterruptedException {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity a = Robolectric.buildActivity(cls, intent).setup().get();
            idle(500);
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the next activity the app starts (see next); fails when it starts none. */
    public static Activity follow(int seconds) throws InterruptedException {
        Intent next = next(seconds);
        if (next == null) {
            throw new AssertionError("no page opened");
        }
        return open(next);
    }

    /** The texts a view shows, depth first; list rows as the list would show them. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            Adapter adapter = ((AdapterView<?>) v).getAdapter();
            for (int i = 0; i < adapter.getCount(); i++) {
                out.add(String.valueOf(texts(adapter.getView(i, null, (ViewGroup) v))));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    @Override
    public void close() {
        ActivityManager.getInstance().clearAllPages();
        if (countly != null) {
            countly.destroy();
        }
        analytics.stop();
        resources.stop();
        quote.stop();
        service.stop();
    }
}
