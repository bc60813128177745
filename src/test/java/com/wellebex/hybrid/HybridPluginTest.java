/*
 * Opens PageActivity before each test, passing the start page and page id as JSON in
 * hl_key_argument. It then takes the interface the web view registered under _cordovaNative. Tests
 * call exec on it or fire native events, then read the web view's last loaded URL, which records
 * both the start page load and each javascript: script sent back. Each answer has the form
 * callbackFromNative(id, success, status, [message], keepCallback). closePage pauses, stops and
 * destroys the activity after each test.
 */
package com.wellebex.hybrid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.widget.HybridLayout;
import com.wellebex.qii.activity.QiiOtherSettingHelpActivity;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * A page calls its plugins through the bridge the Cordova layer gives it (window._cordovaNative,
 * what assets/www/cordova.js calls); the answers and native events come back as JavaScript run
 * in the page. The manifest's CommonApplication does not compile yet, hence the plain Application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HybridPluginTest {

    /** A hybrid page as the app builds one: a HybridLayout whose HybridView loads the start page. */
    public static class PageActivity extends HybridActivity {
        @Override
        public void renderContentView(Bundle savedInstanceState, JSONObject parameters) {
            setContentView(new HybridLayout(this));
        }
    }

    private ActivityController<PageActivity> controller;
    private PageActivity activity;
    private HybridWebView webView;
    private ExposedJsApi page;

    @Before
    public void openPage() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageActivity.class);
        intent.putExtra("hl_key_argument", "{\"startpage\":\"index.html\",\"pageid\":\"plugin_test\"}");
        // setup() takes the activity through create, start, resume and visible, so the start page
        // is already loaded when a test begins.
        controller = Robolectric.buildActivity(PageActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.getHybridView().getWebView();
        page = (ExposedJsApi) shadowOf(webView).getJavascriptInterface("_cordovaNative");
        assertNotNull(page);
    }

    @After
    public void closePage() {
        controller.pause().stop().destroy();
    }

    /**
     * Only the latest URL is kept, so each assertion must come straight after the call whose
     * answer it checks.
     */
    private String lastScript() {
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void pluginExecAnswersThePageCallback() {
        assertEquals("file:///android_asset/www/index.html", lastScript());

        page.exec("Core", "saveEncryptValue", "Core1", "[\"pwd\",\"secret\",\"k3\"]");
        // The save's own answer is overwritten by this call, so only the read's answer is checked.
        page.exec("Core", "getEncryptValue", "Core2", "[\"pwd\",\"k3\"]");

        // Success true, status 1, the saved value, and keepCallback false.
        assertEquals("javascript:cordova.callbackFromNative(\"Core2\",true,1,[\"secret\"],false);", lastScript());
        String stored = activity.getSharedPreferences(Core.SharedPreferencesFileName, Context.MODE_PRIVATE)
                .getString("pwd", null);
        assertNotNull(stored);
        // The preference exists under "pwd" but does not hold the plain text.
        assertNotEquals("secret", stored);
    }

    @Test
    public void openPageLinkIsTakenByCorePlugin() {
        // True means the plugin took the link and the web view does not load it.
        assertTrue(webView.viewClient.shouldOverrideUrlLoading(webView, "hsopenpage://qiisettingpage?args={\"title\":\"help\"}"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(QiiOtherSettingHelpActivity.class.getName(), started.getComponent().getClassName());
        // The args query value reaches the new activity unchanged as its hl_key_argument.
        assertEquals("{\"title\":\"help\"}", started.getStringExtra("hl_key_argument"));
        assertEquals("file:///android_asset/www/index.html", lastScript());
    }

    @Test
    public void unknownActionServiceOrArgumentsAnswerAnError() {
        page.exec("Core", "noSuchAction", "Core3", "[]");
        // Every error answer has success false, with its own status and message.
        assertEquals("javascript:cordova.callbackFromNative(\"Core3\",false,7,[\"Invalid action\"],false);", lastScript());

        page.exec("NoSuchService", "any", "X1", "[]");
        assertEquals("javascript:cordova.callbackFromNative(\"X1\",false,2,[\"Class not found\"],false);", lastScript());

        page.exec("Core", "readConfig", "Core4", "not json");
        assertEquals("javascript:cordova.callbackFromNative(\"Core4\",false,8,[\"JSON error\"],false);", lastScript());
    }

    @Test
    public void nativeEventsReachThePage() throws Exception {
        Core.getInstance(activity).sendHybridBroadcast("quoteChanged", new JSONObject().put("code", "600570"));
        // The broadcast reaches the page through the main looper, so the looper is run first;
        // fireEvent below needs no idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:try{cordova.fireDocumentEvent(\"quoteChanged\",{\"code\":\"600570\"});}catch(e){}",
                lastScript());

        activity.fireEvent("OnClick", null);
        // A null payload goes to the page as an empty object, with keepCallback true so the page
        // can receive the event again.
        assertEquals("javascript:cordova.callbackFromNative(\"OnClick\",true,1,[{}],true);", lastScript());

        // Pausing and resuming the activity each send the matching document event.
        controller.pause();
        assertEquals("javascript:try{cordova.fireDocumentEvent('pause');}catch(e){console.log('exception firing pause event from native');};",
                lastScript());
        controller.resume();
        assertEquals("javascript:try{cordova.fireDocumentEvent('resume');}catch(e){console.log('exception firing resume event from native');};",
                lastScript());

        activity.changeTheme("red");
        // The theme change also needs the main looper run before its script appears.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:try{cordova.fireDocumentEvent('themechanged');}catch(e){}", lastScript());
    }
}
