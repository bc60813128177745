/*
 * Shows a list of pending orders, one row per WithdrawalModel, and lets the user pick an order to
 * withdraw. getView reuses or inflates a row, fills its text fields from the model and tags the
 * row's button with that model. A click on the button hands the tagged model to the
 * IWithdrawalInterface callback. setDataList swaps in a new list and redraws the rows.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.qii.model.WithdrawalModel;
import com.wellebex.quote.tools.FormatUtils;

import java.util.ArrayList;

/**
 * 作用：1、展示listView的内容基础框架 2、为每一个item布上相关布局
 * */
public class WithdrawalQueryBaseAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<WithdrawalModel> mDataList;
	private View.OnClickListener mClickListener;
	private IWithdrawalInterface iWithdrawalInterface;

	public void setiWithdrawalInterface(IWithdrawalInterface iWithdrawalInterface) {
		this.iWithdrawalInterface = iWithdrawalInterface;
	}

	public WithdrawalQueryBaseAdapter(Context context) {
		mContext = context;
	}

	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows before setDataList has
		// run.
		return mDataList != null && mDataList.size() > 0 ? mDataList.size() : 0;
	}

	public Object getItem(int position) {
		// There is no null check here, unlike getCount; this relies on callers passing only
		// positions below getCount.
		return this.mDataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are recycled, so each field below, and the button's tag and listener, is written
		// again on every call so no text from an earlier row remains.
		if (convertView == null) {
			// 获取布局文件作为convertView
			convertView = View.inflate(mContext,
					R.layout.withdrawalquery_data_list, null);
		}

		WithdrawalModel tempModel = mDataList.get(position);

		TextView companyName = (TextView) convertView
				.findViewById(R.id.companyName);
		TextView stockCode = (TextView) convertView.findViewById(R.id.stockCode);
		TextView otcProp = (TextView) convertView.findViewById(R.id.otcProp);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView entrustPrice = (TextView) convertView.findViewById(R.id.entrustPrice);
		TextView businessPrice = (TextView) convertView.findViewById(R.id.businessPrice);
		TextView entrustAmount = (TextView) convertView.findViewById(R.id.entrustAmount);
		TextView businessAmount = (TextView) convertView.findViewById(R.id.businessAmount);
		TextView entrustStatus = (TextView) convertView.findViewById(R.id.entrustStatus);
		TextView button = (TextView) convertView.findViewById(R.id.button);

		companyName.setText(tempModel.getOtcName());
		stockCode.setText(tempModel.getOtcCode());
		otcProp.setText(getOtcProp(tempModel.getOtcProp()));
		time.setText(formatTime(tempModel.getEntrustTime()));
		entrustPrice.setText(FormatUtils.format(2, tempModel.getEntrustPrice()));
		businessPrice.setText(FormatUtils.format(2, tempModel.getBusinessPrice()));
		entrustAmount.setText(FormatUtils.format(0, tempModel.getEntrustAmount()));
		businessAmount.setText(FormatUtils.format(0, tempModel.getBusinessAmount()));
		entrustStatus.setText(QiiNeeqTradeQueryListWidget
				.convertTradeStatus(tempModel.getEntrustStatus()));
		// The model travels on the tag, so the listener reads whichever order the recycled row
		// shows now instead of one captured earlier.
		button.setTag(tempModel);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// If no callback is registered, a click on withdraw does nothing.
				if (null != iWithdrawalInterface) {
					iWithdrawalInterface.onWithdraw((WithdrawalModel) view.getTag());
				}
			}
		});
		// The colour follows the direction text: "买入" (buy) is red, while "卖出" (sell) and the
		// empty string from a failed lookup are green.
		if(otcProp.getText().toString().equals("买入")){
			otcProp.setTextColor(Color.RED);
		}else{
			otcProp.setTextColor(Color.GREEN);
		}
		return convertView;
	}

	/**
	 * Reads time as an HHMMSS integer by inserting colons four and two characters from the end:
	 * 143005 gives "14:3005" and then "14:30:05", and 93015 gives "9:30:15". Any value of 1000 or
	 * less gives "00:00:00".
	 */
	public String formatTime(long time) {
		StringBuilder time_str = new StringBuilder();
		if (time > 1000) {
			time_str.append(time);
			time_str.insert(time_str.length() - 4, ":");
			time_str.insert(time_str.length() - 2, ":");
		} else {
			time_str.append("00:00:00");
		}

		return time_str.toString();
	}

	/**
	 * 委托类别转换为买卖方向
	 * 
	 * @param entrust_prop
	 *            委托类别
	 */
	public String getOtcProp(String entrust_prop) {
		// Only the three listed codes mean buy, and every other non-null code means sell. A null
		// code throws inside the try, is caught, and falls through to the empty string.
		try {
			if (entrust_prop.equals("OB0")
					|| entrust_prop.equals("TB0")
					|| entrust_prop.equals("1B0")) {
				return "买入";
			} else {
				return "卖出";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Stores the caller's list itself, not a copy, and notifies the view so the rows are rebuilt.
	 */
	public void setDataList(ArrayList<WithdrawalModel> dataList){
		this.mDataList = dataList;
		notifyDataSetChanged();
	}
	
	public void setOnClickListener(View.OnClickListener clickListener){
		this.mClickListener = clickListener;
	}

	/**
	 * Implemented by the host screen to act when the withdraw button of a row is pressed.
	 */
	public interface IWithdrawalInterface{
		void onWithdraw(WithdrawalModel model);
	}

}
