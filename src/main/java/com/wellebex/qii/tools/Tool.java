/*
 * All members are static helpers for the app's screens: status-bar tinting, package and version
 * lookups, version comparison, screenshot capture, WeChat and Weibo sharing, hex and byte
 * conversion, dp and px conversion, and image loading from assets. They also format amounts,
 * prices, percentages, dates and times for display. Most of them reach the app context through
 * CommonApplication.getInstance() instead of taking one as a parameter. Each WeChat share builds a
 * bitmap from a screenshot, a resource or the caller's bitmap. It saves that bitmap and a
 * thumbnail to fixed files on external storage, wraps them in a WXMediaMessage and sends it
 * through a freshly created IWXAPI. formatData dispatches on FuncParam.getNf() to formatDouble,
 * formatAmount, formatBalance and formatTime.
 */
package com.wellebex.qii.tools;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiOtherAuthorizationActivity;
import com.wellebex.qii.bean.SocialContractImpl;
import com.wellebex.qii.model.FuncParam;
import com.wellebex.qii.widget.QIIBaseLayout;
import com.wellebex.quote.model.Stock;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *         [处理数据类]
 */
@SuppressLint("SimpleDateFormat")
@SuppressWarnings("deprecation")
public class Tool {
    /**
     * Target size in pixels, passed as both the width and the height of the share thumbnail to
     * getThumbBitmap, which then shrinks one side to keep the aspect ratio.
     */
    private static final int WX_THUMB_SIZE = 130;
    public static int screenWidth;
    /**
     * 日期格式对象1
     * yyyy-MM-dd HH:mm:ss
     */
    public static SimpleDateFormat SDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * 日期格式对象2
     * yyyy-MM-dd
     */
    public static SimpleDateFormat SDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Fixed path of the full-size share image on the external storage root. Each screenshot share
     * overwrites it, and WXImageObject.imagePath points at it, so the file must be written before
     * the request is sent.
     */
    private static final String WX_FILE =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiipro_wx_share.png";
    /**
     * Fixed path the thumbnail is written to before its bytes go into thumbData. Every share
     * overwrites it.
     */
    private static final String WX_THUMB_FILE =
            Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiipro_wx_share_thumb.png";

    /**
     * Percent pattern used by formatPrecent. DecimalFormat's percent suffix multiplies by 100, so
     * 0.1234 prints as "12.34%".
     */
    private static DecimalFormat df = new DecimalFormat("0.00%");

    /**
     * 涨幅格式
     */
    private static final DecimalFormat persentDecimalFormat = new DecimalFormat("0.00");

    /**
     * On API 19 and above this makes the status bar translucent and tints it with a color value.
     * It then pads the top of mLayout by the status bar height so the layout's content starts
     * below the tinted bar. Below API 19 nothing changes.
     */
    public static void setStatusBarTintWithColorValue(Activity activity, QIIBaseLayout mLayout, int colorVlaue) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set status bar tint color
            tintManager.setStatusBarTintColor(colorVlaue);
            // getPixelInsetTop(false) gives the status bar height alone, without any action bar
            // height, and that height becomes the top padding.
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            mLayout.setPadding(0, config.getPixelInsetTop(false), 0, 0);
        }
    }

    /**
     * Same steps as setStatusBarTintWithColorValue, but the tint comes from a resource id passed
     * to setStatusBarTintResource.
     */
    public static void setStatusBarTintWithResourceId(Activity activity, QIIBaseLayout mLayout, int resid) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set status bar tint resource
            tintManager.setStatusBarTintResource(resid);
            SystemBarTintManager.SystemBarConfig config = tintManager.getConfig();
            mLayout.setPadding(0, config.getPixelInsetTop(false), 0, 0);
        }
    }

    /**
     * No padding is applied here, so the activity's content can sit beneath the translucent bar.
     * The argument goes to setStatusBarTintResource, so it is read as a resource id.
     */
    public static void setStatusBarTint(Activity activity, int colorVlaue) {
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(activity, true);
            // create our manager instance after the content view is set
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            // enable status bar tint
            tintManager.setStatusBarTintEnabled(true);
            // set status bar tint resource
            tintManager.setStatusBarTintResource(colorVlaue);
        }
    }

    @TargetApi(19)
    private static void setTranslucentStatus(Activity activity, boolean on) {
        // Changing the flags in winParams has no effect until the params are handed back through
        // setAttributes. on=true sets FLAG_TRANSLUCENT_STATUS and on=false clears it.
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    public static boolean checkCameraPermission() {
        PackageManager pm = CommonApplication.getInstance().getPackageManager();
        // Asks PackageManager whether this package holds the CAMERA permission, looked up by the
        // application's own package name.
        boolean permission = (PackageManager.PERMISSION_GRANTED == pm.checkPermission(
                Manifest.permission.CAMERA,
                CommonApplication.getInstance().getPackageName()));
        if (pm.hasSystemFeature("")) {
        }
        return permission;
    }

    /**
     * 获取版本号
     *
     * @return 当前应用的版本号
     */
    public static String getVersionName() {
        // Stays "" if the package lookup throws, so callers get an empty string rather than an
        // exception.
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

    /**
     * 获取包名
     *
     * @return 包名
     */
    public static String getAppId() {
        // Same lookup as getVersionName, returning the package name, or "" when the lookup throws.
        String packageName = "";
        try {
            Context ctx = CommonApplication.getInstance();
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
            packageName = packInfo.packageName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return packageName;
    }

    /**
     * Pads src with "0" entries up to toLength so two versions can be compared segment by segment.
     * For example, ["1","2"] to length 3 becomes ["1","2","0"]. An array that is already long
     * enough is returned as is, never truncated.
     */
    static String[] processArrayLength(String[] src, int toLength) {
        if (src.length < toLength) {
            String[] dst = new String[toLength];
            System.arraycopy(src, 0, dst, 0, src.length);
            for (int i = src.length; i < toLength; i++) {
                dst[i] = "0";
            }
            src = dst;
        }
        return src;
    }

    /**
     * Returns -1, 0 or 1. Both versions empty gives 0, only the first empty gives -1, and only the
     * second empty gives 1. Segments are split on dots, the shorter list is padded with zeros, and
     * each segment is compared as an int. So "1.2" equals "1.2.0", and "1.10" against "1.9" gives
     * 1. The first segment that differs decides the result.
     */
    public static long compareVersion(String version1, String version2) {
        if (TextUtils.isEmpty(version1) && TextUtils.isEmpty(version2)) {
            return 0;
        }

        if (TextUtils.isEmpty(version1)) {
            return -1;
        }

        if (TextUtils.isEmpty(version2)) {
            return 1;
        }

        String[] version1Array = version1.split("\\.");
        String[] version2Array = version2.split("\\.");
        int length = Math.max(version1Array.length, version2Array.length);
        version1Array = processArrayLength(version1Array, length);
        version2Array = processArrayLength(version2Array, length);
        for (int i = 0; i < length; i++) {
            int v1;
            int v2;
            // A segment that is not an int, such as "2a" or a number too large for int, ends the
            // comparison as equal (0). A pair of segments that differed earlier has already
            // returned.
            try {
                v1 = Integer.parseInt(version1Array[i]);
                v2 = Integer.parseInt(version2Array[i]);
            } catch (Exception e) {
                Log.d("Tool", String.format("version parse error. %s  \t %s", version1, version2));
                return 0;
            }
            if (v1 > v2) {
                return 1;
            } else if (v1 < v2) {
                return -1;
            }
        }
        return 0;
    }

    /**
     * Width is frame.right and height runs from the bottom of the status bar to the bottom of the
     * visible frame. For example, top 72, bottom 1920 and right 1080 give (1080, 1848).
     */
    public static Point getScreenSize(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        return new Point(frame.right, frame.bottom - statusBarHeight);
    }

    /**
     * Reads the decor view through its drawing cache and crops off the top rows covered by the
     * status bar, using the display width and height as the crop size. The crop is taken before
     * destroyDrawingCache, while the cache bitmap is still available.
     */
    private static Bitmap getScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;
        int screenW = activity.getWindowManager().getDefaultDisplay().getWidth();
        b1 = Bitmap.createBitmap(b1, 0, statusBarHeight, screenW, activity.getWindowManager().getDefaultDisplay()
                .getHeight() - statusBarHeight);
        view.destroyDrawingCache();

        return b1;
    }

    /**
     * type becomes req.scene, which selects the WeChat target. The current time in milliseconds
     * tags the request as its transaction. The app id is registered before sendReq, and a false
     * result from sendReq shows a failure message.
     */
    public static void shareTextToWeiXin(Activity activity, int type, String shareMsg) {
        WXTextObject textObj = new WXTextObject(shareMsg);
        textObj.text = shareMsg;

        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.mediaObject = textObj;
        msg.description = shareMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = type;

        IWXAPI aWxApi = WXAPIFactory.createWXAPI(activity, QIIConfig.QII_APP_ID_WX);
        aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
        boolean result = aWxApi.sendReq(req);
        if (!result) {
            QIINotificationHelper.showMessage("微信分享失败");
        }
    }

    /**
     * Two branches build the message. With isBarCode, a webpage share of the download URL uses the
     * bundled product image as thumbnail. Otherwise, an image share of the current screen is
     * titled with the stock or the app name. Any exception, including one from a file write, shows
     * an exception message instead of sending.
     */
    public static void shareToWeiXin(Activity activity, Stock stock, int type, boolean isBarCode, String mShareMsg) {
        try {
            Bitmap weixiBitMap;
            WXMediaMessage wxMediaMessage;
            if (isBarCode) {
                // The decoded image is recycled inside getThumbBitmap, and the thumbnail is
                // recycled inside bmpToByteArray. That is why the thumbnail file is saved before
                // thumbData is filled.
                Bitmap img = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.qii_recommented_product);
                weixiBitMap = getThumbBitmap(img, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);

                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = activity.getString(R.string.qii_apk_download_url);
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.title = activity.getString(R.string.app_name_cn);
                wxMediaMessage.description = activity.getString(R.string.qii_recommend_product_default_content);
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } else {
                // Order matters here. The full screenshot is saved to WX_FILE before
                // getThumbBitmap recycles it, and the thumbnail is saved before bmpToByteArray
                // recycles it.
                weixiBitMap = getScreenShot(activity);
                saveBitmapToFile(weixiBitMap);
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = WX_FILE;
                wxMediaMessage = new WXMediaMessage(imgObj);
                // With a stock, the title is its name and code separated by spaces. Without one,
                // the app name serves as both title and description.
                if (stock != null) {
                    wxMediaMessage.title = stock.getStockName() + "   " + stock.getStockcode();
                } else {
                    wxMediaMessage.title = activity.getString(R.string.app_name_cn);
                    wxMediaMessage.description = wxMediaMessage.title;
                }
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = type;

            IWXAPI aWxApi = WXAPIFactory.createWXAPI(activity, QIIConfig.QII_APP_ID_WX);
            aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
            boolean result = aWxApi.sendReq(req);
            if (!result) {
                QIINotificationHelper.showMessage("微信分享失败");
            }
        } catch (Exception e) {
            QIINotificationHelper.showMessage("微信分享异常!");
            e.printStackTrace();
        }
    }

    /**
     * Same flow as shareToWeiXin, except that the barcode branch shares the caller's url and title
     * and builds the thumbnail from bmp. getThumbBitmap recycles bmp, so the caller must not draw
     * it afterwards. A failure while building the message and a failure while sending each show a
     * message; a build failure returns before anything is sent.
     */
    public static void shareToWeiXinWithURL(Activity activity, String url, String title, Bitmap bmp, Stock stock,
                                            int type, boolean isBarCode, String mShareMsg) {
        Bitmap weixiBitMap = bmp;
        WXMediaMessage wxMediaMessage;
        if (isBarCode) {
            try {
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = url;
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.title = title;
                // The description is the URL itself.
                wxMediaMessage.description = url;
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("分享异常!");
                e.printStackTrace();
                return;
            }
        } else {
            try {
                // This branch ignores bmp, url and title and shares the screenshot, exactly like
                // the image branch of shareToWeiXin.
                weixiBitMap = getScreenShot(activity);
                saveBitmapToFile(weixiBitMap);
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = WX_FILE;
                wxMediaMessage = new WXMediaMessage(imgObj);
                if (stock != null) {
                    wxMediaMessage.title = stock.getStockName() + "   " + stock.getStockcode();
                } else {
                    wxMediaMessage.title = activity.getString(R.string.app_name_cn);
                    wxMediaMessage.description = wxMediaMessage.title;
                }
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("分享异常!");
                e.printStackTrace();
                return;
            }
        }
        try {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = type;

            IWXAPI aWxApi = WXAPIFactory.createWXAPI(activity, QIIConfig.QII_APP_ID_WX);
            aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
            boolean result = aWxApi.sendReq(req);
            if (!result) {
                QIINotificationHelper.showMessage("分享失败");
            }
        } catch (Exception e) {
            QIINotificationHelper.showMessage("分享异常!");
            e.printStackTrace();
        }

    }

    /**
     * stock is dereferenced in both branches. A null stock throws inside the try and is reported
     * as a share exception. The barcode branch sends a webpage with a screenshot thumbnail and
     * does not save the full screenshot. The other branch sends the saved screenshot and puts url
     * into messageAction.
     */
    public static void shareToWeiXinWithURLinSoloStock(Activity activity, String url, String title, Stock stock,
                                                       int type, boolean isBarCode, String mShareMsg) {
        try {
            Bitmap weixiBitMap;
            WXMediaMessage wxMediaMessage;
            if (isBarCode) {

                weixiBitMap = getScreenShot(activity);
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);
                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = url;
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                // The title pairs the stock name with the code formatted by
                // QiiStockUtils.getDisplayCode, in parentheses.
                wxMediaMessage.title = stock.getStockName() + "(" + QiiStockUtils.getDisplayCode(stock) + ")";
                wxMediaMessage.description = "";
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } else {
                weixiBitMap = getScreenShot(activity);
                saveBitmapToFile(weixiBitMap);
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);
                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = WX_FILE;
                wxMediaMessage = new WXMediaMessage(imgObj);
                wxMediaMessage.title = title;
                wxMediaMessage.description = stock.getStockName() + "   " + stock.getStockcode();
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
                wxMediaMessage.messageAction = url;
            }
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = wxMediaMessage;
            req.scene = type;

            // WeChat is checked for installation before the app is registered. If it is missing, a
            // message is shown and nothing is sent.
            IWXAPI aWxApi = WXAPIFactory.createWXAPI(activity, QIIConfig.QII_APP_ID_WX);
            /* 判断是否安装微信 */
            if (!aWxApi.isWXAppInstalled()) {
                QIINotificationHelper.showMessage("请确认您手机上已安装微信");
                return;
            }
            aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
            boolean result = aWxApi.sendReq(req);
            if (!result) {
                QIINotificationHelper.showMessage("分享失败");
            }
        } catch (Exception e) {
            QIINotificationHelper.showMessage("分享异常!");
            e.printStackTrace();
        }
    }

    private static boolean saveBitmapToFile(Bitmap bmp) {
        return saveBitmapToFile(bmp, WX_FILE);
    }

    /**
     * Writes the bitmap as a PNG and returns true once the stream is closed. Any exception returns
     * false, which the share methods do not check.
     */
    private static boolean saveBitmapToFile(Bitmap bmp, String filePath) {
        try {
            FileOutputStream out = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();
            Log.i("qiipro_wx_share", "已经保存");
            return true;

        } catch (Exception e) {
            return false;
        }

    }

    /**
     * Scales to thumbnail size while keeping the aspect ratio. It compares the integer quotients
     * of source size over target size per axis: a larger width quotient keeps thumbWidth and
     * scales the height, and otherwise thumbHeight is kept. For example, 1080x1920 against 130
     * gives 8 versus 14, so width = 1080*130/1920 = 73 and the result is 73x130. Scaling uses no
     * filtering. With needRecycle the source is recycled and must not be used again.
     */
    private static Bitmap getThumbBitmap(Bitmap bmp, int thumbWidth, int thumbHeight, boolean needRecycle) {
        int screenW = bmp.getWidth();
        int screenH = bmp.getHeight();
        if (screenW / thumbWidth > screenH / thumbHeight) {
            thumbHeight = (int) (screenH * 1.0 * thumbWidth / screenW);
        } else {
            thumbWidth = (int) (screenW * 1.0 * thumbHeight / screenH);
        }

        Bitmap thumbImg = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, false);
        if (needRecycle) {
            bmp.recycle();
        }
        return thumbImg;
    }

    /**
     * The bitmap can be recycled right after compress because its encoded bytes are already in the
     * stream.
     */
    private static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Picks the product image or a screenshot and stores it in the hybrid core's app data under
     * "share_pic". The share text is the "main_topic" config value, and the stock fields go into
     * param. If checkScAuth passes, SocialContractImpl shares at once. Otherwise
     * QiiOtherAuthorizationActivity is started with the OAuth start page, texts, map and stock.
     * Exceptions are only printed; no message is shown.
     */
    public static void shareToWeibo(Activity activity, Stock stock, boolean isBarCode, String mShareMsg) {
        try {
            Bitmap shareBp;
            String recommProdStr = "";
            if (isBarCode) {
                shareBp = QiiSsContant.getBitmapByLocalPictureName(activity, "qii_recommented_product");
                recommProdStr = activity.getString(R.string.qii_recommend_product_default_content);
            } else {
                shareBp = getScreenShot(activity);
            }
            SocialContractImpl ss = new SocialContractImpl();
            String text = HybridApplication.getInstance(activity).getConfig().getConfigByKey("main_topic");
            HashMap<String, Object> param = new HashMap<String, Object>();
            if (stock != null) {
                param.put("stockcode", stock.getStockcode());
                param.put("stockname", stock.getStockName());
                param.put("stocktype", String.valueOf(stock.getCodeType()));
            }
            HybridApplication.getInstance(activity).getCore().writeAppDataForKey("share_pic", shareBp);
            if (QiiSsContant.checkScAuth(activity.getApplicationContext())) {
                if (isBarCode) {
                    ss.shareToWeibo(activity, text, recommProdStr, null, param);
                } else {
                    ss.shareToWeibo(activity, text, mShareMsg, null, param);
                }
            } else {
                // type is empty here, so fun stays "oauth.jsp" and the start page is
                // QII_SERVER_ROOT followed by "oauth.jsp".
                String type = "";
                String fun = "oauth.jsp";
                if (!TextUtils.isEmpty(type)) {
                    fun = "oauth.jsp?" + type;
                }
                Intent i = new Intent();
                i.setClass(activity, QiiOtherAuthorizationActivity.class);
                i.putExtra("startpage", QIIConfig.QII_SERVER_ROOT + fun);
                i.putExtra("topic_develop", text);
                i.putExtra("share_map", param);
                if (isBarCode) {
                    i.putExtra("topic_user", recommProdStr);
                } else {
                    i.putExtra("topic_user", mShareMsg);
                }

                if (stock != null) {
                    i.putExtra("stock_key", stock);
                }
                i.putExtra("key_auth_resource", 1);
                activity.startActivity(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A thread without a Looper gets null from myLooper(), so it reports false.
     */
    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * Copies the stream in 100-byte chunks until read returns -1 or 0. The stream is not closed
     * here; the callers close it.
     */
    private static byte[] stream2Bytes(InputStream input) {
        byte[] temp = new byte[100];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = input.read(temp, 0, temp.length)) > 0) {
                bos.write(temp, 0, read);
            }
            temp = bos.toByteArray();
        } catch (IOException e1) {
            e1.printStackTrace();
        } finally {
            try {
                bos.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }
        return temp;
    }

    /**
     * ssl证书内容
     *
     * @return byte[]
     */
    public static byte[] getSSLBytes() {
        byte[] key = null;
        try {
            // Returns null if the "tt.bks" asset cannot be opened. Once opened, the stream is
            // closed after it has been read.
            InputStream input = CommonApplication.getInstance().getResources().getAssets().open("tt.bks");
            key = stream2Bytes(input);
            try {
                input.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return key;
    }

    /**
     * 获取license内容
     *
     * @return byte[]
     */
    public static byte[] getLicenseBytes() {
        // Reads the whole raw resource into memory and closes the stream afterwards.
        InputStream input = CommonApplication.getInstance().getResources().openRawResource(R.raw.client_license_unlimit);
        byte[] temp = stream2Bytes(input);
        try {
            input.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return temp;
    }

    /**
     * Looks up the position in the uppercase hex digits. hexStringToBytes uppercases its input
     * first, so 'a' is found as 'A'.
     */
    private static byte charToByte(char c) {
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Packs two characters into one byte, high nibble first: "0a1B" becomes {0x0A, 0x1B}. Null or
     * "" returns null. With an odd length, the last character is ignored because length/2 rounds
     * down.
     */
    public static byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    /**
     * Masking with 0xFF maps negative bytes to 0-255, and single-digit values get a leading 0, so
     * {10, -1} becomes "0aff". Output is lowercase. Null or an empty array returns null, not "".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }

    /**
     * 数量转换为带单位（万、亿）的字符串
     */
    public static String amountToString(long amount, long bs) {
        // The amount is multiplied by bs only when bs is positive; zero or a negative bs leaves it
        // unchanged.
        if (bs > 0) {
            amount = amount * bs;
        }

        String s;
        if (amount == 0) {
            s = "--";
        } else {
            s = "" + amount;

            // Above 100,000,000, the whole number of 亿 is followed by two truncated decimals taken
            // from the millions. 123456789 gives 1 and (123456789/1000000)%100 = 23, so "1.23亿".
            // 105000000 gives 5, padded to "1.05亿". Exactly 100,000,000 falls to the 万 branch as
            // "10000万", and negative amounts print in full.
            if (amount > 100000000) {
                s = "" + amount / 100000000 + ".";

                if ((amount / 1000000) % 100 < 10) {
                    s = s + "0";
                }

                s = s + (amount / 1000000) % 100 + "亿";
            } else if (amount > 1000000) {
                s = "" + amount / 10000 + "万";
            } else {
                s = "" + amount;
            }
        }
        return s;
    }

    /**
     * Splits a count into quotient and remainder by 60, padding only the remainder: 125 becomes
     * "2:05" and 0 becomes "0:00".
     */
    public static String timeToStr(int time) {
        StringBuffer sb = new StringBuffer();
        sb.append(time / 60);
        sb.append(":");
        if (time % 60 < 10)
            sb.append("0");
        sb.append(time % 60);
        return sb.toString();
    }

    /**
     * The input is trimmed and lowercased, so "0X1F" parses as hex 31. Null, blank, "0x" alone,
     * unparsable text and values outside int range all return nDefault.
     */
    public static int stringToInt(String numberStr, int nDefault) {
        if (numberStr == null || numberStr.trim().length() == 0) {
            return nDefault;
        }
        String s = numberStr.trim().toLowerCase();
        if (s.length() == 0 || s.equals("0x")) {
            return nDefault;
        }

        int ret = nDefault;
        try {
            // A "0x" prefix marks hexadecimal, so "0x12" returns 18 and "0xff" 255.
            if (s.startsWith("0x")) {
                ret = Integer.parseInt(s.substring(2), 16);
            } else {
                ret = Integer.parseInt(s);
            }
        } catch (Exception e) {
            ret = nDefault;
        }
        return ret;
    }

    /**
     * numberStr must not be null. Digits are cut from the string with no rounding. A string ending
     * in "-", such as "--", is returned untouched.
     */
    public static String numberToStringWithUnit(String numberStr, int dec) {
        if (numberStr.endsWith("-")) {
            return numberStr;
        }
        String unit = "";
        // point starts as the length of the integer part. Five to eight digits move it left by 4
        // for 万, and nine or more move it left by 8 for 亿. The output's integer part then ends at
        // point.
        int point = numberStr.indexOf(".");
        if (point < 0) {
            point = numberStr.length();
        }
        if (point >= 5) {
            if (point < 9) {
                point -= 4;
                unit = "万";
            } else {
                point -= 8;
                unit = "亿";
            }
        }

        String ret = numberStr.substring(0, point);
        // The decimals are the digits right after the (shortened) integer part.
        String rest = numberStr.substring(point).replace(".", "");
        String decStr = "";
        // "123456.789" with dec 2 gives ret "12" and rest "3456789", so "12.34万". "1234567890"
        // gives "12.34亿", "123.4" gives "123.40" and "123" gives "123.00". With dec 0 no decimals
        // are added: "123456" gives "12万".
        if (dec > 0) {
            if (numberStr.length() == point) {
                for (int i = 0; i < dec; i++) {
                    decStr = decStr + "0";
                }
            } else if (rest.length() <= dec) {
                decStr = rest;
                for (int i = decStr.length(); i < dec; i++) {
                    decStr = decStr + "0";
                }
            } else {
                decStr = rest.substring(0, dec);
            }
        }
        if (decStr.length() > 0) {
            ret = ret + "." + decStr;
        }

        return ret + unit;
    }

    /**
     * splite is a regular expression, and String.split drops trailing empty strings. A null str
     * returns null.
     */
    public static String[] str2Array(String str, String splite) {
        String[] retValue = null;
        if (str != null) {
            retValue = str.split(splite);
        }

        return retValue;
    }

    /**
     * "a=1&b=2" with "&" and "=" gives {a=1, b=2}. Entries that do not split into exactly two
     * parts are skipped: "c", "d=1=2", and also "e=", whose empty value is dropped by split. A
     * repeated key keeps its last value. Any null argument returns an empty map, and separators
     * are regexes, so "|" must be written "\\|".
     */
    public static Map<String, String> str2Map(String str, String split1, String split2) {
        Map<String, String> retMap = new HashMap<String, String>();

        if (str == null || split1 == null || split2 == null) {
            return retMap;
        }
        String[] arr = str2Array(str, split1);

        for (int i = 0; i < arr.length; i++) {
            String[] temp = str2Array(arr[i], split2);
            if (temp == null || temp.length != 2) {
                continue;
            }
            retMap.put(temp[0], temp[1]);
        }

        return retMap;
    }

    /**
     * Builds yyyyMMdd with zero padding. Calendar.MONTH counts from 0, so it is incremented before
     * the padding check: month index 2 and day 5 end in "0305".
     */
    public static String getDateByCalendar(Calendar cal) {
        int year = cal.get(Calendar.YEAR);
        int monthOfYear = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DATE);
        String text;
        text = String.valueOf(year);
        if (++monthOfYear < 10) {
            text = text + "0";
        }
        text = text + monthOfYear;
        if (dayOfMonth < 10) {
            text = text + "0";
        }
        text = text + dayOfMonth;

        return text;
    }

    /**
     * Builds HHmmss on a 24-hour clock, so 9:05:07 becomes "090507".
     */
    public static String getTimeByCalendar(Calendar cal) {
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int minute = cal.get(Calendar.MINUTE);
        int second = cal.get(Calendar.SECOND);
        String ret;
        if (hour < 10) {
            ret = "0" + hour;
        } else {
            ret = String.valueOf(hour);
        }

        if (minute < 10) {
            ret = ret + "0" + minute;
        } else {
            ret = ret + minute;
        }

        if (second < 10) {
            ret = ret + "0" + second;
        } else {
            ret = ret + second;
        }

        return ret;
    }

    /**
     * 设置资金查询的查询时间，结束时间为上一个交易日，起始时间为结束时间的前一个交易日。
     *
     * @param startText 开始时间
     * @param endText   结束时间
     */
    public static void setSearchDate(EditText startText, EditText endText) {
        // Only Monday is special-cased, going back 3 days to the previous Friday; every other day
        // goes back 1, so on Sunday the end date is Saturday. The lenient Calendar rolls a day of
        // month of 0 or below into the previous month. From a Tuesday, the end is Monday and the
        // start is the Friday before it.
        Calendar c = Calendar.getInstance();

        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 3);
        } else {
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
        }
        endText.setText(Tool.getDateByCalendar(c));

        // The start date is stepped back from the already moved end date, with the Monday rule
        // applied again.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 3);
        } else {
            c.set(Calendar.DATE, c.get(Calendar.DATE) - 1);
        }
        startText.setText(Tool.getDateByCalendar(c));

    }

    /**
     * Null or "" is treated as "0". Any exception, such as an unparsable number or a missing colon
     * for nf 11, returns the value unchanged. Codes not listed also pass the value through.
     */
    public static String formatData(FuncParam fp, String value, boolean isShowList) {
        String retVal = null;
        if (value == null || value.equals("")) {
            value = "0";
        }
        try {
            switch (fp.getNf()) {
                // formatDouble's count includes the dot, so counts 2, 3 and 4 keep one, two and
                // three truncated decimals. For example, "1.2345" with nf 1 becomes "1.2".
                case 1:
                    retVal = formatDouble(2, value);
                    break;
                case 2:
                    retVal = formatDouble(3, value);
                    break;
                case 3:
                    retVal = formatDouble(4, value);
                    break;
                case 4: // 去掉小数部分，不进位
                    int dx = value.indexOf('.');
                    if (dx != -1) {
                        retVal = value.substring(0, dx);
                    } else {
                        retVal = value;
                    }
                    break;
                case 7:
                    double d = Double.parseDouble(value);
                    retVal = formatAmount(d);
                    break;
                case 8: // 金额处理
                    // The sign is removed so that formatBalance scales the magnitude, then added
                    // back: "-123456" becomes "12.34万" and then "-12.34万".
                    boolean isNegative = false;
                    if (value.startsWith("-")) {
                        value = value.substring(1, value.length());
                        isNegative = true;
                    }
                    retVal = formatBalance(value);
                    if (isNegative) {
                        retVal = "-" + retVal;
                    }
                    break;
                // Outside a list the value is returned whole.
                case 9:
                    if (isShowList) {
                        if (value.length() > 6) {
                            retVal = value.substring(0, 6) + "…";
                        } else {
                            retVal = value;
                        }
                    } else {
                        retVal = value;
                    }
                    break;
                case 11: // 取冒号前的部分，并去掉"存管本地"
                    // Without ":", indexOf returns -1 and substring throws, so the catch returns
                    // the original value.
                    int d11 = value.indexOf(":");
                    retVal = value.substring(0, d11);
                    if (retVal.contains("存管本地")) {
                        retVal = retVal.replace("存管本地", "");
                    }


                    // In a list, text longer than 6 characters is cut to 6 and followed by an
                    // ellipsis.
                    if (isShowList) {
                        if (retVal.length() > 6) {
                            retVal = retVal.substring(0, 6) + "…";
                        }
                    }

                    break;
                case 20:
                    // formatTime returns null for lengths other than 5 or 6, and that null is
                    // returned to the caller.
                    retVal = formatTime(value);
                    break;
                default:
                    retVal = value;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            retVal = value;
        }

        return retVal;
    }

    /**
     * The sign is stripped, the magnitude scaled, and the sign added back. Up to 10000 the number
     * is printed by String.valueOf, so 5000 becomes "5000.0". Above that, formatDouble with count
     * 2 keeps one truncated decimal: 123456 becomes "12.3万" and 250000000 becomes "2.5亿".
     */
    public static String formatAmount(double d) {
        String retVal;
        boolean p = false;
        if (d < 0) {
            d *= -1;
            p = true;
        }
        if (d > 10000) {
            if (d > 100000000) {
                d = d / 100000000;
                retVal = formatDouble(2, String.valueOf(d)) + "亿";
            } else {
                d = d / 10000;
                retVal = formatDouble(2, String.valueOf(d)) + "万";
            }
        } else {
            retVal = String.valueOf(d);
        }
        if (p) {
            retVal = "-" + retVal;
        }
        return retVal;
    }

    /**
     * 对时分秒格式进行处理，如果传递进来的是92532（或092532），处理后变成9:25:32（或09:25:32）
     *
     * @param value 时分秒字符串
     * @return 格式化后的时间，长度不是5或6时返回null
     */
    private static String formatTime(String value) {
        String ret = null;
        if (value.length() == 6) {
            ret = value.substring(0, 2) + ":" + value.substring(2, 4) + ":" + value.substring(4);
        } else if (value.length() == 5) {
            ret = value.substring(0, 1) + ":" + value.substring(1, 3) + ":" + value.substring(3);
        }
        return ret;
    }

    /**
     * 对传递进来的字符串截取到小数点后count-1位（不四舍五入），不足补0，并返回处理后的值。
     *
     * @param count 小数点及其后位数的总长度
     * @param value 需要处理小数点的数据
     * @return 处理后的字符串
     */
    public static String formatDouble(int count, String value) {
        // count is the dot plus the decimals kept, and decimals are truncated, not rounded.
        // "3.14159" with 3 gives "3.14" and "3.1" gives "3.10". A value with no dot gets a dot and
        // count zeros, so "7" with 3 gives "7.000". value must not be null.
        String retVal;
        int dx = value.indexOf('.');
        if (dx != -1) {
            if (value.length() - dx == count) {
                retVal = value;
            } else if (value.length() - dx < count) {
                retVal = value;
                for (int i = 0; i < count - (value.length() - dx); i++) {
                    retVal += "0";
                }
            } else {
                retVal = value.substring(0, dx + count);
            }
        } else {
            retVal = value + ".";
            for (int j = 0; j < count; j++) {
                retVal += "0";
            }
        }
        return retVal;
    }

    /**
     * 根据fp中type的值设置TextView的文字颜色：买为红色，卖为绿色。
     *
     * @param textView 需要格式化的TextView
     * @param value    需要格式化的数据
     * @param fp       FuncParam对象
     */
    public static void FormatFuncParamType(TextView textView, String value, FuncParam fp) {
        // Only type 1 sets a color. "买" is checked first, so text containing both characters turns
        // red, and text with neither keeps its current color. 0xFF00B800 is an opaque green.
        switch (fp.getType()) {
            case 1:
                if (value.contains("买")) {
                    textView.setTextColor(Color.RED);
                } else if (value.contains("卖")) {
                    textView.setTextColor(0xFF00B800);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 将markType转化为相应的市场简称
     *
     * @param markType 市场类型标识
     * @return CharSequence
     */
    public static CharSequence getMarketName(CharSequence markType) {
        // String.equals is true only for String arguments, so a CharSequence that is not a String
        // always gives "". Unknown codes also give "".
        String ret = "";

        if ("1".equals(markType)) {
            ret = "沪A";
        } else if ("2".equals(markType)) {
            ret = "深A";
        } else if ("D".equals(markType)) {
            ret = "沪B";
        } else if ("H".equals(markType)) {
            ret = "深B";
        } else if ("9".equals(markType)) {
            ret = "三A";
        }

        return ret;
    }

    /**
     * 对传递进来的金额进行格式化处理（大于10000时带万或亿），并返回处理后的值。
     *
     * @param value 需要进行处理的value
     * @return 格式化后的金额
     */
    public static String formatBalance(String value) {
        // Double.parseDouble throws on null or non-numeric text; formatData's catch handles that
        // case.
        double d = Double.parseDouble(value);
        return formatBalance(d);
    }

    /**
     * 对传递进来的金额进行格式化处理（大于10000时带万或亿），并返回处理后的值。
     *
     * @param d 金额
     * @return 格式化后的金额
     */
    public static String formatBalance(double d) {
        // The thresholds are strict, and count 3 keeps two truncated decimals. 123456789 becomes
        // "1.23亿" and 5000 becomes "5000.00". Negative values are never scaled, so -50000 becomes
        // "-50000.00".
        String retVal;
        if (d > 10000) {
            if (d > 100000000) {
                retVal = formatDouble(3, String.valueOf(d / 100000000)) + "亿";
            } else {
                retVal = formatDouble(3, String.valueOf(d / 10000)) + "万";
            }
        } else {
            retVal = formatDouble(3, String.valueOf(d));
        }
        return retVal;
    }

    /**
     * 百分数格式化为xx.xx%，保留两位小数
     *
     * @param value 需要格式化的数值
     */
    public static String formatPrecent(double value) {
        return df.format(value);
    }


    /**
     * 获取当前日期，格式为 yyyy/M/d
     */
    public static String getStrDate() {

        // Month and day are not zero-padded; month 3 and day 5 end in "/3/5". MONTH counts from 0,
        // hence the +1.
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.YEAR) + "/"
                + (c.get(Calendar.MONTH) + 1) + "/"
                + c.get(Calendar.DATE);
    }

    public static String absPersent(String persent) {

        // Only one leading minus is removed: "-1.23" becomes "1.23". A lone "-" and null are
        // returned as they are.
        if (persent != null && persent.length() > 1 && persent.startsWith("-")) {
            return persent.substring(1);
        }
        return persent;
    }

    /**
     * 涨幅格式化为小数点后两位
     */
    public static DecimalFormat getPersentDecimalFormat() {
        // Returns the one shared instance, so a setting changed by one caller applies to all
        // others.
        return persentDecimalFormat;
    }

    public static double add(double v1, double v2) {
        // Going through Double.toString gives BigDecimal the shortest decimal form. add(0.1, 0.2)
        // returns 0.3, where plain double addition gives 0.30000000000000004.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    public static double sub(double v1, double v2) {
        // As in add: sub(0.3, 0.1) returns 0.2, where plain double subtraction gives
        // 0.19999999999999998.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).doubleValue();
    }

    public static boolean isIndex(int codeType) {
        // Returns false for every codeType.
        return false;
    }

    public static boolean isNum(String num) {
        boolean z = false;
        if (null != num && num.length() > 0) {
            // Accepts ASCII digits with an optional leading minus: "-12" is true, while "12.5", ""
            // and null are false. Because the loop skips index 0, a lone "-" is true. Non-ASCII
            // characters encode to bytes outside 48-57 and give false.
            byte[] numArray = num.getBytes();
            for (int i = 0; i < numArray.length; i++) {
                if (i == 0 && numArray[i] == '-') {
                    continue;
                }
                if (numArray[i] < 48 || numArray[i] > 57) {
                    return z;
                }
            }
            z = true;
        }
        return z;
    }

    public static String getMoneyTypeName(String moneyType) {
        // Blank input gives "". The comparison uses the untrimmed string, so " 0" also gives "".
        if (null != moneyType && moneyType.trim().length() > 0) {
            if ("0".equals(moneyType)) {
                return "人民币";
            } else if ("1".equals(moneyType)) {
                return "美元";
            } else if ("2".equals(moneyType)) {
                return "港币";
            }
        }
        return "";
    }

    public static boolean isContainLetter(String s) {
        boolean isContainLetter = false;
        // Character.isLetter counts any Unicode letter, including CJK characters. s must not be
        // null.
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetter(s.charAt(i))) {
                isContainLetter = true;
                break;
            }
        }
        return isContainLetter;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values half up: 10dp at density 2.75 is
        // 27.5, which becomes 28.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        // 28px at density 2.75 is 10.18; adding 0.5 and truncating gives 10.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 格式化买入卖出的交易量的显示,例:20000.00为20000 ,20000.01为20000.01
     **/
    public static String formatBuySellAmount(String pAmountStr) {
        // Only amounts whose decimals are all zeros lose them: "20000.00" becomes "20000", while
        // "20000.01" and "1.50" stay. matches() needs the whole string to fit the pattern. A
        // string starting with "." is skipped, because indexOf must be above 0.
        if (!TextUtils.isEmpty(pAmountStr) && pAmountStr.indexOf(".") > 0) {
            pAmountStr = pAmountStr.trim();
            Pattern pattern = Pattern.compile("\\d+([.]0+)");
            Matcher matcher = pattern.matcher(pAmountStr);
            if (matcher.matches()) {
                pAmountStr = pAmountStr.substring(0, pAmountStr.indexOf("."));
            }
        }
        return pAmountStr;
    }

    public static String getDate(long time) {
        Date date = new Date(time);
        // Always uses GMT+8, whatever the device's zone, so near midnight the yyyyMMdd result can
        // differ from the device's local date.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
        calendar.setTime(date);
        int mm = calendar.get(Calendar.MONTH) + 1;
        int dd = calendar.get(Calendar.DAY_OF_MONTH);
        return new StringBuilder().append(calendar.get(Calendar.YEAR))
                .append(mm > 9 ? Integer.toString(mm) : "0" + mm)
                .append(dd > 9 ? Integer.toString(dd) : "0" + dd).toString();
    }

    /**
     * 判断是否为空
     *
     * @param str - 字符串
     * @return boolean
     */
    public static boolean isTrimEmpty(CharSequence str) {
        // A string of only whitespace counts as empty.
        return str == null || TextUtils.isEmpty(str.toString().trim());
    }

    /**
     * 通过反射调用 view.setLayerType(View.LAYER_TYPE_SOFTWARE, null)，
     * 设置 View 使用 Software 渲染
     *
     * @param view 需要设置的View
     */
    @SuppressWarnings("all")
    public static void setViewUseSoftwareLayerType(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // The call goes through reflection, with the layer type selected by its constant.
                // Any failure is logged at verbose level and leaves the view unchanged.
                Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
                method.invoke(view, View.LAYER_TYPE_SOFTWARE, null);
            } catch (Throwable e) {
                Log.v("qii view", "not support setLayerType!");
            }
        }
    }

    /**
     * 通过反射调用 view.setLayerType(View.LAYER_TYPE_HARDWARE, null)，
     * 设置 View 使用 Hardware 渲染
     *
     * @param view 需要设置的View
     */
    @SuppressWarnings("all")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void setViewUseHardwareLayerType(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                // Same reflective call as setViewUseSoftwareLayerType, requesting the hardware
                // layer.
                Method method = view.getClass().getMethod("setLayerType", int.class, Paint.class);
                method.invoke(view, View.LAYER_TYPE_HARDWARE, null);
            } catch (Throwable e) {
                Log.v("qii view", "not support setLayerType!");
            }
        }
    }

    /**
     * @param view 需要查询的View
     * @return 返回 view 使用的 Render 类型
     */
    @SuppressWarnings("all")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static int getViewLayerType(View view) {
        // Returns 0, the value of View.LAYER_TYPE_NONE, when the API level is too low or the
        // reflective call fails.
        int ret = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            try {
                Method method = view.getClass().getMethod("getLayerType");
                Object object = method.invoke(view);
                if (object != null && object instanceof Integer) {
                    ret = ((Integer) object).intValue();
                }
            } catch (Throwable e) {
                Log.v("qii view", "not support setLayerType!");
            }
        }
        return ret;

    }

    /**
     * 将bitmap中将正方形转变为圆形
     *
     * @param bitmap 要转换的bitmap
     * @return 转换后的bitmap
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // r is the shorter side. The output keeps the source size, with a circle of diameter r at
        // its top-left. The whole source is scaled into that r-by-r square, and everything outside
        // the circle is transparent. For example, 200x100 gives a circle of diameter 100 in the
        // left half and a clear right half.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int r;
        if (width > height) {
            r = height;
        } else {
            r = width;
        }
        Bitmap backgroundBmp = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backgroundBmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        RectF rect = new RectF(0, 0, r, r);
        // The circle must be drawn before the xfermode is set. SRC_IN then draws bitmap pixels
        // only where the circle already covers the canvas.
        canvas.drawRoundRect(rect, r / 2, r / 2, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, null, rect, paint);
        return backgroundBmp;
    }

    public static Drawable getIconFromGMUICONDIR(String icon) {
        Drawable img = null;
        try {
            // Opens "gmu/gmu_icon/<icon>.png" from assets and returns null if it cannot be opened.
            InputStream input = CommonApplication.getInstance().getAssets().open(String.format("gmu/gmu_icon/%s.png", icon));
            img = new BitmapDrawable(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 从 www/splash 下读取指定文件名的图片
     *
     * @param originalName 文件名
     * @return Drawable，读取失败时为null
     */
    public static Drawable getPreSplashImageFromDir(String originalName) {
        Drawable img = null;
        try {
            CommonApplication.getInstance().getAssets().list("www/splash");
            // Returns null when the asset cannot be opened.
            InputStream input = CommonApplication.getInstance().getAssets().open(String.format("www/splash/%s", originalName));
            img = new BitmapDrawable(BitmapFactory.decodeStream(input));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 从 www/splash 下读取指定文件名的图片
     *
     * @param originalName 文件名
     * @return Bitmap，读取失败时为null
     */
    public static Bitmap getPreSplashImageFromDirPlus(Activity activity, String originalName) {
        Bitmap img = null;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int nowWidth = dm.widthPixels;
            int nowHeigth = dm.heightPixels;
            CommonApplication.getInstance().getAssets().list("www/splash");
            InputStream input = CommonApplication.getInstance().getAssets()
                    .open(String.format("www/splash/%s", originalName));
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass decodes only the bounds, filling options.outWidth and outHeight and
            // returning null. The stream is opened a second time because the first decode has read
            // it.
            options.inJustDecodeBounds = true;
            img = BitmapFactory.decodeStream(input, null, options);
            options.inJustDecodeBounds = false;
            input = CommonApplication.getInstance().getAssets()
                    .open(String.format("www/splash/%s", originalName));
            // If the screen is wider than the image, the image is decoded with default options.
            // Otherwise it is decoded with the options object, after its out fields are set to the
            // screen size and its purgeable and dither flags are changed. Any exception returns
            // null.
            if (nowWidth > options.outWidth) {
                // 屏幕比图片宽时直接解码
                img = BitmapFactory.decodeStream(input);
            } else {
                options.outWidth = nowWidth;
                options.outHeight = nowHeigth;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;
                img = BitmapFactory.decodeStream(input, null, options);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 从 www/splashtest 下读取指定文件名的图片
     *
     * @param originalName 文件名
     * @return Bitmap，读取失败时为null
     */
    public static Bitmap getPreSplashImageFromDirPlusTemp(Activity activity, String originalName) {
        Bitmap img = null;
        try {
            DisplayMetrics dm = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            int nowWidth = dm.widthPixels;
            int nowHeigth = dm.heightPixels;
            // Same two-pass decode as getPreSplashImageFromDirPlus, reading from "www/splashtest".
            CommonApplication.getInstance().getAssets().list("www/splashtest");
            InputStream input = CommonApplication.getInstance().getAssets()
                    .open(String.format("www/splashtest/%s", originalName));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            img = BitmapFactory.decodeStream(input, null, options);
            options.inJustDecodeBounds = false;
            input = CommonApplication.getInstance().getAssets()
                    .open(String.format("www/splashtest/%s", originalName));
            if (nowWidth > options.outWidth) {
                // 屏幕比图片宽时直接解码
                img = BitmapFactory.decodeStream(input);
            } else {
                options.outWidth = nowWidth;
                options.outHeight = nowHeigth;
                options.inPurgeable = true;
                options.inInputShareable = true;
                options.inDither = false;
                img = BitmapFactory.decodeStream(input, null, options);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * 创建纯色的多状态背景
     *
     * @param normalColor    正常状态背景颜色值
     * @param highLightColor 点击背景颜色值
     * @return StateListDrawable
     */
    @SuppressWarnings("deprecation")
    public static StateListDrawable createSelector(int normalColor, int highLightColor) {
        // StateListDrawable uses the first state set that matches, so pressed-and-enabled must
        // come before enabled alone. The empty set comes last and catches all other states, so a
        // disabled view also gets the normal color.
        StateListDrawable colorStateList = new StateListDrawable();
        ColorDrawable highLightDrawable = new ColorDrawable(highLightColor);
        ColorDrawable normalColorDrawable = new ColorDrawable(normalColor);
        colorStateList.addState(new int[]{android.R.attr.state_pressed,
                        android.R.attr.state_enabled}, highLightDrawable
        );
        colorStateList.addState(new int[]{android.R.attr.state_enabled}, normalColorDrawable);
        colorStateList.addState(new int[]{}, normalColorDrawable);
        return colorStateList;
    }


    /**
     * 该apk是否为debug模式
     *
     * @return true为debug模式，false为非debug模式
     */
    public static boolean isApkDebugable() {
        try {
            CommonApplication ctx = CommonApplication.getInstance();
            // Reads FLAG_DEBUGGABLE from the package's ApplicationInfo. Any lookup exception falls
            // through to false.
            PackageInfo pkginfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 1);
            if (pkginfo != null) {
                ApplicationInfo info = pkginfo.applicationInfo;
                return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception e) {
        }
        return false;
    }

}
