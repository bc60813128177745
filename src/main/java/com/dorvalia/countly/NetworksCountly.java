/*
 * Records analytics events through one process-wide tracker. init fills the static CountlyInfo
 * fields, builds the user, sending strategy and store, saves the settings to SharedPreferences,
 * queues an AppOpen lifecycle event and a device event, then starts NetworksCountlyService. Every
 * event method builds an event object and stamps it with the current time, device id, current user
 * id and session id. It wraps that event in a StoreEntity and inserts it into the store. init must
 * succeed first: until then countlyUser and store are null, and each catch block swallows the
 * failure, so nothing is recorded.
 */
package com.dorvalia.countly;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.util.Calendar;
import java.util.Map;
import java.util.UUID;

/**
 * Instance state (session, last page, context) sits on the singleton; the strategy, user, store
 * and CountlyInfo values are static and are replaced by each successful init.
 */
public class NetworksCountly {
    /**
     * Base address of the log storage endpoint; API is the path appended for submission. It is a
     * setting: NetworksCountlyService reads it from its meta-data "url" in the manifest.
     */
    public static String URL = null;

    /**
     * Type tags; CountlyRuntime passes RUNTIME to setType.
     */
    protected static final String CLIENT = "CLIENT"; // 客户端信息事件
    protected static final String RUNTIME = "RUNTIME"; // 应用生命周期事件
    protected static final String PAGE = "PAGE"; // 用户打开和关闭页面事件
    protected static final String USERINFO = "USERINFO"; // 用户个人事件
    protected static final String INCIDENT = "INCIDENT"; // 自定义事件

    public static final String MALE = "m"; // 男
    public static final String FEMALE = "f";// 女
    /**
     * Used as the lifecycle mode strings: init sends "0" with AppOpen and destroy sends "1" with
     * AppClose. pageEvent uses the ints 0 and 1 instead.
     */
    protected static final String OPEN_PAGE = "0"; // open
    protected static final String CLOSE_PAGE = "1"; // close
    public static final String API = "log/handleWithValid.hsn";
    private static final String TAG = "NetworksCountly";
    /**
     * Set only at the very end of a successful init, so any earlier failure lets a later init call
     * run the whole setup again.
     */
    private boolean inited = false; // 是否被初始化
    /**
     * Starts empty, so enterBackground before any openPage reports an empty page id.
     */
    private String lastPageId = ""; // 上一次打开的页面id
    /**
     * Null until init runs; destroy, enterBackground and outBackground each replace it with a
     * fresh UUID.
     */
    private String sessionId = null; // 标记自启动到退出本次session
    /**
     * Kept from init so that outBackground can call sendAppClient without a context argument.
     */
    private Context context = null;

    protected static SendingStrategy sendingStrategy = null; // 发送策略（网络和时间间隔）

    /**
     * Replaced by sendUserInfo; every later event reads its user id from here.
     */
    protected static CountlyUser countlyUser = null; //用户更新信息
    protected static NetworksCountlyStore store = null; // 本地sqlite

    private NetworksCountly() {
    }

    /**
     * The holder class is initialised on first access, so the JVM creates the single instance
     * lazily and once, without explicit locking.
     */
    public static NetworksCountly getInstance() {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder {
        static final NetworksCountly instance = new NetworksCountly();
    }

    /**
     * Defaults stay in place until init overwrites them; all fields are static, so they are shared
     * by every caller in the process.
     */
    protected static class CountlyInfo {
        public static String appKey = "";
        public static String resolution = "0x0"; // 分辨率
        public static String secretCode = ""; // 包名
        public static String version = "0.0.0"; // 版本号
        public static String location = "";
        public static String netOpr = ""; // 运营商代码
        public static String deviceId = ""; // 设备ID
        public static String channel = ""; // 渠道
        public static long deviation = 0; // 校准时间与本地时间的偏移量
        public static boolean isDebug = false; // 是否显示log日志
    }

    // 发送策略
    public enum SendingStrategyEnum {
        WIFE_ONLY, // 只有wifi情况下才发送，节省流量
        WHOLE_NETWORK, // 网络可用就发送，实时性最好
        WHOLE_LIFE, // 程序在运行时都可以发送，如果挂掉的话，就不发送了
        STOP_WITH_DESTROY // 实时发送，但销毁后就不发送了，这种情况一般来说是真销毁，不常见
    }


    /**
     * isDebug is only set inside init, so on the first init call the messages logged before that
     * point stay silent.
     */
    protected static void DebugLog(String TAG, String contents) {
        if (CountlyInfo.isDebug) {
            Log.d(TAG, contents);
        }
    }

    // 方便获取设备ID，可以去判断手机是否插卡了，没插卡的话就取wifi的mac地址就行，需要ACCESS_WIFI_STATE权限。
    private static String getDeviceInfo(Context context) {
        // Any exception here, such as a missing permission, skips the fallbacks and goes straight
        // to ANDROID_ID.
        try {
            android.telephony.TelephonyManager telephonyManager = (android.telephony.TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = telephonyManager.getDeviceId();

            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            // Fallback order: telephony device id, then the Wi-Fi MAC address, then ANDROID_ID,
            // each used only when the previous one is null or blank. Since Android 6 the MAC
            // address is a placeholder that every device reports, so it is not used.
            if ((null == device_id || device_id.trim().length() == 0) && !"02:00:00:00:00:00".equals(mac)) {
                device_id = mac;
            }

            if ((null == device_id || device_id.trim().length() == 0)) {
                device_id = android.provider.Settings.Secure.getString(context.getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);
            }

            return device_id;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return android.provider.Settings.Secure.getString(context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
    }


    /**
     * Main initialiser; the other overloads delegate here. Synchronised so that two threads cannot
     * both pass the inited check and build two stores.
     */
    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network,
                                             int sendingStrategy_timeInterval, String channel, boolean isDebug) {
        try {
            // After one successful init, later calls do nothing and just return this.
            if (!inited) {
                // The session id is created before the arguments are checked, so even a rejected
                // call replaces the current session.
                sessionId = UUID.randomUUID().toString();
                DebugLog(TAG, "[" + appKey + "],[" + sendingStrategy_network + "],[" + isDebug + "]");
                if (context == null) {
                    DebugLog(TAG, "valid context is required");
                } else {
                    this.context = context;
                    if (appKey == null || appKey.length() == 0) {
                        DebugLog(TAG, "valid appKey is required");
                    } else {
                        CountlyInfo.appKey = appKey;
                        // A null channel is stored as "", so later events never carry null.
                        CountlyInfo.channel = channel == null ? "" : channel;
                        CountlyInfo.secretCode = context.getPackageName();
                        CountlyInfo.isDebug = isDebug;

                        PackageManager manager = context.getPackageManager();
                        try {
                            PackageInfo info = manager.getPackageInfo(
                                    CountlyInfo.secretCode, 0);

                            // If the package lookup fails, version keeps its default of "0.0.0".
                            CountlyInfo.version = info.versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }

                        CountlyInfo.deviceId = getDeviceInfo(context);

                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        String operatorString = telephonyManager.getSimOperator();
                        // Only null becomes "0"; an empty operator string (for example, with no
                        // SIM) is kept as it is.
                        if (operatorString == null) {
                            operatorString = "0";
                        }
                        CountlyInfo.netOpr = operatorString;

                        countlyUser = new CountlyUser();

                        // The third argument is always WHOLE_LIFE, whatever the caller chose.
                        sendingStrategy = new SendingStrategy(sendingStrategy_network, sendingStrategy_timeInterval, SendingStrategyEnum.WHOLE_LIFE);
                        // The store is keyed by appKey.
                        store = new NetworksCountlyStore(context, CountlyInfo.appKey);
                        //将初始化数据放到SharedPreferences
                        SharedPreferences sp = context.getSharedPreferences("networks-countly", context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("appKey", CountlyInfo.appKey);
                        editor.putString("secretCode", CountlyInfo.secretCode);
                        editor.putString("networks", sendingStrategy.getNetwork().name());
                        editor.putInt("timeInterval", sendingStrategy.getTimeInterval());
                        editor.putBoolean("isDebug", isDebug);
                        // apply writes asynchronously; the values are saved under
                        // "networks-countly" in private mode.
                        editor.apply();

                        getCalibrationTime();
                        // 发送app生命周期开始的事件
                        sendAppRuntime("AppOpen", NetworksCountly.OPEN_PAGE);
                        // 获取应用的信息
                        sendAppClient(context);

                        // 启动 service
                        Intent intent = new Intent(context, NetworksCountlyService.class);
                        // The service starts after the AppOpen and device events are queued. If
                        // startService throws, inited stays false and the next init queues another
                        // AppOpen.
                        context.startService(intent);
                        inited = true;
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is printed and this is still returned, so callers cannot tell from the
            // result whether init succeeded.
            e.printStackTrace();
        }


        return this;
    }

    public NetworksCountly init(Context context, String appKey, boolean isDebug) {
        // Defaults: WHOLE_NETWORK, a time interval of 3 * 60 = 180, no channel.
        return this.init(context, appKey, SendingStrategyEnum.WHOLE_NETWORK, 3 * 60, null, isDebug);
    }

    public NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network, String channel, boolean isDebug) {
        return this.init(context, appKey, sendingStrategy_network, 3 * 60, channel, isDebug);
    }

    public NetworksCountly init(Context context, String appKey, String channel, boolean isDebug) {
        return this.init(context, appKey, SendingStrategyEnum.WHOLE_NETWORK, 3 * 60, channel, isDebug);
    }

    public synchronized NetworksCountly init(Context context, String appKey, SendingStrategyEnum sendingStrategy_network,
                                             int sendingStrategy_timeInterval, String channel) {
        // Same as the full initialiser with isDebug fixed to false.
        return this.init(context, appKey, sendingStrategy_network, sendingStrategy_timeInterval, channel, false);
    }

    // 发送app关闭事件，并开始新的session
    public void destroy() {
        // AppClose goes out under the old session; the new id then applies to everything recorded
        // afterwards.
        sendAppRuntime("AppClose", NetworksCountly.CLOSE_PAGE);
        sessionId = UUID.randomUUID().toString();
    }

    /**
     * 发送client端的事件
     */
    @SuppressLint("NewApi")
    public void sendAppClient(Context context) {
        try {
            WindowManager wm = (WindowManager) context
                    .getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // API 14 and above use getSize; older versions fall back to getWidth and getHeight.
            // For example, a 1080 by 1920 screen gives "1080x1920".
            if (Build.VERSION.SDK_INT > 13) {
                display.getSize(size);
                // The resolution is also cached in CountlyInfo, so it is refreshed each time this
                // method runs.
                CountlyInfo.resolution = size.x + "x" + size.y;
            } else {
                CountlyInfo.resolution = display.getWidth() + "x"
                        + display.getHeight();
            }

            // The entity and the event each read the clock separately, so their times can differ
            // by a few milliseconds.
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            CountlyClient event = new CountlyClient();
            event.setTime(getCalibrationTime());
            event.setChannel(CountlyInfo.channel);
            event.setBrand(android.os.Build.BRAND); // 手机品牌
            event.setDeviceType(Build.MODEL); // 手机型号
            event.setOperSystem(Build.VERSION.RELEASE);
            event.setResolution(CountlyInfo.resolution); // 分辨率
            event.setVersion(CountlyInfo.version);
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setSessionId(sessionId);
            storeEntity.setEvent(event.getEvent());
            store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送app生命周期的事件
     *
     * @param pageId 页面id 当事件为AppClose，后台模式为挂起的，pageId值为上一次打开页面的pageId。
     *               当事件为AppOpen，pageId值为AppOpen
     * @param mode   0表示前台模式，1表示后台模式
     */
    public void sendAppRuntime(String pageId, String mode) {
        // The operator and location come from CountlyInfo as init left them, and sourceDomain is
        // always sent empty.
        try {
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            CountlyRuntime event = new CountlyRuntime();
            event.setTime(getCalibrationTime());
            event.setPageId(pageId);
            event.setMode(mode);
            event.setNetOpr(CountlyInfo.netOpr);
            event.setLocation(CountlyInfo.location);
            event.setSourceDomain("");
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setSessionId(sessionId);
            storeEntity.setEvent(event.getEvent());
            store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送用户信息
     *
     * @param userId
     * @param age
     * @param gender   只能是m或者f
     * @param userName
     * @param other
     */
    public synchronized void sendUserInfo(String userId, String userName, Integer age, String gender,
                                          Map other) {
        // A missing userId is only logged; the record is still stored with userId "".
        try {
            if (userId == null || userId.length() == 0) {
                DebugLog(TAG, "valid userId is required");
            }

            // A fresh CountlyUser replaces the shared one, so every later event carries this user
            // id. A null name or gender becomes "", a null age becomes 0, and other is passed as
            // given.
            countlyUser = new CountlyUser();
            countlyUser.setTime(getCalibrationTime());
            countlyUser.setUserName(userName == null ? "" : userName);
            countlyUser.setUserId(userId == null ? "" : userId);
            countlyUser.setAge(age == null ? 0 : age);
            countlyUser.setGender(gender == null ? "" : gender);
            countlyUser.setOther(other);
            countlyUser.setDeviceId(CountlyInfo.deviceId);
            countlyUser.setUserId(countlyUser.getUserId());
            countlyUser.setSessionId(sessionId);

            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            storeEntity.setEvent(countlyUser.getEvent());
            store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 发送打开关闭页面
    private void pageEvent(String pageId, int mode, Map other) {
        // Shared by openPage (mode 0) and closePage (mode 1). A null or empty pageId is logged and
        // sent as "".
        try {
            if (pageId == null || pageId.length() == 0) {
                DebugLog(TAG, "valid pageId is required");
                pageId = "";
            }
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            CountlyPage event = new CountlyPage();
            event.setTime(getCalibrationTime());
            event.setMode(mode);
            event.setPageId(pageId);
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setOther(other);
            event.setSessionId(sessionId);
            storeEntity.setEvent(event.getEvent());
            store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 发送打开页面事件
     *
     * @param pageId
     */
    public void openPage(String pageId) {
        this.openPage(pageId, null);
    }

    public void openPage(String pageId, Map other) {
        pageEvent(pageId, 0, other);
        // The raw argument is kept, so a null pageId stays null here even though the event was
        // sent with "".
        lastPageId = pageId;
    }

    /**
     * 发送关闭页面事件
     *
     * @param pageId
     */
    public void closePage(String pageId) {
        this.closePage(pageId, null);
    }

    public void closePage(String pageId, Map other) {
        // lastPageId is left unchanged, so backgrounding after a close still reports the closed
        // page.
        pageEvent(pageId, 1, other);
    }

    // APP挂起时调用，在activity的onstop中调用这个方法，不一定适用所有情况，具体还需要测试
    public void enterBackground() {
        // The background event is recorded under the ending session; only then is a new id
        // created.
        sendAppRuntime(lastPageId, "1");
        sessionId = UUID.randomUUID().toString();
    }

    // APP启动时调用，在activity的onresume中调用这个方法，不一定适用所有情况，具体还需要测试
    public void outBackground() {
        // The new session comes first, so the return event and the resent device event both belong
        // to it. If init never stored a context, sendAppClient fails inside its own catch block.
        sessionId = UUID.randomUUID().toString();
        sendAppRuntime(lastPageId, "0");
        sendAppClient(context);
    }

    /**
     * 自定义事件，使用的时需要先定义好，即设置好eventId
     */
    public void sendEvent(String eventId) {
        this.sendEvent(eventId, null);
    }

    public void sendEvent(String eventId, Map other) {
        // Defaults: duration 0, other null.
        this.sendEvent(eventId, 0, other);
    }

    public void sendEvent(String eventId, long duration) {
        this.sendEvent(eventId, duration, null);
    }

    public void sendEvent(String eventId, long duration, Map other) {
        try {
            // An empty eventId is only logged; the event is still stored.
            if (eventId == null || eventId.length() == 0) {
                DebugLog(TAG, "valid eventId is required");
            }
            StoreEntity storeEntity = new StoreEntity(getCalibrationTime());
            CountlyEvent event = new CountlyEvent();
            event.setTime(getCalibrationTime());
            event.setDeviceId(CountlyInfo.deviceId);
            event.setUserId(countlyUser.getUserId());
            event.setEventId(eventId);
            event.setDuration(duration);
            event.setOther(other);
            event.setSessionId(sessionId);
            storeEntity.setEvent(event.getEvent());
            store.insert(storeEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private long getCalibrationTime() {
        // Returns the device's current wall-clock time in milliseconds.
        return Calendar.getInstance().getTimeInMillis();
    }
}
