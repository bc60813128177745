/*
 * Binds QiiQuoteItemWidget rows either to realtime quote view models or to futures maps, depending
 * on isFuture. setRealtimes and setFutureData each store their list and refresh the list view.
 * Until a list arrives, getCount reports mDefaultDisplayCount, so placeholder rows are drawn
 * without data. When both GmuConfig colors are usable, each row gets a pressed-state background
 * selector.
 */
package com.wellebex.qii.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.model.Stock;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;

public class QiiQuoteAdapter extends BaseAdapter {

    private int mDefaultDisplayCount;
    private String mDisplayType = "lists";
	private ArrayList<RealtimeViewModel> mRealtimes;
    private String mSorts;
    private final GmuConfig mGmuConfig;
    private int selectedBackgroundColor;
    private int normalColor;
    public boolean isFuture = false;
    private ArrayList<HashMap<String, Object>> mFutureList = null;

	/**
	 * Colors are read only with a non-null config; otherwise both stay 0, and getView also checks
	 * the config before applying the selector.
	 */
	public QiiQuoteAdapter(GmuConfig gmuConfig) {
        mGmuConfig = gmuConfig;
        if (mGmuConfig != null) {
            selectedBackgroundColor = mGmuConfig.getStyleColor("tableCellHighlightedColor");
            normalColor = mGmuConfig.getStyleColor("backgroundColor");
        }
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

    /**
     * The sorts string is stored and passed to every row in getView.
     */
    public void setRealtimes(ArrayList<RealtimeViewModel> realtimes, String sorts) {
		mRealtimes = realtimes;
		mSorts = sorts;
		notifyDataSetChanged();
	}
	
	public void setFutureData(boolean isFuture_,ArrayList<HashMap<String, Object>> futureList) {
	    isFuture = isFuture_;
	    mFutureList = futureList;
        notifyDataSetChanged();
    }

	@Override
	public int getCount() {
        // Futures mode counts the futures list and realtime mode counts the realtimes; a null list
        // falls back to the default count.
        if (isFuture) {
            return mFutureList != null ? mFutureList.size() : mDefaultDisplayCount;
        } else {
            return mRealtimes == null ? mDefaultDisplayCount : mRealtimes.size();
        }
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
        
		QiiQuoteItemWidget ret;
		// A recycled view is reused only when the display type is not "future_lists"; that type
		// always builds a fresh widget and drops the recycled one.
		if (convertView == null) {
			convertView = ret = new QiiQuoteItemWidget(parent.getContext(), mGmuConfig);
			ret.setDisplayType(mDisplayType);
		} else  if ("future_lists".equals(mDisplayType)){
            convertView = ret = new QiiQuoteItemWidget(parent.getContext(), mGmuConfig);
            ret.setDisplayType(mDisplayType);
        }else {
			ret = (QiiQuoteItemWidget) convertView;
		}
		
        // In futures mode a placeholder position beyond the list is left with whatever the widget
        // already showed; in realtime mode it is bound to a null view model.
        if (isFuture) {
            if (mFutureList != null && mFutureList.size() > position) {
                HashMap<String, Object> futureMap = mFutureList.get(position);
                ret.setFuctureShowName((String) futureMap.get("title"));
                ret.setTag((String) futureMap.get("market"));
           }
        } else {
            RealtimeViewModel realtime = null;
		    if(mRealtimes != null && mRealtimes.size()>position){
		        realtime = mRealtimes.get(position);
		    }
			ret.setRealtimeViewModel(realtime, mSorts);
			ret.setTag(realtime);
		}
        // A new selector is built on each bind; Integer.MIN_VALUE for either color skips it.
        if (mGmuConfig != null && selectedBackgroundColor != Integer.MIN_VALUE && normalColor != Integer.MIN_VALUE )
            convertView.setBackgroundDrawable(Tool.createSelector(normalColor, selectedBackgroundColor));
		return convertView;
	}
	
    public void setDefaultDisplayCount(int defaultDisplayCount){
	   mDefaultDisplayCount = defaultDisplayCount;
    }

}
