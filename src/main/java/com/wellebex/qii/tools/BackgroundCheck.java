/*
 * Detects when the app comes back from the background after a Home press, then either restarts at
 * the splash page or checks the app version. If the calendar date differs from the stored startup
 * date, it restarts at the splash page. Otherwise it asks the server for version limits and may
 * prompt for an update. A static HomeWatcher receiver is registered when the class loads and sets
 * a going-background flag in the hybrid core's app data on each Home press. onResume reads that
 * flag and always clears it, and the static weakActivity field links the onCreate and onResume
 * calls. The version request goes out through QIIHttpPost and its reply arrives on sHandler, which
 * passes the userVersion object to onApplicationVersionResponse to choose a forced alert, an
 * optional confirm, or nothing.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiCommonSplashActivity;
import com.wellebex.qii.network.QIIHttpPost;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class BackgroundCheck {

    // Home键处理部分
    static HomeWatcher sHomeWatcher = new HomeWatcher();
    static final String TAG = "BackgroundCheck";
    /**
     * Set by onCreate and cleared at the end of every onResume, so it is non-null only between an
     * activity's onCreate call and the next onResume call; onResume reads null here as a resume of
     * a page that was not just created.
     */
    static WeakReference<Activity> weakActivity;
    
    static{
        // Runs once when the class is first loaded; the listener must be set before startWatch,
        // because setOnHomePressedListener is what creates the receiver that startWatch registers.
        sHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // The current activity is used only to reach the hybrid core; the flag itself
                // lives in shared app data, not in the activity.
                Activity activity = ActivityManager.getInstance().getCurrentActivity();
                HybridApplication.getInstance(activity).getCore().writeAppDataForKey("qii_going_background", "true");
            }
            @Override
            public void onHomeLongPressed() {
            }
        });
        sHomeWatcher.startWatch();
    }
    
    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered, so this should run once for the registration made in the static initializer.
     */
    public static void unregisterReceiver(){
        if(sHomeWatcher != null)
            sHomeWatcher.stopWatch();
    }

    public static void onCreate(Activity activity) {
        weakActivity = new WeakReference<Activity>(activity);
    }

    public static void onResume(Activity activity) {
        Object back = HybridApplication.getInstance(activity).getCore()
                .readAppDataForKey("qii_going_background");
        // Both conditions are needed: the flag is set only by a Home press, and a null
        // weakActivity means no onCreate ran since the last resume, so opening a new page does not
        // count as a return.
        if (weakActivity == null && "true".equals(back)) { // 从后台回到APP
            String date = Tool.getDateByCalendar(Calendar.getInstance());
            String startupDate = (String) HybridApplication.getInstance(activity)
                    .getCore().readAppDataForKey("qii_startup_date");
            
            // 第1步 : 隔天回到APP时，强制重新登录
            if (!date.equals(startupDate)) {
                // String.equals(null) is false, so a missing stored startup date also leads to the
                // splash page; for example, a startup date stored on an earlier day differs from
                // today's, the page stack is cleared and the splash activity is started from the
                // resumed activity.
                Log.d("BackgroundCheck", "date is changed! startupdate is :" + startupDate + " , currDate is : " + date);
                ActivityManager.getInstance().clearAllPages();
                openSplashdPage(activity);
            } else {
                // 第2步 : 非隔天回到APP需检查版本，并给予提示
                checkApplicationVersion(activity);
            }
        }
        // Reset on every resume, whichever branch ran, so one Home press triggers at most one
        // check; clearing weakActivity makes the next resume without a preceding onCreate count as
        // a return from background.
        HybridApplication.getInstance(activity).getCore().writeAppDataForKey("qii_going_background", "false");
        weakActivity = null;
    }
    
    /**
     * Reads versionName through the application context's package manager; if the lookup throws,
     * the empty string is returned and still passed on to the comparisons.
     */
    private static String getVersionName() {
        String versionName = ""; 
        try {
            Context ctx = CommonApplication.getInstance();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            versionName = packInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace(); 
        }
        return versionName;
    }

    private static void checkApplicationVersion(Activity activity) {
        
        String uuid = QiiSsContant.getMyUUID(activity);
        String sysv = QiiSsContant.getSysVersionInfo();
        String appv = QiiSsContant.getAppVersionNumber(activity);
        String src = QIIConfig.getAppId();
        
        JSONObject reqParamObj = new JSONObject();
        try {
            String model = Build.MODEL + " | " + Build.BRAND;
            String hsid = QIIConfig.getHsid();
            // With a non-empty hsid, the hsid and phone number are sent together with reqImg set
            // to 1; otherwise both fields are sent as empty strings and reqImg is left out.
            if(!TextUtils.isEmpty(hsid)){
                reqParamObj.put("hsid", hsid);
                reqParamObj.put("phone", QIIConfig.getPhoneNo());
                reqParamObj.put("reqImg", "1");
            }else{
                reqParamObj.put("hsid", "");
                reqParamObj.put("phone", "");
            }
            reqParamObj.put("sys", "android");
            reqParamObj.put("src", src);
            reqParamObj.put("uuid", uuid);
            reqParamObj.put("sysv", sysv);
            reqParamObj.put("appv", appv);
            reqParamObj.put("model", model);
        } catch (JSONException e1) {
            // A JSONException leaves the object partly filled, and it is still sent below.
            e1.printStackTrace();
        }

        // sHandler accepts only replies whose serial_number equals this same literal, so the two
        // strings must stay equal.
        String serialNumber = "check_app_version_10001";
        QIIHttpPost.sendAsyncPostRequest(activity, serialNumber, "10001", reqParamObj, sHandler);
    }

    /**
     * Built when the class loads, so it binds to the looper of the thread that loads
     * BackgroundCheck; a reply is used only if it is a JSONObject with the matching serial number
     * and no error_no key, and returning false lets the Handler's own handleMessage run
     * afterwards.
     */
    private static Handler sHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg != null) {
                if (msg.obj instanceof JSONObject) {
                    JSONObject obj = (JSONObject) msg.obj;
                    if (obj == null) {
                        return true;
                    }

                    String serialNumber = "check_app_version_10001";

                    try {
                        if (serialNumber.equals(obj.optString("serial_number"))
                                && !obj.has("error_no")) {

                            // getJSONObject throws when data or userVersion is missing; the
                            // exception is caught below and the reply is dropped without any
                            // dialog.
                            JSONObject data = obj.getJSONObject("data");
                            JSONObject userVersion = data.getJSONObject("userVersion");
                            onApplicationVersionResponse(userVersion);
                            return false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            return false;
        }
    });

    private static void openSplashdPage(Activity act) {
        if (act != null) {
            Intent it = new Intent();
            it.setClass(act, QiiCommonSplashActivity.class);
            act.startActivity(it);
        }
    }
    
    private static void openDownloadPage(Activity act) {
        if (act != null) {
            // The download URL comes from a string resource and is opened with ACTION_VIEW, so the
            // system chooses which installed app handles it.
            String url = act.getResources().getString(R.string.qii_apk_download_url);
            Intent it = new Intent(android.content.Intent.ACTION_VIEW,  
                                    Uri.parse(url));  
            it.setAction("android.intent.action.VIEW");
            act.startActivity(it);
        }
    }

    /**
     * Both lastest and lowest must be present in the reply, since getString throws otherwise and
     * no dialog is shown.
     */
    private static void onApplicationVersionResponse(JSONObject result) {
        String versionName = getVersionName();
        // Dialogs attach to whichever activity is current when the reply arrives, which may differ
        // from the one that sent the request.
        final Activity act = ActivityManager.getInstance().getCurrentActivity();
        
        if (result != null) {
            try {
                long isNewVersion = Tool.compareVersion(versionName, result.getString("lastest"));//0：最新版本，0<：提示新版本可下载
                long lowest = Tool.compareVersion(versionName, result.getString("lowest"));//0：最低版本，0<：提示最新版本
                // The lowest check wins: when the installed version compares below lowest, only
                // the forced alert appears and isNewVersion is never examined, even if it is also
                // negative.
                if(0L > lowest){//有新的重大版本需引导用户下载
                    QIINotificationHelper.alert(act, "请下载安装更新以后再继续使用。", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openDownloadPage(act);
                        }
                    }, "当前版本过低", "立即更新");
                }else{
                    if(0L > isNewVersion){//0：最新版本，0<：提示新版本可下载
                        // The second button's listener is empty, so declining takes no action here
                        // and the same check runs again on the next return from background.
                        QIINotificationHelper.confirm(act, "有新版本", "是否去下载最新版本？", "立即更新", 
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        openDownloadPage(act);
                                    }
                                }, 
                                "暂不更新",
                                new DialogInterface.OnClickListener(){
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            
        }


    }
    
    /**  
     * 监听Home键点击事件的广播
     */  
    public static class HomeWatcher  {  
        private Context mContext;  
        private IntentFilter mFilter;  
        private OnHomePressedListener mListener;  
        private InnerRecevier mRecevier;  
        static final String TAG = "HomeWatcher";  
        
        public HomeWatcher() {  
            // Uses the application context so the registration is not tied to any single
            // activity's lifetime.
            mContext = CommonApplication.getInstance(); 
            mFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);  
        }  
        
        /**
         * Must be called before startWatch, because startWatch registers nothing while the
         * receiver is null.
         */
        public void setOnHomePressedListener(OnHomePressedListener listener) {  
            mListener = listener;  
            mRecevier = new InnerRecevier();  
        }  
        
        public void startWatch() {  
            if (mRecevier != null) {  
                mContext.registerReceiver(mRecevier, mFilter);  
            }  
        }  
        
        public void stopWatch() {  
            if (mRecevier != null && mContext != null) {  
                mContext.unregisterReceiver(mRecevier);  
            }  
        }  
        
        /** 
         * 广播接收者 
         */  
        class InnerRecevier extends BroadcastReceiver {  
            final String SYSTEM_DIALOG_REASON_KEY = "reason";  
            final String SYSTEM_DIALOG_REASON_GLOBAL_ACTIONS = "globalactions";  
            final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";  
            final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";  

            @Override  
            public void onReceive(Context context, Intent intent) {  
                String action = intent.getAction();  
                if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {  
                    // Only the reason extra separates the cases: homekey goes to onHomePressed and
                    // recentapps to onHomeLongPressed, while broadcasts with no reason or any
                    // other reason, such as globalactions, are ignored.
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);  
                    if (reason != null) {  
                        if (mListener != null) {  
                            Log.d(TAG, "action:" + action + ",reason:" + reason);
                            if(reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)){  
                                // 短按Home键  
                                mListener.onHomePressed();  
                            } else if(reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)){  
                                // 长按Home键 
                                mListener.onHomeLongPressed();
                            }  
                        }  
                    }  
                }  
            }  
        }  
        
        /**
         * Called from onReceive, which for this registration runs on the main thread.
         */
        public interface OnHomePressedListener{  
            public void onHomePressed();
            public void onHomeLongPressed();
        }  
    }  
}
