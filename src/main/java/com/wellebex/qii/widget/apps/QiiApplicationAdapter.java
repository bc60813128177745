/*
 * Supplies the add-application list with one QiiApplicationItemView per CellInfo, using the list
 * handed in through setDatas; DragLayer reads the same list back after the user's choices.
 */
package com.wellebex.qii.widget.apps;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public class QiiApplicationAdapter extends BaseAdapter {

	private ArrayList<CellInfo> mDatas;

	public ArrayList<CellInfo> getDatas() {
		return mDatas;
	}

	public void setDatas(ArrayList<CellInfo> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		// A null list is shown as empty.
		return mDatas != null ? mDatas.size() : 0;
	}

	@Override
	public CellInfo getItem(int index) {
		// Returns null, without throwing, for a negative or too-large index or a null list.
		return mDatas != null && mDatas.size() > index && index >= 0 ? mDatas
				.get(index) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused by casting it; setData then fills it with the cell for this
		// position.
		QiiApplicationItemView itemview = (QiiApplicationItemView) (convertView == null ? new QiiApplicationItemView(
				parent.getContext()) : convertView);
		itemview.setData(mDatas.get(position));
		return itemview;
	}
}
