/*
 * Builds a collapsible quote section: an optional header bar with a title, an arrow and a "more"
 * button, above a content view that is either a three-column grid or a list, both fed by one
 * QiiQuoteAdvancedAdapter. setConfig must run first, because it picks the display type, measures
 * the item height, builds the views and sizes the content. setRealtimeViewModels then fills the
 * adapter and resizes the content to a fixed pixel height that fits every row. Clicking the header
 * switches the collapsed flag and animates the content shut or open. Item clicks and "more" clicks
 * go through fixed proxies to listeners that can be set at any time.
 */
package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.hybrid.manager.Core;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.pageconfig.QiiActionPage;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class QiiAccordionAdvancedWidget extends LinearLayout {
	private QiiWidgetItem mConfig;
	private RelativeLayout mHeader;
	protected TextView mTitleTV;
	protected TextView mMoreTV;
	protected boolean mCollapsed;
	protected QiiQuoteAdvancedAdapter mAdapter;
	/**
	 * Fallback row height in pixels; setDisplayType replaces it with the measured height of a
	 * sample item.
	 */
	protected int mItemHeight = 98;
	protected View mContentView;
	private AdapterView.OnItemClickListener mOnItemClickListener;

	/**
	 * Used both as the grid's row spacing and in setLayoutHeight's height sum, so the two stay in
	 * step.
	 */
	private static final int GRID_VIEW_VERTICALSPACING = 10;
	private String mDisplayType = "indexTiles";
	private boolean mRequestTitleFocus;

	/**
	 * The proxy is registered on the content view once, so setOnItemClickListener works whether it
	 * is called before or after the views are built, and a null listener simply ignores clicks.
	 */
	private AdapterView.OnItemClickListener mOnItemClickProxy = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			if (mOnItemClickListener != null) {
				mOnItemClickListener.onItemClick(arg0, arg1, arg2, arg3);
			}
		}

	};
	private IOnOpenMoreClickListener mOnOpenMoreClickListener;
	/**
	 * If a listener is set, it gets the config's action page and this widget; otherwise the page
	 * named by the action page is opened on the current activity with no parameters.
	 */
	private View.OnClickListener mOnOpenMoreClickProxy = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (mOnOpenMoreClickListener != null) {
				mOnOpenMoreClickListener.onClick(mConfig.actionPage, QiiAccordionAdvancedWidget.this);
			} else {
				QiiActionPage actionPage = mConfig.actionPage;
				Activity theActivity = ActivityManager.getInstance().getCurrentActivity();
				Core.getInstance(theActivity).openPage(actionPage.name, null);
			}
		}
	};

	/* 格子内按钮的监听器 */
	private IOnOpenMoreClickListener mButtonOnClickOpenMoreClickListener;
	private View.OnClickListener mButtonOnClickListenerProxy = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (mButtonOnClickOpenMoreClickListener != null) {
				System.out.println("AAAAAAAAAA");
			} else {
				System.out.println("BBBBBBBBBBB");
			}
		}
	};

	public QiiAccordionAdvancedWidget(Context context) {
		super(context);
		init(context);
	}

	public QiiAccordionAdvancedWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * The flag is kept so that a call made before the header exists is repeated by createHeader
	 * once the title view is created.
	 */
	public void requestTitleFocus() {
		mRequestTitleFocus = true;

		if (mTitleTV != null) {
			mTitleTV.setFocusable(true);
			mTitleTV.setFocusableInTouchMode(true);
			mTitleTV.requestFocus();
		}
	}

	/**
	 * The adapter is created here so that setDisplayType, which setConfig calls before any view
	 * exists, can already pass the type into it.
	 */
	private void init(Context context) {
		setOrientation(VERTICAL);
		this.mAdapter = new QiiQuoteAdvancedAdapter();
	}

	private void initViews(Context context) {
		Context localContext = getContext();

		// The header is added before the content, so it sits on top; createHeader adds nothing
		// when the title is hidden.
		this.createHeader(localContext);
		// 生成内容主体
		if ("indexTiles".equalsIgnoreCase(this.mDisplayType)) {
			// 指数的格子视图
			this.mContentView = this.createGridView(true);
		} else if ("blockTiles".equalsIgnoreCase(this.mDisplayType)) {
			// "indexTiles" gets a grid with in-tile buttons, "blockTiles" a grid without them, and
			// every other type, including "lists" and "future_lists", gets a list.
			this.mContentView = this.createGridView(false);
		} else {
			// 列表视图
			this.mContentView = this.createListView(false);
		}

		// WRAP_CONTENT is only provisional, because setLayoutHeight replaces these params with a
		// fixed height.
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.gravity = Gravity.CENTER;
		addView(this.mContentView, layoutParam);
	}

	public void createHeader(Context context) {
		if (!this.mConfig.showTitle) {
			return;
		}

		// 生成标题栏
		int HeaderHeight = getResources().getDimensionPixelSize(R.dimen.navigate_bar_height);
		this.mHeader = new RelativeLayout(context);
		this.mHeader.setBackgroundResource(R.color.qii_app_accordion_background);
		// 标题
		this.mTitleTV = new TextView(context);
		this.mTitleTV.setTextColor(context.getResources().getColor(R.color.qii_app_accordion_title_color));

		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		rlp.addRule(RelativeLayout.CENTER_VERTICAL);
		this.mTitleTV.setLayoutParams(rlp);
		this.mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, DimensionUtils.FONT_SIZE_16);
		this.mHeader.addView(this.mTitleTV);
		if (this.mRequestTitleFocus) {
			requestTitleFocus();
		}

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				HeaderHeight);
		// Index 0 keeps the header first among the children.
		this.addView(this.mHeader, 0, layoutParam);

		if (null != this.mConfig) {
			// The leading spaces pad the title text away from the arrow drawable set just below.
			mTitleTV.setText("    " + this.mConfig.title);
		}
		// 标题左侧显示箭头图标
		this.mTitleTV.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_qii_accordion_arrow, 0, 0, 0);

		// The header toggles on mCollapsed, which hideContent and showContent keep up to date.
		this.mHeader.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mCollapsed) {
					showContent();
				} else {
					hideContent();
				}
			}
		});

		if (this.mConfig.hasMore) {
			this.mMoreTV = new TextView(context);
			this.mMoreTV.setTextColor(context.getResources().getColor(R.color.qii_app_navi_bar_font_color));
			RelativeLayout.LayoutParams rlp2 = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT,
					LayoutParams.MATCH_PARENT);
			rlp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rlp2.addRule(RelativeLayout.CENTER_VERTICAL);

			this.mMoreTV.setGravity(Gravity.CENTER);

			// The margin is in raw pixels, not dp.
			rlp2.rightMargin = 20;
			this.mMoreTV.setLayoutParams(rlp2);
			this.mHeader.addView(this.mMoreTV);
			this.mMoreTV.setBackgroundResource(R.drawable.qii_accordion_more);
			mMoreTV.setOnClickListener(this.mOnOpenMoreClickProxy);
		}
	}

	/**
	 * 生成GridView列表
	 */
	private View createGridView(boolean buttonDisplayFlag) {
		final Context context = getContext();
		GridView gridview = new GridView(context);
		// The column count of 3 must match the divisor in setLayoutHeight's row count.
		gridview.setNumColumns(3);
		gridview.setVerticalSpacing(GRID_VIEW_VERTICALSPACING);
		
		if (buttonDisplayFlag) {
			mAdapter.setButtonDisplayFlag(true);
			// Only the index-tile grid wires the in-tile button listener; the block grid just
			// turns the buttons off.
			mAdapter.setButtonOnClicklistener(this.mButtonOnClickListenerProxy);
		} else {
			mAdapter.setButtonDisplayFlag(false);
		}
		
		gridview.setAdapter(this.mAdapter);

		gridview.setCacheColorHint(context.getResources().getColor(R.color.qii_list_cache_color_hint));
		gridview.setSelector(android.R.color.transparent);

		gridview.setOnItemClickListener(this.mOnItemClickProxy);

		return gridview;
	}

	/**
	 * 生成ListView列表
	 */
	private ListView createListView(boolean buttonDisplayFlag) {
		final Context context = getContext();

		ListView lv = new ListView(context);
		lv.setVerticalScrollBarEnabled(false);
		// The list branch keeps the adapter made in init or supplied through setAdapter, so the
		// display type set in setDisplayType carries over to the list adapter.
		if (this.mAdapter == null) {
			this.mAdapter = new QiiQuoteAdvancedAdapter();
		}
		
		if(buttonDisplayFlag){
			mAdapter.setButtonDisplayFlag(true);
		}else{
			mAdapter.setButtonDisplayFlag(false);
		}
		
		lv.setAdapter(this.mAdapter);

		lv.setCacheColorHint(context.getResources().getColor(R.color.qii_list_cache_color_hint));
		lv.setSelector(android.R.color.transparent);

		lv.setOnItemClickListener(this.mOnItemClickProxy);

		Drawable divider = this.getResources().getDrawable(R.color.qii_app_accordion_background);
		lv.setDivider(divider);
		// This 2-pixel divider is read back by setLayoutHeight when it sums the list height.
		lv.setDividerHeight(2);

		lv.setSelector(android.R.color.transparent);

		return lv;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	public void setOnOpenMoreClickListener(IOnOpenMoreClickListener onClickListener) {
		this.mOnOpenMoreClickListener = onClickListener;
	}

	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	/**
	 * 跳至沪港通页面
	 */
	protected void openHkShanghaiTong() {
		Activity activity = ActivityManager.getInstance().getCurrentActivity();
		JSONObject param = new JSONObject();
		try {
			// The page title is sent as a JSON parameter, and a JSONException is only printed.
			param.put("title", "沪股通专题");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		((FragmentActivity) activity).onOpenPage("qiihkhgtquote", param);
	}

	/**
	 * Receives the config's action page and the widget whose "more" button was clicked.
	 */
	public interface IOnOpenMoreClickListener {
		void onClick(QiiActionPage action, QiiAccordionAdvancedWidget row);
	}

	public void setTextColor(int headerTextColor) {
		this.mTitleTV.setTextColor(headerTextColor);
	}

	public void setRealtimeViewModels(ArrayList<RealtimeViewModel> viewModels) {
		this.mAdapter.setRealtimes(viewModels);
		setLayoutHeight();
	}

	public void setLayoutHeight() {
		// Needs initViews to have run: the list branch casts mContentView to ListView, and the
		// result is applied to mContentView.
		int cnt = this.mAdapter.getCount();
		int height;
		
		if ("indexTiles".equalsIgnoreCase(this.mDisplayType) || "blockTiles".equalsIgnoreCase(this.mDisplayType)) {
			// Rows round up, so with 7 items and a 98-pixel item: ceil(7/3) = 3 rows, height =
			// 3*10 + 3*98 = 324; with zero items the grid height is 0.
			int quot = (int) Math.ceil(cnt / 3.0);

			height = quot * QiiAccordionAdvancedWidget.GRID_VIEW_VERTICALSPACING+ quot * this.mItemHeight;
		} else {
			// Each item plus one divider between each pair, so 5 items with a 98-pixel item and a
			// divider of 2 give 98*5 + 4*2 = 498.
			height = mItemHeight * cnt + (cnt - 1) * ((ListView) this.mContentView).getDividerHeight();
		}

		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);

		this.mContentView.setLayoutParams(layoutParam);
	}

	private void hideContent() {
		// Selecting the title changes the state read by the arrow's selector drawable, so the
		// arrow reflects the collapsed state.
		this.mTitleTV.setSelected(true);
		this.mCollapsed = true;
		AnimationSet animationSet = new AnimationSet(true);
		// Only Y shrinks, from full height to 0, around the default pivot at the top-left, so the
		// content folds toward the header.
		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 1f, 0.0f);
		scaleAnim.setDuration(250);
		animationSet.addAnimation(scaleAnim);
		// Fill-after holds the collapsed frame until onAnimationEnd sets the view to GONE, which
		// also frees its layout space.
		animationSet.setFillAfter(true);
		animationSet.setFillEnabled(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				mContentView.setVisibility(View.GONE);
			}
		});
		this.mContentView.startAnimation(animationSet);
	}

	private void showContent() {
		this.mTitleTV.setSelected(false);
		this.mCollapsed = false;
		// The view is made visible before the animation starts, or the grow-in from 0 to full
		// height would not be drawn.
		this.mContentView.setVisibility(View.VISIBLE);
		AnimationSet animationSet = new AnimationSet(true);
		ScaleAnimation scaleAnim = new ScaleAnimation(1f, 1f, 0f, 1f);
		scaleAnim.setDuration(250);
		animationSet.addAnimation(scaleAnim);
		animationSet.setFillAfter(true);
		this.mContentView.startAnimation(animationSet);
	}

	public void setAdapter(QiiQuoteAdvancedAdapter adapter) {
		mAdapter = adapter;
		// The adapter is swapped on whichever content view exists. Before initViews it is only
		// stored, and the content view created later uses it.
		if (mContentView instanceof GridView) {
			((GridView) mContentView).setAdapter(adapter);
		} else if (mContentView instanceof ListView) {
			((ListView) mContentView).setAdapter(adapter);
		}
	}

	public void setDisplayType(String displayType) {
		mDisplayType = displayType;
		if (mAdapter != null) {
			mAdapter.setDisplayType(mDisplayType);
		}
		// A throwaway item view of the chosen type is measured with unspecified size (0, 0 as
		// measure specs), and its natural height becomes the row height used by setLayoutHeight.
		QiiQuoteItemAdvancedWidget quoteItem = new QiiQuoteItemAdvancedWidget(getContext());
		quoteItem.setDisplayType(mDisplayType);
		quoteItem.measure(0, 0);
		mItemHeight = quoteItem.getMeasuredHeight();
	}

	public void setConfig(QiiWidgetItem itemConfig) {
		this.mConfig = itemConfig;
		// The type is matched case-insensitively and normalised to one of four names, and any
		// other value falls back to "lists".
		if ("indexTiles".equalsIgnoreCase(this.mConfig.display.displayType)) {
			setDisplayType("indexTiles");
		} else if ("blockTiles".equalsIgnoreCase(this.mConfig.display.displayType)) {
			setDisplayType("blockTiles");
		} else if ("future_lists".equalsIgnoreCase(this.mConfig.display.displayType)) {
			setDisplayType("future_lists");
		} else {
			setDisplayType("lists");
		}

		// Views are built only after the display type is known, and their height is set right away
		// from the adapter's current count.
		initViews(this.getContext());
		setLayoutHeight();
	}
}
