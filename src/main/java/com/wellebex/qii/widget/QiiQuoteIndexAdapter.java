/*
 * Adapts realtime quote view models to QiiQuoteItemWidget rows built with the GmuConfig, with an
 * optional trailing button. Unlike the advanced adapter, the button is built once on first bind
 * and then reused. Its caption comes from setIndexBtnDisplayTxt and its click listener from
 * setButtonOnClicklistener. Before realtimes arrive, getCount reports mDefaultDisplayCount
 * placeholder rows, and every quote row is tagged with a fixed marker string.
 */
package com.wellebex.qii.widget;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.R;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;

public class QiiQuoteIndexAdapter extends BaseAdapter {

    private String mDisplayType = "custom";
    private ArrayList<RealtimeViewModel> mRealtimes;
    private Button mButton;
    private View.OnClickListener mButtonOnClickListenerProxy;
    public boolean isFuture = false;
    private String mBtnDisplayTxt ="";
    private boolean mButtonDisplayFlag = false;
    private GmuConfig mGmuConfig;
    private int mDefaultDisplayCount;

    public void setButtonDisplayFlag(boolean buttonDisplayFlag) {
        mButtonDisplayFlag = buttonDisplayFlag;
    }

    public QiiQuoteIndexAdapter(GmuConfig gmuConfig) {
        mGmuConfig = gmuConfig;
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
        // A null list gives the default count, and the button never appears because
        // buttonIndexPosition is then -1; 3 realtimes with the flag set give 4 rows.
        return  mRealtimes == null ? mDefaultDisplayCount: (mButtonDisplayFlag ? (mRealtimes.size() + 1) : (mRealtimes.size()));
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

        QiiQuoteItemWidget ret = null;

        int buttonIndexPosition = mRealtimes != null ? mRealtimes.size() : -1;

        // The cached button is returned as is, so caption or listener changes made after the first
        // bind do not reach it.
        if (position == buttonIndexPosition) {
            if (mButton == null) {
                createButtonWithProperty(parent, mBtnDisplayTxt);
            }
            convertView = mButton;
        } else {
            // A recycled button reaching a quote position fails the type check and is replaced by
            // a new item widget.
            if (convertView != null && convertView instanceof QiiQuoteItemWidget) {
                ret = (QiiQuoteItemWidget) convertView;
            } else {
                ret = new QiiQuoteItemWidget(parent.getContext(), mGmuConfig);
                convertView = ret;
                ret.setDisplayType(mDisplayType);
            }
          
            RealtimeViewModel realtime = null;
            if (mRealtimes != null && mRealtimes.size() > position) {
                realtime = mRealtimes.get(position);
            }
            if (ret != null) {
                // The empty sorts string is passed for every row.
                ret.setRealtimeViewModel(realtime, "");
            }

            // Every quote row, placeholders included, gets the same tag string, replacing any
            // earlier tag.
            convertView.setTag("indexHsHSIndexCollapse");
        }
        return convertView;
    }

    public void createButtonWithProperty(ViewGroup v, String hint) {

        mButton = new Button(v.getContext());

        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, (v.getContext().getResources().getDimensionPixelSize(R.dimen.qii_quote_button_height)));

        mButton.setLayoutParams(params);
        mButton.setText(hint);
        mButton.setTextColor(Color.RED);
        mButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_18);
        mButton.setGravity(Gravity.CENTER); 
        // Padding of 5 raw pixels that does not scale with density.
        mButton.setPadding(5, 5, 5, 5);
        mButton.setBackgroundResource(R.drawable.qii_red_rectangle);
        if (mButtonOnClickListenerProxy != null) {
            mButton.setOnClickListener(mButtonOnClickListenerProxy);
        }
    }

    public void setButtonOnClicklistener(View.OnClickListener onClick) {
        mButtonOnClickListenerProxy = onClick;
    }
	
	/**
	 * A null or empty caption is ignored, keeping the earlier one, which starts as the empty
	 * string.
	 */
	public void setIndexBtnDisplayTxt(String btnDisplayTxt){
		if(!TextUtils.isEmpty(btnDisplayTxt)){
			mBtnDisplayTxt = btnDisplayTxt;	
		} 
	}

    /**
     * Used only while no realtime list has been set.
     */
    public void setDefaultDisplayCount(int defaultDisplayCount) {
		mDefaultDisplayCount = defaultDisplayCount;
    }
}
