/*
 * Runs the app end to end for inspection only, printing what it sees instead of asserting. The
 * portal and trade servers are created before the try and stopped in its finally. The AppRun and
 * the info server close at the end of the try-with-resources, in reverse order of opening.
 * Everything printed is read after a single idle period, so it shows the main screen as it stands
 * at that moment.
 */
package com.wellebex.qii.activity;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.server.InfoServerStandIn;
import com.wellebex.server.PortalStandIn;
import com.wellebex.server.QuoteServerStandIn;
import com.wellebex.server.TradeServerStandIn;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test (it asserts nothing): starts the stand-ins on 127.0.0.1
 * (the info stand-in on the port of R.string.info_server_path_news; AppRun starts the app
 * service, quote, resource-update and analytics stand-ins), runs the app in Robolectric from the
 * launcher activity to the main tab host and prints what the splash and that screen show and the
 * analytics events received. mvn -q -o test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        PortalStandIn portal = new PortalStandIn(18769, PortalStandIn.DEFAULT_DATA); // find more (R.string.find_more_portal_root)
        TradeServerStandIn trade = new TradeServerStandIn(8020, TradeServerStandIn.DEFAULT_DATA, QuoteServerStandIn.DEFAULT_INSTRUMENTS);
        // The info server listens on whatever port the configured news URL names, so the app's
        // requests reach it without any separate setting.
        try (AppRun app = new AppRun();
                InfoServerStandIn info = new InfoServerStandIn(URI.create(QIIConfig.QII_INFO_PATH_NEWS).getPort(), InfoServerStandIn.DEFAULT_DATA)) {
            QIIActivity main = app.start();
            AppRun.idle(3000); // quotes arrive
            System.out.println("== " + main.getClass().getSimpleName());
            System.out.println("title: " + AppRun.texts(main.mLayout.getTitleWidget()));
            System.out.println("tabs:  " + AppRun.texts(main.findViewById(com.wellebex.qii.R.id.qii_tabbar_group)));
            List<String> rows = AppRun.texts(main.mLayout.getContent());
            // Math.min caps the slice at the row count, so a tab with fewer than twenty rows
            // prints them all instead of throwing.
            System.out.println("shown tab, first rows: " + (rows.isEmpty() ? "(empty)" : rows.subList(0, Math.min(20, rows.size()))));
            System.out.println("splash said: " + AppRun.texts(app.splash.findViewById(com.wellebex.qii.R.id.splash_text3)));
            List<String> events = new ArrayList<String>();
            for (JSONObject e : app.analytics.received()) {
                // Each event prints as its type followed by its pageId, or its eventId when pageId
                // is missing. When neither is present, trim drops the trailing space, so an event
                // with only a type prints as that type alone.
                events.add((e.optString("type") + " " + e.optString("pageId", e.optString("eventId"))).trim());
            }
            System.out.println("analytics received: " + events);
        } finally {
            trade.stop();
            portal.stop();
        }
    }
}
