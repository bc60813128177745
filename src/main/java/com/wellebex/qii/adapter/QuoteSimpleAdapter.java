package com.wellebex.qii.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wellebex.qii.R;
import com.wellebex.quote.tools.ColorUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class QuoteSimpleAdapter extends BaseAdapter {

	private Context mContext;
	private List<HashMap<String, String>> mReportForms = new ArrayList<HashMap<String, String>>();
	// 键、值文字颜色,为0时使用布局默认颜色
	private int mKeyC = 0, mValueC = 0;
	private LayoutInflater mInflater;
	private RealtimeViewModel mViewModel;

	public QuoteSimpleAdapter(Context cxt,
			List<HashMap<String, String>> reportForms, int keyC, int valueC,
			RealtimeViewModel viewModel) {
		super();
		mContext = cxt;
		// Keeps the caller's list reference, so getCount and getView follow later changes to that
		// list.
		mReportForms = reportForms;
		mKeyC = keyC;
		mValueC = valueC;
		mViewModel = viewModel;
		mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View tempView = convertView;

		ViewHolder holder;
		if (tempView == null) {
			tempView = mInflater.inflate(R.layout.gridview_layout, null);

			holder = new ViewHolder();

			holder.key = (TextView) tempView.findViewById(R.id.key); 

			holder.value = (TextView) tempView.findViewById(R.id.value);

			// These colors are the same for every cell, so they are applied only when a cell is
			// first inflated.
			if (mKeyC != 0) {
				holder.key.setTextColor(mKeyC);
			}
			if (mValueC != 0) {
				holder.value.setTextColor(mValueC);
			}
			tempView.setTag(R.id.stock_details_key, holder);

		} else {
			holder = (ViewHolder) tempView.getTag(R.id.stock_details_key);
		}
		

		// A position past the end of the list leaves the cell's previous text in place.
		if (mReportForms != null && mReportForms.size() > position) {
			HashMap<String, String> reportFormItem = mReportForms.get(position);
			holder.key.setText(reportFormItem.get("key"));
			holder.value.setText(reportFormItem.get("value"));

			// The labels contain a full-width space (U+3000) and must match exactly. Every map
			// needs a non-null "key" entry, or equals throws. The price colors apply only when a
			// view model was given.
			if (reportFormItem.get("key").equals("最\u3000高") && null != mViewModel) {
				holder.value.setTextColor(ColorUtils.getColor(
						mViewModel.getHighPrice(),
						mViewModel.getPreClosePrice()));

			}
			if (reportFormItem.get("key").equals("最\u3000低") && null != mViewModel) {
				holder.value.setTextColor(ColorUtils.getColor(
						mViewModel.getLowPrice(), mViewModel.getPreClosePrice()));
			}

		}

		return tempView;
	}
	
	private static class ViewHolder{
		
		private TextView key;
		
		private TextView value;
		
	}

	@Override
	public final int getCount() {
		return mReportForms.size();
	}

	@Override
	public final Object getItem(int position) {
		return mReportForms.get(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

}
