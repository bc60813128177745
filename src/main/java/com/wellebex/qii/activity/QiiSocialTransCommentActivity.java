/*
 * A repost-and-comment editor for one weibo status, which another screen leaves in shared app data
 * under "SsdToTransCommentData". On start it builds a fixed topic prefix, either the intent's
 * topic or the configured main topic wrapped in '#', and shows it above the input widget with a
 * 140-character limit. It also fills in the target author and text. The base activity's search
 * button serves as send: it stamps mSendTime, posts the prefix plus the input with serial
 * "trans_comment_20001", and finishes without waiting. mHandler reports matching error replies,
 * and the failure methods put the text into the send box. Success and onDestroy overwrite the
 * shared data with "".
 */
package com.wellebex.qii.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Config;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiCommonResult;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.bean.RetweetedStatud;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.widget.QwInputEditWidget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论转发页面
 */
public class QiiSocialTransCommentActivity extends QiiSocialBaseActivity {

    public static final String TAG = QiiSocialTransCommentActivity.class.getName();

    private Intent mIntent;
    /**
     * When the status is itself a repost, this holds the inner original's id rather than the outer
     * status's id, and it is sent as "id".
     */
    private String mRetWeetedId; // 转发评论的微博ID
    private String mRetWeetedContent = ""; // 转发评论的微博内容
    private String mRetWeetedUserNickname = ""; // 微博原始作者
    private QiiSocialContractAll sSsdAll; // 转发评论的微博对象
    /**
     * Set just before sending so a later failure can store it in the send box entry.
     */
    private String mSendTime; // 发送时间
    /** 动态话题使用字段 */
    private String mTopicDevelop;
    /**
     * Taken from the "topic_user" extra and split on '_' in sendRequest to add stock fields.
     */
    private String mTopicUser;

    private TextView mStaticTopicTV;        // 静态话题静态头部

    private TextView mTransCommentOrienTitleTV;
    private TextView mTransCommentOrienContentTV;

    private QwInputEditWidget mCommonInputWidget;

    @Override
    protected void onInitActivity(Bundle savedInstanceState, JSONObject jsonObject) {
        setContentView(R.layout.activity_qii_social_trans_comments_main);
        mContext = this;
        mPrimaryTitle = getString(R.string.qii_social_contract_trans_comment_to_weibo_lable);
        mSecondTitle = QIIConfig.getUserName();

        // The intent is kept in a field because sendRequest reads "qii_trans_comm_type" from it
        // later.
        mIntent = getIntent();
        mTopicDevelop = mIntent.getStringExtra("topic_develop");
        mTopicUser = mIntent.getStringExtra("topic_user");

        mStaticTopicTV = (TextView) findViewById(R.id.QIISC_StaticTV);

        mCommonInputWidget = (QwInputEditWidget) findViewById(R.id.CommonInputWidget);
        // The widget receives this activity's handler, the same one that handles send replies.
        mCommonInputWidget.setInit(this, mHandler);
        mCommonInputWidget.setInitHint(getString(R.string.qii_trans_comment_input_hint));

        mTransCommentOrienTitleTV = (TextView) findViewById(R.id.SWDFuncTransCommOrienNickTV);
        mTransCommentOrienContentTV = (TextView) findViewById(R.id.SWDFuncTransCommOrienContentTV);

        initViewElement();
    }

    /**
     * 初始化视图元素
     */
    private void initViewElement() {
        // 动态话题处理
        String sStaticTop = "";

        if ( !TextUtils.isEmpty(mTopicDevelop)) {
            sStaticTop = sStaticTop + mTopicDevelop;
        } else {

            String mainTopic = "";
            mainTopic = Config.getIntance(mContext).getValue("main_topic");

            if ( !TextUtils.isEmpty(mainTopic)) {
                try {
                    // The config value is re-decoded by taking its ISO-8859-1 bytes and reading
                    // them as UTF-8; if that throws, the value read from config is kept.
                    mainTopic = new String(mainTopic.getBytes("ISO8859-1"), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

            if ( !TextUtils.isEmpty(mainTopic)) {
                // For example, a main topic "abc" gives the prefix "#abc#".
                sStaticTop = sStaticTop + "#";
                sStaticTop = sStaticTop + mainTopic;
                sStaticTop = sStaticTop + "#";
            }
        }
        if ( !TextUtils.isEmpty(sStaticTop)) {
            mStaticTopicTV.setVisibility(View.VISIBLE);
            mStaticTopicTV.setText(sStaticTop);
        }
        int fixContentLen = 0;
        // The length comes from the TextView text rather than sStaticTop, so without a topic any
        // text the layout set still counts. For example, "#abc#" gives fixContentLen 5, which is
        // passed together with 140.
        String staticContent = mStaticTopicTV.getText().toString();
        if ( !TextUtils.isEmpty(staticContent))
            fixContentLen = staticContent.length();
        mCommonInputWidget.setInitParam(fixContentLen, 140);

        // The object is cast straight to QiiSocialContractAll, so this key must hold that type or
        // null.
        sSsdAll = (QiiSocialContractAll) HybridApplication.getInstance(this).getCore().readAppDataForKey("SsdToTransCommentData");
        if ( sSsdAll != null ) {
            // For a repost, the target becomes the original status, and the input is prefilled
            // with the reposting user's name and text. For example, name "a" and text "hi" give
            // "//@a:hi".
            RetweetedStatud sRetWeeted = sSsdAll.getRetweeted_status();
            if ( sRetWeeted != null ) {
                mRetWeetedId = sRetWeeted.getId();
                mRetWeetedContent = sRetWeeted.getText();
                mRetWeetedUserNickname = sRetWeeted.getUser().getScreen_name();
                mCommonInputWidget.setInputContent("//@"+sSsdAll.getUser().getScreen_name()+":"+sSsdAll.getText());
            } else {
                mRetWeetedId = sSsdAll.getId();
                mRetWeetedContent = sSsdAll.getText();
                mRetWeetedUserNickname = sSsdAll.getUser().getScreen_name();
            }
        }

        // Empty values leave these labels with their layout text.
        if ( !TextUtils.isEmpty(mRetWeetedUserNickname)) {
            mTransCommentOrienTitleTV.setText(mRetWeetedUserNickname);
        }
        if ( !TextUtils.isEmpty(mRetWeetedContent)) {
            mTransCommentOrienContentTV.setText(mRetWeetedContent);
        }
        mCommonInputWidget.autoOpenSoftKeyboard();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The prompt area is closed on resume only while the input is empty.
        if ( TextUtils.isEmpty(mCommonInputWidget.getInputContent())) {
            mCommonInputWidget.closeClewRegional();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the key stops a later open of this screen from picking up this status.
        HybridApplication.getInstance(this).getCore().writeAppDataForKey("SsdToTransCommentData", "");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        // Back finishes the screen, and the key event is still passed to super afterwards.
        case KeyEvent.KEYCODE_BACK:
            finish();
            break;
        
        case KeyEvent.KEYCODE_DEL:
            String inputContent = mCommonInputWidget.getInputContent();
            if ( !TextUtils.isEmpty(inputContent)) {
                inputContent = inputContent.substring(0, inputContent.length());
                mCommonInputWidget.setInputContent(inputContent);
                mCommonInputWidget.setSelection();
            }
            break;

        default:
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected boolean isShowShareButton() {
        return false;
    }

    @Override
    public boolean isShowSearchButton() {
        // The base class's search button is reused as the send button with the send drawable;
        // showSearchWindow is its action.
        mSearchBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.qii_btn_send_effect));
        return true;
    }

    //发送微博
    @Override
    public void showSearchWindow() {
        String staticContent = mStaticTopicTV.getText().toString();
        String sendContent = staticContent + mCommonInputWidget.getInputContent(); // 动态增加标签
        if ( TextUtils.isEmpty(sendContent) || (sendContent.trim().length()<0 && sendContent.trim().length()>140) ) {
        }
        mCommonInputWidget.closeClewRegional();
        // The time is captured before the request so the failure path can store it, and the screen
        // then closes without waiting; the reply goes to mHandler.
        mSendTime = QiiSsContant.getCurrentTime();
        sendRequest();
        finish();
    }

    private void sendRequest() {
        JSONObject reqParamObj = new JSONObject();
        // userInfo plus requestNo forms the serial "trans_comment_20001", which mHandler compares
        // against the reply's serial_number.
        String userInfo = "trans_comment_";
        String requestNo = "20001";
        String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent(); // 动态增加标签 // 转发内容
        // Defaults to 0 when the extra is absent, in which case no stock fields are added.
        int sQIISSType = mIntent.getIntExtra("qii_trans_comm_type", 0);

        try {
            reqParamObj.put("hsid", QIIConfig.getHsid());
            reqParamObj.put("nike_name", QIIConfig.getNickName());
            reqParamObj.put("rtwname", mRetWeetedUserNickname);
            reqParamObj.put("id", mRetWeetedId);
            reqParamObj.put("iscomment", "1"); // 评论+转发微博

            // Non-empty content is URL-encoded as UTF-8; the fallback text is put in unencoded.
            if ( !TextUtils.isEmpty(sendContent) ) {
                reqParamObj.put("content", URLEncoder.encode(sendContent, "UTF-8"));
            } else {
                reqParamObj.put("content", "转发微博!");
            }
            if ( sQIISSType == 1 ) {
                if ( !TextUtils.isEmpty(mTopicUser) && mTopicUser.contains("_") ) {
                    // For example, "a_b_c" adds stockcode "b" and stocktype "c"; "a_b" adds only
                    // stockcode, and empty parts are skipped.
                    String[] stockArr = mTopicUser.split("_");
                    int len = stockArr.length;
                    if ( len > 1 && !TextUtils.isEmpty(stockArr[1]) )
                        reqParamObj.put("stockcode", stockArr[1]);
                    if (len > 2 && !TextUtils.isEmpty(stockArr[2]) )
                        reqParamObj.put("stocktype", stockArr[2]);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // If building the JSON threw, the request is still sent with whatever fields were already
        // put.
        QIIHttpPost.sendAsyncPostRequest(this, userInfo + requestNo, requestNo, reqParamObj, mHandler);
    }

    /** 新浪转发、评论微博返回信息获取及处理 */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Only JSONObject payloads are examined; any other message is ignored.
            if( (msg != null) && (msg.obj instanceof JSONObject) ){
                JSONObject retObj = (JSONObject)msg.obj;

                try{

                    String transComment = "trans_comment_20001";
                    // A reply carrying error_no is reported as a failure, and kept in the send
                    // box, only when its serial number matches this request. Successful replies
                    // cause no action here.
                    if (retObj.has("error_no")) {
                        if( retObj.has("serial_number")
                                && transComment.equals(retObj.get("serial_number")) ) {
                            QIINotificationHelper.showMessage("转发评论失败");
                            getResponseReturnFailureSyncToDraft(retObj.optString("error_info"));
                        }
                    }else{
                        if( retObj.has("serial_number")
                                && transComment.equals(retObj.get("serial_number")) ){
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }

            }
        }
    };


    @Override
    public void getResponseReturnDo_common(QiiCommonResult returnDatas) {
        // Shows the success toast and clears the shared status so it is not reused.
        QiiSsContant.showToast(this, getString(R.string.qii_trans_comment_to_weibo_request_successful));
        HybridApplication.getInstance(this).getCore().writeAppDataForKey("SsdToTransCommentData", "");
    }

    /**
     * Called from mHandler with the reply's error_info, which appears both in the toast and in the
     * send box entry. The entry also records the content rebuilt from the current views, mSendTime
     * and the target id.
     */
    public void getResponseReturnFailureSyncToDraft(String jstFail) {
        String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent(); // 动态增加标签 // 转发内容
        QiiSsContant.showToast(mContext,
                getString(R.string.qiiss_trans_to_weibo_failure_and_trans_boxmail) + getString(R.string.qiiss_symbol_enter)
                        + jstFail);
        QiiSsContant.syncToSendBox(this, mUserName, mSendTime, sendContent, jstFail, null, mRetWeetedId);
    }

    /**
     * 转发评论失败，提示并同步到发件箱
     */
    @Override
    public void getResponseReturnFailureSyncToDraft(String errorCode, String errorInfo) {
        // Error code "10000" replaces the reported info with a prompt to bind a weibo account; any
        // other code keeps errorInfo unchanged.
        String jstFail = errorInfo;
        if ( !TextUtils.isEmpty(errorCode) && "10000".equals(errorCode) ) {
            jstFail = "您还没有绑定微博账号,请绑定!";
        }
        String sendContent = mStaticTopicTV.getText().toString() + mCommonInputWidget.getInputContent(); // 动态增加标签 // 转发内容
        QiiSsContant.showToast(mContext,
                getString(R.string.qiiss_trans_to_weibo_failure_and_trans_boxmail) + getString(R.string.qiiss_symbol_enter)
                        + jstFail);
        QiiSsContant.syncToSendBox(this, mUserName, mSendTime, sendContent, jstFail, null, mRetWeetedId);
    }

}
