/*
 * Holds one vertical LinearLayout as the ScrollView's only child: the header hint, the content
 * frame, then the footer hint. At scroll top, a downward drag past the touch slop is intercepted.
 * onTouchEvent then shows the header and starts a refresh on a release past mReleaseDistance. Load
 * more starts from a footer tap or, with auto-load, from onScrollChanged at the bottom of that
 * layout. The busy flags stay set until stopRefresh or stopLoadMore.
 */
package com.wellebex.quote.widget.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.wellebex.quotewidget.R;

/**
 * 可下拉刷新、滚到底部加载更多的 ScrollView. 内容由 setView/setViewByRes 放入.
 */
public class XScrollView extends ScrollView {

	public interface IXScrollViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private TextView mHeaderView;
	private FrameLayout mContentLayout;
	private TextView mFooterView;
	private IXScrollViewListener mListener;
	/**
	 * setPullLoadEnable(false) also stops auto-load, because startLoadMore checks mEnablePullLoad
	 * first.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = true;
	private boolean mEnableAutoLoad = true;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * Optional text added as a second header line while pulling; null adds nothing.
	 */
	private String mRefreshTime;
	private float mDownY = -1;
	private int mReleaseDistance;

	public XScrollView(Context context) {
		this(context, null);
	}

	public XScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mHeaderView = createHintView(context);
		mHeaderView.setVisibility(GONE);
		mContentLayout = new FrameLayout(context);
		mFooterView = createHintView(context);
		mFooterView.setText(R.string.footer_hint_load_normal);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		layout.addView(mHeaderView);
		layout.addView(mContentLayout);
		layout.addView(mFooterView);
		// setView and setViewByRes replace only what is inside the content frame, never the hints.
		addView(layout);
	}

	private TextView createHintView(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(0, padding, 0, padding);
		return hint;
	}

	public void setIXScrollViewListener(IXScrollViewListener listener) {
		mListener = listener;
	}

	public void setView(View content) {
		mContentLayout.removeAllViews();
		mContentLayout.addView(content);
	}

	public void setViewByRes(int layoutRes) {
		mContentLayout.removeAllViews();
		View.inflate(getContext(), layoutRes, mContentLayout);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setVisibility(GONE);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText(R.string.footer_hint_load_normal);
	}

	private void startRefresh() {
		mPullRefreshing = true;
		mHeaderView.setText(R.string.PushToRefreshRefreshingLabel);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText(R.string.PushToRefreshRefreshingLabel);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && canPullRefresh()
				&& ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	private boolean canPullRefresh() {
		return mEnablePullRefresh && !mPullRefreshing && getScrollY() == 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		}
		float dy = ev.getY() - mDownY;
		// At 120 px, a release 130 px below the down point starts a refresh, while 80 px only
		// hides the hint. Both moves and the release are consumed, so nothing scrolls.
		if (canPullRefresh() && dy > 0) {
			if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				mHeaderView.setVisibility(VISIBLE);
				mHeaderView.setText(dy >= mReleaseDistance ? R.string.PushToRefreshReleaseLabel
						: R.string.PushToRefreshPullLable);
				if (mRefreshTime != null) {
					// setText has just replaced the label, so the time line is rebuilt on each
					// move instead of piling up.
					mHeaderView.append("\n" + getResources().getString(R.string.header_hint_refresh_time, mRefreshTime));
				}
				return true;
			}
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (dy >= mReleaseDistance) {
					startRefresh();
				} else {
					mHeaderView.setVisibility(GONE);
				}
				return true;
			}
		}
		// A release outside the pull branch, for example after scrolling away from the top, hides
		// a leftover hint unless a refresh is running.
		if (ev.getAction() == MotionEvent.ACTION_UP && !mPullRefreshing) {
			mHeaderView.setVisibility(GONE);
		}
		return super.onTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// 滚到底部时自动加载更多
		View content = getChildAt(0);
		// t is the scroll offset, so with the layout 2000 px tall and the view 800 px this
		// triggers at t 1200. startLoadMore's checks prevent repeats while loading.
		if (mEnableAutoLoad && content != null && t + getHeight() >= content.getHeight()) {
			startLoadMore();
		}
	}
}
