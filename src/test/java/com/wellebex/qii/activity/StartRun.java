package com.wellebex.qii.activity;

import com.wellebex.server.PortalStandIn;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test (it asserts nothing): starts the stand-ins on 127.0.0.1,
 * runs the app in Robolectric from the launcher activity to the main tab host and prints what
 * that screen shows. mvn -q -o test -Dtest=StartRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() throws Exception {
        PortalStandIn portal = new PortalStandIn(18769, PortalStandIn.DEFAULT_DATA); // find more (R.string.find_more_portal_root)
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.idle(3000); // quotes arrive
            System.out.println("== " + main.getClass().getSimpleName());
            System.out.println("title: " + AppRun.texts(main.mLayout.getTitleWidget()));
            System.out.println("tabs:  " + AppRun.texts(main.findViewById(com.wellebex.qii.R.id.qii_tabbar_group)));
            List<String> rows = AppRun.texts(main.mLayout.getContent());
            System.out.println("shown tab, first rows: " + (rows.isEmpty() ? "(empty)" : rows.subList(0, Math.min(20, rows.size()))));
        } finally {
            portal.stop();
        }
    }
}
