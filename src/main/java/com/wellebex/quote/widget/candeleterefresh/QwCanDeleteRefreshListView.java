/*
 * Turns a ListView into one with a pull-down hint row at the top, a tap-or-pull-up load row at the
 * bottom, and swipeable rows. The constructor adds the two hint rows as the only header and
 * footer, so position 0 is the header and the last position is the footer. onInterceptTouchEvent
 * records the down point and takes over horizontal drags. onTouchEvent then either ends a swipe
 * through swipeItem or, on release, picks refresh or load more. Callers must call stopRefresh and
 * stopLoadMore when data arrives, because the busy flags block further pulls until then.
 */
package com.wellebex.quote.widget.candeleterefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.quotewidget.R;

/**
 * 行可左滑删除的列表: 在顶部下拉松开为刷新(上一页), 在底部上拉松开或点底部为加载更多(下一页).
 * 第一个位置是头部行.
 */
public class QwCanDeleteRefreshListView extends ListView {

	/**
	 * Both callback styles may be set at once; startRefresh and startLoadMore call the listener
	 * first and then this one.
	 */
	public interface CanDeleteRefreshListViewPullI {
		/** 顶部下拉 */
		void pullUpRefreshData();

		/** 底部上拉 */
		void pullDownRefreshData();
	}

	public interface ICanDeleteRefresListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView mHeaderView;
	private TextView mFooterView;
	private CanDeleteRefreshListViewPullI mPullI;
	private ICanDeleteRefresListViewListener mListener;
	/**
	 * Pull to refresh starts enabled; load more starts disabled and its footer stays hidden until
	 * setPullLoadEnable(true).
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	/**
	 * Set when a refresh or load starts and cleared only by stopRefresh or stopLoadMore, so a
	 * second pull or footer tap is ignored meanwhile.
	 */
	private boolean mRefreshing;
	private boolean mLoading;
	private String mFooterText;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping;
	private int mTouchSlop;
	/**
	 * 60 dp in pixels, for example 120 px at density 2: the vertical drag needed on release to
	 * refresh or load.
	 */
	private int mReleaseDistance;

	public QwCanDeleteRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = createHintView(context);
		mHeaderView.setVisibility(GONE);
		mFooterView = createHintView(context);
		mFooterView.setVisibility(GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// 放在容器里, 提示隐藏时头部/底部行高为0
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The false argument makes the header and footer rows unselectable as list items; the
		// footer's own click listener still fires.
		addHeaderView(header, null, false);
		addFooterView(footer, null, false);
	}

	private TextView createHintView(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(0, padding, 0, padding);
		return hint;
	}

	public void setCanDeleteRefreshListViewPullI(CanDeleteRefreshListViewPullI pullI) {
		mPullI = pullI;
	}

	public void setCanDeleteRefresListViewListener(ICanDeleteRefresListViewListener listener) {
		mListener = listener;
	}

	public void setFooterShowTxt(String text) {
		mFooterText = text;
		mFooterView.setText(text);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
		if (enable) {
			stopLoadMore();
		}
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mLoading = false;
		if (mFooterText != null) {
			mFooterView.setText(mFooterText);
		} else {
			mFooterView.setText(R.string.footer_hint_load_normal);
		}
	}

	private void startRefresh() {
		mRefreshing = true;
		mHeaderView.setText(R.string.PushToRefreshRefreshingLabel);
		if (mListener != null) {
			mListener.onRefresh();
		}
		if (mPullI != null) {
			mPullI.pullUpRefreshData();
		}
	}

	/**
	 * The early return limits loads to one at a time, whether they come from footer taps or pulls.
	 */
	private void startLoadMore() {
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		mFooterView.setText(R.string.PushToRefreshRefreshingLabel);
		if (mListener != null) {
			mListener.onLoadMore();
		}
		if (mPullI != null) {
			mPullI.pullDownRefreshData();
		}
	}

	/**
	 * True when there are no children, or when the header row is first and not scrolled above the
	 * top edge.
	 */
	private boolean atTop() {
		View first = getChildAt(0);
		return first == null || (getFirstVisiblePosition() == 0 && first.getTop() >= 0);
	}

	/**
	 * getCount includes the header and footer, so this asks whether the footer is fully on screen.
	 */
	private boolean atBottom() {
		View last = getChildAt(getChildCount() - 1);
		return last == null || (getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight());
	}

	/**
	 * Once a move is past the touch slop and more horizontal than vertical, the row under the
	 * finger stops getting events and the rest of the gesture goes to onTouchEvent.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && isHorizontalSwipe(ev)) {
			mSwiping = true;
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean isHorizontalSwipe(MotionEvent ev) {
		float dx = Math.abs(ev.getX() - mDownX);
		return dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Computed before the switch, so on ACTION_DOWN it uses the previous down point, but that
		// case never reads it.
		float dy = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mSwiping || isHorizontalSwipe(ev)) {
				mSwiping = true;
				return true;
			}
			if (mEnablePullRefresh && !mRefreshing && dy > 0 && atTop()) {
				mHeaderView.setVisibility(VISIBLE);
				mHeaderView.setText(dy >= mReleaseDistance ? R.string.PushToRefreshReleaseLabel
						: R.string.PushToRefreshPullLable);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mSwiping) {
				swipeItem(ev.getX() - mDownX);
				mSwiping = false;
				// ListView never sees a normal end to a swipe gesture, so it gets a copied CANCEL
				// event, which is recycled after use.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			if (mHeaderView.getVisibility() == VISIBLE && !mRefreshing) {
				if (dy >= mReleaseDistance) {
					startRefresh();
				} else {
					mHeaderView.setVisibility(GONE);
				}
			} else if (mEnablePullLoad && -dy >= mReleaseDistance && atBottom()) {
				startLoadMore();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/** 左滑超过四分之一宽度打开按下处的行, 右滑关闭 */
	private void swipeItem(float dx) {
		// Uses the down point, not the release point, so the row first touched is the one that
		// moves.
		int position = pointToPosition((int) mDownX, (int) mDownY);
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		// Adapter positions leave out the header, so list position 1 is item 0; header and footer
		// touches fall out of range.
		int itemPosition = position - getHeaderViewsCount();
		if (position == INVALID_POSITION || !(adapter instanceof SwipeBaseAdapter) || itemPosition < 0
				|| itemPosition >= adapter.getCount()) {
			return;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		SwipeBaseItem item = (SwipeBaseItem) row.findViewById(((SwipeBaseAdapter) adapter)
				.getSwipeLayoutResourceId(itemPosition));
		if (item == null) {
			return;
		}
		// For a 1080 px list the threshold is 270 px: a 300 px left drag (dx -300) opens a closed
		// item, a 300 px right drag closes an open one.
		if (!item.isOpen() && -dx > getWidth() / 4) {
			item.open(true, true);
		} else if (item.isOpen() && dx > getWidth() / 4) {
			item.close(true, true);
		}
	}
}
