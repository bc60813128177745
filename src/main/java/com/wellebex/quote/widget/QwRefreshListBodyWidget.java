/*
 * Wraps a refreshable child view between a header hint and a footer hint, and turns vertical drags
 * at its edges into refresh requests. onInterceptTouchEvent watches moves and takes over the
 * gesture once pullMode finds a drag past the touch slop. The drag must be in an allowed direction
 * while the child is at that edge. onTouchEvent then updates the hint text; on release beyond a
 * fixed distance it marks refreshing and calls the listener. No new pull starts until
 * onRefreshComplete hides both hints. Subclasses supply the child and the two edge checks.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellebex.quotewidget.R;

/**
 * 可下拉/上拉刷新的列表外壳: 头部提示 + 可刷新视图 + 底部提示.
 * 在可刷新视图顶部下拉松开为模式1(上一页/刷新), 在底部上拉松开为模式2(下一页).
 */
public abstract class QwRefreshListBodyWidget<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	/** 只允许下拉 */
	public static final int MODE_PULL_DOWN = 1;
	/** 只允许上拉 */
	public static final int MODE_PULL_UP = 2;
	/** 两者都可 */
	public static final int MODE_BOTH = 3;

	private T mRefreshableView;
	private TextView mHeaderView;
	private TextView mFooterView;
	private OnRefreshListener mOnRefreshListener;
	/**
	 * The modes are bit flags: MODE_BOTH is 1|2, so the mask test in canPull accepts either
	 * direction.
	 */
	private int mMode = MODE_BOTH;
	/**
	 * Direction of the gesture in progress; 0 until a pull is recognised, and reset on every down.
	 */
	private int mCurrentMode;
	private boolean mPullToRefreshEnabled = true;
	private boolean mRefreshing;
	private float mDownY;
	private int mTouchSlop;
	private int mReleaseDistance;

	protected int mPullDownLabel = R.string.PushToRefreshPullLable;
	protected int mReleaseDownLabel = R.string.PushToRefreshReleaseLabel;
	protected int mPullUpLabel = R.string.footer_hint_load_normal;
	protected int mReleaseUpLabel = R.string.footer_hint_load_ready;

	public QwRefreshListBodyWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// About 60 dp of drag from the touch-down point; at density 2 this is 120 pixels.
		mReleaseDistance = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderView = createHintView(context);
		mFooterView = createHintView(context);
		// Called from this constructor before the subclass's own fields are initialised, so
		// implementations must not rely on those fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// Height 0 with weight 1 makes the child take all the height the hints leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	private TextView createHintView(Context context) {
		TextView hint = new TextView(context);
		hint.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		hint.setPadding(0, padding, 0, padding);
		hint.setVisibility(GONE);
		return hint;
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新视图已滚到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新视图已滚到底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public int getCurrentMode() {
		return mCurrentMode;
	}

	public boolean isPullToRefreshEnabled() {
		return mPullToRefreshEnabled;
	}

	public void setPullToRefreshEnabled(boolean enabled) {
		mPullToRefreshEnabled = enabled;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		mHeaderView.setVisibility(GONE);
		mFooterView.setVisibility(GONE);
	}

	private boolean canPull(int mode) {
		return mPullToRefreshEnabled && !mRefreshing && (mMode & mode) != 0
				&& (mode == MODE_PULL_DOWN ? isReadyForPullDown() : isReadyForPullUp());
	}

	/** 按拖动方向确定当前模式, 0 表示不处理 */
	private int pullMode(float dy) {
		// dy is measured from touch down, and positive means dragging down. The slop must be
		// passed first so taps and small scrolls stay with the child.
		if (dy > mTouchSlop && canPull(MODE_PULL_DOWN)) {
			return MODE_PULL_DOWN;
		}
		if (-dy > mTouchSlop && canPull(MODE_PULL_UP)) {
			return MODE_PULL_UP;
		}
		return 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			mCurrentMode = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			mCurrentMode = pullMode(ev.getY() - mDownY);
			// Returning true takes the rest of the gesture from the child; later events reach
			// onTouchEvent with mCurrentMode already set.
			return mCurrentMode != 0;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A down that reaches here was not consumed by the child; returning true keeps the
		// following events coming.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
			mCurrentMode = 0;
			return true;
		}
		// The pull can also be recognised here when the gesture was never intercepted.
		if (mCurrentMode == 0) {
			mCurrentMode = pullMode(ev.getY() - mDownY);
			if (mCurrentMode == 0) {
				return true;
			}
		}
		TextView hint = mCurrentMode == MODE_PULL_DOWN ? mHeaderView : mFooterView;
		// Distance counts from the original down point, so the touch slop is part of it.
		boolean release = Math.abs(ev.getY() - mDownY) >= mReleaseDistance;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mCurrentMode == MODE_PULL_DOWN) {
				hint.setText(release ? mReleaseDownLabel : mPullDownLabel);
			} else {
				hint.setText(release ? mReleaseUpLabel : mPullUpLabel);
			}
			hint.setVisibility(VISIBLE);
			break;
		case MotionEvent.ACTION_UP:
			if (release) {
				// Blocks new pulls through canPull until onRefreshComplete.
				mRefreshing = true;
				hint.setText(R.string.PushToRefreshRefreshingLabel);
				hint.setVisibility(VISIBLE);
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh();
				}
			} else {
				// Released short of the distance, so the pull ends without a refresh.
				hint.setVisibility(GONE);
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			hint.setVisibility(GONE);
			break;
		}
		return true;
	}
}
