/*
 * Saves and reads files through ImageFileCache and rows through the DbUtils singleton, then reads
 * them back with fresh objects or a cursor. Persisted state is shown by how a second instance sees
 * it.
 */
package com.wellebex.qii.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The file cache (text caches and icons keyed by page URL) and the key-value table of DbUtils.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedLayerStoreTest {

	@Test
	public void textCacheSavedReadAndAbsent() {
		ImageFileCache cache = new ImageFileCache();
		// A missing cache name reads as an empty string, not null.
		assertEquals("", cache.readLocalCacheFile("QII_Dynamic_Cache_news"));

		cache.saveFile("{\"weibolist\":[]}", "QII_Dynamic_Cache_news");

		// A new cache instance reads the same text, so the value lives in the file and not in the
		// object that saved it.
		assertEquals("{\"weibolist\":[]}", new ImageFileCache().readLocalCacheFile("QII_Dynamic_Cache_news"));
	}

	@Test
	public void collectedIconSavedByPageUrlReadByAppUrlAndDeleted() {
		ImageFileCache cache = new ImageFileCache();
		Bitmap icon = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		String pageUrl = "http://127.0.0.1/page.html";

		// The returned path is kept so the same file can be deleted and checked on disk later.
		String path = cache.saveUserBitmapWithMd5(icon, pageUrl);

		assertNotNull(path);
		// The collected cell keeps the app URL, which is the page URL behind the web-page prefix.
		Bitmap read = cache.getImageByMd5("gmu://web_light?startPage=" + pageUrl);
		assertNotNull(read);
		assertEquals(4, read.getWidth());
		// A different page URL gives a different key, so the lookup finds nothing.
		assertNull(cache.getImageByMd5("http://127.0.0.1/other.html"));

		assertTrue(cache.deleteFile(path));
		assertFalse(new File(path).exists());
		// Once the file is gone, even the exact page URL finds no icon.
		assertNull(cache.getImageByMd5(pageUrl));
	}

	@Test
	public void keyValueTableInsertsUpdatesAndClears() {
		// One shared instance backs every call until the static close at the end of the test.
		DbUtils db = DbUtils.getInstance(RuntimeEnvironment.getApplication());
		assertNull(db.getContent("my_stocks"));

		db.insertData("my_stocks", "600570", "");
		// updateData replaces the value under an existing key, so a single row remains, with the
		// key in column 0 and the value in column 1.
		db.updateData("my_stocks", "600570,000001", "");

		assertEquals("600570,000001", db.getContent("my_stocks"));
		Cursor cursor = db.fetchAllData();
		assertTrue(cursor.moveToNext());
		assertEquals("my_stocks", cursor.getString(0));
		assertEquals("600570,000001", cursor.getString(1));
		cursor.close();

		// After the table is cleared, the key reads as null again, as it did before the insert.
		assertTrue(db.deleteAllData());
		assertNull(db.getContent("my_stocks"));
		DbUtils.close();
	}
}
