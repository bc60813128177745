/*
 * Lets the user write a feedback message of 8 to 200 characters, submit it, and keep unsent text
 * as a draft in app data under "key_save_to_draft_box_feed_back". onInitActivity loads the GMU
 * style and config and hands mHandler to the input widget. It may prefill the input from the
 * launching intent, and onResume restores a stored draft only into an empty input. Back presses go
 * through saveDraftBoxSetting, which asks whether to keep or clear the draft before finishing.
 * showSearchWindow checks the length and login, then posts the request. mHandler routes each reply
 * by its serial_number: success clears the draft, broadcasts and finishes, while an error reply
 * reopens the draft prompt.
 */
package com.wellebex.qii.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.framework.HSMenuWebPageActivity;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.activitycontrol.QiiActivityForward;
import com.wellebex.qii.network.QIIHttpPost;
import com.wellebex.qii.tools.QIINotificationHelper;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.GmuConfigTools;
import com.wellebex.quote.widget.QwInputEditWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The header's search button serves as submit and its share button as history; the overrides below
 * enable both and hide refresh.
 */
@SuppressLint("SimpleDateFormat")
public class QiiOtherFeedBackNewActivity extends QiiSocialBaseActivity {
    // 日志的标签
    public static final String TAG = QiiOtherFeedBackNewActivity.class.getName(); // 类的名称 包名+类名

    /**
     * All reads and writes of the feedback text go through this widget, including draft restore,
     * back-key handling and submit.
     */
    private QwInputEditWidget mCommonInputWidget; // 输入框控件

    /**
     * Stays null when getGmuConfig returns null, and then mGmuStyleConfig and mConfig stay null
     * too.
     */
    private GmuConfig mGmuConfig;
	private JSONObject mGmuStyleConfig;
	private JSONObject mConfig;

    @Override
    protected void onInitActivity(Bundle arg0, JSONObject params) {
        // 设置主页面的布局
        setContentView(R.layout.activity_qii_social_feed_back_new_activity);
        // 得到上下文
        mContext = this;
        doGmuConfig();
        // 设置标题
        mPrimaryTitle = getString(R.string.qii_feed_back_new_title);
        LinearLayout mainBgLL = (LinearLayout) findViewById(R.id.FeedBackNewMain);

        // 得到输入框
        mCommonInputWidget = (QwInputEditWidget) findViewById(R.id.CommonInputWidget);
        mCommonInputWidget.setInit(this, mHandler);
        // 设置输入框的基本属性
        mCommonInputWidget.setInitParam(0, 200);

        // Only a launch whose goto_page extra equals HSMenuWebPageActivity's class name copies
        // JS_FeedBack_Msg into the input. Because the input is then non-empty, onResume will not
        // overwrite it with a stored draft.
        String gotoPage = getIntent().getStringExtra("goto_page");
        if (!TextUtils.isEmpty(gotoPage) && HSMenuWebPageActivity.class.getName().equals(gotoPage)) {
            String msg = getIntent().getStringExtra("JS_FeedBack_Msg");
            mCommonInputWidget.setInputContent(msg);
            mCommonInputWidget.setSelection();
        }

        setFeedBackGmuStyle(mainBgLL, mCommonInputWidget);
        //传入当前的活动对象
        setmAct(this);
        // 打开键盘
        mCommonInputWidget.autoOpenSoftKeyboard();
    }

    private void doGmuConfig() {
        mGmuConfig = getGmuConfig();
        if(mGmuConfig != null){
			mGmuStyleConfig = mGmuConfig.getStyle();
			mConfig = mGmuConfig.getConfig();
        }
	}

    private void setFeedBackGmuStyle(LinearLayout mainBgLL, QwInputEditWidget commonInputWidget) {
        String inputInitHint = getString(R.string.qii_feed_back_publish_default_content_hint);
        try {
            if (mConfig != null && mConfig.has("placeholder")) {
                inputInitHint = mConfig.getString("placeholder");
            }

            int mainBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "backgroundColor");
            int inputBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "inputViewBackgroundColor");
            int inputContentBgC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "textColor");
            int placeHolderTxtC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "placeholderTextColor");

            commonInputWidget.setInitHint(inputInitHint);
            commonInputWidget.setBackgroundColor(inputBgC);
            commonInputWidget.setInputContentStyle(inputContentBgC);
            commonInputWidget.setInitHintStyle(placeHolderTxtC);
            mainBgLL.setBackgroundColor(mainBgC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returning true shows the header search button, which onResume relabels as submit and whose
     * showSearchWindow hook is overridden below to send the feedback.
     */
    @Override
    protected boolean isShowSearchButton() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 提交按钮样式
            mSearchBtn.setText("提交");
            mSearchBtn.setTextColor(Color.WHITE);
            mSearchBtn.setBackgroundResource(0);

        // 设置历史文字

        mShareBtn.setBackgroundResource(0);
        mShareBtn.setText("历史");
        mShareBtn.setTextColor(Color.WHITE);

        // This runs on every resume. A saved non-empty draft fills the box only while it is
        // empty, so neither text being edited nor a message prefilled in onInitActivity is lost.
        String draftBoxContent = (String) HybridApplication.getInstance(this).getCore()
                .readAppDataForKey("key_save_to_draft_box_feed_back");

        if (!TextUtils.isEmpty(draftBoxContent) && TextUtils.isEmpty(mCommonInputWidget.getInputContent())) {
            mCommonInputWidget.setInputContent(draftBoxContent);
            mCommonInputWidget.setSelection();
        }
    }

    /**
     * The default back behaviour is replaced by the draft prompt, so the screen closes only
     * through finish calls in saveDraftBoxSetting.
     */
    @Override
    public void onBackPressed() {
        saveDraftBoxSetting();
    }

    /*监听事件*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The back key goes through the draft prompt and is taken here, so super does not
            // also call onBackPressed, which would ask a second time.
            case KeyEvent.KEYCODE_BACK:
                saveDraftBoxSetting();
                return true;

            // After the text is written back and the cursor reset, break lets the key still reach
            // super.onKeyDown.
            case KeyEvent.KEYCODE_DEL:
                String inputContent = mCommonInputWidget.getInputContent();
                if (!TextUtils.isEmpty(inputContent)) {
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

    /**
     * With empty input the screen finishes at once. Otherwise a dialog offers two choices: save
     * writes the captured text under the draft key, and don't save writes "" so onResume has
     * nothing to restore next time. Both choices dismiss and finish. sendContent is captured when
     * the prompt opens.
     */
    private void saveDraftBoxSetting() {
        final String sendContent = mCommonInputWidget.getInputContent();
        if (!TextUtils.isEmpty(sendContent)) {
            QIINotificationHelper.confirm(mContext, "", "是否保存草稿？", "保存",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            arg0.dismiss();
                            HybridApplication.getInstance(QiiOtherFeedBackNewActivity.this).getCore()
                                    .writeAppDataForKey("key_save_to_draft_box_feed_back", sendContent);
                            finish();
                        }
                    }, "不保存", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            HybridApplication.getInstance(QiiOtherFeedBackNewActivity.this).getCore()
                                    .writeAppDataForKey("key_save_to_draft_box_feed_back", "");
                            arg0.dismiss();
                            finish();
                        }
                    });
        }else{
        	finish();
        }
    }

    // 提交意见反馈
    @Override
    public void showSearchWindow() {
        mCommonInputWidget.closeClewRegional();
        mCommonInputWidget.closeSoftKeybord();

        // The soft keyboard and hint area close first. Then length decides: 7 characters are
        // rejected with a toast, 8 or 200 pass, and 201 is rejected.
        boolean hasSubmit = false;
        String inputContent = mCommonInputWidget.getInputContent();
        if (!TextUtils.isEmpty(inputContent) && inputContent.length() >= 8
                && inputContent.length() <= 200) {
            hasSubmit = true;
        }

        if (!hasSubmit) {
            QiiSsContant
                    .showToast(this, getString(R.string.qii_feed_back_content_not_null_more_or_less));
            return;
        }
        JSONObject reqParamObj = new JSONObject();
        try {
            // When not logged in, the login page opens and nothing is sent. parent_id 0, an empty
            // title and empty audio are fixed. The image comes from QiiSsContant as a base64
            // string, and src is the app id.
            if(QiiSsContant.checkLoginAuth(mContext)){
                reqParamObj.put("hsid", QIIConfig.getHsid());
                reqParamObj.put("nike_name", QIIConfig.getNickName());
                reqParamObj.put("title", "");
                reqParamObj.put("content", inputContent);
                reqParamObj.put("parent_id", 0);
                String pic = QiiSsContant.imageConvertToBase64String(this);

                reqParamObj.put("image", pic);
                reqParamObj.put("audio", "");
                String src = QIIConfig.getAppId();
                reqParamObj.put("src", src);

                // The progress dialog stays up until mHandler receives a JSONObject result and
                // dismisses it.
                QIINotificationHelper.showProgressDilalog(this, false);
                // The serial "create_feedback_list_40002" is what mHandler compares with the
                // reply's serial_number to choose success or the draft prompt.
                QIIHttpPost.sendAsyncPostRequest(this, "create_feedback_list_40002",
                        "40002", reqParamObj, mHandler);
            }else{
                QiiSsContant.openRegisterLogin(this);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
    @Override
    protected boolean isShowShareButton() {
        return true;
    }

    @Override
    protected boolean isShowRefreshButton() {
        // 不可见
        return false;
    }

    @Override
    public void onShareButtonClick() {
        // 历史帖子
        Intent intent = new Intent();
        // A freshly built Intent has no extras, so getExtras gives null here. The list page
        // receives only the style config and the page name "feedback_list".
        QiiActivityForward.forwarOpenPage(QiiOtherFeedBackNewActivity.this,
                mGmuStyleConfig, intent.getExtras(), "feedback_list");
    }

    // 提交意见反馈成功，做提交成功动作
    public void createFeedBackSuccessful() {
        QiiSsContant.showToast(this, getString(R.string.qii_feed_back_submit_successful));
        HybridApplication.getInstance(this).getCore()
                .writeAppDataForKey("key_save_to_draft_box_feed_back", "");
        Intent sIntent = new Intent();
        sIntent.setAction("gmu.feedback.successful.broadcast");
        sendBroadcast(sIntent);
        finish();
    }

    // 处理请求结果
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose obj is not a JSONObject are ignored entirely, and the progress dialog
            // is then left showing.
            if ((null != msg) && (msg.obj instanceof JSONObject)) {
                QIINotificationHelper.dismissProgressDialog();
                JSONObject retObj = (JSONObject) msg.obj;
                switch (msg.what) {
                    // What 1024 carries is a server reply. The mere presence of an "error_no" key
                    // marks it as a failure, whatever its value.
                    case 1024:
                        try {
                            String createFeedbackUserInfo = "create_feedback_list_40002";
                            String delFeedbackUserInfo = "del_feedback_item_40003";

                            if (retObj.has("error_no")) {
                                if (retObj.has("serial_number")
                                        && createFeedbackUserInfo
                                        .equals(retObj.get("serial_number"))) {
                                    // A failed submit opens the draft prompt. Because input was at
                                    // least 8 characters, the dialog appears, and either answer
                                    // finishes the screen.
                                    saveDraftBoxSetting();
                                } else if (retObj.has("serial_number")
                                        && delFeedbackUserInfo.equals(retObj.get("serial_number"))) {
                                    QIINotificationHelper.showMessage("问题删除失败");
                                }
                                return;
                            } else {
                                if (retObj.has("serial_number")
                                        && createFeedbackUserInfo
                                        .equals(retObj.get("serial_number"))) {

                                    createFeedBackSuccessful();
                                } else if (retObj.has("serial_number")
                                        && delFeedbackUserInfo.equals(retObj.get("serial_number"))) {
                                    QIINotificationHelper.showMessage("问题删除成功");

                                    // A delete that empties a later page steps back one page
                                    // before reloading. For example, deleting the only item while
                                    // mSplitePages is 3 sets it to 2, and listRefreshRequest then
                                    // loads page 2.
                                    if (mSplitePages > 1
                                            && mCommonBoundLv.getRefreshableView().getCount() == 1) {
                                        mSplitePages--;
                                    }
                                    listRefreshRequest();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    // What 1025 carries is a network failure, whose text sits under
                    // "RequestNetworkException". A missing key or non-String value throws and is
                    // only logged.
                    case 1025:
                        try {
                            String errMsg = (String) retObj.get("RequestNetworkException");
                            QIINotificationHelper.showMessage(errMsg);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;
                    default:
                        break;
                }
            }
        }
    };
}
