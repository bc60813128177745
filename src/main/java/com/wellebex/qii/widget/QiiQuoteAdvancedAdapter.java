/*
 * Adapts realtime quote view models to QiiQuoteItemAdvancedWidget rows, with an optional trailing
 * action button. When mButtonDisplayFlag is set, one extra row sits at position mRealtimes.size()
 * and holds a freshly built button, wired to the listener from setButtonOnClicklistener. With no
 * realtimes the list is empty, whatever the flag. getView tells button and quote rows apart by
 * position and by the recycled view's type.
 */
package com.wellebex.qii.widget;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;

public class QiiQuoteAdvancedAdapter extends BaseAdapter {

    private String mDisplayType = "lists";
    private ArrayList<RealtimeViewModel> mRealtimes;
    private Button mButton;
    /**
     * Attached to each button as it is built, so it must be set before the button row is bound.
     */
    private View.OnClickListener mButtonOnClickListenerProxy;
    public boolean isFuture = false;
    private String mType ="";
    private String[] mFutures = {""};
    private boolean mButtonDisplayFlag = false;

    public void setButtonDisplayFlag(boolean buttonDisplayFlag) {
        mButtonDisplayFlag = buttonDisplayFlag;
    }

    public void setDisplayType(String displayType) {
        mDisplayType = displayType;
    }

    public ArrayList<Stock> getStocks(){
        ArrayList<Stock> stocks;
        if(mRealtimes == null){
            stocks = null;
        }else{
            stocks = new ArrayList<Stock>();
            for(RealtimeViewModel ele : mRealtimes){
                stocks.add(ele.getStock());
            }
        }
        return stocks;
    }

    public String getDisplayType(){
        return mDisplayType;
    }

    public void setRealtimes(ArrayList<RealtimeViewModel> realtimes) {
        mRealtimes = realtimes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 5 realtimes with the flag set give 6 rows with the button at position 5; a
        // null list gives 0 even with the flag set.
        return  mRealtimes == null ? 0 : (mButtonDisplayFlag ? (mRealtimes.size() + 1) : (mRealtimes.size()));
    }

    @Override
    public RealtimeViewModel getItem(int position) {
        return mRealtimes != null && mRealtimes.size() > position ? mRealtimes.get(position)
                : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        QiiQuoteItemAdvancedWidget ret = null;

        // -1 when there are no realtimes, which no position matches; getCount is 0 then anyway.
        int buttonIndexPosition = mRealtimes!=null?mRealtimes.size():-1;

        if (convertView == null) {
            if (position == buttonIndexPosition) {
                createButtonWithProperty(parent,"跳转");
                convertView = mButton;
            } else {

                convertView = ret = new QiiQuoteItemAdvancedWidget(parent.getContext());
                ret.setDisplayType(mDisplayType);
            }
        } else {
            // A new button is built on every bind of the button row, and mButton always points to
            // the latest one. A recycled button view reaching a quote position is replaced by a new
            // item widget.
            if (position == buttonIndexPosition) {
                createButtonWithProperty(parent,"跳转");
                convertView = mButton;
            } else if (convertView instanceof QiiQuoteItemAdvancedWidget) {
                ret = (QiiQuoteItemAdvancedWidget) convertView;
            } else {
                convertView = ret = new QiiQuoteItemAdvancedWidget(parent.getContext());
                ret.setDisplayType(mDisplayType);
            }

        }

        // For the button row ret stays null and the index equals size, so nothing is bound to it.
        RealtimeViewModel realtime = null;
        if (mRealtimes != null && mRealtimes.size() > position) {
            realtime = mRealtimes.get(position);
        }
        if(ret != null) {
            // Positions past the list bind a null view model.
            ret.setRealtimeViewModel(realtime);
        }

        return convertView;
    }

    /**
     * Replaces mButton on every call: it spans the full width, takes its height from a dimension
     * resource, and uses 15 raw pixels of padding that do not scale with density.
     */
    public void createButtonWithProperty(ViewGroup v, String hint) {

        mButton = new Button(v.getContext());

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (v.getContext().getResources().getDimensionPixelSize(R.dimen.qii_quote_button_height)));

        mButton.setLayoutParams(params);
        mButton.setText(hint);
        mButton.setTextColor(Color.RED);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_18);
        mButton.setGravity(Gravity.CENTER);
        mButton.setPadding(15, 15, 15, 15);
        Drawable d = v.getContext().getResources().getDrawable(R.drawable.qii_red_rectangle);
        mButton.setBackgroundDrawable(d);
        if (mButtonOnClickListenerProxy != null) {
            mButton.setOnClickListener(mButtonOnClickListenerProxy);
        }
    }

    /**
     * Affects only buttons built after this call; the current button keeps its old listener.
     */
    public void setButtonOnClicklistener(View.OnClickListener onClick){
        mButtonOnClickListenerProxy = onClick;
    }
}
