/*
 * Reorders a collection list with the same handle gestures as QiiDragListView, but drives a
 * DragListCollectAdapter. Instead of copying the list, it swaps items directly with exchange and
 * tells the adapter which position is being dragged. The adapter set on this view must be of that
 * type, or the casts fail.
 */
package com.wellebex.qii.widget.draglist;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 可拖动排序的收藏列表, 顺序的调整交给 DragListCollectAdapter
 */
public class QiiDragListViewCollect extends QiiDragListView {

	public QiiDragListViewCollect(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDragStart(int position, int height) {
		DragListCollectAdapter adapter = (DragListCollectAdapter) getAdapter();
		adapter.setHeight(height);
		adapter.setCurrentDragPosition(position);
		adapter.showDropItem(false);
		adapter.setInvisiblePosition(position);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDragMove(int from, int to) {
		DragListCollectAdapter adapter = (DragListCollectAdapter) getAdapter();
		adapter.exchange(from, to);
		adapter.setCurrentDragPosition(to);
		adapter.setInvisiblePosition(to);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDragEnd() {
		DragListCollectAdapter adapter = (DragListCollectAdapter) getAdapter();
		adapter.showDropItem(true);
		adapter.setInvisiblePosition(-1);
		// Reset together with the hidden position, so no row stays marked as dragged.
		adapter.setCurrentDragPosition(-1);
		adapter.notifyDataSetChanged();
	}
}
