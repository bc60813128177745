/*
 * Sends trade requests to the server as JSON POSTs and hands each reply back to the caller's
 * Handler. sendAsyncPostRequest first merges the stored session fields into the caller's JSON
 * through wrapDefaultParams, while the login variant sends the caller's JSON as is; both start a
 * fresh QiiAsyncTask. Its background step calls callAsyncPostRequest, which stamps serial_number
 * with userInfo, posts to the base URL plus the function number and always returns a JSONObject,
 * either the reply or an object carrying http_post_exception. Back on the main thread the task
 * toasts any such error and posts the object, tagged with userInfo, to the Handler so callers can
 * tell replies apart.
 */
package com.wellebex.qii.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.net.QiiDataCenterMessage;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 交易网络数据交互
 * 
 * 交易数据交互
 * 
 */

public class QiiTradeDataCenter {
    // Network connection status
    public static boolean isNetworkConnected() {
        ConnectivityManager mConnectivityManager = null;
        NetworkInfo mNetworkInfo = null;
        mConnectivityManager = (ConnectivityManager) CommonApplication.getInstance().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        
        mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        
        // No active network gives null and so false; otherwise the active network's own
        // availability flag decides.
        return mNetworkInfo != null ? mNetworkInfo.isAvailable() : false;
    }
    
    /**
     * Writes into the caller's object and returns that same instance, so the caller's JSON gains
     * these keys and loses any value it already held under them; null yields a fresh object.
     */
    private static JSONObject wrapDefaultParams(JSONObject param) {
        if (param == null) {
            param = new JSONObject();
        }
        try {
            Context c = CommonApplication.getInstance().getApplicationContext();
            //一些附加字段
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_OP_BRANCH_NO, 8888);
            // Branch and entrust-way values go out as JSON numbers, not as the string defaults in
            // QiiNeeqTradeConsts.
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_OP_ENTRUST_WAY, 7);
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_OP_STATION, "192168194076");
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_BRANCH_NO, 11);
            
            //通用字段
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_CLIENT_ID, Core.getInstance(c).readAppDataForKey("fund_account"));
            // client_id and fund_account both receive the stored fund_account, the same value
            // isTradeLogined checks to decide the user is logged in.
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_FUND_ACCOUNT, Core.getInstance(c).readAppDataForKey("fund_account"));
            param.put(QiiNeeqTradeConsts.HS_TRADE_FIELD_PASSWORD, Core.getInstance(c).readAppDataForKey("password"));

        } catch (JSONException e1) {
            // A failed put is only logged; the partly filled object is still returned and sent.
            e1.printStackTrace();
        }

        return param;
    }

    /**
     * 交易Post请求
     * @param act
     * @param functionId 交易请求功能号
     * @param param 请求参数
     * @param handler 交易返回数据接收Handler
     * @param userInfo 用户请求序列号
     */
    public static void sendAsyncPostRequest(Activity act, String functionId, JSONObject param, Handler handler, String userInfo) {
        JSONObject object = wrapDefaultParams(param);
        
        // A new task per request is required because an AsyncTask instance can execute only once.
        QiiAsyncTask asyncTask = new QiiAsyncTask(act);
        asyncTask.sendRequest(functionId, object, handler, userInfo);
    }
    
    /**
     * 交易登入Post请求
     * @param act
     * @param functionId 交易请求功能号
     * @param param 请求参数
     * @param handler 交易返回数据接收Handler
     * @param userInfo 用户请求序列号
     */
    public static void sendAsyncPostLoginRequest(Activity act, String userInfo, String functionId, JSONObject param, Handler handler) {
        // Unlike sendAsyncPostRequest this skips wrapDefaultParams, so the body carries only the
        // caller's fields plus serial_number.
        QiiAsyncTask asyncTask = new QiiAsyncTask(act);
        asyncTask.sendRequest(functionId, param, handler, userInfo);
    }

    private static class QiiAsyncTask extends AsyncTask<Object, Object, Object> {
        private String mFuncId;
        private JSONObject mReqParam;
        private Handler mHandler;
        private String mUserInfo;
        private Activity mContext;
        /**
         * This constructor leaves mContext null, and that null is what the error toast then
         * receives as its activity.
         */
        public QiiAsyncTask(){
            
        }
        public QiiAsyncTask(Activity act){
            mContext = act;
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // Runs on a background thread; the result is never null, since every path in
            // callAsyncPostRequest assigns a JSONObject.
            Object object = QiiTradeDataCenter.callAsyncPostRequest(mFuncId, mReqParam, mUserInfo);
            
            return object;
        }

        public void sendRequest(String funcId, JSONObject params, Handler handler, String userInfo) {
            mFuncId = funcId;
            mReqParam = params;
            mHandler = handler;
            mUserInfo = userInfo;
            // All four fields are set before execute() so doInBackground reads them; as an
            // AsyncTask start, sendRequest is to be called from the main thread.
            execute();
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(null != result && result instanceof JSONObject){
                JSONObject ret = (JSONObject)result;
                try {
                    // Error objects are still forwarded after the toast, so a Handler must check
                    // for http_post_exception itself; a non-200 reply arrives as an empty object
                    // with no toast.
                    if(ret.has("http_post_exception")){
                        QiiSsContant.showToast(mContext, ret.getString("http_post_exception"));
                    }
                    sendResultMessage(ret);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                
            }
            
        }
        
        private void sendResultMessage(Object result) {
            // With no Handler the reply is dropped after any toast has been shown.
            if (mHandler != null ) {
                QiiDataCenterMessage messageData = new QiiDataCenterMessage();
                messageData.setUserInfo(mUserInfo);
                messageData.setMessageData(result);
                Message msg = mHandler.obtainMessage();
                msg.obj = messageData;
                mHandler.sendMessage(msg);
            }
        }
    }

    private static Object callAsyncPostRequest(String functionId, JSONObject reqParam, String userInfo) {
        JSONObject retObj = null;
        // network status check
        if (!isNetworkConnected()) {
            return buildExceptionResult("网络连接不可用");
        }
        if(null != reqParam){
            try {
                // This changes the caller's JSON as well; userInfo "12" puts serial_number "12" in
                // the body and the same "12" on the reply message.
                reqParam.put("serial_number", userInfo);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        // Plain text joining: the resource value must carry any trailing separator itself, e.g. a
        // base ending in "/" plus "619006" gives a path ending in "/619006".
        String url = String.format("%s%s", QiiNeeqTradeConsts.HS_TRADE_SERVER_BASE_URL, functionId);
        
        HttpPost httpPost = new HttpPost(url);
        try {
            HttpResponse httpResp = null;
            
            // A null reqParam throws NullPointerException here, which the final catch turns into
            // 请求数据处理失败.
            StringEntity strEntity = new StringEntity(reqParam.toString(), HTTP.UTF_8);
            httpPost.setEntity(strEntity);
            
            // A new client per call, so no connection is reused; the connect timeout and the
            // socket read timeout are each 30 000 ms.
            HttpClient httpClient = new DefaultHttpClient();
            
            //设置HTTP连接超时（30s）和Socket读操作超时(30s)
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 30000);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 30000);
            
            httpPost.addHeader("Content-Type", "application/json");
            
            httpResp = httpClient.execute(httpPost);
            // Only status 200 counts as success; any other code yields an empty object without
            // http_post_exception.
            if(httpResp.getStatusLine().getStatusCode() == 200){
                String result = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                // A body that is not a JSON object throws JSONException, caught by the general
                // Exception branch.
                retObj = new JSONObject(result);
            }else{
                retObj = new JSONObject();
                Log.i("HttpPost", "HttpPost方式请求失败");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            retObj = buildExceptionResult("网络请求失败");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            retObj = buildExceptionResult("网络请求失败");
        } catch (IOException e) {
            e.printStackTrace();
            retObj = buildExceptionResult("网络请求失败");
        }catch (Exception e) {
            // Kept last so the IO failures above get the network message and everything else, such
            // as parse errors, gets 请求数据处理失败.
            e.printStackTrace();
            retObj = buildExceptionResult("请求数据处理失败");
        }
        
        return retObj;
    }

    /**
     * All local failures use this one key, which onPostExecute checks to decide whether to toast.
     */
    private static JSONObject buildExceptionResult(String msg) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("http_post_exception", msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * 交易是否登陆
     * @param activity
     */
    public static boolean isTradeLogined(Activity activity){
        // Login state is only a non-empty stored fund_account; a missing value or an empty string
        // counts as logged out.
        String account = (String)Core.getInstance(activity).readAppDataForKey("fund_account");
        return (null != account && !account.isEmpty());
    }
}
