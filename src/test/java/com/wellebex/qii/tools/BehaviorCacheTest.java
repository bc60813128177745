/*
 * Drives BehaviorCache against an AppServiceStandIn listening on a fixed port, and watches two
 * places: the raw value in the shared preferences and what the server has received. raw returns
 * the stored string as it is, and kept decrypts it through Core into a JSONArray. Each action is
 * written by its own thread, so add blocks until the raw value changes before a test moves on. A
 * fresh server is started before each test and stopped after it.
 */
package com.wellebex.qii.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.server.AppServiceStandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BehaviorCacheTest {

    /**
     * The app takes this port from its resources and not from the test, so the two must change
     * together.
     */
    private static final int PORT = 18765; // web_server_root in res/values/start.xml

    private Context context;
    private AppServiceStandIn server;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The server starts from an empty JSON object, so no behaviours are recorded before the
        // test; the temporary file is removed when the JVM exits.
        File data = File.createTempFile("service", ".json");
        Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        data.deleteOnExit();
        server = new AppServiceStandIn(PORT, data.getPath());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String raw() {
        return context.getSharedPreferences(Core.SharedPreferencesFileName, Context.MODE_PRIVATE)
                .getString("user_behavior_data", "");
    }

    private JSONArray kept() throws Exception {
        // An empty decrypted value means nothing is kept, so it is read as an empty array rather
        // than failing to parse.
        String bhvs = HybridApplication.getInstance(context).getCore()
                .getEncryptValue("user_behavior_data", "ENCRYPT_KEY_PLACEHOLDER");
        return new JSONArray(bhvs.isEmpty() ? "[]" : bhvs);
    }

    /** Each action is stored by a thread of its own; wait for it before the next one. */
    private void add(String type) throws Exception {
        String before = raw();
        BehaviorCache.addAction(context, type);
        // The wait polls every 10 ms for up to 500 rounds, about five seconds, and stops at the
        // first change; on timeout it returns quietly and the assertions that follow fail.
        for (int i = 0; i < 500 && raw().equals(before); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void twentyActionsAreUploadedAs777AndCleared() throws Exception {
        // Nineteen actions stay below the upload point, so all of them remain stored and the
        // server has none.
        for (int i = 0; i < 19; i++) {
            add(BehaviorCache.ACTION_KLINE);
        }
        assertEquals(19, kept().length());
        // The action name never appears in the raw value, which shows that the stored text is
        // encrypted.
        assertFalse(raw().contains(BehaviorCache.ACTION_KLINE));
        assertEquals(0, server.behaviours().length());

        add(BehaviorCache.ACTION_F10);
        // The twentieth action starts the upload on another thread; the test waits up to 100
        // rounds of 100 ms for all twenty to arrive.
        for (int i = 0; i < 100 && server.behaviours().length() < 20; i++) {
            Thread.sleep(100);
        }
        JSONArray sent = server.behaviours();
        assertEquals(20, sent.length());
        assertEquals(BehaviorCache.ACTION_KLINE, sent.getJSONObject(0).getString("type"));
        assertEquals(BehaviorCache.ACTION_F10, sent.getJSONObject(19).getString("type"));
        // Only the length of the time is checked, because its value depends on the clock.
        assertEquals(19, sent.getJSONObject(19).getString("time").length());
        // After a successful upload, the local store is emptied.
        assertEquals(0, kept().length());
    }

    @Test
    public void onlyMappedPagesAreRecordedWhenOpened() throws Exception {
        BehaviorCache.addActionOnOpenPage(context, "STOCK_HOME");
        // The snapshot is taken after the STOCK_HOME call, so the wait below ends on the write for
        // STOCK_SORT.
        String before = raw();
        BehaviorCache.addActionOnOpenPage(context, "STOCK_SORT");
        for (int i = 0; i < 500 && raw().equals(before); i++) {
            Thread.sleep(10);
        }
        JSONArray kept = kept();
        assertEquals(1, kept.length());
        // STOCK_SORT is stored as ACTION_PAIMING, and STOCK_HOME adds no entry, which leaves
        // exactly one.
        assertEquals(BehaviorCache.ACTION_PAIMING, kept.getJSONObject(0).getString("type"));
    }
}
