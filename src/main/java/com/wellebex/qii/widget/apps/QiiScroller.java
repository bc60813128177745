/*
 * A ScrollView that does not intercept touches while its QiiGridView is dragging a cell, so the
 * drag is not turned into a scroll. Otherwise it behaves as a normal ScrollView. setQiiGridView
 * must be called for this to take effect.
 */
package com.wellebex.qii.widget.apps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 交互中心的滚动容器; 拖动应用时不滚动
 */
public class QiiScroller extends ScrollView {

	private QiiGridView mQiiGridView;

	public QiiScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setQiiGridView(QiiGridView qiiGridView) {
		mQiiGridView = qiiGridView;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mQiiGridView != null && mQiiGridView.isDragging()) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
