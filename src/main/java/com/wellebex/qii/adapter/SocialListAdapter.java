/*
 * Builds the rows of a subscribed microblog feed. Each addItem call wraps one
 * QiiSocialContractAll, and getView turns it into a row showing the author, time, source, repost
 * and comment counts, avatar, text with its links, an optional picture, and an optional reposted
 * original. Built rows are kept in a position-keyed, first-in, first-out cache of at most 76 Views
 * held in two parallel lists, so each position is inflated once and convertView is ignored. How
 * pictures are shown depends on a preference read once in the constructor. Taps on pictures and
 * links go to two listener fields, which pass the tapped View and the activity to QiiSsContant.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiSocialContractAll;
import com.wellebex.qii.bean.RetweetedStatud;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.SharedPreferencesManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的订阅页面
 */
public class SocialListAdapter extends BaseAdapter {
	
		private ArrayList<Item> items = new ArrayList<Item>();
		private List<Integer> listPosition = new ArrayList<Integer>();			
		private List<View> listView = new ArrayList<View>();
		
		/**
		 * This field is static, so every instance shares one context, and each new adapter
		 * replaces it for all of them.
		 */
		private static Context mContext;
		private LayoutInflater mInflater;
		private Activity mActivity;
		private ImageLoader mImageLoader;
		private DisplayImageOptions mOptions;
		/**
		 * Picture mode comes from the qii_settings_weibo_gsm preference and is fixed at
		 * construction: 0 loads pictures, and any other value shows only a flag icon.
		 */
		private int showMode = 0;
		
		public SocialListAdapter(Context c,Activity act,ImageLoader imageLoader,DisplayImageOptions options) {
			mContext = c;
			mActivity = act;
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			showMode=SharedPreferencesManager.getIntegerPreferenceSaveValue("qii_settings_weibo_gsm");
			mImageLoader = imageLoader;
			mOptions = options;
			
		}
		

		public int getCount() {
			return items.size();
		}

		
		public Object getItem(int position) {
			return items.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			
			// A row is built only on a cache miss. Beyond 75 cached rows, the oldest position and
			// its View are dropped first, which keeps the cache at no more than 76 entries.
			if(!listPosition.contains(position)){
				if(listPosition.size()>75){
					listPosition.remove(0);
					listView.remove(0);
				}

				view = mInflater.inflate(R.layout.qii_widget_social_listview_adapter, null);
				
				QiiSocialContractAll curSsWeiboData = items.get(position).mSsWeiboData;

				TextView vSsNickNameTV = (TextView) view.findViewById(R.id.SsNickNameTV);
				TextView vSsCreateTimeTV = (TextView) view.findViewById(R.id.SsCreateTimeTV);
				TextView vSsSourceTV = (TextView) view.findViewById(R.id.SsSourceTV);
				TextView vSsTransNumTV = (TextView) view.findViewById(R.id.SsTransNumTV);
				TextView vSsCommentNumTV = (TextView) view.findViewById(R.id.SsCommentNumTV);
				
				vSsNickNameTV.setText(curSsWeiboData.getUser().getScreen_name());
				vSsCreateTimeTV.setText(QiiSsContant.cst2Date(curSsWeiboData.getCreated_at()));
				vSsSourceTV.setText(QiiSsContant.busiDoSource(curSsWeiboData.getSource()));
				// The counts are numbers, turned into text by concatenating them with an empty
				// string.
				vSsTransNumTV.setText(curSsWeiboData.getReposts_count()+"");
				vSsCommentNumTV.setText(curSsWeiboData.getComments_count()+"");
				
				
				//头像，网络取数据
				if(!TextUtils.isEmpty(curSsWeiboData.getUser().getProfile_image_url())){
					ImageView vSsUserPicIV = (ImageView) view.findViewById(R.id.SsUserPicIV);
					
					QiiSsContant.runUiThreadSetImage(	
							mActivity,	
							mImageLoader,
							mOptions,
							vSsUserPicIV,	
							curSsWeiboData.getUser().getProfile_image_url(),
							true,
							QiiSsContant.getCurrScreenHeight(mActivity)/7);
				}
				
				
				ImageView vSsContentFlagPicIV = (ImageView) view.findViewById(R.id.SsContentFlagPicIV);
				//内容，网络取数据
				ImageView mQIISCLAContentPicIV = (ImageView) view.findViewById(R.id.SsContentPicIV);
				
				// For the post's own picture, the same middle-size URL is used both as the
				// displayed image and as the tap target.
				socialContantPicShow(mQIISCLAContentPicIV,
						curSsWeiboData.getBmiddle_pic(),
						curSsWeiboData.getBmiddle_pic(),
						true,  
						vSsContentFlagPicIV);
				
				//内容加上微博链接展示
				LinearLayout vSsContentURLLL = (LinearLayout) view.findViewById(R.id.SsContentURLLL);
				
				// contentLinkDo receives the text, the URLs found in it, and the link container
				// with its click listener; its return value is the text shown in the content view.
				String transContentShow = QiiSsContant.contentLinkDo(
						mContext, 
						curSsWeiboData.getText(),
						QiiSsContant.getUrlRegEx(curSsWeiboData.getText()), 
						vSsContentURLLL,
						viewURlOnClickListener);
				
				((TextView) view.findViewById(R.id.SsContentTV)).setText(transContentShow);
				
				
				//有转发的原微博时才显示
				RetweetedStatud mRetweetedStatud_ = curSsWeiboData.getRetweeted_status();
				// A null retweeted status hides the whole repost block, so no repost field is read
				// for that row.
				if(mRetweetedStatud_!=null){
					((LinearLayout) view.findViewById(R.id.SsRetweetedLL)).setVisibility(View.VISIBLE);
					((TextView) view.findViewById(R.id.SsRetweetedNickNameTV)).setText(
							mRetweetedStatud_.getUser().getScreen_name());
					
					//原微博链接展示
					LinearLayout vSsRetweetedContentURLLL = (LinearLayout) view.findViewById(R.id.SsRetweetedContentURLLL);
					
					String retweetedTransContShow = QiiSsContant.contentLinkDo(
							mContext, 
							mRetweetedStatud_.getText(),
							QiiSsContant.getUrlRegEx(mRetweetedStatud_.getText()), 
							vSsRetweetedContentURLLL,
							viewURlOnClickListener);
					
					((TextView) view.findViewById(R.id.SsRetweetedContentTV)).setText(retweetedTransContShow);
					
					//图片
					ImageView vSsRetweetedContentPicIV = (ImageView) view.findViewById(R.id.SsRetweetedContentPicIV);
					
					// Passing false here means that in flag mode the icon made visible by the
					// first call is hidden again. As a result, a row with a repost never shows the
					// flag.
					socialContantPicShow(vSsRetweetedContentPicIV,
							mRetweetedStatud_.getThumbnail_pic(),
							mRetweetedStatud_.getOriginal_pic(),
							false, 
							vSsContentFlagPicIV);
					
					
				}else{
					((LinearLayout) view.findViewById(R.id.SsRetweetedLL)).setVisibility(View.GONE);
				}
				
				
				// The tag holds the whole post object, so code that has only the View can read it
				// later.
				view.setTag(curSsWeiboData);
				
				listPosition.add(position);
				listView.add(view);
			}else
				view=listView.get(listPosition.indexOf(position));
			
			return view;
		}	
		
		/**
		 * In picture mode, an empty thumbnail URL hides the image view. Otherwise the view gets
		 * the tap listener, its tag is set to the original URL for that listener to read, and the
		 * thumbnail is loaded. In flag mode the picture view is left alone, and showIV, when not
		 * null, is shown for modes true and hidden for false.
		 */
		private void socialContantPicShow(
				ImageView sociContPicIV,
				String thumbnailUrl,
				String orinalUrl,
				boolean modes,
				ImageView showIV){
			
			if(showMode==0){
				if(!TextUtils.isEmpty(thumbnailUrl)){
					sociContPicIV.setOnClickListener(viewOnClickListener);	
					sociContPicIV.setTag(orinalUrl);
					QiiSsContant.runUiThreadSetImage(	
							mActivity,	
							mImageLoader,
							mOptions,
							sociContPicIV,	
							thumbnailUrl,
							false,
							QiiSsContant.getCurrScreenHeight(mActivity)/7);
				}else
					sociContPicIV.setVisibility(View.GONE);
			}else{
				if(showIV!=null){
					if(modes)
						showIV.setVisibility(View.VISIBLE);
					else
						showIV.setVisibility(View.GONE);
				}
			}
		}
		
		
		public void addItem(QiiSocialContractAll socialContractWeiboData) {
			items.add(new Item(socialContractWeiboData));
		}
		
		public class Item {
			
			public QiiSocialContractAll mSsWeiboData;
			

			public Item(QiiSocialContractAll ssWeiboData) {
				mSsWeiboData = ssWeiboData;
			}
		}

		/**
		 * Initialized with the field, before the constructor body runs, so it is ready for every
		 * getView call. It receives the tapped picture view, whose tag holds the original URL.
		 */
		private View.OnClickListener viewOnClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				QiiSsContant.busiDoImageUrlOnClickListener(v,mActivity);
			}
		};
		
		/**
		 * Link taps from both the post text and the reposted text go through this one listener.
		 */
		private View.OnClickListener viewURlOnClickListener = new View.OnClickListener() {
			
			public void onClick(View v) {
				QiiSsContant.busiDoUrlOnClickListener(v,mActivity);
			}
		};
		
		
}
