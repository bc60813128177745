/*
 * Builds POST bodies in two shapes and sends both through post on a new Apache HttpClient. One
 * shape is a JSON envelope of request code, user info and parameters, built by wrap. The other is
 * a url-encoded share form with an optional picture. Every path ends in post or failure. The calls
 * block the calling thread, so they belong off the UI thread. The overloads that declare checked
 * exceptions only delegate to sendJsonRequestToService_, which catches everything, so they never
 * throw them.
 */
package com.wellebex.qii.communication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

/**
 * 社区服务http请求. Every call returns the reply body, or "" when the request fails; a failure
 * is also sent to the caller's Handler as what = REQUEST_FAILURE with the reason in obj.
 */
public class HttpManager {

	/** 请求失败, obj 为失败原因 */
	public static final int REQUEST_FAILURE = 2308;

	/**
	 * Thirty seconds, used both for connecting and for waiting on the socket.
	 */
	private static final int TIMEOUT = 30 * 1000;

	/**
	 * 社区服务请求: POST {"reqcode", "userinfo", "params":{...}}
	 */
	public static String sendJsonRequestToService_(String url, String reqCode, String userInfo,
			HashMap<String, Object> params, Handler handler) {
		try {
			// A failure while building the body, such as a JSONException from wrap, ends in the
			// same empty-string result as a failed request.
			return post(url, new StringEntity(wrap(reqCode, userInfo, params).toString(), "UTF-8"), handler);
		} catch (Exception e) {
			return failure(String.valueOf(e.getMessage()), handler);
		}
	}

	public static String sendJsonRequestToService(String url, String reqCode, String userInfo,
			HashMap<String, Object> params, Handler handler) throws ClientProtocolException, IOException,
			JSONException {
		return sendJsonRequestToService_(url, reqCode, userInfo, params, handler);
	}

	public static String sendJsonRequestToService_Common(String url, String reqCode, String userInfo,
			HashMap<String, Object> params, Handler handler) throws ClientProtocolException, IOException,
			JSONException {
		return sendJsonRequestToService_(url, reqCode, userInfo, params, handler);
	}

	public static String sendJsonRequestToService_UploadSettingParam(String url, String reqCode,
			String userInfo, HashMap<String, Object> params) throws ClientProtocolException, IOException,
			JSONException {
		// Passes no Handler, so a failure shows only as the empty return value.
		return sendJsonRequestToService_(url, reqCode, userInfo, params, null);
	}

	public static String sendJsonTransCommentRequestToService(String url, String reqCode, String userInfo,
			HashMap<String, Object> params) throws ClientProtocolException, IOException, JSONException {
		return sendJsonRequestToService_(url, reqCode, userInfo, params, null);
	}

	/**
	 * 分享上传(可带图片): 表单提交, 图片为JPEG的base64
	 */
	public static String sendJsonRequestToService(Context context, String url, Object content, Object token,
			Object pic, Object username, Object stockcode, Object stocktype, Handler handler) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		// A null field is sent as an empty string, so the form always carries these five keys.
		form.add(new BasicNameValuePair("content", content == null ? "" : content.toString()));
		form.add(new BasicNameValuePair("token", token == null ? "" : token.toString()));
		form.add(new BasicNameValuePair("username", username == null ? "" : username.toString()));
		form.add(new BasicNameValuePair("stockcode", stockcode == null ? "" : stockcode.toString()));
		form.add(new BasicNameValuePair("stocktype", stocktype == null ? "" : stocktype.toString()));
		// A Bitmap is JPEG-encoded at quality 80 and sent as unwrapped base64. Any other non-null
		// object is sent through toString. A null pic leaves the key out entirely.
		if (pic instanceof Bitmap) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			((Bitmap) pic).compress(Bitmap.CompressFormat.JPEG, 80, out);
			form.add(new BasicNameValuePair("pic", Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)));
		} else if (pic != null) {
			form.add(new BasicNameValuePair("pic", pic.toString()));
		}
		try {
			return post(url, new UrlEncodedFormEntity(form, "UTF-8"), handler);
		} catch (UnsupportedEncodingException e) {
			return failure(String.valueOf(e.getMessage()), handler);
		}
	}

	private static JSONObject wrap(String reqCode, String userInfo, HashMap<String, Object> params)
			throws JSONException {
		JSONObject param = new JSONObject();
		// Null params still give an empty params object, so the envelope always has all three
		// keys.
		if (params != null) {
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// JSONObject.put removes a key whose value is null, so such parameters never reach
				// the server.
				param.put(entry.getKey(), entry.getValue());
			}
		}
		JSONObject req = new JSONObject();
		req.put("reqcode", reqCode);
		req.put("userinfo", userInfo);
		req.put("params", param);
		return req;
	}

	private static String post(String url, HttpEntity entity, Handler handler) {
		String reason;
		try {
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			HttpClient httpClient = new DefaultHttpClient();
			// A new client is made for every call, and both limits are set on it before execute.
			httpClient.getParams().setParameter("http.connection.timeout", TIMEOUT);
			httpClient.getParams().setParameter("http.socket.timeout", TIMEOUT);
			HttpResponse httpResp = httpClient.execute(httpPost);
			int status = httpResp.getStatusLine().getStatusCode();
			// Only exactly 200 counts as success. Any other status, for example 201, becomes the
			// reason 'HTTP 201'.
			if (status == 200) {
				return EntityUtils.toString(httpResp.getEntity(), "UTF-8");
			}
			reason = "HTTP " + status;
		} catch (Exception e) {
			e.printStackTrace();
			// String.valueOf turns a null exception message into the text 'null', so the reason is
			// never null.
			reason = String.valueOf(e.getMessage());
		}
		return failure(reason, handler);
	}

	private static String failure(String reason, Handler handler) {
		if (handler != null) {
			// The message is handled on the Handler's own thread, possibly after the caller has
			// already received the empty string.
			Message msg = handler.obtainMessage(REQUEST_FAILURE, reason);
			handler.sendMessage(msg);
		}
		return "";
	}
}
