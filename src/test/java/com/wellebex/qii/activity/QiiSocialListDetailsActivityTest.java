/*
 * Builds the social post detail page directly from an intent that names the channel. Before that,
 * it stores the post that a click in the channel list would leave under
 * DynamicChannelListOnclickData. The page reads that post and fills its nickname and content
 * views.
 */
package com.wellebex.qii.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiSocialContractAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QiiSocialListDetailsActivityTest {

	@Test
	public void showsThePostClickedInTheChannelList() {
		CommonApplication app = CommonApplication.getInstance();
		// The page is built here without passing through the splash, so the flag is set by hand.
		app.SplashInited = true;
		// what the dynamic channel list stores when a row is clicked
		QiiSocialContractAll post = new Gson().fromJson("{\"id\":\"9\",\"text\":\"今天收盘\",\"source\":\"\","
				+ "\"created_at\":\"Tue May 31 17:46:55 +0800 2011\",\"user\":{\"screen_name\":\"老王\"}}",
				QiiSocialContractAll.class);
		// setup runs onCreate through onResume, so the post must already be stored when the page
		// is built.
		HybridApplication.getInstance(app).getCore().writeAppDataForKey("DynamicChannelListOnclickData", post);

		Intent intent = new Intent(app, QiiSocialListDetailsActivity.class);
		intent.putExtra("dynamic_channel_name", "热门");
		QiiSocialListDetailsActivity activity = Robolectric.buildActivity(QiiSocialListDetailsActivity.class, intent)
				.setup().get();

		// The nickname comes from the nested user.screen_name, not from a top-level field.
		assertEquals("老王", ((TextView) activity.findViewById(R.id.SsdNickNameTV)).getText().toString());
		assertEquals("今天收盘", ((TextView) activity.findViewById(R.id.SsdContentTV)).getText().toString());
	}
}
