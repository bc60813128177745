/*
 * Robolectric tests for the analytics singleton. Each test initialises it against a local HTTP
 * server on PORT and records events. It then starts NetworksCountlyService from the intent init
 * issued and checks what the server received and what is left in the static store. Sending is
 * asynchronous, so the tests poll with bounded sleep loops. The crash test swaps the default
 * uncaught-exception handler and restores it afterwards.
 */
package com.dorvalia.countly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.wellebex.server.AnalyticsStandIn;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CountlyTest {

    private static final int PORT = 18768; // the manifest's meta-data "url" of NetworksCountlyService

    private Application app;
    private AnalyticsStandIn server;
    private ServiceController<NetworksCountlyService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The singleton lives on between tests; each test initialises it afresh.
        Field inited = NetworksCountly.class.getDeclaredField("inited");
        inited.setAccessible(true);
        // Set through reflection: renaming the field makes getDeclaredField throw
        // NoSuchFieldException, and every test then fails in setUp.
        inited.setBoolean(NetworksCountly.getInstance(), false);
        server = new AnalyticsStandIn(PORT, "key-1");
    }

    @After
    public void tearDown() {
        // JUnit gives each test a new instance, so this is null unless startService ran, as in the
        // crash test.
        if (service != null) {
            service.destroy();
        }
        server.stop();
    }

    /** Starts the service that init asked for, with the intent init sent. */
    private void startService() {
        // Robolectric records started services instead of running them; this takes the next one
        // and fails if init started another component.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(NetworksCountlyService.class.getName(), intent.getComponent().getClassName());
        service = Robolectric.buildService(NetworksCountlyService.class, intent).create().startCommand(0, 1);
    }

    /**
     * An event without a type appears as an empty string, because that is what optString returns.
     */
    private static String types(List<JSONObject> events) {
        List<String> types = new ArrayList<String>();
        for (JSONObject e : events) {
            types.add(e.optString("type"));
        }
        return types.toString();
    }

    private static List<JSONObject> stored() throws Exception {
        List<JSONObject> events = new ArrayList<JSONObject>();
        // Reads at most 100 rows, which covers the few events these tests record; each entity
        // holds one event as JSON text.
        for (StoreEntity entity : NetworksCountly.store.query(100)) {
            events.add(new JSONObject(entity.getEvent()));
        }
        return events;
    }

    @Test
    public void recordedEventsAreSentAndLeaveTheStore() throws Exception {
        NetworksCountly countly = NetworksCountly.getInstance().init(app, "key-1",
                NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK, 30, "App", false);
        countly.sendUserInfo("u1", "Ann", 30, NetworksCountly.FEMALE, null);
        countly.openPage("quote");
        countly.sendEvent("buy", 12);
        // Five, not three: init itself records RUNTIME and CLIENT events before the user info,
        // page and custom event.
        assertEquals(5, stored().size());

        startService();
        // Waits up to about 10 s (100 x 100 ms) and stops as soon as five events have arrived.
        for (int i = 0; i < 100 && server.received().size() < 5; i++) {
            Thread.sleep(100);
        }
        List<JSONObject> got = server.received();
        assertEquals("[RUNTIME, CLIENT, USERINFO, PAGE, INCIDENT]", types(got));
        assertEquals("AppOpen", got.get(0).getString("pageId"));
        assertEquals("App", got.get(1).getString("channel"));
        assertEquals("u1", got.get(3).getString("userId"));
        assertEquals("quote", got.get(3).getString("pageId"));
        assertEquals(0, got.get(3).getInt("mode"));
        assertEquals("buy", got.get(4).getString("eventId"));
        assertEquals(12, got.get(4).getLong("duration"));
        // Sent events leave the store only after the send, so the store is polled for up to about
        // 5 s.
        for (int i = 0; i < 50 && !stored().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(stored().isEmpty());
    }

    @Test
    public void aRefusedSendKeepsTheEvents() throws Exception {
        // This key differs from the one the server was built with, so the test expects every post
        // to be refused.
        NetworksCountly.getInstance().init(app, "key-unknown",
                NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK, 1, "App", false);
        startService();
        // A second post comes only after the first round has handled its answer.
        for (int i = 0; i < 100 && server.posts() < 2; i++) {
            Thread.sleep(100);
        }
        // Two posts show the service tried again, yet the server accepted none and both init
        // events are still stored.
        assertTrue(server.posts() >= 2);
        assertTrue(server.received().isEmpty());
        assertEquals("[RUNTIME, CLIENT]", types(stored()));
    }

    @Test
    public void crashIsRecordedAndHandedOn() throws Exception {
        final List<Throwable> handedOn = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the crash handler's init, so this is the handler the crash is handed on
        // to.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                handedOn.add(e);
            }
        });
        try {
            // This overload gives no network strategy of its own.
            NetworksCountly.getInstance().init(app, "key-1", "App", false);
            CountlyCrashHandler.getInstance().init(app, null);
            // The repeated init must not chain the handler twice, since exactly one hand-on is
            // expected.
            CountlyCrashHandler.getInstance().init(app, null);
            RuntimeException boom = new RuntimeException("boom");
            // Calls the installed handler directly instead of throwing, so the test thread keeps
            // running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);

            assertEquals(1, handedOn.size());
            assertSame(boom, handedOn.get(0));
            // Index 2, because the two init events come first.
            JSONObject crash = stored().get(2);
            assertEquals("INCIDENT", crash.getString("type"));
            assertEquals("AppCrash", crash.getString("eventId"));
            assertTrue(crash.getJSONObject("other").getString("exception").contains("boom"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
