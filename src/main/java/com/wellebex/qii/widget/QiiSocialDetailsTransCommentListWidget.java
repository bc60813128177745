/*
 * Shows one post in a list row: author, time, source, repost and comment counts, text with links,
 * a picture and, for a repost, the original post underneath. A constructor inflates a layout once
 * and caches every child view in fields. setInit must run before fillViewData, because
 * fillViewData passes the Activity, ImageLoader and DisplayImageOptions to QiiSsContant for screen
 * size, image loading and link taps. fillViewData copies a QiiSocialContractAll into the cached
 * views and keeps it, so the getters then read back the shown text, the id stored as a tag, or the
 * data itself. Taps on pictures in this row do nothing.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.bean.RetweetedStatud;
import com.wellebex.qii.tools.QiiSsContant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 微博详情页转发信息列表
 */
public class QiiSocialDetailsTransCommentListWidget extends LinearLayout {
    /**
     * Context given to the constructor; used to get the inflater and to resolve the default
     * drawable.
     */
    private Context mContext ;

    /**设置微博页面相关*/
    private LayoutInflater mLayoutInflater;

    /**
     * Root of the inflated layout. Every child view is looked up from it, and it is the only child
     * this LinearLayout adds.
     */
    private View mSocialContractView ;

    /**用户头像*/
    private ImageView mSsdUserPicIV ;

    /**微博图片*/
    private ImageView mSsdPicIV ;

    /**昵称*/
    private TextView mSsdNickNameTV ;

    /**发表时间*/
    private TextView mSsdCreateTimeTV ;

    /**内容*/
    private TextView mSsdContentTV ;

    /**内容中的链接显示*/
    private LinearLayout mSsdContentURLLL ;

    /**来源*/
    private TextView mSsdSourceTV ;

    /**转发数*/
    private TextView mSsdTransNumTV ;

    /**评论数*/
    private TextView mSsdCommentNumTV ;

    /**原微博内容*/
    private LinearLayout mOrigLL ;

    /**原头像*/
    private ImageView mOrigUserPicIV ;

    /**原内容图片*/
    private ImageView mOrigContentPicIV ;

    /**原昵称*/
    private TextView mOrigNicknameTV ;

    /**原内容*/
    private TextView mOrigContentTV ;

    /**原内容中的链接显示*/
    private LinearLayout mOrigContentURLLL ;

    /**
     * Activity from setInit. It stays null until then, yet fillViewData hands it to QiiSsContant
     * for screen height, image loading and link taps.
     */
    private Activity mAct ;

    private DisplayImageOptions mOptions;

    private ImageLoader mImageLoader;

    /**当前的表信息*/
    private QiiSocialContractAll mSocialContractData;


    public QiiSocialDetailsTransCommentListWidget(Context context) {
        super(context);
        mContext = context ;
        init();
    }

    public QiiSocialDetailsTransCommentListWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
        init();
    }

    /**
     * Called by both constructors. The listener fields are assigned by field initializers, which
     * run before a constructor body, so they are already non-null when attached here. The layout
     * is inflated with a null parent, so its layout params are set by hand: full width, height
     * wrapping the content, and a margin of 3 on the left and right.
     */
    private void init(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSocialContractView = mLayoutInflater.inflate(R.layout.activity_qii_social_list_details_trans_comment_widget, null);
        lp.setMargins(3, 0, 3, 0);
        mSocialContractView.setLayoutParams(lp);

        mSsdUserPicIV = (ImageView) mSocialContractView.findViewById(R.id.SsdUserPicIV);
        mSsdPicIV = (ImageView) mSocialContractView.findViewById(R.id.SsdPicIV);
        mSsdNickNameTV = (TextView) mSocialContractView.findViewById(R.id.SsdNickNameTV);
        mSsdCreateTimeTV = (TextView) mSocialContractView.findViewById(R.id.SsdCreateTimeTV);
        mSsdContentTV = (TextView) mSocialContractView.findViewById(R.id.SsdContentTV);
        mSsdContentURLLL = (LinearLayout) mSocialContractView.findViewById(R.id.SsdContentURLLL) ;
        mSsdSourceTV = (TextView) mSocialContractView.findViewById(R.id.SsdSourceTV);
        mSsdTransNumTV = (TextView) mSocialContractView.findViewById(R.id.SsdTransNumTV);
        mSsdCommentNumTV = (TextView) mSocialContractView.findViewById(R.id.SsdCommentNumTV);

        mOrigLL = (LinearLayout) mSocialContractView.findViewById(R.id.SWDFuncTransCommOrienSVLL01);
        mOrigUserPicIV = (ImageView) mSocialContractView.findViewById(R.id.SWDFuncTransCommOrienIV);
        mOrigContentPicIV = (ImageView) mSocialContractView.findViewById(R.id.SWDFuncTransCommOrienContentPicIV);
        mOrigNicknameTV = (TextView) mSocialContractView.findViewById(R.id.SWDFuncTransCommOrienNickTV);
        mOrigContentTV = (TextView) mSocialContractView.findViewById(R.id.SWDFuncTransCommOrienContentTV);
        mOrigContentURLLL = (LinearLayout) mSocialContractView.findViewById(R.id.OrienContentURLLL);

        mSsdPicIV.setOnClickListener(viewOnClickListener);
        mOrigContentPicIV.setOnClickListener(viewOnClickListener);

        addView(mSocialContractView);
    }

    /**
     * Stores the Activity, loader and options that fillViewData reads. The Handler argument is not
     * kept.
     */
    public void setInit(Activity pAct,Handler pHandler,ImageLoader pImageLoader, DisplayImageOptions pOptions){
        mImageLoader = pImageLoader ;
        mOptions = pOptions ;
        mAct = pAct ;
    }

    /**图片点击，此处不做处理*/
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    };

    /**
     * Passed to contentLinkDo for both the post text and the original text, so a tap on a link in
     * either area goes to busiDoUrlOnClickListener with mAct.
     */
    private View.OnClickListener viewURLOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QiiSsContant.busiDoUrlOnClickListener(v, mAct);
        }
    };

    /**
     * The post's user must be non-null, because its screen name is read with no check. Images are
     * requested at a third of the screen height by integer division: a 1920-pixel screen gives
     * 640. pHasOrigDelete matters only when the post has no retweeted status.
     */
    public void fillViewData(QiiSocialContractAll curSsWeiboData,boolean pHasOrigDelete){
        int currScreenHeight = QiiSsContant.getCurrScreenHeight(mAct);
        mSocialContractData = curSsWeiboData;
        mSsdNickNameTV.setText(curSsWeiboData.getUser().getScreen_name());

        mSsdSourceTV.setText(QiiSsContant.busiDoSource(curSsWeiboData.getSource())) ;

        // getUrlRegEx runs on the raw text and its result goes to contentLinkDo with the link
        // container. The returned string is what is displayed, so it can differ from the raw text.
        String showContent = QiiSsContant.contentLinkDo(mContext,curSsWeiboData.getText(),QiiSsContant.getUrlRegEx(curSsWeiboData.getText())
                ,mSsdContentURLLL,viewURLOnClickListener);
        mSsdContentTV.setText(showContent);
        // The post id is kept as the tag of the content view; getCurrSocialContractId reads it
        // back from there.
        mSsdContentTV.setTag(curSsWeiboData.getId());
        mSsdCreateTimeTV.setText(curSsWeiboData.getCreated_at());

        mSsdTransNumTV.setText(curSsWeiboData.getReposts_count() + "");
        mSsdCommentNumTV.setText(curSsWeiboData.getComments_count() + "");

        /*微博的相关图片信息*/
        if(!TextUtils.isEmpty(curSsWeiboData.getUser().getProfile_image_url())){
            // The default small picture is set as the background first, so the view shows
            // something while the avatar loads. Without an avatar URL the view is hidden instead.
            mSsdUserPicIV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_default_pic_small));
            QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mSsdUserPicIV, curSsWeiboData.getUser().getProfile_image_url(), true,currScreenHeight/3);
        }else {
            mSsdUserPicIV.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(curSsWeiboData.getBmiddle_pic())){
            // The middle-size picture is displayed. The original-size URL, when present, is stored
            // as the view's tag, which the empty click listener here does not use.
            QiiSsContant.runUiThreadSetImage(mAct,mImageLoader,mOptions,mSsdPicIV,curSsWeiboData.getBmiddle_pic(),false,currScreenHeight/3);
            if(!TextUtils.isEmpty(curSsWeiboData.getOriginal_pic()))
                mSsdPicIV.setTag(curSsWeiboData.getOriginal_pic());
        }else {
            mSsdPicIV.setVisibility(View.GONE);
        }

        /**微博原创内容*/
        RetweetedStatud retweetedStatud = curSsWeiboData.getRetweeted_status() ;
        // With a retweeted status, the nickname is set whenever it is non-empty. An empty original
        // text still hides the whole original block, nickname included.
        if(retweetedStatud != null){//是一个转发的微博内容
            if(!TextUtils.isEmpty(retweetedStatud.getUser().getScreen_name())){
                mOrigNicknameTV.setText(retweetedStatud.getUser().getScreen_name()) ;
            }

            if(!TextUtils.isEmpty(retweetedStatud.getText())){
                String rawContentShow = QiiSsContant.contentLinkDo(mContext,retweetedStatud.getText(),QiiSsContant.getUrlRegEx(retweetedStatud.getText())
                        ,mOrigContentURLLL,viewURLOnClickListener) ;
                mOrigContentTV.setText(rawContentShow) ;

                if(!TextUtils.isEmpty(retweetedStatud.getUser().getProfile_image_url())){
                    QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mOrigUserPicIV, retweetedStatud.getUser().getProfile_image_url(), true,currScreenHeight/3);
                }else {
                    mOrigUserPicIV.setVisibility(View.GONE);
                }

                if(!TextUtils.isEmpty(retweetedStatud.getBmiddle_pic())){
                    QiiSsContant.runUiThreadSetImage(mAct,mImageLoader,mOptions,mOrigContentPicIV,retweetedStatud.getBmiddle_pic(),false,currScreenHeight/3);

                    if(!TextUtils.isEmpty(retweetedStatud.getOriginal_pic())){
                        mOrigContentPicIV.setTag(retweetedStatud.getOriginal_pic());
                    }
                }else {
                    mOrigContentPicIV.setVisibility(View.GONE);
                }
            }else {
                mOrigLL.setVisibility(View.GONE);
            }
        }else {//不是转发的微博
            // With no retweeted status, the original block shows a red deleted notice when
            // pHasOrigDelete is true; otherwise it is hidden.
            if(pHasOrigDelete){
                mOrigContentTV.setText("原微博已被删除!");
                mOrigContentTV.setTextColor(Color.RED);
            }else {
                mOrigLL.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns whatever the content view shows: the text from contentLinkDo, or a message set by
     * setClewInfo. This is not necessarily the raw post text.
     */
    public String getSocialContractContent(){
        return mSsdContentTV!=null?mSsdContentTV.getText().toString():"" ;
    }

    public String getSocialContractOrigContent(){
        return mOrigContentTV!=null?mOrigContentTV.getText().toString():"";
    }

    /**
     * Returns the tag that fillViewData stored on the content view, cast to String.
     */
    public String getCurrSocialContractId(){
        return mSsdContentTV != null?(String)mSsdContentTV.getTag():"" ;
    }

    public QiiSocialContractAll getSocialContractAll(){
        return mSocialContractData;
    }

    /**
     * Replaces the post text with a message in red. fillViewData does not reset the text colour,
     * so the red stays if the row is filled again.
     */
    public void setClewInfo(String errorInfo){
        mSsdContentTV.setText(errorInfo);
        mSsdContentTV.setTextColor(Color.RED);
    }

    public void setOrigClewInfo(String info){
        mOrigContentTV.setText(info);
        mOrigContentTV.setTextColor(Color.RED);
    }
}
