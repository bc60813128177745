/*
 * Drives the search view's on-screen keyboard by clicking keys found by their tags, and records
 * the code box text after every change through a TextWatcher. Prefix keys given to setLeftNumKeys
 * type their whole prefix. Digit and letter keys add one character, and the delete key and
 * clearText remove text.
 */
package com.wellebex.quote.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Typing a stock code on the search screen's own keyboard (CommonApplication is not buildable yet). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QwSearchViewTest {

	@Test
	public void keysTypeIntoTheCodeBoxAndTheQueryWatcherFires() {
		QwSearchView view = new QwSearchView(RuntimeEnvironment.getApplication());
		view.setLeftNumKeys(new String[] { "400", "430", "830" });
		final List<String> queries = new ArrayList<String>();
		view.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				queries.add(s.toString());
			}
		});
		view.changeKeyboard(0);
		assertNull(view.findViewWithTag("600"));
		view.findViewWithTag("830").performClick();
		view.findViewWithTag("1").performClick();
		view.findViewWithTag("删除").performClick();
		view.findViewWithTag("ABC").performClick();
		view.findViewWithTag("Z").performClick();
		view.clearText();
		// One entry per change: prefix 830, then 1 gives 8301, and the 删除 key goes back to 830.
		// ABC switches keyboards without changing the text, Z gives 830Z, and clearing leaves the
		// empty string.
		assertEquals(List.of("830", "8301", "830", "830Z", ""), queries);
	}
}
