/*
 * Shows rows of a JSONArray, each an object whose four string fields fill a row of the
 * simulated-trade list layout. setDatas replaces the array and refreshes the list; getItem returns
 * the raw element, which the owning widget casts to JSONObject on click.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.model.StockPositionViewModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockSimulationTradeBaseAdapter extends BaseAdapter {
	
	private Context mContext;
	private JSONArray mDatas;

	public StockSimulationTradeBaseAdapter(Context ctx) {
		mContext = ctx;
	}

	@Override
	public int getCount() {
		// A null array and an empty one both count as zero rows.
		if(mDatas != null && mDatas.length() != 0){
			return mDatas.length();
		}else{
			return 0;
		}
		
	}

	@Override
	public Object getItem(int position) {
		if(mDatas != null && mDatas.length() != 0){
			try {
				// Returns the raw JSON element, a JSONObject when the data is well formed.
				return mDatas.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			// Inflated only when no view is recycled; the four fields are looked up again on every
			// bind.
			v = View.inflate(mContext, R.layout.stocksimulationtrade_data_list, null);
		}

		TextView agreementNumber = (TextView) v.findViewById(R.id.agreementNumber);
		TextView stockCode = (TextView) v.findViewById(R.id.stockCode);
		TextView count = (TextView) v.findViewById(R.id.count);
		TextView price = (TextView) v.findViewById(R.id.price);
		try {
			// A missing key stops filling at that field, so the remaining text views keep whatever
			// the recycled row showed before.
			JSONObject data =mDatas.getJSONObject(position);
			agreementNumber.setText(data.getString("YXZDYDH"));
			stockCode.setText(data.getString("YXZQDM"));
			count.setText(data.getString("YXSBSL"));
			price.setText(data.getString("YXSBJG"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
        return  v;
	}


	public void setDataList(ArrayList<StockPositionViewModel> dataList) {
	}

	public void setDatas(JSONArray datas) {
		// Stores the reference without copying, then redraws the list.
		mDatas = datas;
		notifyDataSetChanged();
	}
}
