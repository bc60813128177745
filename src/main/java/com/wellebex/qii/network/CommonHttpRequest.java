/*
 * Performs one blocking GET and returns the body decoded as UTF-8. A non-200 status or any error
 * gives null. Because it blocks, callers run it off the UI thread, as loadInfoListDetailsData
 * does.
 */
package com.wellebex.qii.network;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import android.text.TextUtils;

/**
 * 资讯服务的GET请求
 */
public class CommonHttpRequest {

	/**
	 * GET url?query; 返回响应内容, 失败时为 null
	 */
	public static String sendGet(String url, String query) {
		HttpURLConnection conn = null;
		try {
			String fullUrl = TextUtils.isEmpty(query) ? url : url + "?" + query;
			conn = (HttpURLConnection) new URL(fullUrl).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every return path, including the early null for a bad status and the catch.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
