/*
 * Checks that the user info screen shows the nickname and phone stored in the core config, and
 * that it reads them again when it returns to the foreground, so a change made while it was paused
 * shows on return.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class QiiUserInfoActivityTest {

	@Test
	public void showsTheStoredUserAndRefreshesAfterModifyInfo() {
		CommonApplication app = CommonApplication.getInstance();
		// as after the splash screen and a login
		app.SplashInited = true;
		Core.getInstance(app).writeConfig("nike_name", "老王");
		Core.getInstance(app).writeConfig("phone_no", "13800000000");
		ActivityController<QiiUserInfoActivity> controller = Robolectric.buildActivity(QiiUserInfoActivity.class)
				.setup();
		// setup runs the activity through create, start and resume, so the values written just
		// above must already be in the config at this point.
		QiiUserInfoActivity activity = controller.get();
		assertEquals("老王", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
		assertEquals("13800000000", ((TextView) activity.findViewById(R.id.account_phone)).getText().toString());

		// the modify info screen stores the new nickname, then the user comes back
		controller.pause();
		Core.getInstance(app).writeConfig("nike_name", "小王");
		// Only pause and resume run again here, not create, so seeing the new name shows that the
		// screen rereads the config on resume.
		controller.resume();
		assertEquals("小王", ((TextView) activity.findViewById(R.id.account_name)).getText().toString());
	}
}
