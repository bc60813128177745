/*
 * Shows the user's associated-account nickname and name, and lets the user sign out of it. When a
 * nickname is cached in config, the names are shown at once. Otherwise a request is sent, built by
 * getRequestHashmapParam, and getResponseReturnDo_AssociateAccount caches the reply's names and
 * reveals the views. Without cloud auth, the auth flow starts instead. The goto_page extra is read
 * on init and on each new intent; it decides whether a resume repeats the lookup and which page
 * the back key opens.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiUser;
import com.wellebex.qii.bean.User;
import com.wellebex.qii.store.CommonSession;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiOtherAssociateAccountActivity extends QiiSocialBaseActivity {
    public static final String TAG = QiiOtherAssociateAccountActivity.class.getName();
    private static Gson mGoson = new GsonBuilder().create();

    /**
     * Class name of the page that launched this one, taken from the goto_page extra. When it is
     * null or empty, back only finishes.
     */
    private String mGotoPage;
    private Intent mIntent;
    private Context mContext;
    private TextView mUploadAssociateAccountTV;
    private TextView mUploadAssociateAccountCurrentStatusTV;
    private TextView mUploadAssociateAccountContentTV;
    private Button mUploadAssociateAccountBtn;

    /**
     * Loaded on the first doInit and then kept; later resumes do not fetch it again.
     */
    private CommonSession mSession;
    private HashMap<String, Object> mSessionMap;

    private void loadView() {
        mUploadAssociateAccountTV = (TextView) findViewById(R.id.UploadAssociateAccountUserNickTV);
        mUploadAssociateAccountCurrentStatusTV = (TextView) findViewById(R.id.UploadAssociateAccountCurrentStatusTV);
        mUploadAssociateAccountContentTV = (TextView) findViewById(R.id.UploadAssociateAccountContentTV);
        mUploadAssociateAccountBtn = (Button) findViewById(R.id.UploadAssociateAccountBtn);
        // All four views start hidden and only setContent shows them, so nothing appears until
        // names are known.
        mUploadAssociateAccountCurrentStatusTV.setVisibility(View.GONE);
        mUploadAssociateAccountTV.setVisibility(View.GONE);
        mUploadAssociateAccountContentTV.setVisibility(View.GONE);
        mUploadAssociateAccountBtn.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        doInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reruns the lookup only when goto_page is set and is not QiiOtherAuthorizationActivity. For
     * example, with goto_page equal to QiiSocialMyChannelActivity's class name, every resume
     * checks again. With no goto_page, only the call from onInitActivity runs the lookup.
     */
    private void doInit() {
        if (null == mSession) {
            mSession = CommonSession.getInstance();
            mSessionMap = CommonSession.getUserInfoMap();
        }
        if (!TextUtils.isEmpty(mGotoPage) && !mGotoPage.equals(QiiOtherAuthorizationActivity.class.getName())) {
            doAsscialAccount();
        }
    }

    /**
     * Shows cached names when a nickname is stored; otherwise it asks the server (sendRequest),
     * and the views show when the reply arrives. Without cloud auth it starts the auth flow
     * instead.
     */
    private void doAsscialAccount() {
        if (QiiSsContant.checkCloudAuth(mContext)) {
            String nickname = Core.getInstance(mContext).readConfig("key_glzh_nick_name");
            String name = Core.getInstance(mContext).readConfig("key_glzh_name");
            if (TextUtils.isEmpty(nickname))
                sendRequest();
            else
                setContent(nickname, name);
        } else {
            QiiSsContant.checkAuth(this, 5, "", null);
        }
    }

    /**
     * Fills and shows the views, then sets the button to sign out.
     */
    private void setContent(String nickname, String name) {
        mUploadAssociateAccountTV.setVisibility(View.VISIBLE);
        mUploadAssociateAccountCurrentStatusTV.setVisibility(View.VISIBLE);
        mUploadAssociateAccountContentTV.setVisibility(View.VISIBLE);
        mUploadAssociateAccountBtn.setVisibility(View.VISIBLE);
        mUploadAssociateAccountTV.setText(nickname);
        mUploadAssociateAccountCurrentStatusTV.setText("已登录");
        mUploadAssociateAccountContentTV.setText(name);
        String btnTxt = mContext.getResources().getString(R.string.qii_btn_destory_token);
        mUploadAssociateAccountBtn = (Button) findViewById(R.id.UploadAssociateAccountBtn);
        mUploadAssociateAccountBtn.setText(btnTxt);
        // Sign-out writes empty values for the stored token, username and both cached names. A
        // later lookup therefore finds no cached nickname and does not show these names from
        // config again.
        mUploadAssociateAccountBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Core.getInstance(QiiOtherAssociateAccountActivity.this).writeConfig("token", "");
                Core.getInstance(QiiOtherAssociateAccountActivity.this).writeConfig("username", "");
                Core.getInstance(QiiOtherAssociateAccountActivity.this).writeConfig("key_glzh_nick_name", "");
                Core.getInstance(QiiOtherAssociateAccountActivity.this).writeConfig("key_glzh_name", "");
                String succesClew = getString(R.string.qii_clear_cache_successful_clew);
                QiiSsContant.showToast(QiiOtherAssociateAccountActivity.this, succesClew);
                mUploadAssociateAccountTV.setText("");
                mUploadAssociateAccountCurrentStatusTV.setText("");
                mUploadAssociateAccountCurrentStatusTV.setText("");
                mUploadAssociateAccountTV.setVisibility(View.GONE);
                mUploadAssociateAccountCurrentStatusTV.setVisibility(View.GONE);
                mUploadAssociateAccountContentTV.setVisibility(View.GONE);
                // The button stays visible but is relabelled and made unclickable to mark the
                // sign-out as done. It stays that way until setContent runs again.
                mUploadAssociateAccountBtn.setBackgroundColor(Color.CYAN);
                mUploadAssociateAccountBtn.setFocusable(false);
                mUploadAssociateAccountBtn.setClickable(false);
                mUploadAssociateAccountBtn.setText("注销登录成功");
                mUploadAssociateAccountBtn.setTextColor(Color.RED);
            }
        });
    }

    private void sendRequest() {
        // 50002 with getRequestHashmapParam; the reply reaches getResponseReturnDo_AssociateAccount
        new GetDataAsyncTask2(this).execute(this, "getData", 1, QiiSsContant.getCurrentPageCount(this), "");
    }

    /**
     * The request task calls this to get its parameters. It also sets mRequestFuncNum to 50002 as
     * a side effect, so the function number is chosen when the parameters are built. Token and
     * username come from QIIConfig.
     */
    @Override
    public HashMap<String, Object> getRequestHashmapParam() {
        HashMap<String, Object> currParamMap = new HashMap<String, Object>();
        mRequestFuncNum = "50002";
        currParamMap.put("token", QIIConfig.getToken());
        currParamMap.put("username", QIIConfig.getUserName());
        return currParamMap;
    }

    /**
     * The reply must hold a content with a user. Both names are written to config before they are
     * shown, so the next lookup uses the cache and skips the request.
     */
    @Override
    public void getResponseReturnDo_AssociateAccount(QiiUser returnDatas) {
        User user = returnDatas.getContent().getUser();
        String nickName = user.getScreen_name();
        String name = user.getName();
        Core.getInstance(mContext).writeConfig("key_glzh_nick_name", nickName);
        Core.getInstance(mContext).writeConfig("key_glzh_name", name);
        setContent(nickName, name);
    }

    private AdapterView.OnItemClickListener mOnItemClickListenerDo = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            onListItemClick(adapterView, view, position, id);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            mOnClickListenerDo(view);
        }
    };

    /**
     * Passes each message to mHandlerMessageDo after the base handling.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHandlerMessageDo(msg);
        }

    };

    /**
     * Cancel finishes the activity and Share calls rightBtnDo. Other view IDs are ignored.
     */
    protected void mOnClickListenerDo(View view) {
        switch (view.getId()) {
            case R.id.CancelBtn:
                finish();
                break;
            case R.id.ShareBtn:
                rightBtnDo();
                break;
        }
    }

    /**
     * Opens QiiOtherSendBoxDetailsActivity, passing the clicked row's view tag as the "tag" extra.
     * The tag must be a String, or the cast throws.
     */
    protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent sendMailBoxIntent = new Intent();
        sendMailBoxIntent.putExtra("tag", (String) view.getTag());
        sendMailBoxIntent.setClass(mContext, QiiOtherSendBoxDetailsActivity.class);
        startActivity(sendMailBoxIntent);
    }

    protected void mHandlerMessageDo(Message msg) {
        int what = msg.what;
    }

    private void rightBtnDo() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs backDo. Every key returns false, so no key event is reported as
        // consumed here.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                backDo();
                break;
        }
        return false;
    }

    public String setQIIBaseHeadCenterTitle() {
        return getString(R.string.qii_upload_associate_account_title);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent, so getIntentValue reads its goto_page.
        // The onResume that follows then decides with that value.
        super.onNewIntent(intent);
        setIntent(intent);
        getIntentValue();
    }

    private void getIntentValue() {
        mIntent = getIntent();
        if (null != mIntent) {
            mGotoPage = mIntent.getStringExtra("goto_page");
        }
    }

    /**
     * Picks where back leads from goto_page. The channel list and my-channel pages are started
     * again with goto_page set to this class's TAG. The authorization page instead opens the
     * hybrid settings page. Any other value, or an empty one, only finishes.
     */
    private void backDo() {
        Intent gotoPageIntent = new Intent();
        Class<?> classes = null;
        if (!TextUtils.isEmpty(mGotoPage)) {
            if (mGotoPage.equals(QiiSocialDynamicChannelListActivity.class.getName())) {
                classes = QiiSocialDynamicChannelListActivity.class;
            } else if (mGotoPage.equals(QiiSocialMyChannelActivity.class.getName())) {
                classes = QiiSocialMyChannelActivity.class;
            } else if (mGotoPage.equals(QiiOtherAuthorizationActivity.class.getName())) {
                JSONObject param = new JSONObject();
                String url = "hsopenpage://qiisettingpage";
                // The template name and any args come from parsing the settings URL. A missing
                // template throws JSONException, which is printed, and the activity still
                // finishes.
                JSONObject json = HybridApplication.getInstance(this).urlToJSON(url);
                try {
                    if (json.has("args")) {
                        param = json.getJSONObject("args");
                    }
                    HybridApplication.getInstance(this).getCore().openPage(json.getString("template"), param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
                return;
            }
            if (null != classes) {
                gotoPageIntent.setClass(this, classes);
                gotoPageIntent.putExtra("goto_page", TAG);
                startActivity(gotoPageIntent);
            }
            finish();
        } else {
            finish();
        }
    }

    @Override
	protected void onInitActivity(Bundle bundle, JSONObject option) {
        // mContext must be set before doAsscialAccount, which reads config through it. loadView
        // must run before the lookup too, since setContent shows the views it finds.
        setContentView(R.layout.activity_qii_other_associal_account);
        mContext = this;

        mPrimaryTitle = getString(R.string.qii_upload_associate_account_title);
        getIntentValue();
        loadView();
        doAsscialAccount();
    }

}
