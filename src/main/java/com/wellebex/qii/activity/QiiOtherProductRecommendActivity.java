/*
 * Shows a product recommendation screen with three share icons, all handled by one click listener.
 * Each tap starts a share to the matching target and then posts a share event to the server. The
 * Sina Weibo helper is built and registered in onCreate, before onInitActivity inflates the layout
 * and loadView wires the icons, so it exists by the time any icon can be tapped. Results from the
 * Weibo client arrive in onResponse, which turns the error code into a toast using the context
 * stored in onInitActivity.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.qii.R;
import com.wellebex.qii.fragment.FragmentLightGmu;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.SocialTool;
import com.wellebex.qii.tools.Tool;
import com.wellebex.qii.tools.XinglangweiboUtils;
import com.wellebex.quote.model.Stock;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiOtherProductRecommendActivity extends FragmentLightGmu implements
        IWeiboHandler.Response{
    public static final String TAG = QiiOtherProductRecommendActivity.class
            .getName();
    private Context mContext;

    private ImageView mProductRecommendWeixiIV;
    private ImageView mProductRecommendSinaWeiboIV;
    private ImageView mProductRecommendFriendIV;
    private String shareURL, shareText;
    private XinglangweiboUtils mXinglangweiboUtils;
    /**
     * The views are told apart by id. The Weixin icon passes 0 and the friend icon passes 1 as the
     * session argument to shareToWeiXin. In all three cases the server event is posted right after
     * the share call returns, whether or not the user finishes the share.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        public void onClick(View paramView) {
            switch (paramView.getId()) {
                default:
                    break;
                case R.id.ProductRecommendSinaWeiboIV:
                    shareToXinlangWeibo();
                    sendShareEventToServer();
                    break;
                case R.id.ProductRecommendFriendIV:
                    shareToWeiXin(1);
                    sendShareEventToServer();
                    break;
                case R.id.ProductRecommendWeixinIV:
                    shareToWeiXin(0);
                    sendShareEventToServer();
                    break;
            }
        }
    };

    // 向服务器发送分享事件信息
    void sendShareEventToServer() {
        // A request is posted only when a non-empty hsid is available; otherwise nothing is sent.
        // The body holds the hsid and the app id from Tool.getAppId(). The function id goes in
        // both id arguments and the last argument is null. A JSONException from put is caught and
        // printed, so the caller never sees it.
        try {
            String hsid = QIIConfig.getHsid();
            if (!TextUtils.isEmpty(hsid)) {
                JSONObject params = new JSONObject();
                params.put("hsid", hsid);
                params.put("src", Tool.getAppId());
                String funcId = "140001";
                QIIHttpPost.sendAsyncPostRequest(getActivity(), funcId,
                        funcId, params, null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 微博微博分享的接口实例
     */
    private IWeiboShareAPI mWeiboShareAPI = null;

    protected void onNewIntent(Intent intent) {
        // 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
        // 来接收微博客户端返回的数据
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Codes 0, 1 and 2 show the success, cancel and failure toasts; the failure toast appends
        // errMsg. Any other code shows nothing. It relies on mContext having been set in
        // onInitActivity.
        switch (baseResp.errCode) {
            case 0:
                Toast.makeText(mContext, "分享成功", Toast.LENGTH_LONG).show();
                break;
            case 1:
                Toast.makeText(mContext, "取消分享", Toast.LENGTH_LONG).show();
                break;
            case 2:
                Toast.makeText(mContext,
                        "分享失败" + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
    }

    /**
     * 文本对象
     */
    private TextObject getTextObj() {
        TextObject textObject = new TextObject();
        textObject.text = "Hopes特供——让移动金融应用创新变简单";
        textObject.actionUrl = "http://portal.example/apps/quick_setup-test/index.html#/detail/com.example.mpaas";
        return textObject;
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // Built with the host activity and registered at once, so the install check and the send
        // in shareToXinlangWeibo can use it later.
        mXinglangweiboUtils = new XinglangweiboUtils(getActivity());
        mXinglangweiboUtils.initiateAndregisterApp();
    }

    @Override
    protected void onInitActivity(Bundle paramBundle, JSONObject paramJSONObject) {
        // The layout must be set before loadView, because findViewById finds nothing until then.
        setContentView(R.layout.activity_qii_other_product_recommend);
        mContext = getActivity();
        mPrimaryTitle = getString(R.string.qii_recommend_product_title);
        loadView();
    }

    private void loadView() {
        // The ids must exist in activity_qii_other_product_recommend; a missing one gives null
        // here and a NullPointerException when its listener is set below.
        mProductRecommendWeixiIV = (ImageView) findViewById(R.id.ProductRecommendWeixinIV);
        mProductRecommendSinaWeiboIV = (ImageView) findViewById(R.id.ProductRecommendSinaWeiboIV);
        mProductRecommendFriendIV = (ImageView) findViewById(R.id.ProductRecommendFriendIV);
        mProductRecommendWeixiIV.setOnClickListener(mOnClickListener);
        mProductRecommendSinaWeiboIV.setOnClickListener(mOnClickListener);
        mProductRecommendFriendIV.setOnClickListener(mOnClickListener);
    }

    /**
     * session comes from the click listener (0 or 1). The other arguments are fixed as null, true
     * and an empty string.
     */
    protected void shareToWeiXin(int session) {
        SocialTool.shareToWeiXin(this.getActivity(), null, session, true, "");
    }

    protected void shareToWeibo(Stock stock) {
        SocialTool.shareToWeibo(this.getActivity(), stock, true, "");
    }

    /**
     * 分享到新浪微博
     **/
    public void shareToXinlangWeibo() {
        // If Weibo is not installed, only a message is shown. Otherwise the fields are set again
        // and the drawable is decoded into a new Bitmap on every call, then sent with the text and
        // URL through the helper.
        if (!mXinglangweiboUtils.checkXinglangweiboIsInstalled()) {
            QIINotificationHelper.showMessage("请确认您手机上已安装新浪微博");
        } else {
            shareURL = "http://portal.example/apps/quick_setup-test/index.html#/detail/com.example.mpaas";
            shareText = "Hopes特供——让移动金融应用创新变简单";
            Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
                    R.drawable.qii_recommented_product);
            mXinglangweiboUtils.sendMultiMessageByCustomImageView(getActivity(),
                    true, true, true, shareText, shareURL, bmp);
        }

    }

    @Override
    protected View getContentView(LayoutInflater inflater, ViewGroup container,
                                  Bundle savedInstanceState) {
        // Delegates to the no-argument getContentView of the base class instead of inflating from
        // the given inflater.
        return this.getContentView();
    }
}
