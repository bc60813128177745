/*
 * Checks that QiiListPreference turns its string entry values into an int in the "pref_user_info"
 * preferences: a seeded int is shown as the matching entry, and a chosen entry is stored as its
 * number.
 */
package com.wellebex.qii.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The quote refresh interval setting, stored as the number of seconds that QiiQuoteTimer.getTime reads (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QiiListPreferenceTest {

	/**
	 * An empty subclass gives Robolectric a concrete PreferenceActivity to build, along with its
	 * PreferenceManager.
	 */
	public static class SettingsActivity extends PreferenceActivity {
	}

	@Test
	@SuppressWarnings("deprecation")
	public void chosenIntervalIsStoredAsSecondsAndReadBack() {
		PreferenceActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// The manager is pointed at the same file the test seeds, so the preference reads the
		// stored int.
		activity.getPreferenceManager().setSharedPreferencesName("pref_user_info");
		SharedPreferences prefs = activity.getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
		// commit writes the value synchronously, so it is already in place when the preference is
		// attached.
		prefs.edit().putInt("qii_settings_quote_refresh_time_wifi", 5).commit();

		PreferenceScreen screen = activity.getPreferenceManager().createPreferenceScreen(activity);
		QiiListPreference preference = new QiiListPreference(activity);
		preference.setEntries(new String[] { "5", "10", "30", "60" });
		preference.setEntryValues(new String[] { "5", "10", "30", "60" });
		preference.setKey("qii_settings_quote_refresh_time_wifi");
		// The stored value is read once the preference joins the screen; only after that does
		// getValue return "5".
		screen.addPreference(preference);
		// the splash screen's default (an int) is shown as the chosen entry
		assertEquals("5", preference.getValue());

		preference.setValue("30");
		// Choosing "30" stores the int 30 under the same key, where a reader of ints finds it.
		assertEquals(30, prefs.getInt("qii_settings_quote_refresh_time_wifi", 0));
	}
}
