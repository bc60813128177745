/*
 * Sends JSON over HTTP POST to the configured server root and reports results to an Android
 * Handler. post adds reqcode, userinfo, token and username and posts to service. sendPostRequest
 * and sendPost put the function id in the query string. sendAsyncPostRequest runs an AsyncTask
 * around callAsyncPostRequest and delivers the result on the main thread with what set to 1024 or
 * 1025. The static mAct, written by the async entry points, is read by the thread-based paths only
 * to send an offline broadcast.
 */
package com.wellebex.qii.network;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装后的网络请求实现类
 */
public class QIIHttpPost {
	/**
	 * The thread-based paths put retcode 10000 into their error replies; RET_SUCCESS is not set by
	 * any code in this class.
	 */
	public static final String KEY_RETCODE = "retcode";
	public static final String RET_ERROR = "10000";
	public static final String RET_SUCCESS = "20000";
	/**
	 * Overwritten by each sendAsyncPostRequest call and by QiiAsyncTask(Activity). The
	 * thread-based paths broadcast through whichever activity was stored last, and send no
	 * broadcast if none has been stored yet.
	 */
	private static Activity mAct;
	public static Handler sHandler;

	/**
	 * 判断WiFi是否已连接
	 * @return boolean true:WiFi已连接 / false:无WiFi连接
	 */ 
	public static boolean isWiFiConnected() {
		// Returns true on the first entry whose type name is exactly WIFI and is connected. A
		// missing manager or a null array gives false.
		ConnectivityManager connectivity = (ConnectivityManager) CommonApplication
				.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getTypeName().equals("WIFI")
							&& info[i].isConnected()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 当前是否有网络连接可用
	 * @return true:可用 / false:不可用
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager mConnectivityManager = (ConnectivityManager) CommonApplication
				.getInstance().getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the active network is checked, and isAvailable decides the answer rather than
		// isConnected. No active network gives false.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo != null)
			return mNetworkInfo.isAvailable();
		return false;

	}

	/**
	 * 根据原请求封装组织最终请求数据（加入公共参数）
	 * @param reqcode 服务功能号
	 * @param userinfo 流水号
	 * @param param 请求参数
	 * @return 请求对象
	 * @throws JSONException
	 */
	
	public static JSONObject wrapParams(String reqcode, String userinfo,
			JSONObject param) throws JSONException {
		// The result has the shape {reqcode, userinfo, params}.
		JSONObject resultObj = new JSONObject();
		resultObj.put("reqcode", reqcode);
		resultObj.put("userinfo", userinfo);
		if (param == null)
			param = new JSONObject();
		// params is put in before token and username are added. This still works because the
		// result references the same object, so the later puts show up in it. The caller's own
		// param object is modified in place.
		resultObj.put("params", param);
		// An existing token or username key is kept. A missing one is filled from QIIConfig, with
		// null or empty becoming an empty string; for example, {"a":1} ends as
		// {"a":1,"token":"","username":""} when neither is configured.
		if (!param.has("token")) {
			String token = QIIConfig.getToken();
			if (TextUtils.isEmpty(token))
				token = "";
			param.put("token", token);
		}
		if (!param.has("username")) {
			String username = QIIConfig.getUserName();
			if (TextUtils.isEmpty(username))
				username = "";
			param.put("username", username);
		}

		return resultObj;
	}

	/**
	 * 请求并返回异步请求结果
	 * @param reqcode 功能号
	 * @param userinfo 流水号
	 * @param params 原请求参数
	 * @param handler 异步处理handler
	 */
	public static void post(String reqcode, String userinfo, JSONObject params,
			Handler handler) {
		// A JSONException while wrapping is only printed, so no request is sent and the handler
		// receives nothing.
		try {
			JSONObject requestParam = wrapParams(reqcode, userinfo, params);
			post(requestParam, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 重载的post方法，直接以param作为请求数据
	 * @param param 请求参数
	 * @param handler 异步处理handler
	 */
	public static void post(final JSONObject param, final Handler handler) {
		// Each call starts a new thread. handler.sendMessage delivers the reply on the handler's
		// own looper thread, so callers need not switch threads themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// When offline, the timeout broadcast is sent if mAct is set, and the handler
				// receives no message at all.
				if (!isNetworkConnected()) {
					Intent sIntent = new Intent();
					sIntent.setAction("Qii.Request.OutTime.Action");
					if (mAct != null) {
						mAct.sendBroadcast(sIntent);
					}
				} else {
					HttpPost httpPost = new HttpPost(QIIConfig.QII_SERVER_ROOT
							+ "service");
					try {
						// A null param throws here, and the final catch turns that into an error
						// reply built from a new empty object.
						httpPost.setEntity(new StringEntity(param.toString(), "UTF-8"));

						HttpClient httpClient = new DefaultHttpClient();
						// Connect and read timeouts are both 30 000 ms.
						httpClient.getParams().setParameter(
								"http.connection.timeout", 30 * 1000);
						httpClient.getParams().setParameter(
								"http.socket.timeout", 30 * 1000);
						HttpResponse httpResp = httpClient.execute(httpPost);

						// 判断是否请求成功
						if (httpResp.getStatusLine().getStatusCode() == 200) {
							// Only status 200 counts as success; any other status, including other
							// 2xx codes, takes the error branch.
							String result = EntityUtils.toString(
									httpResp.getEntity(), "UTF-8");
							// Any exception here, including a body that is not JSON, sends the
							// error reply below to the handler.
							JSONObject resultObj = new JSONObject(result);
							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = resultObj;
								handler.sendMessage(msg);
							}
						} else {
							if (handler != null) {
								// The error reply is the same object the caller passed, with
								// retcode 10000 added, so the handler gets the request data back
								// with that extra key.
								JSONObject errObj = param;
								if (errObj == null)
									errObj = new JSONObject();

								errObj.put(KEY_RETCODE, RET_ERROR);
								Message msg = handler.obtainMessage();
								msg.obj = errObj;
								handler.sendMessage(msg);
							}
							Log.i("HttpPost", "HttpPost方式请求失败");
						}
					} catch (UnsupportedEncodingException e) {
						// Every caught exception type ends in sendError, so a non-null handler
						// receives an error reply instead of nothing.
						e.printStackTrace();
						sendError(param, handler);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						sendError(param, handler);
					} catch (IOException e) {
						e.printStackTrace();
						sendError(param, handler);
					} catch (Exception e) {
						sendError(param, handler);
					}
				}
			}
		}).start();
	}

	/**
	 * @param functionId
	 *            功能号
	 * @param param
	 *            请求参数，会被封装到params节点下
	 * @param handler
	 */
	public static void sendPostRequest(String functionId, JSONObject param,
			Handler handler) {
		try {
			// The parameters are only wrapped under a params key; unlike wrapParams, no token,
			// username or userinfo is added.
			JSONObject requestParamObj = new JSONObject();
			if (param == null)
				param = new JSONObject();
			requestParamObj.put("params", param);

			sendPost(functionId, requestParamObj, handler);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通用的httppost请求，功能号存在于url的reqcode参数位，参数封包完全
	 * @param functionId 功能号
	 * @param param 请求参数
	 * @param handler 异步处理handler
	 */
	public static void sendPost(final String functionId,
			final JSONObject param, final Handler handler) {

		// Same offline handling, 30 s timeouts and reply rules as post(JSONObject, Handler). Only
		// the URL differs.
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!isNetworkConnected()) {
					Intent sIntent = new Intent();
					sIntent.setAction("Qii.Request.OutTime.Action");
					if (mAct != null) {
						mAct.sendBroadcast(sIntent);
					}
				} else {
					// The function id goes into the query string: for example, functionId 100
					// gives the server root + "service?reqcode=100".
					HttpPost httpPost = new HttpPost(QIIConfig.QII_SERVER_ROOT
							+ "service?reqcode=" + functionId);
					try {
						httpPost.setEntity(new StringEntity(param.toString(), "UTF-8"));

						HttpClient httpClient = new DefaultHttpClient();
						httpClient.getParams().setParameter(
								"http.connection.timeout", 30 * 1000);
						httpClient.getParams().setParameter(
								"http.socket.timeout", 30 * 1000);
						HttpResponse httpResp = httpClient.execute(httpPost);

						// 判断是否请求成功
						if (httpResp.getStatusLine().getStatusCode() == 200) {
							String result = EntityUtils.toString(
									httpResp.getEntity(), "UTF-8");
							JSONObject resultObj = new JSONObject(result);
							if (handler != null) {
								Message msg = handler.obtainMessage();
								msg.obj = resultObj;
								handler.sendMessage(msg);
							}
						} else {
							if (handler != null) {
								JSONObject errObj = param;
								if (errObj == null)
									errObj = new JSONObject();

								errObj.put(KEY_RETCODE, RET_ERROR);
								Message msg = handler.obtainMessage();
								msg.obj = errObj;
								handler.sendMessage(msg);
							}
							Log.i("HttpPost", "HttpPost方式请求失败");
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
						sendError(param, handler);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						sendError(param, handler);
					} catch (IOException e) {
						e.printStackTrace();
						sendError(param, handler);
					} catch (Exception e) {
						sendError(param, handler);
					}
				}
			}
		}).start();

	}

	/**
	 * Does nothing when the handler is null. Otherwise it tags the given object, or a new one when
	 * it is null, with retcode 10000. If tagging fails, the message is still sent without that
	 * key.
	 */
	private static void sendError(JSONObject param, Handler handler) {
		if (handler == null)
			return;
		JSONObject errObj = param;
		if (errObj == null)
			errObj = new JSONObject();
		try {
			errObj.put(KEY_RETCODE, RET_ERROR);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = handler.obtainMessage();
		msg.obj = errObj;
		handler.sendMessage(msg);
	}

	public static void sendAsyncPostRequest(Activity act,String userInfo, String strFunctionID, JSONObject jsonParam,
			Handler handler) {
		// Overwrites the shared mAct before the task starts, so with overlapping calls from
		// several activities the last one wins.
		mAct = act;
		// The array order must match the casts in doInBackground: userInfo, function id, params,
		// handler, then the extra URL, which is null here so the reqcode URL is used.
		Object[] params = new Object[] { userInfo, strFunctionID, jsonParam,
				handler ,null};
		QiiAsyncTask task = new QiiAsyncTask(act);
		// execute has to be called from the main thread, as AsyncTask requires, so that
		// onPostExecute runs there.
		task.execute(params);
	}
	
	public static void sendAsyncPostRequest(Activity act,String userInfo, String strFunctionID, JSONObject jsonParam,
			Handler handler,String addURL) {
		mAct = act;
		// A non-empty addURL replaces the whole request URL, and the function id is then not sent
		// in it.
		Object[] params = new Object[] { userInfo, strFunctionID, jsonParam,
				handler ,addURL};
		QiiAsyncTask task = new QiiAsyncTask(act);
		task.execute(params);
	}
	
	private static class QiiAsyncTask extends AsyncTask<Object, Object, Object> {
		private String mUserInfo;
		private String mFuncId;
		private JSONObject mReqParam;
		private Handler mHandler;
		private String mAddUrl = null;

		/**
		 * This constructor leaves mAct unchanged.
		 */
		public QiiAsyncTask() {
	        
	    }
		
		public QiiAsyncTask(Activity act) {
			QIIHttpPost.mAct = act;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mAct != null) {
			}
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// The task fields are filled from the array on the worker thread and read later in
			// onPostExecute.
			this.mUserInfo = (String) params[0];
			this.mFuncId = (String) params[1];
			this.mReqParam = (JSONObject) params[2];
			this.mHandler = (Handler) params[3];
			this.mAddUrl= (String)params[4];
			return callAsyncPostRequest(mUserInfo, mFuncId, mReqParam, mAddUrl);
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);

			// A null result or a result that is not a JSONObject is dropped without any message to
			// the handler.
			if (result == null || !(result instanceof JSONObject))
				return;
			JSONObject ret = (JSONObject) result;
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				// 1025 marks the network error object, produced either offline or after a failed
				// request, and 1024 marks any parsed server reply. For example, HTTP 500 yields
				// 1025 with only a RequestNetworkException key.
				if (ret.has("RequestNetworkException")) {
					msg.what = 1025;
				} else {
					msg.what = 1024;
				}
				msg.obj = ret;
				mHandler.sendMessage(msg);
				
			}
		}
	}

	/**
	 * Runs synchronously on the calling thread, so it cannot be called on the main thread, where
	 * Android rejects network access. It returns the server JSON on HTTP 200 and otherwise an
	 * object holding only RequestNetworkException.
	 */
	public static Object callAsyncPostRequest(String userInfo,
			String strFunctionID, JSONObject jsonParam,String addUrl) {
		JSONObject retObj =null;
		// When offline, no request is attempted and the error object is returned directly.
		if (!isNetworkConnected()) {
			try {
				retObj = new JSONObject();
				retObj.put("RequestNetworkException", "请检查,网络异常");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			if(jsonParam == null){
				jsonParam = new JSONObject();
			}
			try {
				// serial_number is always overwritten with userInfo, which in org.json removes the
				// key when userInfo is null. src is set from the app id only when it is absent.
				// jsonParam is the caller's object and is modified in place.
				jsonParam.put("serial_number", userInfo);
				if (!jsonParam.has("src")) {
					jsonParam.put("src", QIIConfig.getAppId());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HttpPost httpPost = null;
			// An empty or null addUrl falls back to the reqcode URL on the server root.
			if(TextUtils.isEmpty(addUrl)){
				httpPost = new HttpPost(QIIConfig.QII_SERVER_ROOT
						+ "service?reqcode=" + strFunctionID);
			}else{
				httpPost = new HttpPost(addUrl);
			}
			try {
				if (jsonParam != null) {
					httpPost.setEntity(new StringEntity(jsonParam.toString(),
							"UTF-8"));
				}

				HttpClient httpClient = new DefaultHttpClient();
				// Both timeouts are 10 000 ms, shorter than the 30 s used by the thread-based
				// paths.
				httpClient.getParams().setParameter(
						"http.connection.timeout", 10 * 1000);
				httpClient.getParams().setParameter("http.socket.timeout",
						10 * 1000);
				HttpResponse httpResp = httpClient.execute(httpPost);

				// 判断是否请求成功
				if (httpResp.getStatusLine().getStatusCode() == 200) {
					String result = EntityUtils.toString(
							httpResp.getEntity(), "UTF-8");
					retObj = new JSONObject(result);
					// Copies the request's serial number into the reply when the server left it
					// out and userInfo is non-empty.
					if (!retObj.has("serial_number") && !TextUtils.isEmpty(userInfo)) {
						retObj.put("serial_number", userInfo);
					}
					return retObj;
				} else {
					// Any status other than 200 returns the same error object as being offline, so
					// the caller cannot tell the two apart.
					retObj = networkExceptionDo();
				}
			} catch (UnsupportedEncodingException e) {
				retObj = networkExceptionDo();
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				retObj = networkExceptionDo();
				e.printStackTrace();
			} catch (IOException e) {
				retObj = networkExceptionDo();
				e.printStackTrace();
			} catch(Exception e){
				// This also catches a JSONException from a body that is not valid JSON, turning it
				// into the network error object.
				retObj = networkExceptionDo();
			}
		}
		return retObj;
	}
	
	// 生成网络异常的返回结果
	private static JSONObject networkExceptionDo() {
		// onPostExecute checks only whether the RequestNetworkException key is present, not its
		// text.
		JSONObject retObj = new JSONObject();
		try {
			retObj.put("RequestNetworkException", "请检查,网络异常");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return retObj;
	}

}
