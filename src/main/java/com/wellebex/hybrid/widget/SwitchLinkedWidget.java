/*
 * Shows the pages of a SwitchLayout, which must be the first child, with a row of indicator dots
 * placed by a RelativeLayout rule and margins. After inflation each page is tagged with its index
 * and given one shared click listener. A tap looks up mLinks by that index and either passes the
 * link to the ISwitchItemClick callback or opens it with an ACTION_VIEW intent. On each page
 * change, the disabled state moves from the old dot to the new one, tracked by mCurrentIndex.
 */
package com.wellebex.hybrid.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.wellebex.hybrid.utils.ResUtil;

public class SwitchLinkedWidget extends RelativeLayout {
    public static interface ISwitchItemClick{
        public void onClick(String url, int position);
    };

    protected ISwitchItemClick mISwitchItemClick;

    /**
     * Indexed by page position; taps on pages beyond its length open nothing.
     */
    protected String[] mLinks;

	private int mRule = RelativeLayout.ALIGN_PARENT_BOTTOM;
	/**
	 * Margins and the rule are read only when addIndecator builds the bar, so the setters take
	 * effect at the next build, at inflation or in setIndecatorLayoutRule.
	 */
	private int mIndicateBarBottomMargin = 24;  	
	private int mIndicateBarTopMargin    = 24;
	private int mIndicateBarRightMargin  = 24;
	private int mIndicateBarLeftMargin   = 24;
	private int mIndicateBarImageResId; 
	
	private SwitchLayout mSwitchLayout;
	private LinearLayout mIndicateBar; 
	private ImageView[]  mIndicates;
	private int mCurrentIndex;
	private Context mContext;	
	private OnClickListener mOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only views with an Integer tag, which onFinishInflate gives every page, trigger a
			// click.
			if(v.getTag() instanceof Integer)
				onItemClick((Integer)v.getTag());
		}
	};
	
	protected void onItemClick(int position){
		if(mLinks != null && mLinks.length > position){
			if(mISwitchItemClick != null)
				mISwitchItemClick.onClick(mLinks[position], position);
			else{
				// Without a callback the link goes to whichever activity handles ACTION_VIEW for
				// that URI; startActivity throws if there is none.
				Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(mLinks[position]));  
		        getContext().startActivity(it);
			}
		}
	}
	
	  public void setIndicateBarImageResId(int indicateBarImageResId)
	  { 
	    this.mIndicateBarImageResId = indicateBarImageResId;
	  }
	
	  /**
	   * Removes every page, but the indicator dots stay until the bar is rebuilt.
	   */
	  public void removeSwitchBG()
	  {
	    this.mSwitchLayout.removeAllViews();
	  }
	  
	  public void setIndicateBarBottomMargin(int indicateBarBottomMargin)
	  {
	    this.mIndicateBarBottomMargin = indicateBarBottomMargin;
	  }
	  
	  public void setIndicateBarRightMargin(int indicateBarRightMargin)
	  {
	    this.mIndicateBarRightMargin = indicateBarRightMargin;
	  }
	  
	  public void setIndicateBarLeftMargin(int indicateBarLeftMargin)
	  {
	    this.mIndicateBarLeftMargin = indicateBarLeftMargin;
	  }
	  
	  public void setIndicateBarTopMargin(int indicateBarTopMargin)
	  {
	    this.mIndicateBarTopMargin = indicateBarTopMargin;
	  }
	  public SwitchLinkedWidget(Context context, AttributeSet paramAttributeSet, int paramInt)
	  {
	    super(context, paramAttributeSet, paramInt);
	    init(context);
	  }
	  
	  public SwitchLinkedWidget(Context context, AttributeSet paramAttributeSet)
	  {
	    super(context, paramAttributeSet);
	    init(context);
	  }
	  public SwitchLinkedWidget(Context context) {
	    super(context);
	    init(context);
	  }
	  private void init(Context context) {
	    this.mContext = context;
	    this.mCurrentIndex = 0;
	    this.mIndicateBarImageResId = ResUtil.getDrawableId(mContext, "hl_guide_round");
	  }
	  
	  public void setLinks(String[] links, ISwitchItemClick ISwitchItemClick){
		  this.mLinks = links;
		  this.mISwitchItemClick = ISwitchItemClick;
	  }
	  
	  protected void onFinishInflate() {
	    super.onFinishInflate();
	    // The cast fails unless the first child is a SwitchLayout.
	    this.mSwitchLayout = ((SwitchLayout)getChildAt(0));
	    int count = this.mSwitchLayout.getChildCount();
	    View view;
	    for (int i = 0; i < count; i++) {
	       view = this.mSwitchLayout.getChildAt(i);
	       view.setOnClickListener(mOnClickListener);
	       view.setTag(Integer.valueOf(i));
	    }
	    
	    this.mSwitchLayout.setOnViewChangeListener(new SwitchLayout.OnViewChangeListener(){
	    	@Override
	    	public void onViewChange(int position) {
	    		// Only the current page's dot is disabled: moving from page 0 to 2 re-enables dot
	    		// 0 and disables dot 2.
	    		mIndicates[mCurrentIndex].setEnabled(true);
	    		mIndicates[position].setEnabled(false);
	    		mCurrentIndex = position;
	    		
	    	}
	    });
	    

	    addIndecator();
	  }
	  
	  private void addIndecator() {
	    if (this.mIndicateBar != null) {
	      // Removing the old bar first keeps a rebuild from stacking two bars.
	      removeView(this.mIndicateBar);
	      mIndicateBar = null;
	    }
	    
	    mIndicateBar = new LinearLayout(this.mContext);
	    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
	    
	    lp.addRule(mRule);
	    // Rule 14 is CENTER_HORIZONTAL, added on top of the vertical placement rule.
	    lp.addRule(14);
	    lp.bottomMargin = mIndicateBarBottomMargin;
	    lp.topMargin = mIndicateBarTopMargin;
	    lp.leftMargin = mIndicateBarLeftMargin;
	    lp.rightMargin = mIndicateBarRightMargin;
	    this.mIndicateBar.setLayoutParams(lp);
	    
	    int count = this.mSwitchLayout.getChildCount();
	    this.mIndicates = new ImageView[count];
	    
	    ImageView img;
	    for (int i = 0; i < count; i++) {
	      img = new ImageView(mContext);
	      
	      LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(-2, -2,15.0F);
	      img.setLayoutParams(lparams);
	      img.setClickable(false);
	      // The params object is already attached to the image, so these margins still apply.
	      lparams.setMargins(2, 2, 2, 2);
	      img.setImageResource(this.mIndicateBarImageResId);
	      
	      this.mIndicateBar.addView(img);
	      this.mIndicates[i] = img;
	    }

	    // The first dot starts disabled to mark page 0.
	    if (count > 0)
	      this.mIndicates[0].setEnabled(false);
	    addView(this.mIndicateBar);
	  }

	/**
	 * Requires onFinishInflate to have run, since the rebuild reads the SwitchLayout's child
	 * count.
	 */
	public void setIndecatorLayoutRule(int rule) {
		this.mRule  = rule;
		addIndecator();
	}
}
