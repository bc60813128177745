/*
 * Asks the server for a system notice through request code "110001" and shows its content in a
 * dialog over the current activity. showSystemNotification sends the app id asynchronously, and
 * the reply reaches sHandler, which pulls data.notice.content and passes it to
 * QIINotificationHelper.showSystemNotificationDialog. Replies carrying an error number, or no
 * notice content, show nothing.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.network.QIIHttpPost;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 系统通知消息处理器
 * 
 */
public class QIISystemNotificationHelper {


    /**
     * Created without an explicit looper, so replies are handled on the thread that first loads
     * this class.
     */
    private static Handler sHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null && msg.obj instanceof JSONObject) {
                JSONObject response = (JSONObject) msg.obj;
                if (response != null) {
                    try {
                        String serialNumber = response.optString("serial_number");
                        // Only replies for the notice request are acted on; others are ignored.
                        if ("110001".equals(serialNumber)) {
                            JSONObject notice = null;
                            // A reply with "error_no" shows nothing; a missing "data" object
                            // throws and is caught below.
                            if(!response.has("error_no")){
                                notice = response.getJSONObject("data").optJSONObject("notice");
                            }
                            
                            if (notice != null && notice.has("content")) {
                                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                                // A null or finishing activity is rejected inside the dialog
                                // helper, so no dialog is shown then.
                                QIINotificationHelper.showSystemNotificationDialog(activity
                                        , notice.getString("content"));
                            }
                            
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Every message is reported as handled, whatever it holds.
            return true;
        }
    });

    // 展示系统通知消息
    public static void showSystemNotification(final Activity activity) {
        JSONObject params = new JSONObject();
        try {
            // The app id is the only request parameter.
            params.put("src", QIIConfig.getAppId());

            QIIHttpPost.sendAsyncPostRequest(activity, "110001"
            , "110001", params, sHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
