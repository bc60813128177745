/*
 * Shows the details of one stock-recommendation weibo, picked by the intent extra "tag". Each time
 * the screen resumes, it sends that id and the stored token through AsyncCommTask. The reply comes
 * back to mHandler with what value 2184 as a JSON string. Gson parses it, and when the retcode is
 * 20000 the first returned status fills the header views and starts async image loads. The same
 * first status, kept in mOrienalSinaWeiboDetails, is later passed to QiiSocialInterfaceImpl when
 * either function button layout is tapped.
 */
package com.wellebex.qii.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.wellebex.application.base.QIIConfig;
import com.wellebex.hybrid.app.HybridActivity;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.adapter.LoadImageAsyncTask;
import com.wellebex.qii.adapter.SocialStockRecommendListAdapter;
import com.wellebex.qii.bean.QiiQuoteInteractionDetailsResult;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.communication.AsyncCommTask;
import com.wellebex.qii.interfaces.QiiSocialInterfaceImpl;
import com.wellebex.qii.tools.QiiSsContant;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 个股评论详细页面
 */
public class QiiSocialStockRecommendDetailsActivity extends HybridActivity {

    public static final String TAG = QiiSocialStockRecommendDetailsActivity.class.getName();

    /**
     * A single static Gson instance is shared by every instance of this activity; it is used only
     * to parse the details reply.
     */
    private static Gson mGoson = new GsonBuilder().create(); // 创建GSON

    private Intent mIntent;
    private Context mContext;
    
    private Button mLeftBtn;
    private Button mRightBtn;
    private ListView mApiListView;
    private TextView mTopTV;
    private TextView mBottomTV;
    private TextView mEmptyTV;
    private ImageView mQIISCLAContentPicIV;     // 内容图标 
    private ImageView mQIISCLAUserPicIV;            // 用户头像
    private TextView mQIISCLANicknameTV;      // 昵称
    private TextView mQIISCLACreateTimeTV;    // 创建时间
    private TextView mQIISCLAContentTV;       // 内容
    private TextView mQIISCLASourceTV;        // 来源
    private TextView mQIISCLATransNumberTV;   // 转发
    private TextView mQIISCLACommentNumberTV; // 评论
    
    /**
     * Read once in getIntentValue; if the extra is absent it stays null, and the request's "id"
     * then becomes the text "null" because of the string concatenation.
     */
    private String mWeiboTagId;         // 个股推荐微博ID

    /**
     * Null until a reply with retcode 20000 arrives; each such reply replaces it, and the repost
     * handler only reads element 0.
     */
    private QiiSocialContractAll[] mOrienalSinaWeiboDetails;
    private SocialStockRecommendListAdapter mQuotInteListAdapter; // 个股评论Adapter
    
    private String staticTex;
    
    private TextView mSWDFuncBtnTransTV;        // 转发条数
    private TextView mSWDFuncBtnCommonTV;   // 评论条数
    private LinearLayout mSWDFuncBtnTransLL;        // 转发使用布局
    private LinearLayout mSWDFuncBtnCommonLL;   // 评论使用布局
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qii_widget_social_details_main);
        mContext = this;
        // The id must be read here, before onResume triggers the first request that sends it.
        getIntentValue();
        loadView();
    }

    private void getIntentValue() {
        mIntent = getIntent();
        if ( mIntent != null ) {
            mWeiboTagId = mIntent.getStringExtra("tag");
        }
    }

    /**
     * Binds the header and the detail views. The cancel and share buttons get click listeners but
     * start hidden, so their branches only run if something makes them visible. The repost and
     * comment counts are shown on the function buttons' count views.
     */
    private void loadView() {
        mTopTV = (TextView) findViewById(R.id.ShareTopTxt);
        mBottomTV = (TextView) findViewById(R.id.ShareBottomTxt);
        mBottomTV.setVisibility(View.GONE);
        mTopTV.setText(getCustomeTitle());

        mLeftBtn = (Button) findViewById(R.id.CancelBtn);
        mRightBtn = (Button) findViewById(R.id.ShareBtn);
        mLeftBtn.setOnClickListener(mOnClickListener);
        mRightBtn.setOnClickListener(mOnClickListener);
        mLeftBtn.setVisibility(View.GONE);
        mRightBtn.setVisibility(View.GONE);
        mQIISCLAContentPicIV = (ImageView) findViewById(R.id.QIISCLA_Pic_IV); // 微博图标
        mQIISCLANicknameTV = (TextView) findViewById(R.id.QIISCLA_Nickname_TV); // 昵称
        mQIISCLACreateTimeTV = (TextView) findViewById(R.id.QIISCLA_Create_Time_TV); // 创建时间
        mQIISCLAContentTV = (TextView) findViewById(R.id.QIISCLA_Content_TV); // 内容
        mQIISCLASourceTV = (TextView) findViewById(R.id.QIISCLA_Source_TV); // 来源
        mQIISCLAUserPicIV = (ImageView) findViewById(R.id.QIISCLA_User_Pic_IV); // 用户头像
        // These two count views are bound twice, to the same ids as mSWDFuncBtnTransTV and
        // mSWDFuncBtnCommonTV; the reply handler writes through the mQIISCLA fields.
        mQIISCLATransNumberTV = (TextView) findViewById(R.id.SWDFuncBtnTransNumberTV); // 转发
        mQIISCLACommentNumberTV = (TextView) findViewById(R.id.SWDFuncBtnCommentNumberTV); // 评论
        
        mSWDFuncBtnTransTV = (TextView) findViewById(R.id.SWDFuncBtnTransNumberTV);
        mSWDFuncBtnCommonTV = (TextView) findViewById(R.id.SWDFuncBtnCommentNumberTV);
        
        mSWDFuncBtnTransLL = (LinearLayout) findViewById(R.id.SWDFuncBtnTransLL);
        mSWDFuncBtnCommonLL = (LinearLayout) findViewById(R.id.SWDFuncBtnCommentLL);

        mSWDFuncBtnTransLL.setOnClickListener(mOnClickListener);
        mSWDFuncBtnCommonLL.setOnClickListener(mOnClickListener);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The request is sent again on every resume, not only on create, so the details are
        // re-read whenever the screen returns to the foreground.
        doInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void doInit() {
        // 个股评论
        queryQuoteInteractionDetails();
    }


    public String getCustomeTitle() {
        return "个股评论-详细页面";
    }

    /**
     * Cancel finishes the screen, and Share calls rightBtnDo, whose body is empty. Both the repost
     * layout and the comment layout lead to mSWDFuncBtnTransLLDo.
     */
    protected void mOnClickListenerDo(View view) {
        switch (view.getId()) {
        case R.id.CancelBtn:
            finish();
            break;
        case R.id.ShareBtn:
            rightBtnDo();
            break;
        case R.id.SWDFuncBtnTransLL:
            mSWDFuncBtnTransLLDo();
            break;
        case R.id.SWDFuncBtnCommentLL:
            mSWDFuncBtnTransLLDo();
            break;
        
        default:
            break;
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mOnClickListenerDo(view);
        }
    };
    
    /**
     * Created while the activity is constructed on the main thread, so replies posted to it run on
     * that thread and may touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mHandlerMessageDo(msg);
        }
    };

    protected void mHandlerMessageDo(Message msg) {
        switch (msg.what) {
        // 2184 is the same value placed fourth in the request's params array, which pairs this
        // message with queryQuoteInteractionDetails.
        case 2184:
            queryQuoteInteractionDetailsResponse(msg.obj);
            break;

        default:
            break;
        }
    }

    private void rightBtnDo() {
     
    }

    @Override
    public void renderContentView(Bundle savedInstanceState, JSONObject jsonObject) {
        
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 个股评论详细页面请求
     * 
     */
    private void queryQuoteInteractionDetails() {
        // The token comes from the Core config under the key "token"; if it is missing, whatever
        // readConfig returns is sent as-is.
        String mAccessToken = Core.getInstance(mContext).readConfig("token"); // 授权TOKEN
        String title = getResources().getString(R.string.qiiss_trans_to_weibo);
        String clews = getResources().getString(R.string.qiiss_transing_to_weibo);
        // The endpoint is the configured server root followed by "service", and the
        // "quoteInteractionDetails" type names the call.
        String url = QIIConfig.QII_SERVER_ROOT + "service";
        
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("token", mAccessToken);
        maps.put("username", "张三");
        maps.put("id", "" + mWeiboTagId);
        String mType = "quoteInteractionDetails";

        Object[] params = {
                mType,          // 1;识别接口
                mContext,       // 2:上下文
                mHandler,       // 3:Handler句柄
                2184, // 4;Http接口号
                url, "", 
                "20005", 
                maps, title, clews
        };
        new AsyncCommTask().execute(params);
    }

    /**
     * 个股评论详细页面请求-返回处理
     * 
     * @param obj
     */
    private void queryQuoteInteractionDetailsResponse(Object obj) {
        try {
            // The cast expects a String payload. A ClassCastException, a Gson parse error, or a
            // NumberFormatException from a non-numeric retcode is caught below, and the views are
            // left as they were.
            String json = (String) obj;
            QiiQuoteInteractionDetailsResult returnDatas = mGoson.fromJson(json,
                    new TypeToken<QiiQuoteInteractionDetailsResult>() {
                    }.getType());
            if ( returnDatas != null ) {
                String retCode = returnDatas.getRetcode();
                if ( !TextUtils.isEmpty(retCode) ) {
                    // For example, a retcode of "20000" parses to 20000 and takes the display
                    // branch; an empty retcode skips the switch entirely.
                    int retCodeI = Integer.parseInt(retCode);
                    switch (retCodeI) {
                    case 10000:
                        // 认证失败
                        QiiSsContant.checkAuth(this, 1, "", null);
                        break;
                    case 20000:
                        // 新浪微博详细的消息
                        mOrienalSinaWeiboDetails = returnDatas.getContent().getWeibolist();
                        queryQuoteInteractionDetailsResponseShow(mOrienalSinaWeiboDetails);
                        break;

                    default:
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * 个股评论详细页面请求-内容展示
     * 
     * @param details
     */
    private void queryQuoteInteractionDetailsResponseShow(QiiSocialContractAll[] details) {
        // Only null is guarded; only the first status in the array is displayed.
        if (details != null) {
            
            String nick = details[0].getUser().getScreen_name(); // 昵称
            String time = details[0].getCreated_at(); // 创建日期信息
            String source = details[0].getSource(); // 来源
            String contents = details[0].getText(); // 内容
            int transNum = details[0].getReposts_count(); // 转发条数
            int commentN = details[0].getComments_count(); // 评论条数

            if (!TextUtils.isEmpty(source)) {
                if (source.contains("name=")) {
                    source = source.substring(source.indexOf("name=") + 1, source.length() - 1);
                }
            }
            // The raw created_at value is reformatted by QiiSsContant.cst2Date before display.
            String timess = QiiSsContant.cst2Date(time);

            // 昵称
            mQIISCLANicknameTV.setText(nick);
            // 来源
            mQIISCLASourceTV.setText(source);
            // 内容
            mQIISCLAContentTV.setText(contents);
            // 创建时间
            mQIISCLACreateTimeTV.setText(timess);
            // 转发条数
            mQIISCLATransNumberTV.setText("" + transNum);
            // 评论条数
            mQIISCLACommentNumberTV.setText("" + commentN);
            
            
            String logo = details[0].getUser().getProfile_image_url(); // LOGO图标
            String pict = details[0].getOriginal_pic(); // 原始图片
            
            // An image load is started only for a non-empty URL; otherwise the ImageView keeps
            // whatever the layout gave it.
            if ( !TextUtils.isEmpty(logo)) {
                new LoadImageAsyncTask().execute(mQIISCLAUserPicIV, logo);
            }

            if ( !TextUtils.isEmpty(pict)) {
                new LoadImageAsyncTask().execute(mQIISCLAContentPicIV, pict);
            }

        }
    }
    
    /**
     * 转发微博
     */
    private void mSWDFuncBtnTransLLDo() {
        // 详细数据尚未加载
        if (mOrienalSinaWeiboDetails == null || mOrienalSinaWeiboDetails.length == 0) {
            return;
        }
        // A new interface object is created on each tap, so no state carries over between repost
        // attempts.
        QiiSocialInterfaceImpl socialInterface = new QiiSocialInterfaceImpl();
        // This local shadows the staticTex field, so the empty prefix passed below does not depend
        // on the field.
        String staticTex = ""; // 微博前缀
        String defaultTxt = ""; // 默认转发内容
        socialInterface.interactionWithWeibo(this, 0, staticTex,
                defaultTxt, mOrienalSinaWeiboDetails[0], false);
    }

}
