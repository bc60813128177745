/*
 * Runs the radar flow through the app. The discover tab's refresh button opens the radar page, a
 * tap on the radar image starts the search, and a GPS fix simulated on Robolectric's
 * LocationManager shadow drives it to a results page that is followed and read row by row. The
 * detail popup is read from the application shadow's latest popup window, and a direct openGmu
 * call then covers a share that has no text.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The radar from the discover tab's header button: a location in, the nearby shares (100001) out,
 * nearest first, and a share's detail.
 */
@RunWith(RobolectricTestRunner.class)
public class RadarTest {

    @Test
    public void theRadarListsNearbySharesNearestFirstAndShowsOne() throws Exception {
        try (AppRun app = new AppRun()) {
            QIIActivity main = app.start();
            AppRun.tab(main, "发现");
            main.getTitleWidget().getRefreshButton().performClick();
            QiiFragmentActivity radar = (QiiFragmentActivity) AppRun.follow(5);
            radar.findViewById(R.id.rardarimage).performClick();
            Location here = new Location(LocationManager.GPS_PROVIDER);
            here.setLatitude(30.2741);
            here.setLongitude(120.1551);
            here.setTime(System.currentTimeMillis());
            // The fix is simulated on the shadow of the system LocationManager, which passes it to
            // the listeners registered after the radar tap.
            shadowOf((LocationManager) CommonApplication.getInstance().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

            // within 500 m, nearest first (the share 2 km away is left out)
            QiiFragmentActivity result = (QiiFragmentActivity) AppRun.follow(5);
            ListView list = result.findViewById(R.id.rardarresultdatalist);
            List<String> rows = AppRun.texts(list);
            // Three rows, with the 2 km share excluded; each row begins with name, level and
            // distance, in ascending order of 100 m, 300 m and 453 m.
            assertEquals(3, rows.size());
            assertEquals("[小李, 初级, 100米, 投资学堂：看懂K线, 2024-05-21 09:15]", rows.get(0));
            assertTrue(rows.get(1), rows.get(1).startsWith("[老张, 中级, 300米,"));
            assertTrue(rows.get(2), rows.get(2).contains("453米"));

            // a share's detail: its text and, for a stock share, 查看行情
            list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
            AppRun.follow(5);
            AppRun.idle(1000);
            PopupWindow detail = shadowOf(CommonApplication.getInstance()).getLatestPopupWindow();
            assertEquals("[查看行情, 老张, 中级, 300米, 恒远软件放量突破，关注, 2024-05-20 10:30]", AppRun.texts(detail.getContentView()).toString());

            // a share without its text still opens its page (no popup)
            GmuManager.openGmu("gmu://rardar_detail_result", new JSONObject("{detailParam:{image:''}}"), null);
            assertNotNull(AppRun.follow(5).findViewById(R.id.detailImage));
        }
    }
}
