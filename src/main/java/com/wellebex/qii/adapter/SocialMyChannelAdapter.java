/*
 * Builds the rows of a public-account list. Each addItem call stores a keyword and one
 * QiiSocialRecommendStockReferencere, and getView turns it into a row showing the name, the send
 * time and the content, with every occurrence of the keyword removed. Content containing "//@" is
 * split: the text before the first marker goes to the new-content view, and the rest, with its
 * markers, goes to the forwarded-comment view. Rows are built once per position and held in a
 * first-in, first-out cache of at most 76 Views kept in two parallel lists. Text colors are read
 * from resources once, in the constructor.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiSocialRecommendStockReferencere;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * 公共号列表页面
 */
public class SocialMyChannelAdapter extends BaseAdapter{
	
		private ArrayList<Item> items = new ArrayList<Item>();
		/**
		 * Parallel to listView: index i of each list describes the same cached row, so both lists
		 * are trimmed and appended together.
		 */
		List<Integer> listPosition = new ArrayList<Integer>();			
		List<View> listView = new ArrayList<View>();
	
		private Context mContext;
		private LayoutInflater mInflater;
		private Activity mActivity;
		private LinearLayout.LayoutParams mLayoutParam;
		private LinearLayout.LayoutParams mLayoutParam2;
		private int mLayoutWidth = 100;
		private int mLayoutHeight = 100;
		private int mTopTitleSize = 0;
		private int mCenterTitleSize = 0;
		
		
		private int mNicknameColor;
		private int mTimeColor;
		private int mNewContentColor;
		private int mTransCommContentColor;
		private int mOrignalColor;
		
		
		public SocialMyChannelAdapter(Context c,Activity act ) {
			mContext = c;
			mActivity = act;
			
			mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
			// All five text colors are resolved once here, so building a row needs no resource
			// lookups for them.
			mNicknameColor = mContext.getResources().getColor(R.color.qii_quote_interaction_nickname_font_color);
			mTimeColor = mContext.getResources().getColor(R.color.qii_quote_interaction_time_font_color);
			mNewContentColor = mContext.getResources().getColor(R.color.qii_quote_interaction_new_content_font_color);
			mTransCommContentColor = mContext.getResources().getColor(R.color.qii_quote_interaction_trans_comment_content_font_color);
			mOrignalColor = mContext.getResources().getColor(R.color.qii_quote_interaction_orignal_content_font_color);
			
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
			// Cache miss: once more than 75 rows are cached, the oldest pair is evicted first,
			// then the new row is built and appended at the end.
			if(!listPosition.contains(position)){
				if(listPosition.size()>75){
					listPosition.remove(0);
					listView.remove(0);
				}

				QiiSocialRecommendStockReferencere recommendStockReference = 
						items.get(position).mRecommendStockReferece;
				
				//公众号
				view = mInflater.inflate(R.layout.activity_qii_social_stock_recommend_list_adapter, null);
				
				TextView mQILNicknameTV = (TextView) view.findViewById(R.id.recommend_stock_username_value);
				TextView mQILTimeTV = (TextView) view.findViewById(R.id.recommend_stock_sendtime_value);
				TextView mQILNewContentTV = (TextView) view.findViewById(R.id.recommend_stock_content_value);
				TextView mQILTransCommContentTV = (TextView) view.findViewById(R.id.recommend_stock_content_value);
				TextView mQILOrigenContentTV = (TextView) view.findViewById(R.id.recommend_stock_content_value);
				LinearLayout mQILLL04LL = (LinearLayout) view.findViewById(R.id.recommend_stock_comment_ll);
				
				String nickName = recommendStockReference.getName();
				String time = recommendStockReference.getSendtime();
				String content = recommendStockReference.getContent();
				String rtwName = recommendStockReference.getName();
				String rtwCont = recommendStockReference.getContent();
				
				
				// A new formatter is made for each row. An empty time, or one that fails to parse,
				// is shown as received; a time that parses is printed back in the same pattern,
				// which puts it in that pattern's zero-padded form.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date d =null;
				String newTime = time;
				if(!TextUtils.isEmpty(time)){
					try {
						d = df.parse(time);
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				if(d!=null)
					newTime=df.format(d);
				
				mQILNicknameTV.setText(nickName);
				mQILTimeTV.setText(newTime);
				
				// When both fields are null, the plain layout is used: the content minus the
				// keyword, with the other content views and the comment bar hidden. mKeyWord must
				// not be null whenever content is not null, because String.replace throws on a
				// null target.
				if((rtwName==null&&rtwCont==null)){
					
					if(content!=null)
						content = content.replace(items.get(position).mKeyWord, "");
					mQILNewContentTV.setText(content);
					
					mQILTransCommContentTV.setVisibility(View.GONE);
					mQILOrigenContentTV.setVisibility(View.GONE);
					mQILLL04LL.setVisibility(View.GONE);
					
				}else{
					
					String newContent = "";
					String tranContent = "";
					String origContent = "";
					
					if(!TextUtils.isEmpty(content)){
						String[] transContentArray = null;
						
						int len = 0;
						// Example: "hi//@a:x//@b:y" splits into "hi", "a:x" and "b:y". "hi"
						// becomes the new content, and the loop rebuilds "//@a:x//@b:y" as the
						// forwarded text. Content made only of markers, such as "//@", splits into
						// an empty array, which is why len > 0 guards the index.
						if(content.contains("//@")){
							 transContentArray = content.split("//@");
							 len = transContentArray.length;
							 if(len>0){
								//最新转发评论原创左侧
									newContent = transContentArray[0];

									newContent = newContent.replace(items.get(position).mKeyWord, "");
									
									mQILNewContentTV.setText(newContent);
									
									// With only one piece, as when "hi//@" splits to just "hi",
									// the forwarded view is hidden.
									if(len>=2){
										for(int k=1;k<len;k++){
											tranContent+=("//@"+transContentArray[k]);
										}
										
										tranContent = tranContent.replace(items.get(position).mKeyWord, "");
										
										mQILTransCommContentTV.setText(tranContent);
									}else{
										mQILTransCommContentTV.setVisibility(View.GONE);
									}
							 }
						}else{
							newContent = content.replace(items.get(position).mKeyWord, "");
							mQILNewContentTV.setText(newContent);
							
							mQILTransCommContentTV.setVisibility(View.GONE);
						}
					}else{
						mQILNewContentTV.setVisibility(View.GONE);
						mQILTransCommContentTV.setVisibility(View.GONE);
					}
						
					
					// The original-post line is hidden only when both parts are empty. Otherwise
					// name "A" and content "B" become "@A:B" before the keyword is removed.
					if(TextUtils.isEmpty(rtwName)&&TextUtils.isEmpty(rtwCont)){
						
						mQILOrigenContentTV.setVisibility(View.GONE);
						
					}else{
						mQILOrigenContentTV.setVisibility(View.VISIBLE);
						
						origContent = "@"+rtwName+":"+rtwCont;
						
						origContent = origContent.replace(items.get(position).mKeyWord, "");
						
						mQILOrigenContentTV.setText(origContent);
					
					}
				}
					
					//***********************************************布局属性操作*********************************
					mLayoutParam = new LinearLayout.LayoutParams(mLayoutWidth, mLayoutHeight);
					//设置边距
					mLayoutParam.leftMargin = 5;
					mLayoutParam.rightMargin = 5;
					
					mLayoutParam2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 
							mLayoutHeight);
					//设置边距
					mLayoutParam2.topMargin = 5;
					mLayoutParam2.bottomMargin = 5;
					mLayoutParam2.leftMargin = 5;
					mLayoutParam2.rightMargin = 5;
					//权重为 1
					mLayoutParam2.weight = 1;
					//设置 tv 文字颜色
					
					mQILNicknameTV.setTextColor(mNicknameColor);
					mQILTimeTV.setTextColor(mTimeColor);

					// These colors are applied even to views hidden above, so a view's color does
					// not depend on which branch ran.
					mQILNewContentTV.setTextColor(mNewContentColor);
					mQILTransCommContentTV.setTextColor(mTransCommContentColor);
					mQILOrigenContentTV.setTextColor(mOrignalColor);
				
				//***********************************************布局属性操作*********************************
				
				view.setTag(recommendStockReference.getUpdownflag());
				
				
				listPosition.add(position);
				listView.add(view);
			}else
				view=listView.get(listPosition.indexOf(position));

			return view;
		}
		
		/**
		 * Finds the R.drawable field named by ivs through reflection and reads its static int,
		 * which is the resource id. It then sets that drawable as the background, centered inside.
		 * A name with no matching field is caught and printed, and the image view is left as it
		 * was.
		 */
		private void showIv(ImageView imageView,String ivs){
			Integer imgResource = 0;
			Class<R.drawable> obj = R.drawable.class;  
			try {  
				Field black = obj.getDeclaredField(ivs);  
				imgResource = black.getInt(null);
				
				BitmapDrawable bitmapd = (BitmapDrawable) mContext.getResources().getDrawable(imgResource);
				imageView.setBackgroundDrawable(bitmapd);
				imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			
		}
		
		/**
		 * The keyword is stored per item and removed from every text in that row. Appending does
		 * not rebuild rows that are already cached by position.
		 */
		public void addItem(String keyWord,QiiSocialRecommendStockReferencere recommendStockReferece) {
			items.add(new Item(keyWord,recommendStockReferece));
		}
		
		public class Item {
			
			public QiiSocialRecommendStockReferencere mRecommendStockReferece;
			public String mKeyWord;

			public Item(String keyWord,QiiSocialRecommendStockReferencere recommendStockReferece) {
				mKeyWord = keyWord;
				mRecommendStockReferece = recommendStockReferece;
			}
		}
		
}
