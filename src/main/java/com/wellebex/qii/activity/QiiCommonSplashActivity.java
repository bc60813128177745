/*
 * Drives the startup screen: it shows a progress label, starts server requests for the version
 * check, issued config and station list, and prepares first-run data. It then polls once a second
 * until it can leave for the guide screen or the first page. A successful version response leads
 * to a prompt to download a newer APK, or to a check of the "www" resource files through
 * UpdateAndCheckService, whose listener retries failed downloads. Shared flags decide when
 * navigation may happen: isDlgShowing, mFileChecked, isShowing, isNeedConfirm and isOpen.
 * openHomePage is the single exit that sets isOpen and finishes the activity.
 */
package com.wellebex.qii.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.update.HsCheckUpdateException;
import com.wellebex.hybrid.update.HsCheckUpdateServiceListener;
import com.wellebex.hybrid.update.UpdateAndCheckService;
import com.wellebex.qii.R;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.net.ConnectionManager;
import com.wellebex.quote.tools.SharedPreferencesManager;
import com.dorvalia.countly.CountlyCrashHandler;
import com.dorvalia.countly.NetworksCountly;

import java.io.IOException;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QiiCommonSplashActivity extends QiiBaseActivity {
    public static final String TAG = "QiiSplashActivity";
    private CommonApplication wApplication;
    /**
     * Polls once a second, first posted from initActivity with mTimes = 1. It opens the home page
     * only when no retry dialog is up, the window has focus, and either the file check succeeded
     * or about 20 polls (about 20 seconds) have passed. Once openHomePage is called the runnable
     * is not posted again, so polling stops whether or not the page actually opened.
     */
    Runnable mOpenHomePageRunnable = new Runnable() {
        @Override
        public void run() {
            if ((!isDlgShowing) && (mTimes >= 20 || mFileChecked) && isShowing) {
                openHomePage("mOpenHomePageRunnable");
            } else {
                mProgressTV.postDelayed(mOpenHomePageRunnable, 1000);
            }
            mTimes++;
        }
    };

    public static final int PROGRESS = 0;
    public static final int ForwardHomePage = 1;
    public static final String KEY_PROGRESS = "PROGRESS";
    public static final String KEY_PROGRESS_MESSGE = "PROGRESS_MESSGE";

    private ProgressBar mProgressBar;
    private TextView mProgressTV;
    private int mProgress = 5; //进度
    private int mConnectCount; //连接服务器次数
    private int mCheckVersionCount; //版本检测次数
    private boolean mFirstRun = false;
    private String mGotoPage;
    private SharedPreferencesManager mPrefer = null;
    private boolean hasLoading = false;

    private static final int sReconnectTimes = 1; //重连次数
    /**
     * Poll counter read by mOpenHomePageRunnable; it reaches 20 on roughly the twentieth
     * one-second tick, which forces navigation even if the file check never finishes.
     */
    private int mTimes; // 计算时间循环次
    /**
     * Set only by the update listener's onSuccess; it lets the poller navigate before the 20-tick
     * limit.
     */
    private boolean mFileChecked; //文件已经检测更新过了
    private boolean isOpen;//主页已经打开
    private boolean isShowing = false;//QiiCommonSplashActivity is showing
    /**
     * Guards showConfirmDlg against stacking dialogs and holds back the poller while a retry/exit
     * dialog is open.
     */
    private boolean isDlgShowing;//confrim dialog。
    /**
     * Set while a version update prompt is pending; openHomePage returns early while it is true,
     * so neither the poller nor a failure path can skip past the prompt.
     */
    private boolean isNeedConfirm; //是否弹窗确定
    private AlertDialog mAlertDialog;

    /**
     * Resizes the background image so it keeps a 16:9 height-to-width ratio. Until layout has
     * measured the view (size 0), it retries every 100 ms.
     */
    void fitBackgroundImageSize() {
        ImageView bgImg = (ImageView) findViewById(R.id.qii_splash_bg_image);
        if (bgImg == null) {
            return;
        }

        int height = bgImg.getHeight();
        int width = bgImg.getWidth();
        if (height == 0 || width == 0) {
            bgImg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fitBackgroundImageSize();
                }
            }, 100);
            return;
        }
        // Example: a 1080x1800 view has ratio 1.667, below 1.778, so the height grows to 1920 and
        // the width stays 1080. A 1080x2340 view has ratio 2.167, so the width becomes 1316 and
        // leftMargin becomes -118, which centres the wider image. An exact 16:9 view is left
        // unchanged.
        double defaultScale = 16 / 9.0;
        double scale = height * 1.0 / width;
        // The cast assumes the image sits in a FrameLayout; leftMargin is only available on margin
        // layout params.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) bgImg.getLayoutParams();
        if (scale < defaultScale) {
            int h = (int) (width * defaultScale);
            params.height = h;
            params.width = width;
            bgImg.requestLayout();
        } else if (scale > defaultScale) {
            int w = (int) (height / defaultScale);
            params.height = height;
            params.width = w;
            params.leftMargin = (width - w) / 2;
            bgImg.requestLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the size is recomputed from whatever the
        // view currently measures.
        fitBackgroundImageSize();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // isShowing mirrors window focus. While any dialog holds focus, the poller keeps waiting
        // as well.
        if (hasFocus) {
            Log.d("wjj", "isSHowOk");
            isShowing = true;
        } else {
            isShowing = false;
        }
    }

    @Override
    public void initActivity(Bundle savedState, JSONObject params) {
        //hide title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title feature has to be requested before setContentView, which is why these
        // window calls come first.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_qii_splash);
        wApplication = (CommonApplication) getApplication();

        mProgressTV = (TextView) findViewById(R.id.splash_text3);
        mProgressBar = (ProgressBar) findViewById(R.id.progress);
        mProgress = 5;
        mProgressBar.setProgress(mProgress);

        mProgressTV.setText("程序正在进行初始化......");

        //set version
        TextView versionTV = (TextView) findViewById(R.id.splash_version);
        if (versionTV != null) {
            versionTV.setText("当前版本:" + Tool.getVersionName());
        }

        mContext = this;

        // 自定义异常处理。
        if (!Tool.isApkDebugable()) {
            CountlyCrashHandler countlyCrashHandler = CountlyCrashHandler.getInstance();
            countlyCrashHandler.init(getApplicationContext(), this);
        }

        // checkNetwork sends the version request, or shows a retry dialog when offline. The extra
        // requests below are made only if a connection exists at this moment; a later retry from
        // the dialog does not repeat them.
        checkNetwork();
        if (QIIHttpPost.isNetworkConnected()) {
            checkConfigIssued();
            checkStationManage();
            CommonApplication.getInstance().loadUserInfo();
            this.loadUserActionAnalyseDo();
        }

        if (null == mPrefer) {
            mPrefer = new SharedPreferencesManager(wApplication);
        }
        // When this flag is false, openHomePage may route to the guide screen instead of the first
        // page.
        hasLoading = SharedPreferencesManager.getBooleanPreferenceSaveValue("guide_has_loading");

        String startupDate = Tool.getDateByCalendar(Calendar.getInstance());

        HybridApplication.getInstance(this).getCore().writeAppDataForKey("qii_startup_date", startupDate);
        Core.getInstance(this).writeConfig("screen_width", QiiSsContant.getCurrScreenWidth(this) + "");


        String firstRun = HybridApplication.getInstance(this).getCore().readConfig("APP_FIRST_RUNNING");
        // checkFiles and update use hscau, and the version response that triggers them is handled
        // on mHandler. This code therefore relies on that response being delivered after this
        // method has assigned hscau.
        hscau = new UpdateAndCheckService(this, "www", mHsCheckUpdateServiceListener);
        // Any stored value other than "false" (compared ignoring case), including none at all,
        // counts as a first run.
        if (!"false".equalsIgnoreCase(firstRun)) {
            // First-run work: copy the bundled www files, mark the app as run, seed the default
            // watch list and store 5 for both quote refresh settings.
            hscau.copyAssetsFile(this); //第一次运行的时候，复制assets目录下的www目录
            HybridApplication.getInstance(this).getCore().writeConfig("APP_FIRST_RUNNING", "false");
            initMyStockInfo();
            //行情刷新时间默认值
            SharedPreferences preference = CommonApplication.getInstance().getSharedPreferences("pref_user_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preference.edit();
            editor.putInt("qii_settings_quote_refresh_time_gsm", 5);
            editor.putInt("qii_settings_quote_refresh_time_wifi", 5);
            editor.commit();
        }
        ConnectionManager.init();

        // The counter starts at 1, and the first poll runs one second from now.
        mTimes = 1;
        mProgressTV.postDelayed(mOpenHomePageRunnable, 1000);
    }

    /**
     * Shows a retry/exit dialog; a second call while one is open is ignored. "退出" finishes and
     * exits the application. "重试" runs the given callback, which may be null. Both buttons clear
     * the flag and the stored dialog.
     */
    void showConfirmDlg(final String msg, final OnPositive onClickListener) {
        if (isDlgShowing) {
            return;
        }
        isDlgShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle("信息提示").setMessage(msg);
        DialogInterface.OnClickListener mOnClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    //exit
                    QiiCommonSplashActivity.this.finish();
                    wApplication.exit(QiiCommonSplashActivity.this);
                } else if (which == DialogInterface.BUTTON_POSITIVE) {
                    if (onClickListener != null) {
                        onClickListener.OnPositiveClick();
                    }
                }
                isDlgShowing = false;
                mAlertDialog = null;
            }
        };
        builder.setPositiveButton("重试", mOnClickListener);
        builder.setNegativeButton("退出", mOnClickListener);

        // The dialog is shown through mHandler and only when the activity is not finishing, so no
        // window is attached to a closing activity.
        if (!isFinishing()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mAlertDialog = builder.show();
                }
            });
        }
    }

    interface OnPositive {
        void OnPositiveClick();
    }

    private void requestGuestId() {
    }

    @Override
    protected void onDestroy() {
        // Dismisses any open dialog so its window does not outlive the activity.
        super.onDestroy();
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * The single exit from the splash screen. It returns early once the page has opened or while
     * an update prompt is pending. Otherwise it fixes the web document root, sets isOpen and
     * starts either the guide or the first page.
     */
    private void openHomePage(String opentask) {
        if (isOpen || isNeedConfirm) {
            return;
        }
        if (mFirstRun) {
            HybridApplication.getInstance(this).getCore().writeConfig("app_first_running", "false");
        }
        CommonApplication.getInstance().SplashInited = true;

        String dataDir = getDataDir_2();

        String wwwRootPath = HybridApplication.getInstance(this).getCore().readInfoConfig("docBase");
        if (TextUtils.isEmpty(wwwRootPath) || !wwwRootPath.startsWith(dataDir + "/", 7)) {
            String localPath = QIIConfig.QII_LOCAL_PATH;
            if (TextUtils.isEmpty(localPath) || !localPath.startsWith(dataDir + "/")) {
                HybridApplication.getInstance(this).getCore().writeInfoConfig("docBase", "file://" + dataDir + "/files/data/");
            } else {
                HybridApplication.getInstance(this).getCore().writeInfoConfig("docBase", "file://" + localPath);
            }
        }
        // Set before navigating, so later calls from the poller, retry limits or version failures
        // do nothing. If listing assets throws IOException, the activity stays open without
        // navigating, and later calls still return early.
        isOpen = true;
        Log.d("wjj", "openhomepage");
        try {
            // The guide is shown once, and only if the bundled www/splash asset folder has
            // entries. The flag is saved before starting it so later launches go straight to the
            // first page.
            if (!hasLoading && CommonApplication.getInstance().getAssets().list("www/splash").length != 0) {
                SharedPreferencesManager.setPreferenceValue("guide_has_loading", true);
                Intent gotoHomeIntent = new Intent();
                gotoHomeIntent.setClass(getApplicationContext(), QiiCommonGuideActivity.class);
                startActivity(gotoHomeIntent);
                QiiCommonSplashActivity.this.finish();
            } else {
                GmuManager.openFirstPage();
                QiiCommonSplashActivity.this.finish();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int count = 0;

    /**
     * Consumes the back key. Every other key returns false without reaching the superclass
     * handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean l = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressOper();
            l = true;
        }
        return l;
    }

    /**
     * The first back press shows a hint toast; the second exits the application. The counter is
     * never reset, so the hint appears only once per activity.
     */
    private void backKeyPressOper() {
        if (count == 0) {
            QiiSsContant.showToast(QiiCommonSplashActivity.this, getResources().getString(R.string.back_key_press_clew));
            count = 1;
        } else if (count == 1) {
            CommonApplication.getInstance().exit(QiiCommonSplashActivity.this);
        }
    }

    UpdateAndCheckService hscau = null;
    /**
     * 0 while the manifest check runs and 1 while files download; onError uses it to tell the two
     * phases apart.
     */
    private int check_update_status = 0;

    private HsCheckUpdateServiceListener mHsCheckUpdateServiceListener = new HsCheckUpdateServiceListener() {
        @Override
        public void onError(HsCheckUpdateException e) {
            // A failed manifest check is not retried; it falls straight through to a file update.
            if (check_update_status == 0) {
                if (e != null) {
                    e.printStackTrace();
                }
                System.out.println("HsCheckUpdateServiceListener onError");
                update();
            } else {
                if (check_update_status == 1) {
                    System.out.println("HsCheckUpdateServiceListener 下载更新文件失败");
                    e.printStackTrace();
                    setProgressMessage("下载更新文件失败", mProgress);

                    // With sReconnectTimes = 1 and updateCount starting at 0, the first and second
                    // download failures each retry (updateCount becomes 1, then 2). The third
                    // failure opens the home page, for three update attempts in total.
                    if (updateCount > sReconnectTimes) {
                        openHomePage("下载更新文件失败");
                    } else {
                        updateCount++;
                        update();
                    }
                }
            }
        }

        @Override
        public void onProgress(long bytesDone, long bytesTotal) {
        }

        // Success only sets the flag; navigation is left to the next poll, which still waits for
        // focus and for no open dialog.
        @Override
        public void onSuccess(Object result) {
            System.out.println("HsCheckUpdateServiceListener onSuccess");
            mFileChecked = true;
        }
    };

    /**
     * Number of download retries so far; it is never reset, so the retry limit covers the whole
     * life of the activity.
     */
    int updateCount;

    /**
     * Starts the manifest phase; the listener's onError or onSuccess decides what happens next.
     */
    private void checkFiles() {
        System.out.println("checkFiles start");
        check_update_status = 0;
        hscau.setMainfestURL(QIIConfig.QII_MANIFEST_URL);
        hscau.check();
    }

    /**
     * 更新文件
     */
    private void update() {
        check_update_status = 1;
        String updatePath = QIIConfig.QII_PATCH_URL;
        // The service's fullUpdate flag chooses between the full and the partial patch URL; the
        // chosen path is then set as both the update and the full-update URL.
        if (!hscau.fullUpdate) {
            updatePath = QIIConfig.QII_PATCH_URL_PART;
        }
        hscau.setUpdateURL(updatePath);
        hscau.setFullUpdateURL(updatePath);
        hscau.update();
    }

    /**
     * Posted through mHandler, so listener callbacks on other threads still touch the views on the
     * handler's thread. Posted runnables do not go through mHandler.handleMessage.
     */
    private void setProgressMessage(final String msg, final int progress) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mProgressTV.setText(msg);
                mProgressBar.setProgress(progress);
            }
        });
    }

    /**
     * When offline, the dialog's retry button calls this method again, so it can loop until a
     * connection exists or the user exits.
     */
    private void checkNetwork() {
        if (QIIHttpPost.isNetworkConnected()) {
            checkApplicationVersion(); //版本检测
            requestGuestId();
            wApplication.getRuntimeConfig().downlaodMyStocks(true); //自选股票信息获取
        } else {
            String err = "检测不到网络连接!请打开网络";
            setProgressMessage(err, mProgress);
            showConfirmDlg(err, new OnPositive() {
                @Override
                public void OnPositiveClick() {
                    checkNetwork();
                }
            });
        }
    }


    /**
     * Receives the version response; a Handler built without a Looper binds to the thread that
     * creates the activity. Only replies whose serial_number is "check_app_version_10001" are
     * acted on; guest-id replies and replies without a serial are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("checkApplicationVersion resp");
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = ((JSONObject) msg.obj);
                if (retObj != null) {

                    String check_version_userInfo = "check_app_version_10001";
                    String getGuestId_userInfo = "get_guest_id_10001";
                    try {
                        if (retObj.has("error_no")) {
                            if(retObj.has("serial_number") && check_version_userInfo.equals(retObj.get("serial_number"))){
                                // mCheckVersionCount rises after each send, so the first error
                                // (count 1) retries and the second (count 2) gives up and opens
                                // the home page: two requests in total.
                                if (mCheckVersionCount >= 2) {
                                    openHomePage("版本检测失败");
                                } else {
                                    checkApplicationVersion();
                                }
                            }
                            else if(retObj.has("serial_number") && getGuestId_userInfo.equals(retObj.get("serial_number"))){
                            }
                        } else {
                            if(retObj.has("serial_number") && check_version_userInfo.equals(retObj.get("serial_number"))){
                                // A missing "data" or "userVersion" object throws into the catch
                                // below, and the version flow stops there; the poller's time limit
                                // still applies.
                                onApplicationVersionResponse(retObj.getJSONObject("data").getJSONObject("userVersion"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Copies every confName/confValue pair from the reply into QIIConfig, then stores maxVersion.
     * A malformed entry throws and ends the loop, keeping earlier pairs and skipping maxVersion.
     */
    private Handler mConfigIssuedHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = ((JSONObject) msg.obj);
                if (retObj != null) {
                    try {
                        JSONArray configIssuedJSONArray = retObj.getJSONObject("data").getJSONArray("configs");
                        if (configIssuedJSONArray != null) {
                            for (int i = 0; i < configIssuedJSONArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) configIssuedJSONArray.get(i);
                                QIIConfig.setConfig(jsonObject.getString("confName"), jsonObject.getString("confValue"));
                            }
                        }
                        String maxVersion = retObj.getJSONObject("data").getString("maxVersion");
                        QIIConfig.setConfig("maxVersion", maxVersion);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    /**
     * Stores each site's address in QIIConfig under its name; a malformed entry stops the loop but
     * keeps earlier entries.
     */
    private Handler mStationManageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.obj instanceof JSONObject) {
                JSONObject retObj = ((JSONObject) msg.obj);
                if (retObj != null) {
                    try {
                        JSONArray stationManageJSONArray = retObj.getJSONObject("data").getJSONArray("sites");
                        if (stationManageJSONArray != null) {
                            for (int i = 0; i < stationManageJSONArray.length(); i++) {
                                JSONObject jsonObject = (JSONObject) stationManageJSONArray.get(i);
                                QIIConfig.setConfig(jsonObject.getString("name"), jsonObject.getString("address"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    };

    private Context mContext;

    private void checkConfigIssued() {

        try {
            JSONObject reqParamObj = new JSONObject();

            String src = this.getPackageName();
            // An empty stored max version is sent as "0".
            String version = QIIConfig.getMaxConfigIssued();
            if (TextUtils.isEmpty(version)) {
                version = "0";
            }
            reqParamObj.put("hsid", QIIConfig.getHsid());
            reqParamObj.put("src", src);
            reqParamObj.put("version", version);
            QIIHttpPost.sendAsyncPostRequest(this, "check_app_configissued_70001",
                    "70001", reqParamObj,
                    mConfigIssuedHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkStationManage() {
        try {
            JSONObject reqParamObj = new JSONObject();

            String src = this.getPackageName();
            String hsid = QIIConfig.getHsid();
            // Asks the server for addresses of these four named stations; the reply is handled by
            // mStationManageHandler.
            String[] names = new String[]{"level1", "level2", "hq", "zq"};
            if (TextUtils.isEmpty(hsid)) {
                hsid = "";
            }
            reqParamObj.put("src", src);
            reqParamObj.put("hsid", hsid);
            reqParamObj.put("names", new JSONArray(names));
            QIIHttpPost.sendAsyncPostRequest(this, "check_app_stationmanage_80001",
                    "80001", reqParamObj,
                    mStationManageHandler);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void checkApplicationVersion() {
        System.out.println("checkApplicationVersion start");
        QiiSsContant.qiiDebug(mContext, "checkApplicationVersion510");
        String uuid = QiiSsContant.getMyUUID(this);
        String sysv = QiiSsContant.getSysVersionInfo();
        String appv = QiiSsContant.getAppVersionNumber(this);
        String src = QIIConfig.getAppId();
        JSONObject reqParamObj = new JSONObject();
        try {
            String model = Build.MODEL + " | " + Build.BRAND;

            String hsid = QIIConfig.getHsid();
            // A logged-in user (non-empty hsid) also sends phone and reqImg = "1"; otherwise hsid
            // and phone go out as empty strings.
            if (!TextUtils.isEmpty(hsid)) {
                reqParamObj.put("hsid", hsid);
                reqParamObj.put("phone", QIIConfig.getPhoneNo());
                reqParamObj.put("reqImg", "1");
            } else {
                reqParamObj.put("hsid", "");
                reqParamObj.put("phone", "");
            }
            reqParamObj.put("sys", "android");
            reqParamObj.put("src", src);
            reqParamObj.put("uuid", uuid);
            reqParamObj.put("sysv", sysv);
            reqParamObj.put("appv", appv);
            reqParamObj.put("model", model);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The serial "check_app_version_10001" must match the string mHandler compares against, or
        // the reply is ignored. The count rises after every send, even if building the parameters
        // failed.
        QIIHttpPost.sendAsyncPostRequest(this, "check_app_version_10001",
                "10001", reqParamObj,
                mHandler);
        mCheckVersionCount++;
    }

    private void openDownloadPage() {
        // A non-empty "update_site" config value, which the issued-config reply may set, overrides
        // the packaged download URL.
        String url = getResources().getString(R.string.qii_apk_download_url);
        String upadateSite = QIIConfig.getConfig("update_site");
        if (!TextUtils.isEmpty(upadateSite)) {
            url = upadateSite;
        }

        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        it.setAction(Intent.ACTION_VIEW);
        startActivity(it);
    }

    /**
     * onApplicationVersionResponse
     * 根据"lastest"和"lowest"版本号决定是否提示更新
     *
     * @param result
     */
    private void onApplicationVersionResponse(JSONObject result) {
        // Returns early once the home page is open, so a late reply cannot raise a prompt after
        // navigation.
        if (result == null) {
            return;
        }
        if (isOpen) {
            return;
        }
        try {
            String versionName = getVersionName();
            long latest = Tool.compareVersion(versionName, result.getString("lastest"));
            long lowest = Tool.compareVersion(versionName, result.getString("lowest"));
            // A negative comparison against "lowest" forces the update: the only button opens the
            // download page and finishes this activity.
            if (lowest < 0) {
                isNeedConfirm = true;
                QIINotificationHelper.alert(this, "请下载安装更新以后再继续使用。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openDownloadPage();
                        QiiCommonSplashActivity.this.finish();
                    }
                }, "当前版本过低", "立即更新");
            } else {
                // A negative comparison against "lastest" only offers the update. "暂不更新" clears
                // isNeedConfirm and goes on to the file check; with no update needed, the file
                // check starts directly.
                if (latest < 0) { //最新版本号
                    isNeedConfirm = true;
                    QIINotificationHelper
                            .confirm(this, "发现新版本", "是否去下载最新版本？", "立即更新", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            openDownloadPage();
                                            QiiCommonSplashActivity.this.finish();
                                        }
                                    }, "暂不更新",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            isNeedConfirm = false;
                                            checkFiles();
                                        }
                                    });
                } else {
                    checkFiles();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取APP内部data目录路径
     *
     * @return 返回data目录路径，获取失败时返回空串
     */
    private String getDataDir_2() {
        // Returns "" if the package lookup fails; openHomePage then uses "/" as its prefix.
        String dataDir = "";
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            dataDir = packInfo.applicationInfo.dataDir;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return dataDir;
    }


    private String getVersionName() {
        String result = "";
        try {
            PackageManager packageManager = getPackageManager();
            //getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            String version = packInfo.versionName;
            // The name is lowercased and every "alpha" is removed, then outer spaces are trimmed:
            // "2.1.0 Alpha" becomes "2.1.0". Returns "" on failure.
            result = version.toLowerCase();
            if (result.contains("alpha")) {
                result = result.replace("alpha", "").trim();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    //用户行为分析
    private void loadUserActionAnalyseDo() {
        // 初始化countly
        NetworksCountly.getInstance().init(mContext,
                QiiSsContant.User_Action_anysis_appKey,
                NetworksCountly.SendingStrategyEnum.WHOLE_NETWORK,
                30, "App", Tool.isApkDebugable());
    }

    /**
     * 添加一些初始化自选股
     */
    public void initMyStockInfo() {
        // Builds a comma-separated "codeType-stockCode" list from the main config's defaultStocks;
        // for example, two items give "A-001,B-002". Without config or entries, an empty string is
        // saved. A JSON error keeps the items built so far.
        GmuConfig mainGmuConfig = GmuManager.getMainGmuConfig();
        String localMyStock = "";
        if (mainGmuConfig != null) {
            JSONObject jsobj = mainGmuConfig.getConfig();
            if (jsobj == null) {
                localMyStock = "";
            } else {
                if (jsobj.has("defaultStocks")) {
                    try {
                        JSONArray defaultStocks = (JSONArray) jsobj.get("defaultStocks");
                        if (defaultStocks != null) {
                            int len = defaultStocks.length();
                            if (len > 0) {
                                for (int i = 0; i < len; i++) {
                                    String temp;
                                    JSONObject stockItem = (JSONObject) defaultStocks.get(i);
                                    if (stockItem != null) {
                                        temp = stockItem.get("codeType") + "-" + stockItem.get("stockCode");
                                        if (i != len - 1) {
                                            localMyStock += temp + ",";
                                        } else {
                                            localMyStock += temp;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        CommonApplication.getInstance().getRuntimeConfig().saveMyStock(localMyStock, false);
    }
}
