/*
 * Caches a fixed set of font sizes, read once from dimension resources as whole pixels, in static
 * fields, and measures text drawn with a Paint. initFontSize must run with a non-null Context
 * before the FONT_SIZE fields are read; until then they all hold 0.
 */
package com.wellebex.quote.tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.wellebex.quotewidget.R;

public class DimensionUtils {
	public static int FONT_SIZE_48;
	public static int FONT_SIZE_32;
	public static int FONT_SIZE_28;
	public static int FONT_SIZE_24;
	public static int FONT_SIZE_22;
	public static int FONT_SIZE_20;
	public static int FONT_SIZE_18;
	public static int FONT_SIZE_16;
	public static int FONT_SIZE_14;
	public static int FONT_SIZE_13;
	public static int FONT_SIZE_12;
	public static int FONT_SIZE_10;
	public static int FONT_SIZE_8;

	/**
	 * Set before the sizes are read, and never reset, so every later call returns at once and the
	 * values from the first Context stay in use.
	 */
	private static boolean iSFontSizeInit;

	public static void initFontSize(Context context) {
		// A null Context leaves the flag unset, so a later call can still load the sizes.
		if (context == null || iSFontSizeInit) {
			return;
		}

		iSFontSizeInit = true;
		Resources resources = context.getResources();
		FONT_SIZE_48 = resources.getDimensionPixelSize(R.dimen.font_size_48);
		FONT_SIZE_32 = resources.getDimensionPixelSize(R.dimen.font_size_32);
		FONT_SIZE_28 = resources.getDimensionPixelSize(R.dimen.font_size_28);
		FONT_SIZE_24 = resources.getDimensionPixelSize(R.dimen.font_size_24);
		FONT_SIZE_22 = resources.getDimensionPixelSize(R.dimen.font_size_22);
		FONT_SIZE_20 = resources.getDimensionPixelSize(R.dimen.font_size_20);
		FONT_SIZE_18 = resources.getDimensionPixelSize(R.dimen.font_size_18);
		FONT_SIZE_16 = resources.getDimensionPixelSize(R.dimen.font_size_16);
		FONT_SIZE_14 = resources.getDimensionPixelSize(R.dimen.font_size_14);
		FONT_SIZE_13 = resources.getDimensionPixelSize(R.dimen.font_size_13);
		FONT_SIZE_12 = resources.getDimensionPixelSize(R.dimen.font_size_12);
		FONT_SIZE_10 = resources.getDimensionPixelSize(R.dimen.font_size_10);
		FONT_SIZE_8 = resources.getDimensionPixelSize(R.dimen.font_size_8);
	}

	/**
	 * Gives the advance width from measureText; null or empty text, or a null Paint, yields 0.
	 */
	public static float getTextWidth(String text, Paint p) {
		if (TextUtils.isEmpty(text) || p == null) {
			return 0f;
		}
		float width = p.measureText(text);
		return width;
	}

	public static int getTextHeight(Paint p) {
		Rect bounds = new Rect();
		// Only the first character, "1", is measured, so the result is that glyph's height rather
		// than full line height; p must be non-null.
		p.getTextBounds("123", 0, 1, bounds);
		return Math.abs(bounds.bottom - bounds.top);
	}
}
