/*
 * Wraps the Weibo share SDK for one Activity. initiateAndregisterApp must run first, because every
 * check and send call goes through mWeiboShareAPI, which starts as null. The text, image and
 * webpage parts are kept in fields. The set methods fill these fields, and sendMultiMessage
 * attaches whichever parts its flags select. The sendMultiMessageBy methods rebuild the selected
 * parts themselves, from a screenshot, a caller bitmap, or two caller bitmaps, and leave them in
 * the fields. Each send wraps the parts in a WeiboMultiMessage, tags it with a millisecond
 * timestamp and passes it to Weibo through mActivity.
 */
package com.wellebex.qii.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;

import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;

public class XinglangweiboUtils {

    private IWeiboShareAPI mWeiboShareAPI = null;
    private Activity mActivity = null;
    /**
     * Bound for the shared screenshot image: getThumbBitmap fits the capture inside 1920x1920,
     * which can enlarge a smaller capture.
     */
    private static final int WX_THUMB_SIZE = 1920;
    private TextObject textObject;
    private ImageObject imageObject;
    private WebpageObject mediaObject;

    public XinglangweiboUtils(Activity at) {
        mActivity = at;
    }

    /**
     * 初始化并注册到新浪微博
     */
    public void initiateAndregisterApp() {
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, "YOUR_WEIBO_APP_KEY");
        // Registration happens right after creation; every later call expects both steps to have
        // run.
        mWeiboShareAPI.registerApp();
    }

    /**
     * 检测新浪微博是否已安装
     *
     * @return 返回值boolean
     */
    public Boolean checkXinglangweiboIsInstalled() {
        // Throws NullPointerException if initiateAndregisterApp has not been called.
        return mWeiboShareAPI.isWeiboAppInstalled();
    }

    /**
     * 以下为设置各种混合、纯广播等数据
     * 设置文字（广播、混合）
     */
    public void setTextObj(String text, String actionUrl) {
        textObject = new TextObject();
        textObject.text = text;
        textObject.actionUrl = actionUrl;
    }

    /**
     * 设置图片（广播、混合）
     */
    public void setImageObject(String actionUrl, Bitmap bmp) {
        imageObject = new ImageObject();
        imageObject.actionUrl = actionUrl;
        imageObject.setImageObject(bmp);
    }

    /**
     * 设置网页（广播、混合）
     */
    public void setWebpageObj(String identify, String title, String description, Bitmap bmp, String actionUrl, String defaultText) {
        mediaObject = new WebpageObject();
        mediaObject.identify = identify;
        mediaObject.title = title;
        mediaObject.description = description;
        mediaObject.setThumbImage(bmp);
        mediaObject.actionUrl = actionUrl;
        mediaObject.defaultText = defaultText;
    }

    /**
     * 分享已设置的内容
     */
    public void sendMultiMessage(boolean hasText, boolean hasImage, boolean hasWebpage) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            // A flag that is true when its setter was never called attaches null; a part left over
            // from an earlier sendMultiMessageBy call is sent again.
            weiboMessage.textObject = textObject;
        }

        if (hasImage) {
            weiboMessage.imageObject = imageObject;
        }

        if (hasWebpage) {
            weiboMessage.mediaObject = mediaObject;
        }

        // 初始化发送消息的请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());// 用transaction唯一标识一个请求
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        weiboMessage.checkArgs();
        // The request always goes out through mActivity, not through any activity passed to the
        // send methods.
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    /**
     * 图片默认为截屏
     */
    public void sendMultiMessageByDefaultScreenImageView(Activity activity, boolean hasText, boolean hasImage, boolean hasWebpage, String text, String shareURL) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            // Each selected part is rebuilt here and also stored in its field, replacing anything
            // set through the setters.
            textObject = new TextObject();
            textObject.text = text;
            textObject.actionUrl = shareURL;
            weiboMessage.textObject = textObject;
        }

        if (hasImage) {
            imageObject = new ImageObject();
            imageObject.actionUrl = shareURL;
            // The screenshot is fitted into 1920x1920. For example, with 1080x1857, 0.5625 <
            // 0.967, so width = 1080*1920/1857 = 1116, giving 1116x1920.
            Bitmap bmp = getScreenShot(activity);
            bmp = getThumbBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
            imageObject.setImageObject(bmp);
            weiboMessage.imageObject = imageObject;
        }

        if (hasWebpage) {
            mediaObject = new WebpageObject();
            // Each webpage part gets a fresh GUID as its identify; title, description and
            // defaultText are left empty.
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = "";
            mediaObject.description = "";
            // A second, separate screenshot is taken for the webpage thumbnail and fitted into
            // 200x200; e.g. 1080x1857 becomes 116x200.
            Bitmap bmp = getScreenShot(activity);
            bmp = getThumbBitmap(bmp, 200, 200, true);
            mediaObject.setThumbImage(bmp);
            mediaObject.actionUrl = shareURL;
            mediaObject.defaultText = "";
            weiboMessage.mediaObject = mediaObject;
        }

        // 初始化发送消息的请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());// 用transaction唯一标识一个请求
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        weiboMessage.checkArgs();
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    /**
     * 图片为使用者自定义
     */
    public void sendMultiMessageByCustomImageView(Activity activity, boolean hasText, boolean hasImage, boolean hasWebpage, String text, String shareURL, Bitmap custombmp) {
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            textObject = new TextObject();
            textObject.text = text;
            textObject.actionUrl = shareURL;
            weiboMessage.textObject = textObject;
        }

        if (hasImage) {
            imageObject = new ImageObject();
            imageObject.actionUrl = shareURL;
            // The caller's bitmap is attached unscaled; only the webpage thumbnail comes from a
            // screenshot of activity.
            imageObject.setImageObject(custombmp);
            weiboMessage.imageObject = imageObject;
        }

        if (hasWebpage) {
            mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = "";
            mediaObject.description = "";
            // getThumbBitmap recycles the screenshot after scaling, so only the result bounded by
            // 200x200 is kept.
            Bitmap bmp = getThumbBitmap(getScreenShot(activity), 200, 200, true);
            mediaObject.setThumbImage(bmp);
            mediaObject.actionUrl = shareURL;
            mediaObject.defaultText = "";
            weiboMessage.mediaObject = mediaObject;
        }

        // 初始化发送消息的请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());// 用transaction唯一标识一个请求
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        weiboMessage.checkArgs();
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    /**
     * 图片及缩略图均为使用者自定义
     */
    public void sendMultiMessageByCustomDoubleImageView(boolean hasText, boolean hasImage, boolean hasWebpage, String text, String shareURL, Bitmap custombmp1, Bitmap custombmp2) {
        // Takes no Activity of its own: custombmp1 becomes the image and custombmp2 the webpage
        // thumbnail, both used as given.
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        if (hasText) {
            textObject = new TextObject();
            textObject.text = text;
            textObject.actionUrl = shareURL;
            weiboMessage.textObject = textObject;
        }

        if (hasImage) {
            imageObject = new ImageObject();
            imageObject.actionUrl = shareURL;
            imageObject.setImageObject(custombmp1);
            weiboMessage.imageObject = imageObject;
        }

        if (hasWebpage) {
            mediaObject = new WebpageObject();
            mediaObject.identify = Utility.generateGUID();
            mediaObject.title = "";
            mediaObject.description = "";
            mediaObject.setThumbImage(custombmp2);
            mediaObject.actionUrl = shareURL;
            mediaObject.defaultText = "";
            weiboMessage.mediaObject = mediaObject;
        }

        // 初始化发送消息的请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());// 用transaction唯一标识一个请求
        request.multiMessage = weiboMessage;

        // 发送请求消息到微博，唤起微博分享界面
        weiboMessage.checkArgs();
        mWeiboShareAPI.sendRequest(mActivity, request);
    }

    /**
     * 获取屏幕截图
     *
     * @param activity
     * @return
     */
    public static Bitmap getScreenShot(Activity activity) {
        // Uses the decor view's drawing cache, cropped below frame.top to the display width and
        // the remaining display height.
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap screenBitmap = view.getDrawingCache();
        Rect frame = new Rect();
        view.getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        int screenW = activity.getWindowManager().getDefaultDisplay().getWidth();
        screenBitmap = Bitmap.createBitmap(screenBitmap, 0, statusBarHeight, screenW, (activity.getWindowManager().getDefaultDisplay().getHeight() - statusBarHeight));
        view.destroyDrawingCache();
        return screenBitmap;
    }

    /**
     * 按比例缩放图片
     *
     * @param bmp
     * @param thumbWidth
     * @param thumbHeight
     * @param needRecycle
     * @return
     */
    public static Bitmap getThumbBitmap(Bitmap bmp, int thumbWidth,
                                        int thumbHeight, boolean needRecycle) {
        // The ratios are compared as doubles; e.g. 1100x1650 into 480x800 gives 2.29 > 2.06, so
        // height = 1650*480/1100 = 720 and the result is 480x720.
        int screenW = bmp.getWidth();
        int screenH = bmp.getHeight();
        if ((screenW * 1.0) / thumbWidth > (screenH * 1.0) / thumbHeight) {// 图片比例偏宽
            thumbHeight = (int) ((screenH * 1.0) * thumbWidth / screenW);
        } else {
            thumbWidth = (int) ((screenW * 1.0) * thumbHeight / screenH);
        }

        // filter=false scales without bilinear smoothing.
        Bitmap thumbImg = Bitmap.createScaledBitmap(bmp, thumbWidth, thumbHeight, false);
        // After recycling, the caller must switch to the returned bitmap.
        if (needRecycle) {
            bmp.recycle();
        }

        return thumbImg;
    }

}
