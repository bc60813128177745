/*
 * Keeps child 0 hidden underneath and slides every later child left by the item's width to reveal
 * it. open and close set mOpen and notify swipe listeners before and after moving. moveSurface
 * then matches child 0's visibility to mOpen and translates the rest. Layout listeners run after
 * every layout, and neither listener list can be emptied.
 */
package com.wellebex.quote.widget.candeleterefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 可左滑露出删除区的列表项: 第一个子视图是底下的删除区, 其余子视图是上面的内容.
 * 打开时内容移出, 露出删除区; 滑动手势由所在的 QwCanDeleteRefreshListView 处理.
 */
public class SwipeBaseItem extends FrameLayout {

	private List<SwipeOnListenerI> mSwipeListeners = new ArrayList<SwipeOnListenerI>();
	private List<SwipeLayoutOnListenerI> mLayoutListeners = new ArrayList<SwipeLayoutOnListenerI>();
	/**
	 * Changed only by open and close.
	 */
	private boolean mOpen;

	public SwipeBaseItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void addSwipeListener(SwipeOnListenerI listener) {
		mSwipeListeners.add(listener);
	}

	public void addOnLayoutListener(SwipeLayoutOnListenerI listener) {
		mLayoutListeners.add(listener);
	}

	public boolean isOpen() {
		return mOpen;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			getChildAt(0).setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		for (SwipeLayoutOnListenerI listener : mLayoutListeners) {
			listener.onLayout(this);
		}
	}

	/**
	 * With notify false no listener hears of the change; onOpen runs right after the animation
	 * starts, not after it ends.
	 */
	public void open(boolean smooth, boolean notify) {
		if (notify) {
			for (SwipeOnListenerI listener : mSwipeListeners) {
				listener.onStartOpen(this);
			}
		}
		mOpen = true;
		// For a 1080 px row this is -1080, moving the surface fully off to the left; before the
		// first layout the width is 0.
		moveSurface(-getWidth(), smooth);
		if (notify) {
			for (SwipeOnListenerI listener : mSwipeListeners) {
				listener.onOpen(this);
			}
		}
	}

	public void close() {
		close(true, true);
	}

	public void close(boolean smooth, boolean notify) {
		if (notify) {
			for (SwipeOnListenerI listener : mSwipeListeners) {
				listener.onStartClose(this);
			}
		}
		mOpen = false;
		moveSurface(0, smooth);
		if (notify) {
			for (SwipeOnListenerI listener : mSwipeListeners) {
				listener.onClose(this);
			}
		}
	}

	/**
	 * The caller must set mOpen first, because the bottom view's visibility is taken from it.
	 */
	private void moveSurface(int offset, boolean smooth) {
		if (getChildCount() == 0) {
			return;
		}
		View bottomView = getChildAt(0);
		// On close the bottom view is hidden at once, while the surface may still be animating
		// back over it.
		int visibility = mOpen ? VISIBLE : INVISIBLE;
		if (bottomView.getVisibility() != visibility) {
			bottomView.setVisibility(visibility);
		}
		for (int i = 1; i < getChildCount(); i++) {
			View surface = getChildAt(i);
			if (smooth) {
				surface.animate().translationX(offset);
			} else {
				surface.setTranslationX(offset);
			}
		}
	}
}
