/*
 * Builds share requests for WeChat and Weibo from an Activity: plain text, a promo webpage card
 * with a bundled thumbnail, or a screenshot of the current window. The WeChat image paths scale a
 * bitmap to a thumbnail bounded by 130 pixels. For screenshots they also write a full image
 * bounded by 480x800. These are written as PNG files on external storage, the thumbnail bytes are
 * attached, and one SendMessageToWX.Req is sent with the caller's type as its scene. Both image
 * helpers can recycle the bitmap they receive, so each step replaces the bitmap with its scaled or
 * encoded result. Failures are reported through QIINotificationHelper messages or printed stack
 * traces, never thrown to the caller.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.interfaces.QiiSocialInterfaceImpl;
import com.wellebex.quote.model.Stock;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.HashMap;

public class SocialTool {
    /**
     * Bound, in pixels, for both sides of the WeChat thumbnail; getThumbBitmap keeps the aspect
     * ratio, so one side usually comes out smaller.
     */
    private static final int WX_THUMB_SIZE = 130;

    /**
     * Fixed paths in the external storage root; every share overwrites the same two files, and
     * WXImageObject refers to WX_FILE by path, so the full image must be written there before
     * sendReq.
     */
    private static final String WX_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiipro_wx_share.png";
    private static final String WX_THUMB_FILE = Environment.getExternalStorageDirectory().getAbsolutePath() + "/qiipro_wx_share_thumb.png";

    /**
     * 微信分享文字
     *
     * @param at
     * @param type
     * @param shareMsg
     */
    public static void shareTextToWeiXin(Activity at, int type, String shareMsg) {
        // The text is set through the constructor and the field, and is repeated as the message
        // description.
        WXTextObject textObj = new WXTextObject(shareMsg);
        textObj.text = shareMsg;

        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.mediaObject = textObj;
        msg.description = shareMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current millisecond time as a string; two requests made in the
        // same millisecond share an id.
        req.transaction = "" + System.currentTimeMillis();
        req.message = msg;
        // type is passed straight through as the WeChat scene value chosen by the caller.
        req.scene = type;

        // A new API instance is created and registered with the configured app id on every call,
        // before sending.
        IWXAPI aWxApi = WXAPIFactory.createWXAPI(at, QIIConfig.QII_APP_ID_WX);
        aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);

        // sendReq returns false when the request could not be handed to WeChat; only that case
        // shows the failure message.
        boolean result = aWxApi.sendReq(req);

        if (!result)
            QIINotificationHelper.showMessage("微信分享失败");

    }

    /**
     * 分享到微信 自选股
     *
     * @param at
     * @param s
     * @param type
     * @param isBarCode
     * @param mShareMsg
     */
    public static void shareToWeiXin(Activity at, Stock s, int type,
                                     boolean isBarCode, String mShareMsg) {
        Bitmap weixiBitMap = null;
        WXMediaMessage wxMediaMessage = null;

        // isBarCode selects the promo webpage card built from bundled resources; otherwise the
        // current screen is shared as an image.
        if (isBarCode) {
            try {
                weixiBitMap = BitmapFactory.decodeResource(at.getResources(),
                        R.drawable.qii_recommented_product);
                // Scales the bundled drawable to fit 130x130 and recycles the decoded original, so
                // only the scaled bitmap is used from here on.
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                // The thumbnail file is written here, but the webpage message itself carries the
                // image only through thumbData.
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);

                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = at.getString(R.string.qii_apk_download_url);
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.title = at.getString(R.string.app_name_cn);
                wxMediaMessage.description = at.getString(R.string.qii_recommend_product_default_content);
                // bmpToByteArray recycles weixiBitMap after encoding it, so this is the last use
                // of that bitmap.
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("微信分享异常!");
                e.printStackTrace();
                // Any failure while building the message ends the share before WeChat is
                // contacted.
                return;
            }
        } else {
            try {
                weixiBitMap = getScreenShot(at);
                // Fits the screenshot into 480x800 while keeping its proportions. For example, a
                // 1080x1857 capture gives 1080/480=2 and 1857/800=2 in integer division. Because
                // 2>2 is false, the width becomes 1080*800/1857=465, and the result is 465x800.
                weixiBitMap = getThumbBitmap(weixiBitMap, 480, 800, true);
                // Writes the full image to WX_FILE, the path that imgObj.imagePath points to
                // below.
                saveBitmapToFile(weixiBitMap);

                // Second pass shrinks the 465x800 image to fit 130x130: 465/130=3 and 800/130=6,
                // so width = 465*130/800 = 75, giving 75x130. The 465x800 bitmap is recycled only
                // after WX_FILE has been written.
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);

                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = WX_FILE;

                wxMediaMessage = new WXMediaMessage(imgObj);
                // With a stock, the card shows its name and code plus the previous close; without
                // one, the app name fills both title and description.
                if (null != s) {
                    wxMediaMessage.title = s.getStockName() + "   " + s.getStockcode();
                    wxMediaMessage.description = "昨收: " + s.getPreClosePrice();
                } else {
                    wxMediaMessage.title = at.getString(R.string.app_name_cn);
                    wxMediaMessage.description = wxMediaMessage.title;
                }
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("微信分享异常!");
                e.printStackTrace();
                return;
            }
        }

        try {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = wxMediaMessage;
            req.scene = type;
            IWXAPI aWxApi = WXAPIFactory.createWXAPI(at, QIIConfig.QII_APP_ID_WX);
            // Installation is checked before registering; if WeChat is missing the user sees a
            // prompt and no request is sent.
            if (!aWxApi.isWXAppInstalled()) {
                QIINotificationHelper.showMessage("请确认您手机上已安装微信");
                return;
            }
            aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
            boolean result = aWxApi.sendReq(req);
            if (!result)
                QIINotificationHelper.showMessage("微信分享失败");
        } catch (Exception e) {
            QIINotificationHelper.showMessage("微信分享异常!");
            e.printStackTrace();
        }
    }

    /**
     * 分享到微信（带链接）
     *
     * @param at
     * @param url
     * @param s
     * @param type
     * @param isBarCode
     * @param mShareMsg
     */
    public static void shareToWeiXinWithURL(Activity at, String url, Stock s,
                                            int type, boolean isBarCode, String mShareMsg) {
        // Follows the same flow as shareToWeiXin; the only difference is that the webpage card
        // opens the caller's url instead of the download url resource.
        Bitmap weixiBitMap = null;
        WXMediaMessage wxMediaMessage = null;

        if (isBarCode) {
            try {
                weixiBitMap = BitmapFactory.decodeResource(at.getResources(),
                        R.drawable.qii_recommented_product);
                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);

                WXWebpageObject wxWebpageObject = new WXWebpageObject();
                wxWebpageObject.webpageUrl = url;
                wxMediaMessage = new WXMediaMessage(wxWebpageObject);
                wxMediaMessage.title = at.getString(R.string.app_name_cn);
                wxMediaMessage.description = at.getString(R.string.qii_recommend_product_default_content);
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("微信分享异常!");
                e.printStackTrace();
                return;
            }
        } else {
            try {
                weixiBitMap = getScreenShot(at);
                weixiBitMap = getThumbBitmap(weixiBitMap, 480, 800, true);
                saveBitmapToFile(weixiBitMap);

                weixiBitMap = getThumbBitmap(weixiBitMap, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                saveBitmapToFile(weixiBitMap, WX_THUMB_FILE);

                WXImageObject imgObj = new WXImageObject();
                imgObj.imagePath = WX_FILE;

                wxMediaMessage = new WXMediaMessage(imgObj);
                if (null != s) {
                    wxMediaMessage.title = s.getStockName() + "   " + s.getStockcode();
                    wxMediaMessage.description = "昨收: " + s.getPreClosePrice();
                } else {
                    wxMediaMessage.title = at.getString(R.string.app_name_cn);
                    wxMediaMessage.description = wxMediaMessage.title;
                }
                wxMediaMessage.thumbData = bmpToByteArray(weixiBitMap, true);
            } catch (Exception e) {
                QIINotificationHelper.showMessage("微信分享异常!");
                e.printStackTrace();
                return;
            }
        }

        // Sending matches shareToWeiXin: install check, then registration, then sendReq, with
        // exceptions printed and reported by a message.
        try {
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = "" + System.currentTimeMillis();
            req.message = wxMediaMessage;
            req.scene = type;
            IWXAPI aWxApi = WXAPIFactory.createWXAPI(at, QIIConfig.QII_APP_ID_WX);
            if (!aWxApi.isWXAppInstalled()) {
                QIINotificationHelper.showMessage("请确认您手机上已安装微信");
                return;
            }
            aWxApi.registerApp(QIIConfig.QII_APP_ID_WX);
            boolean result = aWxApi.sendReq(req);
            if (!result)
                QIINotificationHelper.showMessage("微信分享失败");
        } catch (Exception e) {
            QIINotificationHelper.showMessage("微信分享异常!");
            e.printStackTrace();
        }
    }

    /**
     * Overload that always targets WX_FILE, the path read through WXImageObject.
     */
    private static boolean saveBitmapToFile(Bitmap bmp) {
        return saveBitmapToFile(bmp, WX_FILE);
    }

    private static boolean saveBitmapToFile(Bitmap bmp, String filePath) {
        boolean saved = false;
        try {
            // Creates or truncates the file at filePath; without external storage write access
            // this throws, and false is returned.
            FileOutputStream out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.flush();
            out.close();

            Log.i("qiipro_wx_share", "已经保存");
            saved = true;

        } catch (Exception e) {
        }

        // true only when compress, flush and close all completed without an exception.
        return saved;
    }

    /**
     * 分享到微博 自选
     *
     * @param activity
     * @param s
     * @param isBarCode
     * @param mShareMsg
     */
    public static void shareToWeibo(Activity activity, Stock s,
                                    boolean isBarCode, String mShareMsg) {
        // All failures in this method are caught and only printed.
        try {
            String recommProdStr = "";
            Bitmap shareBp = null;

            // Barcode mode shares the bundled promo picture with the default recommendation text;
            // otherwise it shares a screenshot with mShareMsg.
            if (isBarCode) {
                shareBp = QiiSsContant.getBitmapByLocalPictureName(activity,
                        "qii_recommented_product");
                recommProdStr = activity.getString(R.string.qii_recommend_product_default_content);
            } else {
                shareBp = getScreenShot(activity);
            }
            QiiSocialInterfaceImpl ss = new QiiSocialInterfaceImpl();
            // The topic text comes from the hybrid config entry main_topic and is passed as the
            // first text argument of the share call.
            String text = HybridApplication.getInstance(activity).getConfig().getConfigByKey("main_topic");
            HashMap<String, Object> param = new HashMap<String, Object>();
            // Stock fields go into param only when s is present; stocktype is the code type
            // converted to a string.
            if (s != null) {
                param.put("stockcode", s.getStockcode());
                param.put("stockname", s.getStockName());
                param.put("stocktype", String.valueOf(s.getCodeType()));
            }

            // The picture is not handed to shareToWeibo, whose image argument is null; it is
            // stored under the key share_pic beforehand.
            HybridApplication.getInstance(activity).getCore()
                    .writeAppDataForKey("share_pic", shareBp);
            // When checkScAuth fails, checkAuth is called with 1, an empty string and the stock,
            // and nothing is shared in this call.
            if (QiiSsContant.checkScAuth(activity.getApplicationContext())) {
                if (isBarCode) {
                    ss.shareToWeibo(activity, text, recommProdStr, null, param);
                } else {
                    ss.shareToWeibo(activity, text, mShareMsg, null, param);
                }

            } else {
                QiiSsContant.checkAuth(activity, 1, "", s);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕截图
     *
     * @param activity
     * @return
     */
    private static Bitmap getScreenShot(Activity activity) {
        // Captures the decor view through its drawing cache, then crops off the rows above
        // frame.top.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenBitmap = view.getDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is used as the status bar height.
        int statusBarHeight = frame.top;

        int screenW = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The crop spans the display width and the display height minus that top; e.g. a 1080x1920
        // display with frame.top 63 gives 1080x1857. The crop is taken before destroyDrawingCache
        // releases the cache.
        screenBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, screenW, (activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight));
        view.destroyDrawingCache();
        return screenBitmap;
    }

    /**
     * 微信分享比例
     *
     * @param bmp
     * @param thumbWidth
     * @param thumbHeight
     * @param needRecycle
     * @return
     */
    private static Bitmap getThumbBitmap(Bitmap bmp, int thumbWidth,
                                         int thumbHeight, boolean needRecycle) {
        // Keeps the aspect ratio: the side whose size is larger relative to its bound is set to
        // that bound, and the other side is scaled to match.
        int screenW = bmp.getWidth();
        int screenH = bmp.getHeight();
        // The ratios here use integer division, so truncated-equal ratios take the else branch, as
        // in the 480x800 and 130x130 traces in shareToWeiXin.
        if (screenW / thumbWidth > screenH / thumbHeight) {// 图片比例偏宽
            thumbHeight = (int) ((screenH * 1.0) * thumbWidth / screenW);
        } else {
            thumbWidth = (int) ((screenW * 1.0) * thumbHeight / screenH);
        }

        // filter=false scales without bilinear filtering.
        Bitmap thumbImg = Bitmap.createScaledBitmap(bmp, thumbWidth,
                thumbHeight, false);

        // When needRecycle is true, the caller must not use the input bitmap again.
        if (needRecycle) {
            bmp.recycle();
        }

        return thumbImg;
    }

    /**
     * 微信转义图片格式
     *
     * @param bmp
     * @param needRecycle
     * @return
     */
    private static byte[] bmpToByteArray(final Bitmap bmp,
                                         final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Encodes as PNG at quality 100; these bytes become the WeChat thumbData.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        // The bytes are read after the bitmap is recycled; compress has already written them into
        // the stream.
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
