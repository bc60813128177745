/*
 * Builds the cells of a grid menu from CommonMenuItem entries: a square image sized from the
 * screen width, the item's title and an optional "new" flag. getView ignores the recycled view and
 * inflates a fresh cell for each position it has not cached. Built cells are kept in two parallel
 * lists, so a position seen again returns the same view object. Every constructor ends in the
 * five-argument one, which reads the text color and screen width once.
 */
package com.wellebex.qii.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.framework.CommonMenuItem;
import com.wellebex.qii.R;
import com.wellebex.qii.tools.QiiSsContant;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义通用菜单 Adapter
 */
public class CommonHomeMenuAdapter extends BaseAdapter {
	
	private Resources resources;
	private LayoutInflater mInflater;
	private int lvFontColor ;
	private float lvFontSize ;
	private List<CommonMenuItem> mMenuItems;
	private Context mContext;
	private float fontSize;
	private int currScreenWidth;

	/**
	 * @param act
	 * @param menuItems
	 * @param fontSize
	 */
	public CommonHomeMenuAdapter(Activity act, List<CommonMenuItem> menuItems, int fontSize) {
		this(act, menuItems, fontSize, DimensionUtils.FONT_SIZE_10, DimensionUtils.FONT_SIZE_10);
	}
	
	/**
	 * @param act
	 * @param menuItems
	 */
	public CommonHomeMenuAdapter(Activity act, List<CommonMenuItem> menuItems) {
		this(act, menuItems, DimensionUtils.FONT_SIZE_16);
	}
	
	/**
	 * @param act
	 * @param menuItems
	 * @param fontSize
	 * @param paddingLR
	 * @param paddingBT
	 */
	public CommonHomeMenuAdapter(Activity act, List<CommonMenuItem> menuItems, int fontSize, int paddingLR, int paddingBT) {
		// The application context, not the Activity, is kept and used for inflating and for
		// resources.
		mContext = act.getApplicationContext();
		resources = mContext.getResources();
		mMenuItems = menuItems;
		mPaddingLR = paddingLR;
		mPaddingBT = paddingBT;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		lvFontColor = resources.getColor(R.color.qii_gridview_font_color);
		lvFontSize = DimensionUtils.FONT_SIZE_16;
		this.fontSize = DimensionUtils.FONT_SIZE_16;
		currScreenWidth = QiiSsContant.getCurrScreenWidth(act);
	}
	
	/**
	 * These initializers run before the constructor body, so the constructor's padding arguments
	 * always replace 1 and 0.
	 */
	private int mPaddingLR = 1;
	private int mPaddingBT = 0;
	private List<Integer> listPosition = new ArrayList<Integer>();
	private List<View> listView = new ArrayList<View>();
	@Override
	public View getView(int position, View mConvertView, ViewGroup parent) 	{
		// listPosition and listView stay index-aligned: entry i of each belongs to the same cell.
		if (!listPosition.contains(position)) {
			// When more than ten cells are cached, the oldest is evicted before the new one is
			// added, so at most eleven are kept; eviction follows build order, not last use.
			if (listPosition.size()>10) {
				listPosition.remove(0);
				listView.remove(0);
			}
			
			// Each term is an integer division done on its own; a 1080-pixel screen gives 360 -
			// 108 = 252 pixels for the square image.
			int gvCellWidth = currScreenWidth/3 - currScreenWidth/10;
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(gvCellWidth,
					gvCellWidth);

			CommonMenuItem menu = mMenuItems.get(position);
			BitmapDrawable gvIvBg = null;
			mConvertView = mInflater.inflate(R.layout.qii_common_widget_gridview_item, null);
			// 背景
			ImageView imagView_ = (ImageView) mConvertView.findViewById(R.id.CommonGvItemIV);
			// 最新图标
			ImageView newFlagIv = (ImageView) mConvertView.findViewById(R.id.CommonGvItemNewestFlagIV);
			// 文字内容
			TextView textView_ = (TextView) mConvertView.findViewById(R.id.CommonGvItemTV);
			int tempTextId = -1;
			int paddingLR = mPaddingLR;
			int paddingBT = mPaddingBT;
			// 有图标时，文字无内边距
			if (menu.mIcon != -1) {
				tempTextId = menu.mIcon;
				// An icon id other than -1 removes the text padding.
				paddingLR = 0;
				paddingBT = 0;
			}
			if (!TextUtils.isEmpty(menu.mIconPath)) {
				gvIvBg = new BitmapDrawable(mContext.getResources(),menu.mIconPath);
			}
			imagView_.setLayoutParams(lParams);

			// gvIvBg stays null when the item has no icon path, which clears any background.
			imagView_.setBackgroundDrawable(gvIvBg);

			textView_.setText(menu.getTitle(mContext));
			textView_.setTextColor(lvFontColor);
			// COMPLEX_UNIT_PX makes fontSize a pixel size rather than a scaled one.
			textView_.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);

			textView_.setPadding(paddingLR, paddingBT, paddingLR, paddingBT);

			if (menu.isShowNewIcon) {
				newFlagIv.setVisibility(View.VISIBLE);
			} else {
				newFlagIv.setVisibility(View.GONE);
			}

			// 对显示数据的item设置一个tag以便在需要的时候调用
			mConvertView.setTag(menu.getTag());
			
			listPosition.add(position);
			listView.add(mConvertView);
		} else {
			// 缓存按加入顺序保存，需按位置查找其下标
			mConvertView = listView.get(listPosition.indexOf(position));
		}
		
		// A cached cell is returned as it was first built, so a later change to the item at that
		// position shows only after the cell is evicted.
		return mConvertView;
	}

	@Override
	public final int getCount() 	{
		return mMenuItems.size();
	}

	@Override
	public final Object getItem(int item) 	{
		return mMenuItems.get(item);
	}

	@Override
	public final long getItemId(int id) 	{
		return id;
	}

}
