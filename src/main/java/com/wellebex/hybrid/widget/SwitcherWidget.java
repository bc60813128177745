/*
 * Overlays a row of page indicator dots on a SwitchLayout that must be the first child of this
 * layout, with one dot per page. After inflation it reads the page count, builds the dot bar and
 * listens for page changes. On each change the previous dot is re-enabled and the new one
 * disabled, so the disabled dot marks the current page. The bar's placement rule and margins are
 * read only when the bar is built, so changing them takes effect on the next rebuild.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.hybrid.utils.ResUtil;

public class SwitcherWidget extends RelativeLayout {

	private Context mContext;

	private SwitchLayout mSwitchLayout;

	private int mCurrentIndex;

	private LinearLayout mIndicateBar;

	private ImageView[] mIndicates;

	private int mRule = RelativeLayout.ALIGN_PARENT_BOTTOM;

	/**
	 * The top and bottom margins are in pixels and are copied into the bar's layout params only in
	 * addIndecator; setting them after inflation has no effect until setIndecatorLayoutRule
	 * rebuilds the bar.
	 */
	private int mIndicateBarBottomMargin = 24;

	private int mIndicateBarTopMargin = 24;

	public SwitcherWidget(Context context) {
		super(context);
		init(context);
	}

	public void setIndicateBarBottomMargin(int indicateBarBottomMargin) {
		this.mIndicateBarBottomMargin = indicateBarBottomMargin;
	}

	public void setIndicateBarTopMargin(int indicateBarTopMargin) {
		this.mIndicateBarTopMargin = indicateBarTopMargin;
	}

	public SwitcherWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SwitcherWidget(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		this.mContext = context;
		this.mCurrentIndex = 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		// Casts child 0, so inflating with any other kind of first child throws ClassCastException
		// here.
		mSwitchLayout = (SwitchLayout) this.getChildAt(0);

		mSwitchLayout.setOnViewChangeListener(new SwitchLayout.OnViewChangeListener() {
			@Override
			public void onViewChange(int index) {
				// Relies on mIndicates having been built from the same page count, so both indexes
				// must lie within it.
				mIndicates[mCurrentIndex].setEnabled(true);
				mIndicates[index].setEnabled(false);
				mCurrentIndex = index;
			}
		});

		addIndecator();
	}

	private void addIndecator() {
		mIndicateBar = new LinearLayout(mContext);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule(mRule);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params.bottomMargin = mIndicateBarBottomMargin;
		params.topMargin = mIndicateBarTopMargin;
		mIndicateBar.setLayoutParams(params);

		// The dots are counted from the pages present at this moment; pages added afterwards get
		// no dot.
		int count = mSwitchLayout.getChildCount();
		mIndicates = new ImageView[count];

		for (int i = 0; i < count; i++) {
			ImageView img = new ImageView(mContext);
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 15);
			img.setLayoutParams(lparams);
			img.setClickable(false);
			lparams.setMargins(2, 2, 2, 2);

			int def = ResUtil.getDrawableId(mContext,"hl_guide_round");
			img.setImageResource(def);
			mIndicateBar.addView(img);

			// Store the image view in the array.
			mIndicates[i] = img;
		}

		// Marks page 0 as current; with no pages in the SwitchLayout the array is empty and no
		// page is marked.
		if (count > 0) {
			mIndicates[0].setEnabled(false);
		}

		addView(mIndicateBar);
	}

	/**
	 * Replaces the bar with one placed by the new RelativeLayout rule, e.g. ALIGN_PARENT_TOP; the
	 * rebuilt bar marks page 0 while mCurrentIndex keeps its value.
	 */
	public void setIndecatorLayoutRule(int rule) {
		mRule = rule;
		this.removeView(mIndicateBar);
		addIndecator();
	}

	public void removeSwitchBG(){
		mSwitchLayout.removeAllViews();
	}
}
