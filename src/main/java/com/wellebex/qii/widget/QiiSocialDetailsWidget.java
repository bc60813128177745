/*
 * Shows one post in full on a detail view, with the same author, counts, text, pictures and
 * original-post block as the list row. It adds two tappable areas for the repost list and the
 * comment list, which start hidden. Taps on them are told apart by an Integer tag and passed to
 * two callback interfaces that the caller must supply. setInit must run before fillViewData. A tap
 * on a picture passes the view, and with it the original-size URL in its tag, to QiiSsContant. The
 * creation time is reformatted before display.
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
 * The two list callbacks have no default. A tap on either list area calls its callback directly,
 * so each one must be set with its setter before that area can be tapped.
 */
public class QiiSocialDetailsWidget extends LinearLayout {
    private Context mContext ;

    /**设置微博页面相关*/
    private LayoutInflater mLayoutInflater;

    /**
     * Root of the inflated detail layout. All cached child views, the two list areas included, are
     * found inside it.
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

    private Activity mAct ;

    private DisplayImageOptions mOptions;

    private ImageLoader mImageLoader;

    /**当前的表信息*/
    private QiiSocialContractAll mSocialContractData;

    /**
     * Tappable areas that open the repost list and the comment list. init hides both and gives
     * them the Integer tags that the tag-switching listener matches.
     */
    private LinearLayout mSocialDetailsListTransLL;
    private LinearLayout mSocialDetailsListCommentLL;
    /**
     * The repost value view is written only by setValue.
     */
    private TextView mSocialDetailsListTransValueTV;
    private TextView mSocialDetailsListCommentValueTV;
    /**
     * Caller-supplied callbacks, stored through the setters near the end of the class and called
     * from the tag-switching listener.
     */
    private SocialDetailsQueryTransList mSocialDetailsQueryTransList;
    private SocialDetailsQueryCommentList mSocialDetailsQueryCommentList;

    /**转发/评论列表点击，按tag区分*/
    private View.OnClickListener viewOnClickListener_TransComment = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is unboxed from an Integer. init sets 2337 on the repost area and 2338 on
            // the comment area, so a tap on the first calls socialDetailsQueryTransListDo and a
            // tap on the second calls socialDetailsQueryCommentListDo. Any other value does
            // nothing. A view whose tag is not an Integer would make this cast fail, but init
            // attaches this listener only to those two areas.
            int v_tag = (Integer) v.getTag();
            switch (v_tag){
                case 2337 :
                    mSocialDetailsQueryTransList.socialDetailsQueryTransListDo();

                    break;
                case 2338 :
                    mSocialDetailsQueryCommentList.socialDetailsQueryCommentListDo();

                    break;
                default:
                    break;
            }
        }
    };

    /**图片点击*/
    private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped picture view's tag holds the original-size URL, when fillViewData found
            // one, for busiDoImageUrlOnClickListener to use.
            QiiSsContant.busiDoImageUrlOnClickListener(v,mAct);
        }
    };

    private View.OnClickListener viewURLOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            QiiSsContant.busiDoUrlOnClickListener(v,mAct);
        }
    };

    public QiiSocialDetailsWidget(Context context) {
        super(context);
        mContext = context ;
        init();
    }

    public QiiSocialDetailsWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context ;
        init();
    }

    /**
     * Same setup as the list row, with the same reason for setting layout params by hand after
     * inflating with a null parent. It also finds the two list areas and their value views, hides
     * both areas, and gives them a shared listener and their tags.
     */
    private void init(){
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mSocialContractView = mLayoutInflater.inflate(R.layout.activity_qii_social_list_details, null);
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

        mSocialDetailsListTransLL = (LinearLayout) mSocialContractView.findViewById(R.id.SocialDetailsListTransLL);
        mSocialDetailsListCommentLL = (LinearLayout) mSocialContractView.findViewById(R.id.SocialDetailsListCommentLL);

        mSocialDetailsListTransValueTV = (TextView) mSocialContractView.findViewById(R.id.SocialDetailsListTransValueTV);
        mSocialDetailsListCommentValueTV = (TextView) mSocialContractView.findViewById(R.id.SocialDetailsListCommentValueTV);
        mSocialDetailsListTransLL.setVisibility(View.GONE);
        mSocialDetailsListCommentLL.setVisibility(View.GONE);

        mSsdPicIV.setOnClickListener(viewOnClickListener);
        mOrigContentPicIV.setOnClickListener(viewOnClickListener);

        mSocialDetailsListTransLL.setOnClickListener(viewOnClickListener_TransComment);
        mSocialDetailsListCommentLL.setOnClickListener(viewOnClickListener_TransComment);

        // These tag values must match the case labels in the tag-switching listener; changing one
        // without the other makes that area do nothing.
        mSocialDetailsListTransLL.setTag(Integer.valueOf(2337));
        mSocialDetailsListCommentLL.setTag(Integer.valueOf(2338));

        addView(mSocialContractView);
    }

    /**
     * Stores what fillViewData needs: mAct for the screen height and image loading, plus the
     * loader and options. The Handler is not kept.
     */
    public void setInit(Activity pAct,Handler pHandler,ImageLoader pImageLoader, DisplayImageOptions pOptions){
        mImageLoader = pImageLoader ;
        mOptions = pOptions ;
        mAct = pAct ;
    }

    /**
     * Fills the views like the list row does, with the same rules: the user must be non-null,
     * images use a third of the screen height, and pHasOrigDelete only matters when there is no
     * retweeted status.
     */
    public void fillViewData(QiiSocialContractAll curSsWeiboData,boolean pHasOrigDelete){
        int currScreenHeight = QiiSsContant.getCurrScreenHeight(mAct);
        mSocialContractData = curSsWeiboData;
        mSsdNickNameTV.setText(curSsWeiboData.getUser().getScreen_name());

        mSsdSourceTV.setText(QiiSsContant.busiDoSource(curSsWeiboData.getSource())) ;

        String showContent = QiiSsContant.contentLinkDo(mContext,curSsWeiboData.getText(),QiiSsContant.getUrlRegEx(curSsWeiboData.getText())
                ,mSsdContentURLLL,viewURLOnClickListener);
        mSsdContentTV.setText(showContent);
        mSsdContentTV.setTag(curSsWeiboData.getId());
        // socialCstTimeDo reformats the raw created_at string before it is shown.
        String newTime = QiiSsContant.socialCstTimeDo(curSsWeiboData.getCreated_at());
        mSsdCreateTimeTV.setText(newTime);

        mSsdTransNumTV.setText(curSsWeiboData.getReposts_count() + "");
        mSsdCommentNumTV.setText(curSsWeiboData.getComments_count() + "");

        /*微博的相关图片信息*/
        if(!TextUtils.isEmpty(curSsWeiboData.getUser().getProfile_image_url())){
            mSsdUserPicIV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_default_pic_small));
            QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mSsdUserPicIV, curSsWeiboData.getUser().getProfile_image_url(), true,currScreenHeight/3);
        }else {
            mSsdUserPicIV.setVisibility(View.GONE);
        }
        if(!TextUtils.isEmpty(curSsWeiboData.getBmiddle_pic())){
            // The original-size URL goes into the tag only when it is non-empty. Otherwise the tag
            // keeps its earlier value, which the picture listener would then pass on.
            QiiSsContant.runUiThreadSetImage(mAct,mImageLoader,mOptions,mSsdPicIV,curSsWeiboData.getBmiddle_pic(),false,currScreenHeight/3);

            if(!TextUtils.isEmpty(curSsWeiboData.getOriginal_pic()))
                mSsdPicIV.setTag(curSsWeiboData.getOriginal_pic());
        }else {
            mSsdPicIV.setVisibility(View.GONE);
        }

        /**微博原创内容*/
        RetweetedStatud retweetedStatud = curSsWeiboData.getRetweeted_status() ;
        // An empty original text hides the whole original block, even though a non-empty nickname
        // was already set.
        if(retweetedStatud != null){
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
            if(pHasOrigDelete){
                mOrigContentTV.setText("原微博已被删除!");
                mOrigContentTV.setTextColor(Color.RED);
            }else {
                mOrigLL.setVisibility(View.GONE);
            }
        }
    }

    public String getSocialContractContent(){
        return mSsdContentTV!=null?mSsdContentTV.getText().toString():"" ;
    }

    public String getSocialContractOrigContent(){
        return mOrigContentTV!=null?mOrigContentTV.getText().toString():"";
    }

    /**
     * Returns the post id that fillViewData stored as the content view's tag.
     */
    public String getCurrSocialContractId(){
        return mSsdContentTV != null?(String)mSsdContentTV.getTag():"" ;
    }

    public QiiSocialContractAll getSocialContractAll(){
        return mSocialContractData;
    }

    /**
     * Shows a message in place of the post text, in red. fillViewData does not reset the colour,
     * so the red stays on a later fill.
     */
    public void setClewInfo(String errorInfo){
        mSsdContentTV.setText(errorInfo);
        mSsdContentTV.setTextColor(Color.RED);
    }

    public void setOrigClewInfo(String info){
        mOrigContentTV.setText(info);
        mOrigContentTV.setTextColor(Color.RED);
    }

    public SocialDetailsQueryTransList getSocialDetailsQueryTransList() {
        return mSocialDetailsQueryTransList;
    }

    /**
     * Must be called before the repost area can be tapped, since the listener calls this callback
     * without a null check.
     */
    public void setSocialDetailsQueryTransList(SocialDetailsQueryTransList socialDetailsQueryTransList) {
        mSocialDetailsQueryTransList = socialDetailsQueryTransList;
    }

    public SocialDetailsQueryCommentList getSocialDetailsQueryCommentList() {
        return mSocialDetailsQueryCommentList;
    }

    /**
     * Must be called before the comment area can be tapped, for the same reason.
     */
    public void setSocialDetailsQueryCommentList(SocialDetailsQueryCommentList socialDetailsQueryCommentList) {
        mSocialDetailsQueryCommentList = socialDetailsQueryCommentList;
    }

    /**
     * Writes only the repost area's value view. The comment value view is found in init but is not
     * written by this class.
     */
    public void setValue(String v){
        mSocialDetailsListTransValueTV.setText(v);
    }

    /**
     * Implemented by the caller; runs when the area tagged 2337 is tapped.
     */
    public interface SocialDetailsQueryTransList{
        void socialDetailsQueryTransListDo();
    }

    /**
     * Implemented by the caller; runs when the area tagged 2338 is tapped.
     */
    public interface SocialDetailsQueryCommentList{
        void socialDetailsQueryCommentListDo();
    }
}
