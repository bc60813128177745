/*
 * Shows each MenuItem as one TextView cell containing its title, with an icon drawn above the
 * text. The shorter constructors chain down to the five-argument one, defaulting size to 16 and
 * both paddings to 10 dp converted by Tool.dip2px. Every cell gets the same text size, colour,
 * centring and padding. The icon comes from a resource id when one is set, otherwise from an image
 * file path.
 */
package com.wellebex.qii.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.model.MenuItem;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.List;

public class HomeMenuAdapter extends BaseAdapter {

	private Context mContext;
	private List<MenuItem> mMenuItems;
	/**
	 * Each constructor path overwrites these three starting values.
	 */
	private int mSize = 16;
	private int mPaddingLR = 3;
	private int mPaddingBT = 0;
	
	public HomeMenuAdapter(Context context, List<MenuItem> menuItems,
			int size, int padLR,int padBT) {
		this.mContext = context;
		this.mMenuItems = menuItems;
		this.mSize = size;
		this.mPaddingLR = padLR;
		this.mPaddingBT = padBT;
	}

	/**
	 * Chains to the three-argument form with size 16, which then supplies 10 dp for both paddings.
	 */
	public HomeMenuAdapter(Context context, List<MenuItem> menuItems) {
		this(context, menuItems, 16);
	}
	
	public HomeMenuAdapter(Context context, List<MenuItem> menuItems,
			int size) {
		this(context, menuItems, size,
				Tool.dip2px(context, 10),
				Tool.dip2px(context, 10));
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView gridViewItem = null;
		// A recycled cell is reused as it is, so every property below is set again on each call to
		// clear values left from the previous position.
		if (convertView == null) {
			gridViewItem = new TextView(mContext);
			AbsListView.LayoutParams layparam = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
			gridViewItem.setLayoutParams(layparam);
		} else {
			gridViewItem = (TextView) convertView;
		}
		MenuItem menu = mMenuItems.get(position);
		gridViewItem.setText(menu.getTitle(mContext));
		float textSize = DimensionUtils.FONT_SIZE_16;
		// COMPLEX_UNIT_PX makes the constant a raw pixel size rather than a scaled size.
		gridViewItem.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if (mSize > 0) {
		}
		gridViewItem.setTag(menu.getTag());
		gridViewItem.setTextColor(mContext.getResources().getColor(R.color.qii_gridview_font_color));
		gridViewItem.setGravity(Gravity.CENTER_HORIZONTAL);
		// The same horizontal padding is applied left and right, and the same vertical padding top
		// and bottom.
		gridViewItem.setPadding(mPaddingLR, mPaddingBT, mPaddingLR, mPaddingBT);
		// An mIcon of -1 means no resource icon; only then is mIconPath tried, and with neither
		// set the cell shows text alone.
		if (menu.mIcon != -1) {
			gridViewItem.setCompoundDrawablesWithIntrinsicBounds(0, menu.mIcon, 0, 0);
		} else if (!TextUtils.isEmpty(menu.mIconPath)) {
			// The BitmapDrawable is built from the file at the path, and setTargetDensity scales
			// it to the screen density before it is placed above the text.
			BitmapDrawable draTop = new BitmapDrawable(mContext.getResources(), menu.mIconPath);
			draTop.setTargetDensity(mContext.getResources().getDisplayMetrics());
			gridViewItem.setCompoundDrawablesWithIntrinsicBounds(null, draTop, null,
					null);
		}
		return gridViewItem;
	}

	@Override
	public final int getCount() {
		return mMenuItems.size();
	}

	@Override
	public final Object getItem(int position) {
		return mMenuItems.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}
