/*
 * A list whose rows can be reordered by dragging their dragId handle. onInterceptTouchEvent starts
 * a drag only on an ACTION_DOWN inside a visible handle. After that, onTouchEvent moves the
 * dragged item into each new row under the finger, and UP or CANCEL ends the drag. The three
 * onDrag hooks drive the adapter, which must be a DragListAdapter; subclasses override them to use
 * another adapter.
 */
package com.wellebex.qii.widget.draglist;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.wellebex.qii.R;

/**
 * 按住行的拖动图标(dragId)上下拖动即可调整顺序的列表; 拖动中的行隐藏, 随手指移动到新位置.
 * 顺序的调整交给 DragListAdapter.
 */
public class QiiDragListView extends ListView {

	private int mDragPosition = INVALID_POSITION;

	public QiiDragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && getAdapter() != null) {
			int x = (int) ev.getX();
			int y = (int) ev.getY();
			int position = pointToPosition(x, y);
			if (position != INVALID_POSITION) {
				// pointToPosition gives an adapter position; subtracting the first visible
				// position turns it into a child index.
				View row = getChildAt(position - getFirstVisiblePosition());
				View grabber = row.findViewById(R.id.dragId);
				if (grabber != null && grabber.getVisibility() == VISIBLE) {
					// The handle's bounds are moved into this list's coordinates so they can be
					// compared with the touch point.
					Rect rect = new Rect(0, 0, grabber.getWidth(), grabber.getHeight());
					offsetDescendantRectToMyCoords(grabber, rect);
					if (rect.contains(x, y)) {
						mDragPosition = position;
						onDragStart(position, row.getHeight());
						// Returning true sends the rest of the gesture to onTouchEvent instead of
						// to the rows.
						return true;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			int target = pointToPosition((int) ev.getX(), (int) ev.getY());
			// Moving over a gap or over the same row does nothing. Otherwise onDragMove gets the
			// dragged position and the row now under the finger, for example (1, 4) after a fast
			// move, and that row becomes the dragged one.
			if (target != INVALID_POSITION && target != mDragPosition) {
				onDragMove(mDragPosition, target);
				mDragPosition = target;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			onDragEnd();
			break;
		}
		return true;
	}

	protected void onDragStart(int position, int height) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.setHeight(height);
		// copyList runs once per drag, before any exchangeCopy and pastList calls from moves.
		adapter.copyList();
		adapter.showDropItem(false);
		adapter.setInvisiblePosition(position);
		adapter.notifyDataSetChanged();
	}

	protected void onDragMove(int from, int to) {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.exchangeCopy(from, to);
		adapter.pastList();
		adapter.setInvisiblePosition(to);
		adapter.notifyDataSetChanged();
	}

	protected void onDragEnd() {
		DragListAdapter adapter = (DragListAdapter) getAdapter();
		adapter.showDropItem(true);
		// -1 unhides every row once the drag is over.
		adapter.setInvisiblePosition(-1);
		adapter.notifyDataSetChanged();
	}
}
