/*
 * Runs one HTTP request on an AsyncTask worker thread and hands a non-null result to a Handler on
 * the UI thread. The ten positional arguments given to execute are unpacked into fields in
 * doInBackground, where the type string picks which HttpManager call to make. onPostExecute wraps
 * the result in a Message carrying the caller's what code, and it sends nothing for a null result.
 * Two extra overloads show and dismiss a progress dialog.
 */
package com.wellebex.qii.communication;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.wellebex.qii.tools.QIINotificationHelper;

import java.io.IOException;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

/**
 * 异步访问网络请求类
 * 
 */
public class AsyncCommTask extends AsyncTask<Object, Object, Object> {
	
	/**
	 * Apart from the initial defaults, these fields are filled in doInBackground and read again in
	 * onPostExecute, which carries the request's settings from the worker thread to the UI thread.
	 */
	private Handler mHandler;
	private String mReqCode;
	private String mUserInfo;
	HashMap<String, Object> mParamMaps;
	private String mUrl;
	private Context mContext;
	private int mWhat;
	private String mTitle = "";
	private String mClew = "";
	/**
	 * 需要异步处理任务的类型 
	 */
	private String mType = "";

	
	/**
	 * This is an overload, not the framework hook, so it runs only when called directly; it shows
	 * the dialog only for an Activity context and then calls the base onPreExecute.
	 */
	public void onPreExecute(Context context, String title, String mssage) {
		if(context instanceof Activity)
			QIINotificationHelper.showProgressDilalog((Activity)context, false);
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * params must be, in order: type, Context, Handler, Integer what, URL, user info, request
	 * code, parameter map, title and clew. Fewer than ten entries throws, a wrong type throws
	 * ClassCastException, and a null at index 3 fails on unboxing.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected Object doInBackground(Object... params) {
		mType = (String) params[0];
		mContext = (Context) params[1];
		mHandler = (Handler) params[2];
		mWhat = (Integer) params[3];
		mUrl = (String) params[4];
		mUserInfo = (String) params[5];
		mReqCode = (String) params[6];
		mParamMaps = (HashMap<String, Object>) params[7];
		mTitle = (String) params[8];
		mClew = (String)params[9];
		Object ret = null;
		try {
			// Only the branches that assign ret lead to a handler message from onPostExecute.
			if(!TextUtils.isEmpty(mType) && mType.equals("share_upload")){
				// This branch reads six entries from the map by key, so the map must be non-null
				// for share_upload.
				ret = HttpManager.sendJsonRequestToService(mContext, mUrl, mParamMaps.get("content"),
					 mParamMaps.get("token"),  mParamMaps.get("pic"), 
					 mParamMaps.get("username"),mParamMaps.get("stockcode"),
					 mParamMaps.get("stocktype"), mHandler);
			}else if(!TextUtils.isEmpty(mType) && mType.equals("uploadSettingParam")){
				ret = HttpManager.sendJsonRequestToService_UploadSettingParam(mUrl, mReqCode, mUserInfo, mParamMaps);
			}else if(!TextUtils.isEmpty(mType) && mType.equals("transComment")){
				ret = HttpManager.sendJsonRequestToService_Common(mUrl, mReqCode, mUserInfo, mParamMaps,mHandler);
			}else if(!TextUtils.isEmpty(mType) && mType.equals("transComment_")){
				ret = HttpManager.sendJsonTransCommentRequestToService(mUrl, mReqCode, mUserInfo, mParamMaps);	
			}else if(!TextUtils.isEmpty(mType) && mType.equals("shareToOther")){
				// shareToOther passes empty strings in place of the request code and user info
				// fields.
				ret = HttpManager.sendJsonRequestToService_(mUrl, "", "", mParamMaps,mHandler);	
			}else{
				// Any other type, including an empty one, takes this default request.
				ret = HttpManager.sendJsonRequestToService(mUrl, mReqCode, mUserInfo, mParamMaps,mHandler);
			}
		} catch (ClientProtocolException e) {
			// Only these three checked exceptions are caught; any other exception thrown above
			// ends the task.
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return ret;
	}
	

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result means a failure, and no message is posted here.
		if (result != null) {
			Message mes = new Message();
			// For shareToOther the handler gets a fixed code and text instead of mWhat and the
			// result. For example, type transComment with what 5 sends a message with what 5
			// carrying the result object.
			if(!TextUtils.isEmpty(mType) && mType.equals("shareToOther")){
				mes.what = 34920;
				mes.obj = "分享成功";
			}else{
				mes.what = mWhat;
				mes.obj = result;
			}
			// mHandler comes from params[2]; if that was null, this call throws on the UI thread.
			mHandler.sendMessage(mes);
		}
	}
	
	/**
	 * The framework calls onPostExecute(Object), not this overload, so this runs only when called
	 * directly, and all it does is dismiss the dialog.
	 */
	public void onPostExecute() {
		QIINotificationHelper.dismissProgressDialog();
	}

}
