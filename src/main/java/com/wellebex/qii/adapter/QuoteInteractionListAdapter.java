/*
 * Builds comment rows for a stock detail page from Item records appended by addItem. getView
 * builds each row once, strips the item's keyword from every text it shows and splits content at
 * "//@" into a newest comment and a repost chain. It then caches the finished view by position in
 * two parallel lists. Text colors are resolved once in the constructor and applied to every newly
 * built row.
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
import com.wellebex.qii.tools.QiiSsContant;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 股票详情页面留言适配器
 */
public class QuoteInteractionListAdapter extends BaseAdapter {

	private Context mContext;
	private Activity mActivity;
	private LayoutInflater mInflater;
	private int mLayoutWidth = 100, mLayoutHeight = 100;
	/**
	 * Rows in the order addItem appended them; getCount, getItem and getView all index into this
	 * list by position.
	 */
	private ArrayList<Item> items = new ArrayList<Item>(); 
	private LinearLayout.LayoutParams mLayoutParam, mLayoutParam2;
	private int mNicknameColor,mTimeColor,mNewContentColor,mTransCommContentColor,mOrignalColor;
	
	private int mTopTitleSize = 0, mCenterTitleSize = 0;
	
	/**
	 * Resolves all five text colors here so that getView only applies stored ints.
	 */
	public QuoteInteractionListAdapter(Context c, Activity act) {
		mContext = c;
		mActivity = act;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		mNicknameColor = mContext.getResources().getColor(R.color.qii_quote_interaction_nickname_font_color);
		mTimeColor = mContext.getResources().getColor(R.color.qii_quote_interaction_time_font_color);
		mNewContentColor = mContext.getResources().getColor(R.color.qii_quote_interaction_new_content_font_color);
		mTransCommContentColor = mContext.getResources().getColor(R.color.qii_quote_interaction_trans_comment_content_font_color);
		mOrignalColor = mContext.getResources().getColor(R.color.qii_quote_interaction_orignal_content_font_color);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Parallel lists forming a view cache: the view at index i of listView was built for the
	 * position at index i of listPosition, so both must always be added to and removed from
	 * together.
	 */
	List<Integer> listPosition = new ArrayList<Integer>();
	List<View> listView = new ArrayList<View>();
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view ;
		// convertView is ignored. A position already in the cache gets its stored view back
		// without rebinding, so changes to the item at that position are not redrawn while its
		// entry stays cached.
		if(!listPosition.contains(position)){
			
			// Once the cache holds 76 entries, the oldest is dropped before a new one is added, so
			// it never exceeds 76 views. remove(0) takes a primitive int, so it removes by index,
			// not the Integer value 0.
			if(listPosition.size() > 75){
				
				listPosition.remove(0);
				listView.remove(0);
			}
			
			view = mInflater.inflate(R.layout.qii_quote_inteaction_list_adapter, null);
			
			TextView mQILNicknameTV = (TextView) view.findViewById(R.id.QIL_Nickname);
			TextView mQILTimeTV = (TextView) view.findViewById(R.id.QIL_Time);
			TextView mQILNewContentTV = (TextView) view.findViewById(R.id.QILNewContentTV);
			TextView mQILTransCommContentTV = (TextView) view.findViewById(R.id.QILTransCommContentTV);
			TextView mQILOrigenContentTV = (TextView) view.findViewById(R.id.QILOrigContentTV);
			LinearLayout mQILLL04LL = (LinearLayout) view.findViewById(R.id.QILLL04);
			
			String nickName = items.get(position).mQILNickname;
			String time = items.get(position).mQILTime;
			String content = items.get(position).mQILContent;
			String rtwName = items.get(position).mQILRtwName;
			String rtwCont = items.get(position).mQILRtwContent;
			
			//处理时间
			String newTime = QiiSsContant.socialTimeDo(time);
			
			mQILNicknameTV.setText(nickName);
			mQILTimeTV.setText(newTime);
			
			// With neither a repost name nor repost content, only the new comment line is shown.
			// content must be non-null here, or replace throws.
			if(rtwName == null && rtwCont == null){
				//第一个LL显示最新评论,隐藏其他两个TV,且替换掉KeyWord
				content = content.replace(items.get(position).mKeyWord, "");
				mQILNewContentTV.setText(content);
				
				// Hiding the repost, original and QILLL04 parts leaves only the nickname, time and
				// new comment.
				mQILTransCommContentTV.setVisibility(View.GONE);
				mQILOrigenContentTV.setVisibility(View.GONE);
				mQILLL04LL.setVisibility(View.GONE);
			}else{
				// This branch runs only when at least one of rtwName or rtwCont is non-null. An
				// empty or null content hides both the new-comment and repost-chain text views.
				if(TextUtils.isEmpty(content)){
					mQILNewContentTV.setVisibility(View.GONE);
					mQILTransCommContentTV.setVisibility(View.GONE);
				}else{
					//获取最新评论
					if(content.contains("//@")){
						// split takes a regex, but "//@" has no special characters. For example,
						// "good//@A: ok//@B: yes" splits into ["good", "A: ok", "B: yes"]: "good"
						// becomes the new comment and the rest is rejoined below. Trailing empty
						// pieces are dropped, so "good//@" yields only ["good"] and len is 1.
						String[] transContentArray = content.split("//@");
						int len = transContentArray.length;
						// Content made only of separators, such as "//@", splits to an empty
						// array, so len is 0 and neither text view gets text here.
						if(len > 0){
							String newContent = transContentArray[0];
							//替换关键字
							newContent = newContent.replace(items.get(position).mKeyWord, "");
							mQILNewContentTV.setText(newContent);
							
							if(len >= 2){
								String tranContent = "";
								// Puts back the "//@" prefix that split removed before each later
								// piece, so "A: ok" and "B: yes" become "//@A: ok//@B: yes".
								for (int k = 1; k < transContentArray.length; k++) {
									tranContent = tranContent + "//@" + transContentArray[k];
								}
								
								//替换关键字
								tranContent = tranContent.replace(items.get(position).mKeyWord, "");
								mQILTransCommContentTV.setText(tranContent);
							}else{
								//此时转发评论应该不显示了
								mQILTransCommContentTV.setVisibility(View.GONE);
							}
						}
					}else{
						//最新评论
						String newContent = content.replace(items.get(position).mKeyWord, "");
						mQILNewContentTV.setText(newContent);
						mQILTransCommContentTV.setVisibility(View.GONE);
					}
				}
				//如果原微博的名字和内容为空,则原微博TV不显示
				if(TextUtils.isEmpty(rtwName) && TextUtils.isEmpty(rtwCont)){
					mQILOrigenContentTV.setVisibility(View.GONE);
				}else{
					//原微博TV显示
					mQILOrigenContentTV.setVisibility(View.VISIBLE);
					
					String origContent = "@" + rtwName + ":" + rtwCont;
					//替换关键字
					origContent = origContent.replace(items.get(position).mKeyWord, "");
					mQILOrigenContentTV.setText(origContent);
				}
			}
			
			mLayoutParam = new LinearLayout.LayoutParams(mLayoutWidth, mLayoutHeight);
			mLayoutParam.leftMargin = 5;
			mLayoutParam.rightMargin = 5;
			
			mLayoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mLayoutHeight);
			mLayoutParam2.topMargin = 5;
			mLayoutParam2.bottomMargin = 5;
			mLayoutParam2.leftMargin = 5;
			mLayoutParam2.rightMargin = 5;
			mLayoutParam2.weight = 1.0f;
			
			mQILNicknameTV.setTextColor(mNicknameColor);
			mQILTimeTV.setTextColor(mTimeColor);
			mQILNewContentTV.setTextColor(mNewContentColor);
			mQILTransCommContentTV.setTextColor(mTransCommContentColor);
			mQILOrigenContentTV.setTextColor(mOrignalColor);
			
			view.setTag(items.get(position).mTag);
			listPosition.add(position);
			listView.add(view);
		}else{
			// The index found in listPosition is valid in listView because both lists change in
			// step.
			view = listView.get(listPosition.indexOf(position));
		}
		return view;
	}
	
	
	/**
	 * Looks up a drawable resource id by field name on R.drawable through reflection, then sets
	 * that drawable as the image view's background. getInt(null) works because R fields are
	 * static. An unknown name ends in the printed NoSuchFieldException and leaves the image view
	 * unchanged. The cast requires the named resource to be a bitmap drawable.
	 */
	private void showIv(ImageView imageView, String ivs) {
		int IvInt = 0;
		Integer ivi = Integer.valueOf(IvInt);
		Class<R.drawable> ivcls = R.drawable.class;

		try {
			Field fld = ivcls.getDeclaredField(ivs);
			ivi = fld.getInt(null);

			int imgid = ivi.intValue();
			BitmapDrawable bitmapd = (BitmapDrawable) mContext.getResources().getDrawable(imgid);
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
	 * Appends one row to the end of items without notifying observers. The parameter order differs
	 * from Item's field order: keyWord comes first and tags second.
	 */
	public void addItem(String keyWord, String tags, String niceName, String times, String content, String rtwName, String rtwContent) {
		items.add(new Item(keyWord, tags, niceName, times, content, rtwName, rtwContent));
	}

	
	/**
	 * Holds one row's strings. mKeyWord must be non-null whenever getView shows text from this
	 * item, since String.replace throws on a null target.
	 */
	public class Item {
		
		public String mQILNickname;
		public String mQILTime;
		public String mQILContent;
		public String mKeyWord;
		public String mTag;
		public String mQILRtwName;
		public String mQILRtwContent;

		public Item(String keyWord, String tags, String niceName, String times, String content, String rtwName, String rtwContent) {
			mTag = tags;
			mQILNickname = niceName;
			mQILTime = times;
			mQILContent = content;
			mQILRtwName = rtwName;
			mQILRtwContent = rtwContent;
			mKeyWord = keyWord;
		}

	}

}
