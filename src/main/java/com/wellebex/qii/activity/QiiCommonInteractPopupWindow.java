/*
 * Pops up a window for writing a text reply under a parent item, sized to the screen width less 50
 * pixels and two thirds of the screen height. The constructor inflates the layout, attaches one
 * click listener to the close, send, picture and audio views, and opens the soft keyboard on the
 * text field. Send builds a JSON request and posts it asynchronously through QIIHttpPost, passing
 * along the caller's Handler, and the window is dismissed right after the attempt. The function
 * id, request flag and extra fields depend on which activity hosts the popup.
 */
package com.wellebex.qii.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.utils.StringUtil;
import com.wellebex.qii.R;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiCommonInteractPopupWindow extends PopupWindow {

    private Activity mContext;
    private EditText mInteractReplyEt;
    private Button mInteractReplyCloseBtn;
    private Button mInteractReplySendBtn;
    private LayoutInflater mInflater;
    /**
     * Sent as parent_id so the reply is attached to that item.
     */
    private int mParentId;
    /**
     * Not used here directly; handed to QIIHttpPost with each send.
     */
    private Handler mHandler;
    private ImageView mInteractReplyPicIv;
    /**
     * Stock fields for a recommendation reply; left null when the caller passes null and read only
     * when the host is QiiQuoteRecommendStockActivity.
     */
    private HashMap<String, Object> mRecommendInfo;
    private ImageView mInteractReplyAudioIV;
    private ImageView mInteractReplyPicShowIv;
    private ImageView mInteractReplyAudioShowIV;

    public QiiCommonInteractPopupWindow(Activity act, Handler handler, int parentId, HashMap<String, Object> mInteractRecommendInfo) {
        super(act);
        mContext = act;
        mHandler = handler;
        mParentId = parentId;
        if(mInteractRecommendInfo!=null){
            mRecommendInfo = mInteractRecommendInfo;
        }
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View interactView = mInflater.inflate(R.layout.qii_common_interact_reply_popwindow, null);
        mInteractReplyEt = (EditText) interactView.findViewById(R.id.InteractReplyContentET);
        mInteractReplyCloseBtn = (Button) interactView.findViewById(R.id.InteractReplyCloseBtn);
        mInteractReplySendBtn = (Button) interactView.findViewById(R.id.InteractReplySendBtn);
        mInteractReplyPicIv = (ImageView) interactView.findViewById(R.id.InteractReplyPicIv);
        mInteractReplyAudioIV = (ImageView) interactView.findViewById(R.id.InteractReplyAudioIV);
        mInteractReplyPicShowIv = (ImageView) interactView.findViewById(R.id.InteractReplyPicShowIv);
        mInteractReplyAudioShowIV = (ImageView) interactView.findViewById(R.id.InteractReplyAudioShowIV);
        mInteractReplyCloseBtn.setOnClickListener(btnOnClickListener);
        mInteractReplySendBtn.setOnClickListener(btnOnClickListener);
        mInteractReplyPicIv.setOnClickListener(btnOnClickListener);
        mInteractReplyAudioIV.setOnClickListener(btnOnClickListener);
        // The keyboard request is made on the text field before the content view is set and the
        // window is shown.
        QiiSsContant.autoOpenSoftKeyboard(mInteractReplyEt);
        this.setContentView(interactView);
        // Example: a 1080 by 1920 screen gives a width of 1030 and a height of 1920 * 2 / 3 =
        // 1280, using integer division.
        int screenWidth = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        int screenHight = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        this.setWidth(screenWidth-50);
        this.setHeight(screenHight * 2 / 3);
        // Focusable lets the text field receive keyboard input inside the popup.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
    }

    /**
     * 功能：按钮点击事件响应
     */
    private View.OnClickListener btnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The picture and audio views share this listener but fall to the default branch, so
            // tapping them does nothing here.
            switch (v.getId()) {
                case R.id.InteractReplySendBtn: //提交回复信息
                    sendInteractReplyRequest();
                    // Dismissed whether the send went out, failed validation or was redirected to
                    // login.
                    dismiss();
                    break;
                case R.id.InteractReplyCloseBtn: //关闭回复弹出框
                    dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    protected void sendInteractReplyRequest() {
        String contents = mInteractReplyEt.getText().toString();
        // Empty input shows a toast and sends nothing.
        if (!checkInput(contents)) {
            QiiSsContant.showToast(mContext,"\u56de\u590d\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a,\u8bf7\u8f93\u5165\u56de\u590d\u5185\u5bb9!");
        } else {
            JSONObject reqParamObj = new JSONObject();
            try {
                // Without a valid login the register/login screen opens instead and the typed
                // content is not sent.
                if(QiiSsContant.checkLoginAuth(mContext)){
                    // These defaults apply to any host activity other than the two checked below.
                    String functionId = "40002"; //针对意见反馈回复使用的接口
                    String reqestFlag = "reply_Feedback_";
                    // A stock recommendation host switches to id 50002 and copies four stock
                    // fields from the map; with a null map those fields are omitted.
                    if(mContext instanceof QiiQuoteRecommendStockActivity){
                        functionId = "50002"; //针对股票推荐回复使用的接口
                        reqestFlag = "reply_Recommend_stock_";
                        if(mRecommendInfo != null){
                            reqParamObj.put("stock_code", mRecommendInfo.get("stock_code"));
                            reqParamObj.put("stock_type", mRecommendInfo.get("stock_type"));
                            reqParamObj.put("reference_price", mRecommendInfo.get("reference_price"));
                            reqParamObj.put("up_low_flag", mRecommendInfo.get("up_low_flag"));
                        }
                    }else if(mContext instanceof QiiOtherFeedBackActivity){
                        functionId = "40002"; //针对意见反馈回复使用的接口
                        reqestFlag = "reply_Feedback_";
                        // A feedback host keeps id 40002 and adds an empty title field.
                        reqParamObj.put("title", ""); // 意见反馈回复时的title为空
                    }
                    // The image is taken as a base64 string from QiiSsContant, while audio is
                    // always sent empty.
                    String pic = QiiSsContant.imageConvertToBase64String(mContext);
                    reqParamObj.put("hsid",QIIConfig.getHsid());
                    reqParamObj.put("parent_id",mParentId);
                    reqParamObj.put("nike_name",QIIConfig.getNickName());
                    reqParamObj.put("content", contents);
                    reqParamObj.put("image", pic);
                    reqParamObj.put("audio", "");
                    String src = QIIConfig.getAppId();
                    reqParamObj.put("src", src);
                    // The request flag is the prefix plus the id, for example
                    // "reply_Recommend_stock_50002".
                    QIIHttpPost.sendAsyncPostRequest(mContext, reqestFlag+functionId, functionId, reqParamObj, mHandler);
                }else{
                    QiiSsContant.openRegisterLogin(mContext);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 功能：
     * 判断回复信息是否为空,若回复信息为空，则不能提交回复
     */
    private boolean checkInput(String contents){
        // Rejects null as well as empty text through StringUtil.
        if (StringUtil.isNullOrEmpty(contents)) {
            return false;
        }
        return true;
    }
}
