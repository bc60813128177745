/*
 * A horizontal tab bar in which every button is wrapped in a RelativeLayout taking an equal
 * weighted share of the width, with one button selected at a time. Buttons come either from XML
 * children, which onFinishInflate wires, selects (the first) and wraps, or from addButton, which
 * inflates an item holding a text view and a base-line view. Every click goes first to the
 * listener set with setOnButtonClick and then to changeTab. changeTab restores the old selection's
 * normal color, clears its base line, and colors the new selection's text and base line.
 * Integer.MIN_VALUE in mTxtC and mSelectTxtC means no override, so changeTab keeps the stored
 * colors.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.qii.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class QiiButtonGroup extends LinearLayout {

	private int mTextColor;
	private int mSelectedTextColor;
	private int mBackgroundColor;
	
	/**
	 * Override for the unselected text color, applied on the next tab change; Integer.MIN_VALUE
	 * means none is set.
	 */
	private int mTxtC = Integer.MIN_VALUE;
	
	private int mSelectTxtC = Integer.MIN_VALUE;

    private int mButtonBackgroundResId;

	private int mButtonTopDrawableResId;

	private int mButtonBottomDrawableResId;

    private View mCurrentSelectedView;

	/**
	 * A single instance shared by all wrappers: full size with weight 1, so N buttons split the
	 * width into N equal parts.
	 */
	private LayoutParams mLayoutParams;

	private OnClickListener mOnClickListener;

	private OnClickListener mButtonOnClickListener;

	private RelativeLayout.LayoutParams mWrapItemLayoutParams;

	private JSONObject gmuConfig;
	
	public QiiButtonGroup(Context context) {
		super(context);
		init(context);
	}
	
	public QiiButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public int getSelectedTextColor() {
		return mSelectedTextColor;
	}

	public int getTextColor() {
		return mTextColor;
	}

	/**
	 * 设置按钮文字的颜色
	 * @param textColor
	 */
	public void setTextColor(int textColor) {
		// Only stored; buttons already drawn change color on the next tab change, which reads
		// mTxtC.
		mTextColor = textColor;
		mTxtC = textColor;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	/**
	 * 设置tab布局的背景颜色
	 * @param backgroundColor
	 */
	public void setTabBackgroundColor(int backgroundColor) {
		setBackgroundColor(backgroundColor);
		mBackgroundColor = backgroundColor;
	}

    public int getButtonBackgroundResId()
    {
        return mButtonBackgroundResId;
    }

    /**
     * 设置按钮的背景
     * 
     * @param buttonBackgroundResId
     */
    public void setButtonBackgroundResId(int buttonBackgroundResId)
    {
        this.mButtonBackgroundResId = buttonBackgroundResId;
        changeButtonBackground();
    }

	public int getButtonTopDrawableResId() {
		return mButtonTopDrawableResId;
	}

	/**
	 * 设置按钮上面的图片
	 *
	 */
	public void setButtonTopDrawableResId(int buttonTopDrawableResId) {
		this.mButtonTopDrawableResId = buttonTopDrawableResId;
		changeButtonBackground();
	}

	public int getButtonBottomDrawableResId() {
		return mButtonBottomDrawableResId;
	}

	/**
	 * 设置按钮下面的图片
	 *
	 */
	public void setButtonBottomDrawableResId(int buttonBottomDrawableResId) {
		this.mButtonBottomDrawableResId = buttonBottomDrawableResId;
		changeButtonBackground();
	}

	/**
	 * 设置按钮文字的选中颜色
	 * @param selectedTextColor
	 */
	public void setSelectedTextColor(int selectedTextColor) {
		mSelectedTextColor = selectedTextColor;
		mSelectTxtC = selectedTextColor;
	}

	private void init(Context context){
		Resources resources = context.getResources();
		loadOriginColor(resources);
		mButtonBackgroundResId = R.drawable.selector_tabbar_btn;

        mLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT,1);
        mWrapItemLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.MATCH_PARENT);
        // Centers each button inside its wrapper at its own width.
        mWrapItemLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mLayoutParams.gravity = Gravity.CENTER;

		setBackgroundResource(R.color.qii_app_accordion_background);
		
		mOnClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// The external listener runs before the selection changes, so it still sees the
				// previous selected state on the views.
				if(mButtonOnClickListener != null){
					mButtonOnClickListener.onClick(view);
				}
				changeTab(view,mTxtC,mSelectTxtC);
			}
		};
	}
	
	private void loadOriginColor(Resources resources){
		mTextColor = resources.getColor(R.color.qii_app_navi_bar_font_color);
		mSelectedTextColor = resources.getColor(R.color.qii_app_navi_bar_font_color_selected);
		mBackgroundColor = resources.getColor(R.color.qii_app_accordion_background);
	}
	
	/**
	 * A MIN_VALUE argument keeps the current color. For example, changeTab(v, MIN_VALUE, red)
	 * leaves mTextColor as it is and sets mSelectedTextColor to red.
	 */
	private void changeTab(View view,int tabviewTvBgC,int tabviewTvSelectBgC){
		if(tabviewTvBgC!=Integer.MIN_VALUE){
			mTextColor = tabviewTvBgC;
		}
		if(tabviewTvSelectBgC!=Integer.MIN_VALUE){
			mSelectedTextColor = tabviewTvSelectBgC;
		}
		if(mCurrentSelectedView != null){
			mCurrentSelectedView.setSelected(false);
			// Passing 0 as the base-line color makes the old selection's line transparent.
			setTextColor(mCurrentSelectedView,mTextColor,0);
		}
		view.setSelected(true);
		mCurrentSelectedView = view;
		setTextColor(mCurrentSelectedView,mSelectedTextColor,mSelectedTextColor);
	}
	private void setTextColor(View view,int color,int selectedTextColor){
		// The view must contain button_text and base_line; a view without them leads to a
		// NullPointerException here.
		TextView textView = (TextView) view.findViewById(R.id.button_text);
		TextView baseLine=(TextView)view.findViewById(R.id.base_line);
		textView.setTextColor(color);
		baseLine.setBackgroundColor(selectedTextColor);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		setProxyClickListenrer();
		// Resets the stored colors to the resource values. Colors set earlier survive only through
		// mTxtC and mSelectTxtC, which changeTab applies next.
		loadOriginColor(getResources());

        ArrayList<View> childViews = new ArrayList<View>();

		if(getChildCount()>0){
			// The first child is selected before wrapping, so mCurrentSelectedView refers to the
			// inner view, not its wrapper.
			changeTab(getChildAt(0),mTxtC,mSelectTxtC);
		}
		
		final int childCount = getChildCount();
		for (int i = 0 ; i< childCount ; i++){
			childViews.add(getChildAt(i));
		}
		// Children are removed and added back one by one in the same order, each inside the
		// RelativeLayout wrapItem puts around it (selectTabItem clicks the wrapper's first child).
		removeAllViews();
		for (int i = 0 ; i< childCount ; i++){
			addView(wrapItem(childViews.get(i)));
		}
		
		// Attaches the shared click listener to each wrapper as well, so a tap on a wrapper's
		// empty area also selects that tab.
		changeButtonBackground();
	}
	
	public void addButton(int strRes,int id){
		addButton(getContext().getString(strRes),id,0,null);
	}
	
	public void addButton(int strRes,int id,int style){
		addButton(getContext().getString(strRes),id,style,null);
	}
	
	public void addButton(int strRes,int id,int style,JSONObject gmuStyleConfig){
		addButton(getContext().getString(strRes),id,style,gmuStyleConfig);
	}
	
	public void addButton(String title,int id){
		addButton(title,id,0,null);
	}
	
	public void addButton(String title,int id,int style,JSONObject gmuStyleConfig){
		// Inflated without a parent; its layout params are set by hand below and then replaced in
		// wrapItem.
		View itemView = View.inflate(getContext(), R.layout.qii_widget_tab_button_item, null);
		TextView textView = (TextView) itemView.findViewById(R.id.button_text);
		TextView baseLine=(TextView)itemView.findViewById(R.id.base_line);
		textView.setText(title);
		if(style!=0){
			textView.setTextAppearance(getContext(), style);
		}
		
		baseLine.setText(title);
		itemView.setId(id);
		itemView.setOnClickListener(mOnClickListener);
		
		// The default colors are the red and black resources. A non-null style config replaces
		// both with its tabViewSelectedTextColoe and tabViewTextColor entries.
		int tabviewTvSelectBgC=getContext().getResources().getColor(R.color.red);
		int tabviewTvBgC=getContext().getResources().getColor(R.color.black);
		if(gmuStyleConfig!=null){
			tabviewTvSelectBgC = com.wellebex.quote.tools.GmuConfigTools.getGmuStyleColorValue(gmuStyleConfig, "tabViewSelectedTextColoe");
			tabviewTvBgC = com.wellebex.quote.tools.GmuConfigTools.getGmuStyleColorValue(gmuStyleConfig, "tabViewTextColor");
		}
		itemView.setLayoutParams(mLayoutParams);
		
		addView(wrapItem(itemView));
		
		// A MIN_VALUE result does not change the stored overrides.
		if(tabviewTvBgC!=Integer.MIN_VALUE){
			mTxtC=tabviewTvBgC;
		}
		if(tabviewTvSelectBgC!=Integer.MIN_VALUE){
			mSelectTxtC=tabviewTvSelectBgC;
		}
		setTextColor(itemView,tabviewTvBgC,0);
		// The first button added becomes the selected one; later buttons start unselected.
		if(mCurrentSelectedView == null){
			changeTab(itemView,tabviewTvBgC,tabviewTvSelectBgC);
		}
	}

	/**
	 * 设置按钮点击回调
	 * @param listener
	 */
	public void setOnButtonClick(OnClickListener listener){
		mButtonOnClickListener = listener;
	}

	private void setProxyClickListenrer(){
        final int childCount = getChildCount();
		for (int i = 0 ;i<childCount ; i++){
			getChildAt(i).setOnClickListener(mOnClickListener);
		}
	}
	
	/**
	 * Only re-attaches the shared click listener to every direct child; no background is changed
	 * and the stored resource ids are not read.
	 */
	private void changeButtonBackground(){
		final int childCount = getChildCount();
		for (int i = 0 ;i<childCount ; i++){
			View child = getChildAt(i);
			child.setOnClickListener(mOnClickListener);
		}
	}

    /**
     * The wrapper gets the shared weighted params, and the item gets the centered wrap-content
     * params.
     */
    private View wrapItem(View view){
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setLayoutParams(mLayoutParams);
        view.setLayoutParams(mWrapItemLayoutParams);
        layout.addView(view);
        return layout;
    }

    /**
     * idx counts wrappers. Clicking the inner view runs the same path as a user tap, including the
     * external listener. An out-of-range index gives a null child, and that exception, like any
     * other, is only logged.
     */
    public void selectTabItem(int idx){
        try{
            ((RelativeLayout)getChildAt(idx)).getChildAt(0).performClick();
        }catch (Exception e){
            e.printStackTrace();
        }

    }

}
