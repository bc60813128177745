/*
 * Reads a color string from a JSON style object as an ARGB int, returning Integer.MIN_VALUE when
 * the object, key or string is missing.
 */
package com.wellebex.quote.tools;

import android.graphics.Color;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GmuConfigTools {

	public static int getGmuStyleColorValue(JSONObject pmuStyleObj, String key) {
		int value = Integer.MIN_VALUE;
		try {
			if (pmuStyleObj != null && pmuStyleObj.has(key)) {
				String sbgColor = pmuStyleObj.getString(key);
				if (TextUtils.isEmpty(sbgColor)) {
					value = Integer.MIN_VALUE;
				} else {
					// Color.parseColor throws IllegalArgumentException for unrecognized strings,
					// which is not caught here.
					value = Color.parseColor(sbgColor);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

}
