/*
 * Downloads one image with a blocking GET and decodes it. It returns null for a non-200 status,
 * for any error, and for bytes the decoder cannot read.
 */
package com.wellebex.qii.network;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 从网络下载图片
 */
public class ImageGetFromHttp {

	/**
	 * 下载图片, 失败时为 null
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, so the connection is closed after success, after a bad
			// status and after an error.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
