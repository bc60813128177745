package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.framework.HSMenuWebPageActivity;
import com.wellebex.hybrid.HybridWebView;
import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.ExposedJsApi;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * A light-app page (web_light, HSMenuWebPageActivity) opened from a discover banner: the scripts
 * it injects, and the page's JS calls (what the injected appcenter / LightJSBridge objects send
 * through cordova.exec) reaching the page's methods and answering the page.
 */
@RunWith(RobolectricTestRunner.class)
public class LightAppPageTest {

    /** execMethod's arguments as hybrid.call sends them: [method, '{"callback":id,"param":{..}}']. */
    static String method(String name, String callback, String param) throws Exception {
        return new org.json.JSONArray().put(name)
                .put(new JSONObject().put("callback", callback).put("param", new JSONObject(param)).toString()).toString();
    }

    /** The discover tab's first banner, the school light app, as the user opens it from the tab host. */
    private static QiiFragmentActivity schoolPage(AppRun app) throws Exception {
        QIIActivity main = app.start();
        AppRun.tab(main, "发现");
        ((ViewPager) main.findViewById(R.id.discoverViewPager)).getChildAt(0).performClick();
        return (QiiFragmentActivity) AppRun.follow(5);
    }

    static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void pageCallsReachTheLightAppMethodsAndTheirAnswersComeBack() throws Exception {
        try (AppRun app = new AppRun()) {
            QiiFragmentActivity page = schoolPage(app);
            HybridWebView web = page.getHybridView().getWebView();
            assertEquals("http://127.0.0.1:18769/apps/school/index.html", shadowOf(web).getLastLoadedUrl());

            // the page has loaded: the scripts go in (each defines what the page and the app call),
            // then the page's own lookups run on them
            HSMenuWebPageActivity light = (HSMenuWebPageActivity) page.getSupportFragmentManager().getCurrentFragment();
            assertTrue(light.readJs("www/res/hybrid-API.js").contains("execMethod: function (name, param)"));
            assertTrue(light.readJs("appcenter/appcenter.js").contains("'queryRealtime'"));
            assertTrue(light.readJs("www/res/lightJS.js").contains("pageShouldBack: function ()"));
            shadowOf(web).getWebViewClient().onPageFinished(web, web.getUrl());
            AppRun.idle(1000);
            assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:try{hybrid.core.execMethod('fillDataFromJs',_kernelRegist());}"));

            ExposedJsApi js = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
            // appcenter.mystockAdd({code, type}): a method of the page's fragment
            js.exec("Core", "execMethod", "Core1", method("mystockAdd", "cb1", "{code:'600000',type:'XSHG.esa'}"));
            assertTrue(CommonApplication.getInstance().getRuntimeConfig().existMyStock(new Stock("600000", "XSHG.esa")));

            // appcenter.queryRealtime({code, type}): the quote stand-in's snapshot comes back to cb2
            js.exec("Core", "execMethod", "Core2", method("queryRealtime", "cb2", "{code:'600570',type:'XSHG.esa'}"));
            AppRun.idle(3000);
            String answer = shadowOf(web).getLastLoadedUrl();
            assertTrue(answer, answer.startsWith("javascript:cordova.callbackFromNative(\"cb2\",true,1,[{\"data\":{\"code\":\"600570\",")
                    && answer.contains("\"LastPx\":\"40.80\"") && answer.contains("\"errorcode\":\"0\""));

            // LightJSBridge.call('quote.real', {code, type}): answered on the plugin's own callback
            js.exec("LightJSBridge", "quote.real", "LightJSBridge3", "[{\"code\":\"600570\",\"type\":\"XSHG.esa\"}]");
            AppRun.idle(3000);
            answer = shadowOf(web).getLastLoadedUrl();
            assertTrue(answer, answer.startsWith("javascript:cordova.callbackFromNative(\"LightJSBridge3\",true,1,[{\"data\":{\"code\":\"600570\",")
                    && answer.contains("\"LastPx\":\"40.80\""));

            // a stock and a fund without an order book answer both calls too: their prices, no levels
            for (String[] stock : new String[][] { { "000001", "XSHE.esa", "12.30" }, { "501001", "XSHG.EU", "1.208" } }) {
                js.exec("Core", "execMethod", "Core2", method("queryRealtime", "cb" + stock[0], "{code:'" + stock[0] + "',type:'" + stock[1] + "'}"));
                AppRun.idle(2000);
                String realtime = shadowOf(web).getLastLoadedUrl();
                js.exec("LightJSBridge", "quote.real", "LightJSBridge" + stock[0], "[{\"code\":\"" + stock[0] + "\",\"type\":\"" + stock[1] + "\"}]");
                AppRun.idle(2000);
                for (String sent : new String[] { realtime, shadowOf(web).getLastLoadedUrl() }) {
                    assertTrue(sent, sent.contains(stock[0] + "\",true,1,[{\"data\":{\"code\":\"" + stock[0] + "\",")
                            && sent.contains("\"LastPx\":\"" + stock[2] + "\"") && sent.contains("\"BidPriceLevel\":[],\"OfferPriceLevel\":[]"));
                }
            }

            // the page's share items (fillDataFromJs) fill the more menu; 生成二维码 shows the QR
            // code of the page's address (as Robolectric's web view reports it)
            js.exec("Core", "execMethod", "Core4", "[\"fillDataFromJs\",\"\"]");
            AppRun.idle(500);
            page.getTitleWidget().getMoreButton().performClick();
            PopupWindow more = shadowOf(CommonApplication.getInstance()).getLatestPopupWindow();
            ((View) find(more.getContentView(), "生成二维码").getParent()).performClick();
            Intent qr = AppRun.next(3);
            assertEquals(QiiTwoCodeInfoAcitivity.class.getName(), qr.getComponent().getClassName());
            assertEquals(web.getUrl(), qr.getStringExtra("code"));

            // back(..) is the fragment's (its host activity has a back(String) too): the page closes
            js.exec("Core", "execMethod", "Core5", method("back", "cb5", "{}"));
            AppRun.idle(500);
            assertTrue(page.isFinishing());
        }
    }

    /** Robolectric's web view, keeping every address and script loaded: a call's answer is followed by the call's own. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loaded = new ArrayList<String>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loaded.add(url);
            super.loadUrl(url);
        }
    }

    @Test
    @Config(shadows = RecordingWebView.class)
    public void userInfoGoesOnlyToAPageOfTheLightAppsOwnHost() throws Exception {
        try (AppRun app = new AppRun()) {
            MeTab.signedIn();
            QiiFragmentActivity page = schoolPage(app);
            HybridWebView web = page.getHybridView().getWebView();
            ExposedJsApi js = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");
            List<String> loaded = ((RecordingWebView) Shadow.extract(web)).loaded;

            // appcenter.getUserInfo on the school app's own page: the user's token comes back
            js.exec("Core", "execMethod", "Core1", method("getUserInfo", "cb1", "{}"));
            String answer = loaded.get(loaded.size() - 2);
            assertTrue(answer, answer.startsWith("javascript:cordova.callbackFromNative(\"cb1\",true,1,[{\"data\":")
                    && answer.contains("\"token\":\"" + QIIConfig.getToken() + "\""));

            // the page follows a link to another host, which asks the same: no answer
            web.loadUrl("http://localhost:18770/elsewhere.html");
            js.exec("Core", "execMethod", "Core2", method("getUserInfo", "cb2", "{}"));
            assertEquals("javascript:cordova.callbackFromNative(\"Core2\",true,0,[\"No result\"],false);", loaded.get(loaded.size() - 1));
            assertEquals("http://localhost:18770/elsewhere.html", loaded.get(loaded.size() - 2));
        }
    }

    @Test
    public void realtimeAnswersReachTheCallOfTheirStock() throws Exception {
        try (AppRun app = new AppRun()) {
            QiiFragmentActivity page = schoolPage(app);
            HybridWebView web = page.getHybridView().getWebView();
            ExposedJsApi js = (ExposedJsApi) shadowOf(web).getJavascriptInterface("_cordovaNative");

            // appcenter.queryRealtime for 600570 and, before its answer, for a code the quote server
            // does not know (no answer): 600570's answer reaches its own call
            js.exec("Core", "execMethod", "Core1", method("queryRealtime", "cb1", "{code:'600570',type:'XSHG.esa'}"));
            js.exec("Core", "execMethod", "Core2", method("queryRealtime", "cb2", "{code:'999999',type:'XSHG.esa'}"));
            AppRun.idle(3000);
            String answer = shadowOf(web).getLastLoadedUrl();
            assertTrue(answer, answer.startsWith("javascript:cordova.callbackFromNative(\"cb1\",true,1,[{\"data\":{\"code\":\"600570\","));
        }
    }
}
