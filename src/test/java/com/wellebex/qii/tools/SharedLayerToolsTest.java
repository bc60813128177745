/*
 * Checks, under Robolectric, that the FileUtils settings file shows written values only after
 * commit and drops a key committed as null, and that Tool.stringToInt reads trimmed decimal and 0x
 * hex text, falling back to its default otherwise.
 */
package com.wellebex.qii.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The helpers of qii.tools: the SD-card settings file that keeps "cycle 1" settings, and the
 * number parsing that integer settings go through.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerToolsTest {

	@Test
	public void settingsFileKeepsWritesOnlyAfterCommit() {
		FileUtils files = FileUtils.getInstance();
		files.write("my_stocks", "600570");
		files.write("home_indexs", "1A0001");

		assertFalse(files.getAll().containsKey("my_stocks"));

		files.commit();
		files.write("home_indexs", null);
		files.commit();

		// Reads through a fresh getInstance() call, so both committed changes must be visible from
		// the instance that getInstance() returns.
		Map<String, String> all = FileUtils.getInstance().getAll();
		assertEquals("600570", all.get("my_stocks"));
		assertTrue(!all.containsKey("home_indexs"));
	}

	@Test
	public void integerSettingsReadDecimalAndHex() {
		assertEquals(120, Tool.stringToInt(" 120 ", 0));
		assertEquals(255, Tool.stringToInt("0xFF", 0));
		assertEquals(-1, Tool.stringToInt("12a", -1));
	}
}
