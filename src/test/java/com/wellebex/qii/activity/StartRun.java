package com.wellebex.qii.activity;

import static org.robolectric.Shadows.shadowOf;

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

import com.wellebex.application.base.CommonApplication;
import com.wellebex.qii.R;
import com.wellebex.server.AppServiceStandIn;
import com.wellebex.server.QuoteServerStandIn;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command, not a test (it asserts nothing): starts the stand-ins on 127.0.0.1,
 * runs the app in Robolectric from the launcher activity to the main tab host and prints what
 * that screen shows. mvn -q -o test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        AppServiceStandIn service = new AppServiceStandIn(18765, "stubs/server/app/service.json");
        QuoteServerStandIn quote = new QuoteServerStandIn(new File(QuoteServerStandIn.DEFAULT_TEMPLATE),
                new File(QuoteServerStandIn.DEFAULT_INSTRUMENTS), "YOUR_APP_SECRET");
        quote.start(9999);
        try {
            // the device is online as a phone reports it (Robolectric's own network infos have no type name)
            ConnectivityManager cm = (ConnectivityManager) CommonApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
            NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
            ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
            ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setActiveNetworkInfo(mobile);

            Robolectric.buildActivity(QiiCommonSplashActivity.class).setup().windowFocusChanged(true);
            Intent next = next();
            if (QiiCommonGuideActivity.class.getName().equals(next.getComponent().getClassName())) {
                // the user swipes through the guide
                ViewPager pager = Robolectric.buildActivity(QiiCommonGuideActivity.class, next).setup().get()
                        .findViewById(R.id.CommonViewPagerVP);
                pager.setCurrentItem(pager.getAdapter().getCount() - 1);
                long t = SystemClock.uptimeMillis();
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
                pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100, 0));
                next = next();
            }
            QIIActivity main = Robolectric.buildActivity(QIIActivity.class, next).setup().get();
            for (int i = 0; i < 60; i++) { // quotes arrive
                Thread.sleep(100);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            }
            System.out.println("== " + main.getClass().getSimpleName());
            System.out.println("title: " + texts(main.mLayout.getTitleWidget()));
            System.out.println("tabs:  " + texts(main.findViewById(R.id.qii_tabbar_group)));
            List<String> rows = texts(main.mLayout.getContent());
            System.out.println("shown tab, first rows: " + (rows.isEmpty() ? "(empty)" : rows.subList(0, Math.min(20, rows.size()))));
        } finally {
            quote.stop();
            service.stop();
        }
    }

    /** Waits for the page the app opens next (replies arrive, the splash polls once a second). */
    private static Intent next() throws InterruptedException {
        Intent next = null;
        while (next == null) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            next = shadowOf(CommonApplication.getInstance()).getNextStartedActivity();
        }
        return next;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
            // list rows as the list would show them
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
}
