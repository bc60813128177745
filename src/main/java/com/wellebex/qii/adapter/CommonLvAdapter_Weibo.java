/*
 * Turns an in-memory list of Item records, filled through addItem, into list rows showing a title,
 * a time, a source and an avatar. The first time getView is asked for a position, it inflates a
 * new row, fills the texts and starts a LoadImageAsyncTask for the avatar when its URL is present.
 * It then stores the row in two parallel lists keyed by position, so later requests for that
 * position return the same View object. The cache holds at most 76 rows, and the oldest entry is
 * dropped first. The recycled convertView is never used.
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
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class CommonLvAdapter_Weibo extends BaseAdapter
{
	/**
	 * Row order is the order of addItem calls, and getCount and getItem read this list directly.
	 */
	private ArrayList<Item> items = new ArrayList<Item>();
	
	/**
	 * listPosition and listView are parallel lists: index i of one matches index i of the other,
	 * so they must always be added to and removed from together.
	 */
	List<Integer> listPosition = new ArrayList<Integer>();
	List<View> listView = new ArrayList<View>();  

	private LayoutInflater mInflater;
	private Context mContext;
	private Activity mActivity;

	private int mLayoutWidth = 100;
	private int mLayoutHeight = 100 ;
	private int mTopTitleSize = 0;
	private int mCenterTitleSize = 0;
	
	private LinearLayout.LayoutParams mLayoutParam;
	private LinearLayout.LayoutParams mLayoutParam2;
	
	public CommonLvAdapter_Weibo(Context context , Activity act)
	{
		mContext = context;
		mActivity = act;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View  getView(int position, View convertView, ViewGroup parent) {
		// A position seen before is served from the cache, so its texts are not refreshed even if
		// the Item at that position has since changed.
		if(!listPosition.contains(position)) {
			View view;
			// Eviction runs before the add, so with 76 cached rows the first pair is removed and
			// the new row brings the count back to 76.
			if(listPosition.size() > 75) {
				listPosition.remove(0);
				listView.remove(0);
			}
			view = mInflater.inflate(R.layout.qii_widget_social_listview_adapter, null);
			ImageView mStatusUserHeaderPicIV = (ImageView) view.findViewById(R.id.SWDUserLogoIV);
			TextView mStatusTitleTV = (TextView) view.findViewById(R.id.SWDUserTitleTV);
			TextView mStatusTimeTV = (TextView) view.findViewById(R.id.SWDUserSendTimeTV);
			TextView mStatusSourceTV = (TextView) view.findViewById(R.id.SWDUserSourceTV);
			
			String userHeadPicUrl = items.get(position).mUserHeadPicUrl;
			String contentPicUrl = items.get(position).mContentPicUrl;
			String title = items.get(position).mTitle;
			String time = items.get(position).mTime;
			String source = items.get(position).mSource;
			String mContent = items.get(position).mContent;
			
			mStatusTitleTV.setText(title);
			mStatusTimeTV.setText(time);
			mStatusSourceTV.setText(source);
			
			mLayoutParam = new LinearLayout.LayoutParams(mLayoutWidth, mLayoutHeight);
			mLayoutParam.leftMargin =5;
			mLayoutParam.rightMargin =5;
			
			mLayoutParam2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, mLayoutHeight);
			mLayoutParam2.topMargin =5;
			mLayoutParam2.bottomMargin =5;
			mLayoutParam2.leftMargin =5;
			mLayoutParam2.rightMargin =5;
			mLayoutParam2.weight = 1.0f;
			
			// The task is given the avatar view and the URL only when the URL is non-empty;
			// otherwise the layout's default image stays.
			if(!TextUtils.isEmpty(userHeadPicUrl)) {
				(new LoadImageAsyncTask()).execute(mStatusUserHeaderPicIV,userHeadPicUrl);
			}
			
			if(!TextUtils.isEmpty(contentPicUrl)) {
			}
			
			// The row's tag is the Item's own tag string, not the Item itself.
			view.setTag(items.get(position).mTag);
			listPosition.add(position);
			listView.add(view);
			return view;
		}
		else {
			// indexOf finds the position's slot in listPosition, and the same index selects the
			// matching View in listView.
			return listView.get(listPosition.indexOf(position));
		}
	}
	
	/**
	 * Resolves ivs as a field name of R.drawable by reflection, reads its static int as a resource
	 * id and sets that drawable as the view's background. A missing field only prints a stack
	 * trace and leaves the view unchanged.
	 */
	private void showIv(ImageView imageView, String ivs)
	{
		Integer id = 0;
		Class cls = R.drawable.class;
		try
		{
			Field field = cls.getDeclaredField(ivs);
			id = (Integer) field.getInt(null);
			BitmapDrawable bitmapd = (BitmapDrawable) this.mContext.getResources()
					.getDrawable(id);
			imageView.setBackgroundDrawable(bitmapd);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
		}
		catch (IllegalArgumentException e1)
		{
			e1.printStackTrace();
		}
		catch (IllegalAccessException e1)
		{
			e1.printStackTrace();
		}
		catch (NoSuchFieldException e1)
		{
			e1.printStackTrace();
		}
	}

	/**
	 * Appends one record at the end of the list; this method does not notify any attached list
	 * view.
	 */
	public void addItem(String tagFlag, String userHeadPicUrl, String contentPicUrl, String title, String time, String source, String content)
	{
		items.add(new Item(tagFlag, userHeadPicUrl, contentPicUrl, title, time, source, content));
	}
	
	/**
	 * Plain holder; the constructor copies each argument into the field of the same meaning.
	 */
	public class Item
	{
		public Item(String tagFlag, String userHeadPicUrl, String contentPicUrl, String title, String time, String source, String content)
		{
			mTag = tagFlag;
			mContent = content;
			mSource = source;
			mTime = time;
			mTitle = title;
			mContentPicUrl = contentPicUrl;
			mUserHeadPicUrl = userHeadPicUrl;
		}
		
		public String mContent;
		public String mTag;
		public String mUserHeadPicUrl;
		public String mContentPicUrl;
		public String mTitle;
		public String mTime;
		public String mSource;
	}
}
