/*
 * Lays out app cells in a fixed-size grid and lets the user reorder or remove them by dragging
 * through a DragLayer. Each CellInfo in mCells has its view at the same child index, and the "+"
 * view is always the last child; addApp, removeApp, moveTo and removeAllViews all keep that
 * pairing. A long press records mDragIndex and starts a drag on the layer. From then on
 * onInterceptTouchEvent takes the gesture and onTouchEvent forwards moves. On release the cell is
 * either removed or moved to the cell under the finger. setDragLayer must be called first, or long
 * presses and the add button do nothing.
 */
package com.wellebex.qii.widget.apps;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.qii.R;

/**
 * 交互中心的应用格子: 按列排放应用, 最后一格是添加按钮(打开DragLayer的添加窗口); 长按拖动可排序, 拖到DragLayer的移除栏可移除.
 */
public class QiiGridView extends ViewGroup {

	public enum CellType {
		TYPE_APP, TYPE_COLLECT
	}

	/**
	 * Parallel to the child views: mCells.get(i) is shown by getChildAt(i), and the add button
	 * comes after the last cell.
	 */
	private ArrayList<CellInfo> mCells = new ArrayList<CellInfo>();
	private DragLayer mDragLayer;
	private int mCellWidth;
	private int mCellHeight;
	/** 正在拖动的格子下标, -1 表示没有拖动 */
	private int mDragIndex = -1;
	/** 点击应用格子的监听, 格子的tag是它的CellInfo */
	private OnClickListener mAddButtonClickListener;
	/**
	 * The "+" cell, kept so removeAllViews can put it back after clearing every child.
	 */
	private View mAddView;

	public QiiGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Cell sizes are resource dimensions in pixels. Every child is measured and placed at
		// exactly this size.
		mCellWidth = (int) context.getResources().getDimension(R.dimen.apps_customize_cell_width);
		mCellHeight = (int) context.getResources().getDimension(R.dimen.apps_customize_cell_height);
		TextView add = new TextView(context);
		add.setGravity(Gravity.CENTER);
		add.setText("+");
		add.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDragLayer != null) {
					mDragLayer.showAddAppWindow();
				}
			}
		});
		mAddView = add;
		addView(mAddView);
	}

	public void setAddButtonClickListener(OnClickListener listener) {
		mAddButtonClickListener = listener;
		// Only the first mCells.size() children are app cells, so the add button keeps its own
		// listener. Cells added later get this listener in addApp.
		for (int i = 0; i < mCells.size(); i++) {
			getChildAt(i).setOnClickListener(listener);
		}
	}

	public void setDragLayer(DragLayer dragLayer) {
		mDragLayer = dragLayer;
	}

	public boolean isDragging() {
		return mDragIndex != -1;
	}

	public void addApp(final CellInfo cell) {
		mCells.add(cell);
		LinearLayout view = new LinearLayout(getContext());
		view.setOrientation(LinearLayout.VERTICAL);
		view.setGravity(Gravity.CENTER);
		ImageView icon = new ImageView(getContext());
		if (!TextUtils.isEmpty(cell.mIconPath)) {
			BitmapDrawable d = new BitmapDrawable(getResources(), cell.mIconPath);
			d.setTargetDensity(getResources().getDisplayMetrics());
			icon.setImageDrawable(d);
		} else if (cell.icon != 0) {
			icon.setImageResource(cell.icon);
		}
		view.addView(icon);
		TextView name = new TextView(getContext());
		name.setText(cell.name);
		name.setSingleLine();
		view.addView(name);
		view.setTag(cell);
		view.setOnClickListener(mAddButtonClickListener);
		view.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (mDragLayer == null || !cell.dragDropable) {
					return false;
				}
				// Looked up on each long press rather than stored, because moveTo and removeApp
				// shift positions after the cell is added.
				mDragIndex = mCells.indexOf(cell);
				int[] pos = dragLayerPosition(v.getLeft() + mCellWidth / 2, v.getTop() + mCellHeight / 2);
				mDragLayer.onDragStart(pos[0], pos[1], mCellWidth, mCellHeight, cell.canRemove, cell);
				// Keeps parent containers from taking the gesture while the finger drags the cell.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
		});
		// The index mCells.size() - 1 is the new cell's own position, just before the add button.
		// For example, with two cells already present, the third goes to child index 2 and the
		// button moves to 3.
		addView(view, mCells.size() - 1);
	}

	public void removeApp(String id) {
		for (int i = 0; i < mCells.size(); i++) {
			if (TextUtils.equals(mCells.get(i).id, id)) {
				mCells.remove(i);
				// Removes the child at the same index so mCells and the children stay aligned.
				// Only the first matching id is removed.
				removeViewAt(i);
				return;
			}
		}
	}

	/** 清空格子; withData 时也清空应用列表, 否则按应用列表重建格子 */
	public void removeAllViews(boolean withData) {
		removeAllViews();
		addView(mAddView);
		// The list is copied before it is cleared because addApp appends to mCells. Rebuilding
		// creates fresh views, with the current click listener, in the same order.
		ArrayList<CellInfo> cells = new ArrayList<CellInfo>(mCells);
		mCells.clear();
		if (!withData) {
			for (CellInfo cell : cells) {
				addApp(cell);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Once a drag starts, every event goes to onTouchEvent, so child cells no longer get taps.
		return isDragging();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!isDragging()) {
			return super.onTouchEvent(ev);
		}
		int[] pos = dragLayerPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mDragLayer.onDragMove(pos[0], pos[1], mCellWidth, mCellHeight);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			CellInfo cell = mCells.get(mDragIndex);
			// A drop over the layer's remove area takes precedence over reordering, for both UP
			// and CANCEL.
			if (mDragLayer.needToRemove()) {
				removeApp(cell.id);
				mDragLayer.removeApp(cell);
			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				moveTo(mDragIndex, indexAt((int) ev.getX(), (int) ev.getY()));
				// Passes a copy, so later edits to mCells do not change the list the layer
				// received.
				mDragLayer.onReorderChildren(new ArrayList<CellInfo>(mCells));
			}
			// Cleared before onDragEnd, so isDragging is already false when the layer ends the
			// drag.
			mDragIndex = -1;
			mDragLayer.onDragEnd();
			break;
		}
		return true;
	}

	private void moveTo(int from, int to) {
		if (to == from) {
			return;
		}
		// Takes the cell and its view out at from and puts both back at to. For example, from 0 to
		// 2 in [A,B,C,D] gives [B,C,A,D].
		CellInfo cell = mCells.remove(from);
		View view = getChildAt(from);
		removeViewAt(from);
		mCells.add(to, cell);
		addView(view, to);
	}

	private int columns() {
		// Gives at least one column even when the grid is narrower than a cell or has width 0
		// before layout.
		return Math.max(1, getWidth() / mCellWidth);
	}

	private int indexAt(int x, int y) {
		// The row comes from y and the column from x, clamped to 0..columns-1. Example: 4 columns,
		// 100x120 cells and a point at (250, 130) give row 1, column 2, index 6.
		int index = Math.max(0, y / mCellHeight) * columns() + Math.min(columns() - 1, Math.max(0, x / mCellWidth));
		// Clamped to the last app cell, so a drop on the add button or on empty space moves the
		// cell to the end.
		return Math.min(index, mCells.size() - 1);
	}

	private int[] dragLayerPosition(int x, int y) {
		int[] grid = new int[2];
		int[] layer = new int[2];
		getLocationOnScreen(grid);
		mDragLayer.getLocationOnScreen(layer);
		// Adds the screen offset between the grid and the layer to the point. Both screen
		// positions are read on every call.
		return new int[] { grid[0] - layer[0] + x, grid[1] - layer[1] + y };
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int columns = Math.max(1, width / mCellWidth);
		// Counts the add button too. For example, 5 children in 3 columns give (5 + 2) / 3 = 2
		// rows.
		int rows = (getChildCount() + columns - 1) / columns;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(mCellWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(mCellHeight, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, resolveSize(rows * mCellHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns();
		for (int i = 0; i < getChildCount(); i++) {
			// Places cells in rows from the top-left with no spacing. Both this and indexAt use
			// columns(), so touch lookup and layout agree.
			int left = (i % columns) * mCellWidth;
			int top = (i / columns) * mCellHeight;
			getChildAt(i).layout(left, top, left + mCellWidth, top + mCellHeight);
		}
	}
}
