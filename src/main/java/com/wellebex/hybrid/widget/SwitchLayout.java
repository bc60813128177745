/*
 * Horizontal pager: children are laid out one page wide, side by side, and the view scrolls
 * between them. Drags scroll directly within the pages. On release, a Scroller animates to the
 * nearest page, and computeScroll steps that animation each frame. The change listener fires when
 * a snap targets a page other than the current one.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 横向分页布局：每个子View占满一页，左右滑动翻页，翻页后通知OnViewChangeListener
 */
public class SwitchLayout extends ViewGroup {
    public interface OnViewChangeListener {
        void onViewChange(int position);
    }

    private final Scroller mScroller;
    private final int mTouchSlop;
    private OnViewChangeListener mListener;
    private int mCurrentScreen = 0;
    private float mDownX;
    private float mLastX;
    private boolean mDragging = false;

    public SwitchLayout(Context context) {
        this(context, null);
    }

    public SwitchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            // Each child gets the pager's own measure specs, so every page is measured at the
            // pager's size.
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps the current page aligned after a resize: width 1080 on page 2 scrolls to 2160.
        scrollTo(mCurrentScreen * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                // A touch during a running snap is taken at once so the user can catch the moving
                // page.
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    // Resetting mLastX here stops the first drag step from jumping by the whole
                    // slop distance.
                    mLastX = ev.getX();
                }
                break;
            default:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownX = mLastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left gives a positive dx and scrolls toward later pages. The
                // range is clamped to 0 through (count-1)*width, e.g. 0..2160 for three pages 1080
                // wide.
                int dx = (int) (mLastX - ev.getX());
                mLastX = ev.getX();
                int max = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
                break;
            default:
                // Any action other than down or move, including up and cancel, ends the drag with
                // a snap.
                snapToDestination();
                mDragging = false;
                break;
        }
        return true;
    }

    private void snapToDestination() {
        int width = getWidth();
        if (width > 0) {
            // Rounds to the nearest page: scrollX 1700 at width 1080 gives (1700+540)/1080 = 2,
            // while 1500 gives 1.
            snapToScreen((getScrollX() + width / 2) / width);
        }
    }

    private void snapToScreen(int screen) {
        screen = Math.max(0, Math.min(screen, getChildCount() - 1));
        int dx = screen * getWidth() - getScrollX();
        // The duration in milliseconds equals the pixel distance. The listener is called when the
        // animation starts, not when it settles.
        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
        if (screen != mCurrentScreen) {
            mCurrentScreen = screen;
            if (mListener != null) {
                mListener.onViewChange(screen);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }
}
