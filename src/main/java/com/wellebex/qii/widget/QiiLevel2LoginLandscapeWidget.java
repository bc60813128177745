/*
 * Horizontal Level-2 login form with user and password fields, a remember-password checkbox, a
 * login button and an introduction link. On construction it reads stored config keys and prefills
 * both fields if the remember flag is the string "true". Toggling the checkbox writes the current
 * field contents and the flag back to config; unchecking keeps the user but blanks the stored
 * password. The login button only checks that both fields are non-empty and then calls the
 * registered Level2LoginI, which reads the credentials through the getters.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 横屏登录LEVEL2
 */
public class QiiLevel2LoginLandscapeWidget extends LinearLayout {

    /**
     * checkDataAndSubmit fires this only when both fields are non-empty. It carries no data, so
     * the receiver reads the credentials from getLevel2LoginUser and getLevel2LoginPwd.
     */
    public interface Level2LoginI {
        public void submit();    //提交
    }

    /**
     * The context is kept for toasts, string resources and the hybrid page call made from the
     * listeners.
     */
    private Context mContext;
    private EditText mUserEt;
    private EditText mPwdEt;
    private CheckBox mRemmendPwdCb;
    private Button mLoginBtn;
    private ImageView mEnterIv;
    private TextView mLevel2IntroduceTv;

    /**
     * This may be null, in which case a valid submit is skipped without notice.
     */
    private Level2LoginI level2LoginI;

    public QiiLevel2LoginLandscapeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public QiiLevel2LoginLandscapeWidget(Context context) {
        this(context, null);
    }

    private void initView(Context context) {
        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        inflate(context, R.layout.qii_widget_level2_login_landspace, this);
        mUserEt = (EditText) findViewById(R.id.Level2_Landspace_LoginUserEt);
        mPwdEt = (EditText) findViewById(R.id.Level2_Landspace_LoginPwdEt);
        mRemmendPwdCb = (CheckBox) findViewById(R.id.Level2_Landspace_LoginRemmberPwdCb);
        mLoginBtn = (Button) findViewById(R.id.Level2_Landspace_LoginBtn);
        mEnterIv = (ImageView) findViewById(R.id.Level2_Landspace_Enter);
        mLevel2IntroduceTv = (TextView) findViewById(R.id.Level2_Landspace_LoginIntroduce);

        // One listener serves both the button and the introduction text and tells them apart by
        // view id.
        mLoginBtn.setOnClickListener(mOnClickListener);
        mRemmendPwdCb.setOnCheckedChangeListener(onCheckedChangeListener);
        mLevel2IntroduceTv.setOnClickListener(mOnClickListener);

        // Only the exact string "true" turns the flag on; a missing, empty or any other value
        // leaves it false.
        boolean isRemmendPwd = false;
        String isRemmendPwdStr = QIIConfig.getConfig("level2_select_status");
        if (!TextUtils.isEmpty(isRemmendPwdStr) && "true".equals(isRemmendPwdStr)) {
            isRemmendPwd = true;
        }
        if (isRemmendPwd) {
            mUserEt.setText(QIIConfig.getConfig("level2_user"));
            mPwdEt.setText(QIIConfig.getConfig("level2_pwd"));
        }
        // The listener is already attached, so if this call changes the checkbox state it fires
        // and writes the prefilled values back to config.
        mRemmendPwdCb.setChecked(isRemmendPwd);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.Level2_Landspace_LoginBtn) {
                checkDataAndSubmit();
            } else if (v.getId() == R.id.Level2_Landspace_LoginIntroduce) {
                String url = "http://baike.baidu.com/link?url=a6h97pVcpJ-ejJut0OayYgqqrOfI_JjmB8hU0bDobSISHlN5ZVxsHwwunXar0WY7ZTgBf-pQdKIkWax4hdL9DljfJhKgtKkhx5AXSonXwzt7TA2Cx7QUfWWMS1bXv0G4RcMA4pVCdtw-A1549bFX1q";
                String titles = "Level-2";
                // The introduction opens in a hybrid page named qiionepage, with the title and
                // start page passed as JSON.
                try {
                    Intent bundle = new Intent();
                    // The JSON is built by concatenation with single-quoted names, which org.json
                    // parses leniently. A JSONException is only printed, and the page then does
                    // not open.
                    JSONObject JObj = new JSONObject("{'title':'" + titles + "','startpage':'" + url + "'}");
                    HybridApplication.getInstance(mContext).getCore().openPage("qiionepage", JObj, bundle.getExtras());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * No login happens here: a failed check shows a toast, and a passing check only notifies the
     * listener.
     */
    private void checkDataAndSubmit() {
        String sUser = mUserEt.getText().toString();
        String sPwd = mPwdEt.getText().toString();
        boolean flag = check(sUser, sPwd);
        if (flag) {
            if (level2LoginI != null) {
                level2LoginI.submit();
            }
        } else {
            QiiSsContant.showToast(mContext, mContext.getResources().getString(R.string.Level2_Landspace_Check_Error));
        }
    }

    /**
     * Only emptiness is checked, so null or "" fails while whitespace-only input passes.
     */
    private boolean check(String sUser, String sPwd) {
        boolean isOk = true;
        if (TextUtils.isEmpty(sUser) || TextUtils.isEmpty(sPwd)) {
            isOk = false;
        }
        return isOk;
    }

    /**
     * This fires on every state change, including the programmatic setChecked in initView. Field
     * values are captured at toggle time, so text edited afterwards is not saved by this listener.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,
                                     boolean isChecked) {
            if (isChecked) {
                QIIConfig.setConfig("level2_user", mUserEt.getText().toString());
                QIIConfig.setConfig("level2_pwd", mPwdEt.getText().toString());
                QIIConfig.setConfig("level2_select_status", "true");
            } else {
                QIIConfig.setConfig("level2_user", mUserEt.getText().toString());
                QIIConfig.setConfig("level2_pwd", "");
                QIIConfig.setConfig("level2_select_status", "false");
            }
        }
    };

    public Level2LoginI getLevel2LoginI() {
        return level2LoginI;
    }

    public void setLevel2LoginI(Level2LoginI level2LoginI) {
        this.level2LoginI = level2LoginI;
    }

    /**
     * Text is read live at call time, with "" returned if the field view is null.
     */
    public String getLevel2LoginUser() {
        return mUserEt != null ? mUserEt.getText().toString() : "";
    }

    public String getLevel2LoginPwd() {
        return mPwdEt != null ? mPwdEt.getText().toString() : "";
    }
}
