/*
 * Stacks a full-size loading panel and a ListView with a load-more footer, and exposes state calls
 * that the owner makes around its requests. For the first request, loadingRequestStart hides the
 * list and loadingRequestFinish shows it. The failure calls show a message without the spinner.
 * Paging uses the footer: a visible footer spinner means a request is running and blocks further
 * clicks. closeLoadingMoreWidget ends paging by hiding the footer.
 */
package com.wellebex.quote.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带加载状态的列表: 首次请求时显示"加载中", 失败时显示提示; 列表底部的"加载更多"条点击后请求下一页.
 * 点击行时把行视图的 tag(适配器放入的明细)交给 QwLoadingListItemClickListener.
 */
public class QwLoadingRequestListViewWidget extends LinearLayout {

	private LinearLayout mLoadingLL;
	private ProgressBar mLoadingPB;
	private TextView mLoadingTV;
	private ListView mListView;
	private LinearLayout mMoreBar;
	private ProgressBar mMorePB;
	private TextView mMoreTV;
	private QwLoadingMoreOnClickListener mLoadingMoreOnClickListener;
	private QwLoadingListItemClickListener mItemClickListener;

	public QwLoadingRequestListViewWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mLoadingLL = new LinearLayout(context);
		mLoadingLL.setGravity(Gravity.CENTER);
		mLoadingPB = new ProgressBar(context);
		mLoadingLL.addView(mLoadingPB);
		mLoadingTV = new TextView(context);
		mLoadingLL.addView(mLoadingTV);
		// Both children are MATCH_PARENT in a vertical layout, so only one of them is meant to be
		// visible at a time.
		addView(mLoadingLL, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mListView = new ListView(context);
		mMoreBar = new LinearLayout(context);
		mMoreBar.setGravity(Gravity.CENTER);
		mMorePB = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mMoreBar.addView(mMorePB);
		mMoreTV = new TextView(context);
		mMoreBar.addView(mMoreTV);
		mMoreBar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 加载中不重复请求
				if (mMorePB.getVisibility() != View.VISIBLE && mLoadingMoreOnClickListener != null) {
					mLoadingMoreOnClickListener.loadingMore();
				}
			}
		});
		// Added as a non-selectable footer, so taps on it go to its own click listener rather than
		// the item click listener.
		mListView.addFooterView(mMoreBar, null, false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mItemClickListener != null) {
					// Passes whatever object the adapter stored as the row view's tag, which is
					// null if none was set.
					mItemClickListener.onItemClickListener(view.getTag());
				}
			}
		});
		addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Starts with the footer idle and the list hidden until the first request finishes.
		loadingMoreFinish();
		mListView.setVisibility(View.GONE);
	}

	public void setAdapter(ListAdapter adapter) {
		mListView.setAdapter(adapter);
	}

	public void setOnItemClickListener(QwLoadingListItemClickListener listener) {
		mItemClickListener = listener;
	}

	public void setLoadingMoreOnClickListener(QwLoadingMoreOnClickListener listener) {
		mLoadingMoreOnClickListener = listener;
	}

	public void loadingRequestStart() {
		mLoadingLL.setVisibility(View.VISIBLE);
		mLoadingPB.setVisibility(View.VISIBLE);
		mLoadingTV.setText("加载中...");
		mListView.setVisibility(View.GONE);
	}

	public void loadingRequestFinish() {
		mLoadingLL.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
	}

	public void loadingRequestDataRefailure() {
		loadingRequestDataRefailure("加载失败");
	}

	public void loadingRequestDataRefailure(String msg) {
		mLoadingLL.setVisibility(View.VISIBLE);
		mLoadingPB.setVisibility(View.GONE);
		mLoadingTV.setText(msg);
		mListView.setVisibility(View.GONE);
	}

	public void loadingMoreStart() {
		mMoreBar.setVisibility(View.VISIBLE);
		// The visible spinner is also the flag the footer click checks, so this must run when a
		// page request starts or taps will request again.
		mMorePB.setVisibility(View.VISIBLE);
		mMoreTV.setVisibility(View.VISIBLE);
		mMoreTV.setText("加载中...");
	}

	public void loadingMoreFinish() {
		mMorePB.setVisibility(View.GONE);
		mMoreTV.setText("加载更多");
	}

	public void loadingMoreFailure() {
		mMorePB.setVisibility(View.GONE);
		// The spinner is hidden, so the next tap on the footer retries.
		mMoreTV.setText("加载失败, 点击重试");
	}

	/**
	 * 没有更多数据: 结束加载状态并去掉"加载更多"条
	 */
	public void closeLoadingMoreWidget() {
		// Also reveals the list, so one call can end both the first request and paging.
		loadingRequestFinish();
		mMorePB.setVisibility(View.GONE);
		mMoreBar.setVisibility(View.GONE);
		mMoreTV.setVisibility(View.GONE);
	}

	public interface QwLoadingMoreOnClickListener {
		void loadingMore();
	}

	public interface QwLoadingListItemClickListener {
		void onItemClickListener(Object details);
	}
}
