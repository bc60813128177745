/*
 * Builds the rows of a feedback conversation list. Each Item added through addItem becomes one
 * row: flag 0 draws a question in a right-side bubble, and any other flag draws a reply in a
 * left-side bubble. getView inflates and fills a row the first time a position is requested. It
 * then keeps that row in a first-in, first-out cache held in two parallel lists, so later calls
 * for the same position return the same View and convertView is not used. Bubble and text colors
 * come from the style JSON set through setGmuStyleConfig, which has to be set before rows are
 * built because cached rows are never restyled.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.GmuConfigTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 
 * 问题反馈对话详细页面
 */
public class SocialFeedBackListDetailsAdapter extends BaseAdapter {
	
		private ArrayList<Item> items = new ArrayList<Item>();
		/**
		 * listPosition and listView are parallel lists: the View at index i was built for the
		 * position at index i, so they must always be added to and removed from together.
		 */
		List<Integer> listPosition = new ArrayList<Integer>();
		List<View> listView = new ArrayList<View>();
	
		private Context mContext;
		private LayoutInflater mInflater;
		private Activity mActivity;
		private JSONObject mGmuStyleConfig;//gmu端样式配置
		private int feedBackBg_font = 0;
		
		public SocialFeedBackListDetailsAdapter(Context c,Activity act ) {
			mContext = c;
			mActivity = act;
			
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Fallback text color, read once here and used when the style config gives no text
			// color.
			feedBackBg_font = mContext.getResources().getColor(R.color.feedback_reply_font_color);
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
			View view;
			// The cache lookup is a linear scan by position. Once more than 75 rows are held, the
			// oldest pair is dropped before the new one is added, so the cache never exceeds 76
			// rows: at size 76 one entry goes (75) and the new one comes in (76).
			if(!listPosition.contains(position)){
				if(listPosition.size()>75){
					listPosition.remove(0);
					listView.remove(0);
				}

				int layout_left=R.layout.activity_qii_social_feed_back_list_details_left_adapter;
				int layout_right=R.layout.activity_qii_social_feed_back_list_details_right_adapter;
				
				int fbldFlag_ = items.get(position).mFbFlag;
				
				int queryC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "queryChatBackgroundColor");
				int replyC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "replyChatBackgroundColor");
				int txtC = GmuConfigTools.getGmuStyleColorValue(mGmuStyleConfig, "textColor");
				
				if(fbldFlag_==0)//提问
				{
					view = mInflater.inflate(layout_right, null);
					//提问背景
					LinearLayout right = (LinearLayout) view.findViewById(R.id.FeedBackListDetailsRightLL);
					if(right!=null)
					{
						right.setBackgroundColor(queryC);
						// The rounded-rectangle drawable replaces the plain color just set. It is
						// then read back as a GradientDrawable so setColor can fill the rounded
						// shape with the configured question color, which relies on that resource
						// being a shape drawable.
						right.setBackgroundDrawable(mContext.getResources().
								getDrawable(R.drawable.x_style_rounded_rectangle_right));
						GradientDrawable myGrad = (GradientDrawable) right.getBackground();
						myGrad.setColor(queryC);
					}
					
				}
				else 
				{
					view = mInflater.inflate(layout_left, null);
					//回复背景
					LinearLayout left = (LinearLayout) view.findViewById(R.id.FeedBackListDetailsLeftLL);
					if(left!=null)
					{
						left.setBackgroundColor(replyC);	
						// Same steps as the question bubble, using the left-side shape and the
						// reply color.
						left.setBackgroundDrawable(mContext.getResources().
								getDrawable(R.drawable.x_style_rounded_rectangle_left));
						GradientDrawable myGrad = (GradientDrawable) left.getBackground();
						myGrad.setColor(replyC);
					}
				}
				
				//标题
				TextView mFbldUsernameTV = (TextView) view.findViewById(R.id.QIIFBLDUsernameTV);
				//时间
				TextView mFbldTimeTV = (TextView) view.findViewById(R.id.QIIFBLDTimeTV);
				//内容
				TextView mFbldContentTV = (TextView) view.findViewById(R.id.QIIFBLDContentTV);
				
				//回复ll
				LinearLayout mFbldContentLL = (LinearLayout) view.findViewById(R.id.QIIFBLDContentLL);
				//时间ll
				LinearLayout mQIIFBLDTimeLL = (LinearLayout) view.findViewById(R.id.QIIFBLDTimeLL);
				
				
				String fbldUserNames_ = items.get(position).mFbUserNames;
				String fbldTimes_ = items.get(position).mFbTimes;
				String fbldContents_ = items.get(position).mFbContents;
				String fbldIds_ = items.get(position).mFbIds;
				String newFormatTime = QiiSsContant.getNewFormatTime(fbldTimes_);
				
				int screenWidth = QiiSsContant.getCurrScreenWidth(mActivity);
				
				// The content block and the time block are both two thirds of the screen width,
				// computed in integer math: a 1080-pixel screen gives 1080*2/3 = 720.
				LinearLayout.LayoutParams params 
				= new LinearLayout.LayoutParams(screenWidth*2/3,LinearLayout.LayoutParams.WRAP_CONTENT);
				mFbldContentLL.setLayoutParams(params);
				
				LinearLayout.LayoutParams params_time 
				= new LinearLayout.LayoutParams(screenWidth*2/3,LinearLayout.LayoutParams.WRAP_CONTENT);
				//组件靠右
				params_time.gravity = 0x05;
				// Gravity 0x05 is Gravity.RIGHT, so the time block sits at the right edge of its
				// parent.
				mQIIFBLDTimeLL.setLayoutParams(params_time);
				
				mFbldUsernameTV.setText(fbldUserNames_);
				mFbldTimeTV.setText("发表于:"+newFormatTime);
				mFbldContentTV.setText(fbldContents_);

				
				// A lookup result of Integer.MIN_VALUE is treated as no text color configured, and
				// the resource color from the constructor is used for all three texts instead.
				if (txtC != Integer.MIN_VALUE){
					mFbldUsernameTV.setTextColor(txtC);
					mFbldTimeTV.setTextColor(txtC);
					mFbldContentTV.setTextColor(txtC);
				} else {
					mFbldUsernameTV.setTextColor(feedBackBg_font);
					mFbldTimeTV.setTextColor(feedBackBg_font);
					mFbldContentTV.setTextColor(feedBackBg_font);
				}
				
				// The row's tag carries the feedback id, so code holding only the View can tell
				// which message it shows.
				view.setTag(fbldIds_);
				listPosition.add(position);
				listView.add(view);
			}else
				view=listView.get(listPosition.indexOf(position));

			return view;
		}
		
		public void setGmuStyleConfig(JSONObject gmuStyleObj){
			mGmuStyleConfig = gmuStyleObj;
		}
		
		/**
		 * Only appends to the list. Because the cache is keyed by position, rows that are already
		 * cached are not rebuilt when items are added.
		 */
		public void addItem(String feedBackId, String feedBackName, String userNames, String times,String contents,int flag) {
			items.add(new Item(feedBackId,feedBackName,userNames,times,contents,flag));
		}
		
		/**
		 * Holder for one message; mFbFlag 0 marks a question and any other value marks a reply.
		 */
		public class Item {
			
			public String mFbIds;
			public String mFbNames;
			public String mFbUserNames;
			public String mFbTimes;
			public String mFbContents;
			public int mFbFlag;

			public Item(String feedBackId, String feedBackName,String userNames, String times,String contents, int flag) {
				mFbFlag = flag;
				mFbIds = feedBackId;
				mFbNames = feedBackName;
				mFbUserNames = userNames;
				mFbTimes = times;
				mFbContents = contents;
			}
		}

}
