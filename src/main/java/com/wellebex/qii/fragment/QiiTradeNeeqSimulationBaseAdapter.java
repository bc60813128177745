/*
 * Feeds a list widget one centred text cell per trade item: the item's name in red on a red
 * rectangle when its status is true, or in gray on a gray rectangle when it is false.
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
import com.wellebex.qii.bean.pageconfig.QiiTradeNeeqItem;
import com.wellebex.quote.tools.DimensionUtils;

import java.util.ArrayList;

public class QiiTradeNeeqSimulationBaseAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<QiiTradeNeeqItem> mTradeItems = null;

    public QiiTradeNeeqSimulationBaseAdapter(Context context, ArrayList<QiiTradeNeeqItem> TradeItems) {
        this.mContext = context;
        this.mTradeItems = TradeItems;
    }

    /**
     * A null list counts as zero rows, so the list widget never asks getItem or getView for a
     * position, and neither of them checks for null.
     */
    public int getCount() {
        return mTradeItems == null ? 0 : mTradeItems.size();
    }

    public Object getItem(int position) {
        return mTradeItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = null;
        if (convertView == null) {
            view = new TextView(mContext);
        } else {
            // The cast holds because getView only ever creates TextViews for this adapter.
            view = (TextView) convertView;
        }

        view.setText(mTradeItems.get(position).name);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
        view.setGravity(Gravity.CENTER);
        view.setPadding(5, 5, 5, 5);
        // The red look is applied on every call and only then replaced for inactive items, so a
        // recycled cell that last showed a gray item is repainted red.
        view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_red_rectangle));

        if(!mTradeItems.get(position).status){
        	view.setTextColor(Color.GRAY);
        	view.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.qii_gray_rectangle));
        }else{
        	view.setTextColor(Color.RED);
        }

        return view;
    }
}
