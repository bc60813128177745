/*
 * Shows one Weibo post, and the original it reposts, inside a LinearLayout. The constructors
 * inflate the details layout and cache its child views. setInit must then supply the Activity,
 * ImageLoader and display options, because fillViewData uses all three to measure the screen and
 * to load avatars and pictures. fillViewData copies the text, counts and source into the views,
 * passes the URLs in each text to QiiSsContant, and shows or hides the original-post block. The
 * getters read back the displayed text and the post id kept as the content view's tag, and
 * setClewInfo and setOrigClewInfo overwrite that text with a red message.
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

public class CommonSocialDetailsWidget extends LinearLayout {

	private Context mContext;
	private QiiSocialContractAll mSocialContractData;
	private Activity mAct;
	private LayoutInflater mLayoutInflater;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mOptions;
	// Social Contract Details
	private ImageView mSsdUserPicIV;
	private ImageView mSsdPicIV;
	private TextView mSsdNickNameTV;
	private TextView mSsdSourceTV;
	private TextView mSsdCreateTimeTV;
	private TextView mSsdContentTV;
	private TextView mSsdTransNumTV;
	private TextView mSsdCommentNumTV;
	private LinearLayout mSsdContentURLLL;
	// Orig Weibo
	private ImageView mOrigUserPicIV;
	private ImageView mOrigContentPicIV;
	private TextView mOrigNicknameTV;
	private TextView mOrigContentTV;
	private LinearLayout mOrigLL;
	private LinearLayout mOrigContentURLLL;
	private View mSocialContractView;
	private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	/**
	 * Handed to QiiSsContant.contentLinkDo for both the post text and the original text; it passes
	 * mAct on, so setInit must have run before a link is clicked.
	 */
	private View.OnClickListener viewURLOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			QiiSsContant.busiDoUrlOnClickListener(v, mAct);
		}
	};

	/** @param context The Context the view is running in, through which it can */
	public CommonSocialDetailsWidget(Context context) {
		super(context);
		mContext = context;
		init();
	}

	/**
	 * @param context The Context the view is running in, through which it can
	 * @param attrs   The attributes of the XML tag that is inflating the view.
	 */
	public CommonSocialDetailsWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	/**
	 * Inflating with a null root means the layout's own root params are not applied, so explicit
	 * MATCH_PARENT by WRAP_CONTENT params with 3-pixel side margins are set before the view is
	 * added to this layout.
	 */
	private void init() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mSocialContractView = mLayoutInflater.inflate(R.layout.activity_qii_social_list_details, null);
		lp.setMargins(3, 0, 3, 0);
		mSocialContractView.setLayoutParams(lp);
		mSsdUserPicIV = (ImageView) mSocialContractView.findViewById(R.id.SsdUserPicIV);
		mSsdPicIV = (ImageView) mSocialContractView.findViewById(R.id.SsdPicIV);
		mSsdNickNameTV = (TextView) mSocialContractView.findViewById(R.id.SsdNickNameTV);
		mSsdCreateTimeTV = (TextView) mSocialContractView.findViewById(R.id.SsdCreateTimeTV);
		mSsdContentTV = (TextView) mSocialContractView.findViewById(R.id.SsdContentTV);
		mSsdContentURLLL = (LinearLayout) mSocialContractView.findViewById(R.id.SsdContentURLLL);
		mSsdSourceTV = (TextView) mSocialContractView.findViewById(R.id.SsdSourceTV);
		mSsdTransNumTV = (TextView) mSocialContractView.findViewById(R.id.SsdTransNumTV);
		mSsdCommentNumTV = (TextView) mSocialContractView.findViewById(R.id.SsdCommentNumTV);
		
		// Views of the reposted-original block; mOrigLL is the container that fillViewData hides
		// when there is nothing to show.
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
	 * Must run before fillViewData, which passes mAct to getCurrScreenHeight and uses the loader
	 * and options for every image; the Handler argument is not stored.
	 */
	public void setInit(Activity mAct, Handler mHandler, ImageLoader mImageLoader, DisplayImageOptions mOptions) {
		this.mImageLoader = mImageLoader;
		this.mOptions = mOptions;
		this.mAct = mAct;
	}

	/**
	 * Fill social contract.
	 */
	public void fillViewData(QiiSocialContractAll curSsWeiboData, boolean pHasOrigDelete) {
		// One third of this height is the size argument passed to every image load below.
		int currScreenHeight = QiiSsContant.getCurrScreenHeight(mAct);
		mSocialContractData = curSsWeiboData;
		// Assumes getUser() returns non-null; a null user throws here before any other view is
		// filled.
		mSsdNickNameTV.setText(curSsWeiboData.getUser().getScreen_name());
		mSsdSourceTV.setText(QiiSsContant.busiDoSource(curSsWeiboData.getSource()));
		// The text and its URL matches from getUrlRegEx go to contentLinkDo together with
		// mSsdContentURLLL and the URL click listener, and the string it returns is what the
		// content view shows.
		String showContent = QiiSsContant.contentLinkDo(mContext, curSsWeiboData.getText(),
			QiiSsContant.getUrlRegEx(curSsWeiboData.getText()),mSsdContentURLLL,viewURLOnClickListener);
		mSsdContentTV.setText(showContent);
		// getCurrSocialContractId later casts this tag back to String.
		mSsdContentTV.setTag(curSsWeiboData.getId());
		mSsdCreateTimeTV.setText(curSsWeiboData.getCreated_at());
		// Concatenating with an empty string turns the count into text, so an int count is not
		// read as a string resource id.
		mSsdTransNumTV.setText("" + curSsWeiboData.getReposts_count());
		mSsdCommentNumTV.setText("" + curSsWeiboData.getComments_count());

		// The placeholder drawable is set as background before the avatar load starts; an empty
		// URL hides the avatar view instead.
		if (!TextUtils.isEmpty(curSsWeiboData.getUser().getProfile_image_url())) {
			mSsdUserPicIV.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_default_pic_small));
			QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mSsdUserPicIV, curSsWeiboData.getUser().getProfile_image_url(), true, currScreenHeight / 3);
		} else {
			mSsdUserPicIV.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(curSsWeiboData.getBmiddle_pic())) {
			QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mSsdPicIV, curSsWeiboData.getBmiddle_pic(), false, currScreenHeight / 3);
			// The original-size URL is stored as the tag only when present, so a view that got no
			// URL here keeps whatever tag it had.
			if (!TextUtils.isEmpty(curSsWeiboData.getOriginal_pic()))
				mSsdPicIV.setTag(curSsWeiboData.getOriginal_pic());
		} else {
			mSsdPicIV.setVisibility(View.GONE);
		}
		// Three outcomes for the original block: filled when a repost with text exists; hidden
		// when the repost has empty text, or when there is no repost and pHasOrigDelete is false;
		// left visible with a red deleted notice when there is no repost and pHasOrigDelete is
		// true.
		RetweetedStatud retweetedStatud = curSsWeiboData.getRetweeted_status();
		if (retweetedStatud != null) {//转发的微博:判断一下原微博是否被删除,即!=null
			// An empty screen name leaves the nickname view as it was rather than clearing it.
			if (!TextUtils.isEmpty(retweetedStatud.getUser().getScreen_name())) {
				mOrigNicknameTV.setText(retweetedStatud.getUser().getScreen_name());
			}
			if (!TextUtils.isEmpty(retweetedStatud.getText())) {
				String rawContentShow = QiiSsContant.contentLinkDo(mContext, retweetedStatud.getText(),
					QiiSsContant.getUrlRegEx(retweetedStatud.getText()),mOrigContentURLLL ,viewURLOnClickListener);
				mOrigContentTV.setText(rawContentShow);
				// The original's avatar and picture are handled only inside the non-empty-text
				// branch; with empty text the whole block is hidden instead.
				if (!TextUtils.isEmpty(retweetedStatud.getUser().getProfile_image_url())) {
					QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mOrigUserPicIV, retweetedStatud.getUser().getProfile_image_url(), true, currScreenHeight / 3);
				} else {
					mOrigUserPicIV.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(retweetedStatud.getBmiddle_pic())) {
					QiiSsContant.runUiThreadSetImage(mAct, mImageLoader, mOptions, mOrigContentPicIV, retweetedStatud.getBmiddle_pic(), false, currScreenHeight / 3);
					if (!TextUtils.isEmpty(retweetedStatud.getOriginal_pic()))
						mOrigContentPicIV.setTag(retweetedStatud.getOriginal_pic());
				} else {
					mOrigContentPicIV.setVisibility(View.GONE);
				}
			}else{
				mOrigLL.setVisibility(View.GONE);
			}
		} else {
			if(pHasOrigDelete){
				mOrigContentTV.setText("原微博已被删除!");
				mOrigContentTV.setTextColor(Color.RED);
			}else{
				mOrigLL.setVisibility(View.GONE);
			}				
		}
	}

	/**
	 * Returns the displayed text: the string contentLinkDo returned, or a notice if setClewInfo
	 * ran afterwards; the null check guards only the view field that init assigns.
	 */
	public String getSocialContractContent() {
		if(mSsdContentTV!=null){
			return mSsdContentTV.getText().toString();
		}else{
			return "";
		}
	}
	
	public String getSocialContractOrigContent() {
		if(mOrigContentTV!=null){
			return mOrigContentTV.getText().toString();
		}else{
			return "";
		}
	}

	/**
	 * Returns the tag fillViewData stored, which is null before the first fill; the cast throws
	 * ClassCastException unless that tag is a String or null.
	 */
	public String getCurrSocialContractId() {
		if(mSsdContentTV!=null){
			return (String)mSsdContentTV.getTag();
		}else{
			return "";
		}		
	}

	public QiiSocialContractAll getSocialContractAll() {
		return mSocialContractData;
	}

	/**
	 * The red color stays for later fillViewData calls, because fillViewData sets no text color on
	 * this view.
	 */
	public void setClewInfo(String clewInfo) {
		mSsdContentTV.setText(clewInfo);
		mSsdContentTV.setTextColor(Color.RED);
	}
	
	public void setOrigClewInfo(String clewInfo) {
		mOrigContentTV.setText(clewInfo);
		mOrigContentTV.setTextColor(Color.RED);
	}
	
	
}
