/*
 * Base fragment that runs server requests on an AsyncTask and passes the results to overridable
 * hooks. The task reads a positional params array (fragment, activity, handler, type string, and
 * for "getInfomation" also page, page count and URL). It writes the first three into the outer
 * fields from the background thread. "getData" posts to the service URL using mRequestFuncNum, and
 * the result goes to getResponse. "getInfomation" sends a GET with a query string built from
 * getRequestHashmapParam. A progress dialog is shown before and dismissed after, except for
 * HomeMyStockFragment.
 */
package com.wellebex.qii.fragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelContent;
import com.wellebex.qii.bean.QiiSocialContractDynamicChannelSinceIdContent;
import com.wellebex.qii.communication.HttpManager;
import com.wellebex.qii.network.CommonHttpRequest;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CommonAsyncTaskFragmentBase extends FragmentLightGmu{

	/**
	 * Function number passed to HttpManager by sendRequest; subclasses set it before running the
	 * task.
	 */
	protected String mRequestFuncNum;
	private static Gson mGoson = new GsonBuilder().create();
	private Activity mAct;
	private FragmentBase mFragment;
	/**
	 * Replaced with a fresh getRequestHashmapParam result on every request.
	 */
	private HashMap<String, Object> mRequestMapParam;
	
	/**
	 * 返回此Fragment的主体View
	 * 
	 * @return
	 */
	@Override
	protected View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return null;
	}
	
	public Activity getmAct() {
		// Lazily caches the host activity; doInBackground also overwrites mAct with params[1].
		if(mAct == null)
			mAct = getActivity();
		return mAct;
	}

	public void setmAct(Activity mAct) {
		this.mAct = mAct;
	}
	public class GetDataAsyncTask extends AsyncTask<Object, Object, Object>{

		String mType = "";
		private int splitePage_ = 1;
		private int mPageCount_ = 5;
		private String mUrl = "";
		private FragmentBase mFragmentBase;
		public GetDataAsyncTask() {
			super();
		}
		public GetDataAsyncTask(FragmentBase fragmentBase) {
			super();
			mFragmentBase = fragmentBase;
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// With the no-argument constructor mFragmentBase is null, instanceof is false, and the
			// dialog is shown.
			if(!(mFragmentBase instanceof HomeMyStockFragment)) {
				QIINotificationHelper.showProgressDilalog(getmAct(), false);
			}
		}
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected Object doInBackground(Object... params) {
			
			// params needs at least four entries of these types, or a cast or index exception ends
			// the task.
			mFragment = (FragmentBase) params[0];
			mAct = (Activity) params[1];
			mHandler = (Handler) params[2];
			mType = (String)params[3];
			if(!TextUtils.isEmpty(mType)) {
    			if(mType.equals("getData")) {
    				return sendRequest();
    			}else if(mType.equals("getInfomation")){
    				mFragment = (FragmentBase) params[0];
    				mAct = (Activity) params[1];
    				mHandler = (Handler) params[2];
    				mType = (String)params[3];
    				// Needs seven entries; a null Integer here throws when unboxed.
    				splitePage_ = (Integer)params[4];
    				mPageCount_ = (Integer)params[5];
    				mUrl = (String)params[6];
    				return sendInfomationRequest(mAct, mUrl);
    			}
    		}
			// A null, empty or unknown type gives null, and onPostExecute then only dismisses the
			// dialog.
			return null;
		}
		
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(!TextUtils.isEmpty(mType)) {
    			if(mType.equals("getData")) {
    				// "getData" results are always parsed with flag 1, the since-id content type.
    				getResponse(result, 1);
    			}else if(mType.equals("getInfomation")){
    				getInfomationResponse(result);
    			}
    		}
			if(!(mFragmentBase instanceof HomeMyStockFragment)) {
				QIINotificationHelper.dismissProgressDialog();
			}
		}
	}
	/**
	 * Does nothing beyond the default; doInBackground replaces it with params[2] before
	 * HttpManager receives it.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
		
	};
	
	public String sendInfomationRequest(Activity act, String urls) {
		    	
    	mRequestMapParam = getRequestHashmapParam();
		String reqParam = buildRequestParam(mRequestMapParam);
		String infoJsonResult = CommonHttpRequest.sendGet(urls, reqParam);	
    	return infoJsonResult;
    }
	/**
	 * Joins entries as key=value and strips the last "&", so {a=1, b=2} gives "a=1&b=2&" and then
	 * "a=1&b=2". The order follows HashMap iteration. A null or empty map gives "".
	 */
	private String buildRequestParam(HashMap<String, Object> paramMap) {
		String retParam = "";
		
		if(paramMap != null) {
			Iterator<Map.Entry<String, Object>> iterator = paramMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, Object> entry = iterator.next();;
				retParam += entry.getKey() + "=" + entry.getValue() + "&";
			}
			if(!TextUtils.isEmpty(retParam) && retParam.contains("&")) {
				retParam = retParam.substring(0, retParam.lastIndexOf("&"));
			}
		}
		
		return retParam;
	}
	public void getInfomationResponse(Object result) {
		parserInfoResponse((String)result, true);
	}	
	  public void parserInfoResponse(String result, boolean splite) {

	    }
    public String sendRequest() {
    	
    	String results = "";
    	String url = QIIConfig.QII_SERVER_ROOT+"service";
    		mRequestMapParam = getRequestHashmapParam();
    		// Any failure is printed and an empty string is returned.
    		try {
				results = HttpManager.sendJsonRequestToService_(url, mRequestFuncNum, "", mRequestMapParam, mHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	return results;
    }
    
    public HashMap<String, Object> getRequestHashmapParam() {
		// Subclasses override this to supply request parameters; the base null gives an empty
		// query string.
		return null;
	}
	public void getResponse(Object result, int flag) {
    	try {
    		QiiCommonResult returnDatas = null;
    		// Only HomeDynamicChannelFragment is parsed; for other subclasses returnDatas stays
    		// null and nothing happens.
    		if(this instanceof HomeDynamicChannelFragment) {
				if(flag == 0) {
					returnDatas = mGoson.fromJson((String)result, new TypeToken<QiiSocialContractDynamicChannelContent>(){}.getType());
				}else if(flag == 1) {
					returnDatas = mGoson.fromJson((String)result, new TypeToken<QiiSocialContractDynamicChannelSinceIdContent>(){}.getType());
				}
			}
            if(returnDatas != null){
                String retCode = returnDatas.getRetcode();
                if(!TextUtils.isEmpty(retCode)) {
                	// A non-numeric retcode throws NumberFormatException, which is caught below.
                	int retCodeI = Integer.parseInt(retCode);
                	switch (retCodeI) {
                	// 10000 is the failure code: it shows "请求失败!" plus the description on a new
                	// line when there is one. Both errorCode branches show the same toast.
                	case 10000:{
                		String errorCode = returnDatas.getErrorcode();
                		String enter = getString(R.string.qiiss_symbol_enter);
                		String clew = "请求失败!";
                		if(returnDatas.getDescription() != null){
                			clew += enter + returnDatas.getDescription(); 
                		}else{
                			clew = "请求失败!";
                		}
                		if(!TextUtils.isEmpty(errorCode) && errorCode.equals("00000")) {
                			QiiSsContant.showToast(mAct, clew);
                		}
                		else {
                			QiiSsContant.showToast(mAct, clew);
                		}
                		break;
                	}
                	case 20000:
                		// 20000 passes the parsed object to the hook that matches its flag; the
                		// casts match the types chosen above.
                		if(this instanceof HomeDynamicChannelFragment) {
                			if(flag == 0) {
                				getResponseReturnDo_DynamicChannelData((QiiSocialContractDynamicChannelContent)returnDatas,flag);
                			}else if(flag == 1) {                				
                				getResponseReturnDo_DynamicChannelSinceId((QiiSocialContractDynamicChannelSinceIdContent)returnDatas,flag);
                			}                			
                		}
						break;
					}
                }
            }
    	} catch (Exception e) {
    		e.printStackTrace();
		}
	}
	 /**
	  * Empty hooks for subclasses to handle successful parsed results.
	  */
	 public void getResponseReturnDo_DynamicChannelSinceId(
			 QiiSocialContractDynamicChannelSinceIdContent ssDynamicChannelSinceId, int flag) {
        
    }
	 public void getResponseReturnDo_DynamicChannelData(
	    		QiiSocialContractDynamicChannelContent ssDynamicChannelData,
	    		int flag) {
			
		}
}
