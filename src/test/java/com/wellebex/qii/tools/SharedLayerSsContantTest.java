/*
 * Calls the static helpers of QiiSsContant and checks what they read from, or write to, Core's
 * config and app data or the application's storage. Login tests set hsid and token through Core
 * first, because every check reads them again on each call. The remaining tests feed in text or
 * time stamps and assert on the exact strings, bundles and child views that come back.
 */
package com.wellebex.qii.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.bean.QiiInterAppliCenterApp;
import com.wellebex.qii.widget.QiiLevel2Widget;
import com.wellebex.qii.widget.apps.CellInfo;
import com.wellebex.qii.widget.apps.QiiGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules QiiSsContant holds for the screens: login and authorisation from the stored user,
 * collected apps, the send box, time stamps, and links and parameters taken from text.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerSsContantTest {

	@Test
	public void loginAndAuthChecksFollowTheStoredUser() {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		Core core = Core.getInstance(act);
		// With hsid and token both empty, the stored user counts as logged out for every check
		// below.
		core.writeConfig("hsid", "");
		core.writeConfig("token", "");
		assertFalse(QiiSsContant.checkLoginAuth(act));
		assertFalse(QiiSsContant.checkScAuth(act));
		// Without a login, the Level-2 status reports NO_LOGIN before it considers any
		// authorisation.
		assertEquals(QiiLevel2Widget.LEVEL2_STATUS_NO_LOGIN, QiiSsContant.checkLevelLogin(act));

		core.writeConfig("hsid", "h1");
		core.writeConfig("token", "t1");

		// Non-empty hsid and token are enough for the login check to pass.
		assertTrue(QiiSsContant.checkLoginAuth(act));
		// GmuManager asks with no context; the application answers.
		assertTrue(QiiSsContant.checkLoginAuth(null));
		assertTrue(QiiSsContant.checkCloudAuth(act));
		// Logged in but not yet authorised gives LOGIN_NO_CHECK_AUTH, not NO_LOGIN.
		assertEquals(QiiLevel2Widget.LEVEL2_STATUS_LOGIN_NO_CHECK_AUTH, QiiSsContant.checkLevelLogin(act));
	}

	@Test
	public void collectedAppsSavedAndReadBack() {
		Context ctx = RuntimeEnvironment.getApplication();
		// When nothing has been saved yet, the result is null, not an empty list.
		assertNull(QiiSsContant.getMyCollect(ctx));
		CellInfo cell = new CellInfo("", "Page", "/icons/p.png", "desc", QiiGridView.CellType.TYPE_COLLECT, true, "Page", 0);
		cell.qiiInterAppliCenterApp = new QiiInterAppliCenterApp();
		cell.qiiInterAppliCenterApp.setUrl("gmu://web_light?startPage=http://127.0.0.1/p.html");
		cell.qiiInterAppliCenterApp.setName("Page");
		cell.isCollect = true;
		cell.isNewAdd = true;
		ArrayList<CellInfo> cels = new ArrayList<CellInfo>();
		cels.add(cell);

		// The list is persisted, and getMyCollect builds new CellInfo objects from the stored
		// data.
		QiiSsContant.saveMyCollects(ctx, cels);

		CellInfo read = QiiSsContant.getMyCollect(ctx).get(0);
		assertEquals("Page", read.name);
		assertEquals("/icons/p.png", read.mIconPath);
		// The collect and new-add flags survive the round trip, and dragDropable comes back true.
		assertTrue(read.isCollect && read.isNewAdd && read.dragDropable);
		assertEquals(QiiGridView.CellType.TYPE_COLLECT, read.type);
		// The check uses contains, so the stored URL only has to carry the page URL somewhere
		// inside it.
		assertTrue(read.qiiInterAppliCenterApp.getUrl().contains("http://127.0.0.1/p.html"));
	}

	@SuppressWarnings("unchecked")
	@Test
	public void sendBoxKeepsFailedSharesAndForwards() {
		Activity act = Robolectric.buildActivity(Activity.class).get();
		// Clearing the box first makes the test count only the two entries it adds.
		Core.getInstance(act).writeAppDataForKey("key_sync_to_send_box_data", null);

		// Entries are appended in call order; an empty id marks an entry as "share", and a
		// non-empty id such as "42" marks it as "trans" and keeps that id.
		QiiSsContant.syncToSendBox(act, "sam", "2026-12-14 10:00:00", "share text", "timeout", null, "");
		QiiSsContant.syncToSendBox(act, "sam", "2026-12-14 10:01:00", "forward text", "HTTP 500", null, "42");

		ArrayList<HashMap<String, Object>> box = (ArrayList<HashMap<String, Object>>) Core.getInstance(act)
				.readAppDataForKey("key_sync_to_send_box_data");
		assertEquals(2, box.size());
		assertEquals("share", box.get(0).get("key_send_flag"));
		assertEquals("share text", box.get(0).get("send_content"));
		assertEquals("trans", box.get(1).get("key_send_flag"));
		assertEquals("42", box.get(1).get("id"));
		assertEquals("HTTP 500", box.get(1).get("key_send_cause"));
	}

	@Test
	public void timeStampsDecideReloads() {
		// A time stamp that is empty or cannot be parsed counts as expired, so the caller reloads.
		assertTrue(QiiSsContant.getTimeDiffence("", 5));
		assertTrue(QiiSsContant.getTimeDiffence("not a time", 5));
		// The current time is within a limit of 5, while a stamp from 2020 is past a limit of 30.
		assertFalse(QiiSsContant.getTimeDiffence(QiiSsContant.getCurrentTime(), 5));
		assertTrue(QiiSsContant.getTimeDiffence("2020-01-01 00:00:00", 30));
		// The year and the seconds are dropped: "2026-12-14 10:05:09" becomes "12-14 10:05".
		assertEquals("12-14 10:05", QiiSsContant.getNewFormatTime("2026-12-14 10:05:09"));
	}

	@Test
	public void linksAndParametersAreTakenFromText() {
		Context ctx = RuntimeEnvironment.getApplication();
		String text = "see http://127.0.0.1/a?b=1 now";
		LinearLayout links = new LinearLayout(ctx);

		String shown = QiiSsContant.contentLinkDo(ctx, text, QiiSsContant.getUrlRegEx(text), links, null);

		assertEquals("see  now", shown);
		assertEquals(1, links.getChildCount());
		assertEquals("http://127.0.0.1/a?b=1", links.getChildAt(0).getTag());
		// busiDoSource returns the anchor's text, not its href.
		assertEquals("Web", QiiSsContant.busiDoSource("<a href=\"x\">Web</a>"));
		// The query is split into a Bundle with percent-decoding, so "t%201" becomes "t 1".
		Bundle b = QiiSsContant.decodeUrl("http://127.0.0.1/cb?token=t%201&uid=7&username=sam");
		assertEquals("t 1", b.getString("token"));
		assertEquals("7", b.getString("uid"));
	}
}
