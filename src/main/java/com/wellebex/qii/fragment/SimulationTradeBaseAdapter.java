/*
 * Shows each TradeItem as a centered TextView built in code, using the item's name as its text.
 * Items whose status is false get gray text on a gray rectangle, and the others get red text on a
 * red rectangle. The list is kept by reference, and a null list counts as empty.
 */
package com.wellebex.qii.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.TradeItem;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.ArrayList;

/**
 * 模拟交易适配器
 * 
 */
public class SimulationTradeBaseAdapter extends BaseAdapter
{
    /** 上下文 */
    private Context mContext;
    /** 交易集合 */
    private ArrayList<TradeItem> mTradeItems;

    public SimulationTradeBaseAdapter(Context context, ArrayList<TradeItem> TradeItems)
    {
        mContext = context;
        mTradeItems = TradeItems;
    }

    @Override
    public int getCount()
    {
        return mTradeItems == null ? 0 : mTradeItems.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mTradeItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewgroup)
    {
        TextView convertView_l;
        if (convertView == null)
        {
            // Rows are plain TextViews with no layout file, so a recycled convertView is cast
            // straight back to TextView.
            convertView_l = new TextView(mContext);
        }
        else
        {
            convertView_l = (TextView) convertView;
        }
        convertView_l.setText(mTradeItems.get(position).name);
        // The size is in raw pixels from DimensionUtils.FONT_SIZE_16, and the padding is 5 pixels
        // on every side.
        convertView_l.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
        convertView_l.setGravity(Gravity.CENTER);
        convertView_l.setPadding(5, 5, 5, 5);
        // The red background is set first and replaced only for inactive items, so a reused view
        // never keeps the previous row's gray or red look.
        convertView_l.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_red_rectangle));

        if (!mTradeItems.get(position).status)
        {
            convertView_l.setTextColor(Color.GRAY);
            convertView_l.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_gray_rectangle));
        }
        else
        {
            convertView_l.setTextColor(Color.RED);
        }
        return convertView_l;
    }

}
