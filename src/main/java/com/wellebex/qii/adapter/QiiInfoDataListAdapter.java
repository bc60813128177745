/*
 * Shows news items as title and time rows. addItem appends an Item holding a title, a time and a
 * details object. getView builds each row once, tags it with the details object and caches it by
 * position in the parallel lists listPosition and listView, up to 76 rows. setGmuStyleConfig sets
 * optional text colours, with Integer.MIN_VALUE meaning "leave the layout's colour". clearData
 * empties the items and the cache, then notifies the list.
 */
package com.wellebex.qii.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.bean.QiiInfoListDetails;
import com.wellebex.quote.tools.GmuConfigTools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 资讯Item专用适配器
 *
 */
@SuppressLint("SimpleDateFormat")
public class QiiInfoDataListAdapter extends BaseAdapter {

    private ArrayList<Item> items = new ArrayList<Item>();
    
    private Context mContext;
    private Activity mActivity;
    private LayoutInflater mInflater;
    
    // 按位置缓存已生成的视图，最多保留约75个
 	List<Integer> listPosition = new ArrayList<Integer>();
 	List<View> listView = new ArrayList<View>();
 	
    //样式
    private int titleC = Integer.MIN_VALUE;
    /**
     * Integer.MIN_VALUE is the "not configured" marker for both colour fields; getView only
     * applies a colour that differs from it.
     */
    private int timeC = Integer.MIN_VALUE;
    public QiiInfoDataListAdapter(Context c, Activity act) {
        super();
        this.mContext = c;
        this.mActivity = act;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    
    /**
     * 清除所有数据
     */
    public void clearData() {
        // Clearing the cache along with the items stops stale rows from being returned for
        // positions that get new data later.
        items.clear();
        listPosition.clear();
        listView.clear();
        this.notifyDataSetChanged();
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
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	View mView = null;

        // 判断当前position 是不是在listPosition里面存在
    	// 如果里面没有，加入listPosition
    	// 如果里面有，从listView中取出来使用
    	if (!listPosition.contains(position)) {

    		// The oldest-built row is evicted before the new one is added, so at most 76 rows stay
    		// cached.
    		if (listPosition.size() > 75) {
    			listPosition.remove(0);
    			listView.remove(0);
    		}
    		mView = mInflater.inflate(R.layout.qii_widget_info_data_item, null);
    		
            TextView infoDataTitleTV = (TextView) mView.findViewById(R.id.InfoDataItemTitle);
            TextView infoDataTimeTV = (TextView) mView.findViewById(R.id.InfoDataItemTime);
            // A null element falls to the "--" placeholders, and in that case no tag is set on the
            // row.
            Item item = items.get(position);
            if (item != null) {
                infoDataTitleTV.setText(item.mTitle);
                infoDataTimeTV.setText(item.mTime);
                // Attaches the details object to the row view so it can be read back from the view
                // with getTag.
                mView.setTag(item.mInfoListDetails);
            }
            else {
            	infoDataTitleTV.setText("--");
                infoDataTimeTV.setText("--");
            }
            // Colours are applied only while a row is being built; a cached row keeps the colours
            // it was built with until clearData empties the cache.
            if(titleC != Integer.MIN_VALUE)
    		{
            	infoDataTitleTV.setTextColor(titleC) ;
    		}
    		if(timeC != Integer.MIN_VALUE)
    		{
    			infoDataTimeTV.setTextColor(timeC) ;
    		}
            
    		listPosition.add(position);
     		listView.add(mView);
    	} else {
 			// A cache hit returns the stored view unchanged, without rebinding or recolouring.
 			mView = listView.get(listPosition.indexOf(position));
 		}
        return mView;
    }
    
    //解析出每个节点信息
    public class Item {
        /** 标题解析 **/
        public String mTitle;
        /** 日期解析 **/
        public String mTime;
        public QiiInfoListDetails mInfoListDetails;
        public Item(String title, String time, QiiInfoListDetails infoListDetails) {
            mTitle = title;
            mTime = time;
            mInfoListDetails = infoListDetails;
        }  
    }

	public void setGmuStyleConfig(JSONObject gmuStyleObj) {
        // The title and time colours come from the style object under the keys "newsTitleColor"
        // and "newsTimeColor".
        titleC = GmuConfigTools.getGmuStyleColorValue(gmuStyleObj, "newsTitleColor");
        timeC = GmuConfigTools.getGmuStyleColorValue(gmuStyleObj, "newsTimeColor");
    
	}
	
	public void addItem(String title, String time, QiiInfoListDetails infoListDetails)
	{
		// Only appends to the list; it neither notifies the list nor touches the view cache.
		items.add(new Item(title,time,infoListDetails));
	}
}
