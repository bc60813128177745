/*
 * Builds a collapsible section as a vertical LinearLayout: an optional header bar with an arrow, a
 * title and an optional "more" button, followed by one content view. That content view is a
 * three-column grid, a custom grid wrapped in a horizontal layout, or a list of quote rows.
 * setConfig is the entry point: it picks the display type and measures the row height, builds the
 * views through initViews, passes the display count to both adapters, and sizes the content
 * through setLayoutHeight. The data setters fill an adapter and then resize the content, so they
 * rely on setConfig having built mContentView first. Header taps flip mCollapsed and animate the
 * content. Item, "more" and custom-button clicks are routed through proxy listeners to callbacks
 * set from outside.
 */
package com.wellebex.qii.widget;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuff.Mode;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.R;
import com.wellebex.qii.bean.pageconfig.QiiActionPage;
import com.wellebex.qii.bean.pageconfig.QiiDisplay;
import com.wellebex.qii.bean.pageconfig.QiiWidgetItem;
import com.wellebex.qii.tools.Tool;
import com.wellebex.quote.tools.DimensionUtils;
import com.wellebex.quote.viewmodel.RealtimeViewModel;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 轮廓
 * 外框从上到下依次安放navigationbar、content
 */
public class QiiAccordionWidget extends LinearLayout {

    /**
     * Set only by setConfig; the header, the click proxies and setLayoutHeight all read display,
     * title and actionPage from it.
     */
    private QiiWidgetItem mConfig;
    /**
     * Arrow in the header; its selected state is true while the content is collapsed and false
     * while it is expanded.
     */
    private ImageView img;

    /**
     * Callback for the header's "more" button; it receives the config's actionPage and this
     * widget.
     */
    public interface IOnOpenMoreClickListener {
        public void onClick(QiiActionPage actionPage,
                QiiAccordionWidget accordionWidget);
    }

    /**
     * Callback for the button the index adapter shows in the custom grid; it receives the config's
     * display and this widget.
     */
    public interface IOnBtnClickListener {
        public void onClick(QiiDisplay display,
                QiiAccordionWidget accordionWidget);
    }

    /**
     * Backs the tile grid and the list; createListView replaces it with a new instance for list
     * display types.
     */
    protected QiiQuoteAdapter mAdapter;
	/**
	 * Backs only the custom grid built by createComplexGridView.
	 */
	protected QiiQuoteIndexAdapter indexAdapter;
    /**
     * Row height in pixels used by setLayoutHeight; 98 applies only until setDisplayType or
     * setIndexDisplayType measures a real item.
     */
    protected int mItemHeight = 98 ;
    private RelativeLayout mHeader;
    protected TextView mTitleTV;
    protected TextView mMoreTV;
    // 内容部分显示的控件
    protected View mContentView;
    // 是否处于折叠状态
    protected boolean mCollapsed;
    // 请求标题获得焦点
    private boolean mRequestTitleFocus;
    /**
     * Stored separately from the views so the listener can be set before or after setConfig builds
     * them.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener;
    private IOnOpenMoreClickListener mOnOpenMoreClickListener;
    private IOnBtnClickListener mIOnBtnClickListener;
    /**
     * Only the GmuConfig constructor sets it; when null, every colour falls back to a resource
     * colour.
     */
    private GmuConfig mGmuConfig;
    /**
     * Used as both vertical and horizontal grid spacing, and counted once per row in the grid
     * height.
     */
    private static final int GRID_VIEW_VERTICALSPACING = 10;
    /**
     * Chooses which content view initViews builds; setConfig overwrites it before the views are
     * built.
     */
    private String mDisplayType = "indexTiles";
    /**
     * Forwards content item clicks to mOnItemClickListener; does nothing while no listener is set.
     */
    private AdapterView.OnItemClickListener mOnItemClickProxy = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(parent, view, position, id);
            }
        }
    };

	/**
	 * Without a custom listener, falls back to opening the module named by the config's
	 * actionPage, so mConfig.actionPage must be non-null when "more" is tapped.
	 */
	private android.view.View.OnClickListener mOnOpenMoreClickProxy = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mOnOpenMoreClickListener != null) {
                mOnOpenMoreClickListener.onClick(mConfig.actionPage,
                        QiiAccordionWidget.this);
            } else {
                QiiActionPage actionPage = mConfig.actionPage;
                GmuManager.openGmu(actionPage.name);
            }

        }
    };
    /**
     * Has no null check, so setIOnBtnClickListener must be called before the custom grid's button
     * can be tapped.
     */
    private android.view.View.OnClickListener buttonOnClickListenerProxy = new OnClickListener() {
        @Override
        public void onClick(View v) {
            mIOnBtnClickListener.onClick(mConfig.display, QiiAccordionWidget.this);
        }
    };

    /**
     * 轮廓
     * 外框从上到下依次安放navigationbar、content
     * 
     * @param context
     * @param attrs
     */
    public QiiAccordionWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 轮廓
     * 外框从上到下依次安放navigationbar、content
     * 
     * @param context
     */
    public QiiAccordionWidget(Context context) {
        super(context);
        init(context);
    }

    /**
     * mGmuConfig is assigned before init so that both default adapters are created with it.
     */
    public QiiAccordionWidget(Context context, GmuConfig gmuConfig) {
        super(context);
        this.mGmuConfig = gmuConfig;
        init(context);
    }
    
    /**
     * 请求标题获得焦点
     */
    public void requestTitleFocus() {
        // The flag is kept so that createHeader can repeat the request once the title view exists;
        // before setConfig, this call only sets the flag.
        mRequestTitleFocus = true;
        if (mTitleTV != null) {
            mTitleTV.setFocusable(true);
            mTitleTV.setFocusableInTouchMode(true);
            mTitleTV.requestFocus();
        }
    }

    /**
     * With the first two constructors, mGmuConfig is still null here, so both adapters get a null
     * config.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // 设置默认的adapter,有可能不会再被设置
        mAdapter = new QiiQuoteAdapter(mGmuConfig);
        indexAdapter = new QiiQuoteIndexAdapter(mGmuConfig);
    }

    // 初始化界面
    private void initViews(Context context, QiiWidgetItem config) {
        // Uses getContext() and ignores the context argument. createHeader inserts the header at
        // index 0, and the content is appended after it, so the header always sits above the
        // content.
        Context ctx = getContext();
        createHeader(ctx);
        setContentBgColor(ctx);
        //根据显示类型创建GridView、Complex或ListView。
        if ("indexTiles".equalsIgnoreCase(mDisplayType) 
        		|| "blockTiles".equalsIgnoreCase(mDisplayType)) {
            // mDisplayType comes from setConfig; "custom" appears here only for the
            // HsIndexCollapseEx display, while "future_lists" and "lists" both fall through to the
            // list.
            mContentView = createGridView();
        } else if ("custom".equalsIgnoreCase(mDisplayType)) {
            mContentView = createComplexGridView(config);
        } else{
            mContentView = createListView();
        } 
        // 内容区域
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        addView(mContentView, layoutParams);
    }

    /**
     * Does nothing when showTitle is false, which leaves mTitleTV, img and mHeader null and means
     * no collapse toggle exists; mConfig must already be set.
     */
    public void createHeader(Context ctx) {   
        if (mConfig.showTitle) {      
            int navigationBarHeight = getResources().getDimensionPixelSize(R.dimen.navigate_bar_height);
            // 抬头部分
            mHeader = new RelativeLayout(ctx);
            int color = getHeaderColor(ctx);
            mHeader.setBackgroundColor(color);
            mTitleTV = new TextView(ctx);
            img = new ImageView(ctx);
            color = getHeaderTextColor(ctx);
            mTitleTV.setTextColor(color);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_VERTICAL);
            // Converts 14 dip to pixels. The arrow below uses 6 dip, and neither view has a rule
            // placing it beside the other, so both are positioned only by their left margins.
            params.leftMargin = Tool.dip2px(getContext(), 14.0F); 
            mTitleTV.setLayoutParams(params); 
            mTitleTV.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    DimensionUtils.FONT_SIZE_16); 
            //箭头图片
            RelativeLayout.LayoutParams imgparams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgparams.addRule(RelativeLayout.CENTER_VERTICAL);
            imgparams.leftMargin = Tool.dip2px(getContext(), 6.0F);
            img.setLayoutParams(imgparams);
            mHeader.addView(img); 
            mHeader.addView(mTitleTV);
            // Repeats a focus request made before the title view existed.
            if (mRequestTitleFocus) {
                requestTitleFocus();
            }  
            LayoutParams layoutParams = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    getResources().getDimensionPixelSize(
                            R.dimen.navigate_bar_height));
			// Index 0 places the header before any content; its height comes from the
			// navigate_bar_height dimension.
			addView(mHeader, 0, layoutParams); 
            // 标题      
            if (mConfig != null) {
                // The title text is prefixed with four spaces.
                mTitleTV.setText("    " + mConfig.title);
            }            
            // 是否展开/折叠
            img.setBackgroundResource(R.drawable.selector_qii_accordion_arrow);
			img.setSelected(false); 
            if (mGmuConfig != null) {
                int contentHeaderTextColor = mGmuConfig
                        .getStyleColor("headerTextColor");
                if (contentHeaderTextColor != Integer.MIN_VALUE) {
					// Tints the arrow with the configured header text colour using SRC_ATOP, so it
					// matches the title when a style colour is given.
					img.getBackground().setColorFilter(contentHeaderTextColor,
                            PorterDuff.Mode.SRC_ATOP);
                }
            }
            // Toggles based on mCollapsed; the arrow is selected when the content is hidden and
            // deselected when it is shown.
            mHeader.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCollapsed) {   
						img.setSelected(false);
                        showContent();
                    } else { 
						img.setSelected(true);
                        hideContent();
                    }
                }
            });

            // 打开更多
            if (mConfig.hasMore) {
                // The "more" button is created only when hasMore is set. It is anchored to the
                // header's right edge with a 20-pixel right margin (raw pixels, not dip).
                mMoreTV = new TextView(ctx);
                mMoreTV.setTextColor(ctx.getResources().getColor(
                        R.color.qii_app_navi_bar_font_color));
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params1.addRule(RelativeLayout.CENTER_VERTICAL);
                mMoreTV.setGravity(Gravity.CENTER);
                params1.rightMargin = 20;
                mMoreTV.setLayoutParams(params1);
                mHeader.addView(mMoreTV);
				mMoreTV.setBackgroundResource(R.drawable.qii_accordion_more);
                if (mGmuConfig != null) {
                    int contentHeaderTextColor = mGmuConfig
                            .getStyleColor("headerTextColor");
                    if (contentHeaderTextColor != Integer.MIN_VALUE) {
						mMoreTV.getBackground().setColorFilter(
								contentHeaderTextColor, Mode.SRC_ATOP);
                    }
                }
                mMoreTV.setOnClickListener(mOnOpenMoreClickProxy);
            }
        }
    }  

    /**
     * Integer.MIN_VALUE from getStyleColor is treated as "no style colour", so the resource colour
     * is kept.
     */
    private int getHeaderColor(Context ctx) {
        int color = ctx.getResources().getColor(
                R.color.qii_app_accordion_background);
        if (mGmuConfig != null) {
            int clr = mGmuConfig.getStyleColor("headerBackgroundColor");
            if (clr != Integer.MIN_VALUE) {
                color = clr;
            }
        }
        return color;
    }

    private int getHeaderTextColor(Context ctx) {
        int color = ctx.getResources().getColor(
                R.color.qii_app_accordion_title_color);
        if (mGmuConfig != null) {
            int clr = mGmuConfig.getStyleColor("headerTextColor");
            if (clr != Integer.MIN_VALUE) {
                color = clr;
            }
        }
        return color;
    }

    /**
     * Applies to the whole widget, header area included, and defaults to transparent.
     */
    private void setContentBgColor(Context ctx) {
        int color = ctx.getResources().getColor(android.R.color.transparent);
        if (mGmuConfig != null) {
            int clr = mGmuConfig.getStyleColor("backgroundColor");
            if (clr != Integer.MIN_VALUE) {
                color = clr;
            }
        }
        setBackgroundColor(color);
    }  

    /**
     * The three columns here must match the divide-by-3 row count in setLayoutHeight.
     */
    private View createGridView() {
        Context context = getContext();
        GridView gridview = new GridView(context);
        gridview.setNumColumns(3);
        gridview.setVerticalSpacing(GRID_VIEW_VERTICALSPACING);
        gridview.setAdapter(mAdapter);
        gridview.setCacheColorHint(context.getResources().getColor(
                R.color.qii_list_cache_color_hint));
        gridview.setSelector(android.R.color.transparent);
        gridview.setOnItemClickListener(mOnItemClickProxy);
        return gridview;
    }
    
    /**
     * Wraps the grid in a horizontal LinearLayout with 8 pixels of right padding. Because of this,
     * setAdapter and setIndexAdapter find neither a GridView nor a ListView as mContentView.
     */
    private View createComplexGridView(QiiWidgetItem config) {
		Context context = getContext();
        LinearLayout complex = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        complex.setOrientation(LinearLayout.HORIZONTAL);
        complex.setLayoutParams(lp);
        complex.setGravity(Gravity.CENTER);
        GridView gridview = new GridView(context);
        gridview.setNumColumns(3);
		//添加自定义容器的按钮是否显示
        if (config.display.param != null
                && !TextUtils.isEmpty(config.display.param.actionPage)
                && !TextUtils.isEmpty(config.display.param.buttonTitle)) {
            // The button is enabled only when display.param has both a non-empty actionPage and a
            // non-empty buttonTitle; this call only turns the flag on and never turns it off.
            // config.display must be non-null.
            indexAdapter.setButtonDisplayFlag(true);
        }
		//为Adapter提供对应的button的功能
        indexAdapter.setButtonOnClicklistener(buttonOnClickListenerProxy);
        // Uses the same constant for both spacings; setLayoutHeight accounts only for the vertical
        // one.
        gridview.setVerticalSpacing(GRID_VIEW_VERTICALSPACING);
        gridview.setHorizontalSpacing(GRID_VIEW_VERTICALSPACING);
        gridview.setAdapter(indexAdapter);
        gridview.setCacheColorHint(context.getResources().getColor(
                R.color.qii_list_cache_color_hint));
        gridview.setSelector(android.R.color.transparent);
        gridview.setOnItemClickListener(mOnItemClickProxy);
		complex.setPadding(0, 0, 8, 0);
		complex.addView(gridview);
        return complex;
    }

    /**
     * Every list display type gets a new adapter here, so an adapter passed to setAdapter before
     * setConfig is replaced.
     */
    private ListView createListView() {
        Context context = getContext();
        ListView lv = new ListView(context);
        lv.setVerticalScrollBarEnabled(false);
        mAdapter = new QiiQuoteAdapter(mGmuConfig);
        mAdapter.setDisplayType(mDisplayType);
        lv.setAdapter(mAdapter);
        lv.setCacheColorHint(context.getResources().getColor(
                R.color.qii_list_cache_color_hint));
        lv.setSelector(android.R.color.transparent); // 按下时的选中样式

        lv.setOnItemClickListener(mOnItemClickProxy);

        // The divider defaults to the accordion background colour and is overridden by the
        // seperatorLineColor style.
        ColorDrawable drawable = new ColorDrawable(context.getResources()
                .getColor(R.color.qii_app_accordion_background));
        if (mGmuConfig != null) {
            int clr = mGmuConfig.getStyleColor("seperatorLineColor");
            if (clr != Integer.MIN_VALUE) {
                drawable = new ColorDrawable(clr);
            }
        }
        lv.setDivider(drawable);
        // setLayoutHeight reads this 2-pixel divider back through getDividerHeight.
        lv.setDividerHeight(2);

        lv.setSelector(android.R.color.transparent);
        return lv;
    }  

    public void setOnItemClickListener(
            AdapterView.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setOnOpenMoreClickListener(
            IOnOpenMoreClickListener onClickListener) {
        mOnOpenMoreClickListener = onClickListener;
    }

    public IOnBtnClickListener getIOnBtnClickListener(){
        return mIOnBtnClickListener;
    }
    public void setIOnBtnClickListener(IOnBtnClickListener mIOnBtnClickListener) {
        this.mIOnBtnClickListener = mIOnBtnClickListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Needs the header to exist (showTitle true and setConfig done), because mTitleTV is created
     * only in createHeader.
     */
    public void setTextColor(int headerTextColor) {
        mTitleTV.setTextColor(headerTextColor);
    }

    /**
     * Passes the sort string through to the adapter, then recomputes the content height from the
     * new count.
     */
    public void setRealtimeViewModels(
            ArrayList<RealtimeViewModel> viewModels, String sorts) {
        mAdapter.setRealtimes(viewModels, sorts);
        setLayoutHeight();
    }
	
	/**
	 * Feeds the custom-grid adapter; setLayoutHeight uses its count only when the config is the
	 * HsIndexCollapseEx display.
	 */
	public void setIndexRealtimeViewModels(ArrayList<RealtimeViewModel> viewModels) {
        indexAdapter.setRealtimes(viewModels);
        setLayoutHeight();
    }

    /**
     * Forwards the future flag and rows to mAdapter, then resizes the content.
     */
    public void setFutureData(boolean isFuture,
            ArrayList<HashMap<String, Object>> futureList) {
        mAdapter.setFutureData(isFuture, futureList);
        setLayoutHeight();
    }
    
    /**
     * 根据条目个数计算并设置内容区域的高度
     */
    public void setLayoutHeight() {
        // For example, 7 grid items give ceil(7/3.0) = 3 rows and 3*10 + 98*3 = 324 px at the
        // default row height; 5 list rows with 2-pixel dividers give 2*4 + 98*5 = 498 px.
        String displayType = "";
        String displayClass = "";
        int count = mAdapter.getCount();
        if(mConfig != null){
            displayType = mConfig.display.displayType;
            displayClass = mConfig.display.className;
        }
        //判断是否是HsIndexCollapseEx自定义Display
        boolean isIndex = !TextUtils.isEmpty(displayType)
                && !TextUtils.isEmpty(displayClass) 
                && displayType.equals("custom")  
                && "HsIndexCollapseEx".equals(displayClass); 
        // displayType is matched case-sensitively against "custom" here, while mDisplayType below
        // is compared ignoring case.
        if(isIndex){
            count = indexAdapter.getCount();
        }
        int height;
        if ("indexTiles".equalsIgnoreCase(mDisplayType) 
                || "custom".equalsIgnoreCase(mDisplayType)
        		|| "blockTiles".equalsIgnoreCase(mDisplayType) ) {
            // The spacing is counted once per row, including the last row.
            int count3 = (int) Math.ceil(count / 3.0);
            height = count3 * GRID_VIEW_VERTICALSPACING + mItemHeight * count3;
        } else {
            // The cast holds because every type not handled above builds a ListView in initViews;
            // a list of n rows has n - 1 dividers between them.
            height = ((ListView) mContentView).getDividerHeight()
                    * (count - 1) + mItemHeight * count;
        }
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, height);
        // These new params replace the ones from initViews, which drops the CENTER gravity set
        // there.
        mContentView.setLayoutParams(layoutParams);
    }

    // 折叠效果
    private void hideContent() {
        // Scales height from 1 to 0 over 250 ms around the top-left pivot; fill-after keeps it
        // flat until onAnimationEnd sets GONE, which frees the space in the layout.
        mTitleTV.setSelected(true);
        mCollapsed = true;
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 1f, 0f);
        scaleAnimation.setDuration(250);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        animationSet.setFillEnabled(true);
        animationSet.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE rather than INVISIBLE, so the parent stops reserving the content's height.
                mContentView.setVisibility(View.GONE);
            }
        });
        mContentView.startAnimation(animationSet);
    }

    private void showContent() {
        // The content is made VISIBLE before the animation starts, so the 0-to-1 vertical scale
        // can be seen growing from the top.
        mTitleTV.setSelected(false);
        mCollapsed = false;
        mContentView.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
        scaleAnimation.setDuration(250);
        animationSet.addAnimation(scaleAnimation);
        animationSet.setFillAfter(true);
        mContentView.startAnimation(animationSet);
    }

    /**
     * Always updates mAdapter, but the view is rebound only when the content is a GridView or
     * ListView; the custom-grid wrapper matches neither.
     */
    public void setAdapter(QiiQuoteAdapter adapter) {
        mAdapter = adapter;
        if (mContentView instanceof GridView) {
            ((GridView) mContentView).setAdapter(adapter);
        } else if (mContentView instanceof ListView) {
            ((ListView) mContentView).setAdapter(adapter);
        }
    }

    /**
     * measure(0, 0) passes UNSPECIFIED specs, so a new QiiQuoteItemWidget reports its natural
     * height for this display type, and that height becomes mItemHeight.
     */
    public void setDisplayType(String displayType) {
        mDisplayType = displayType;
        if (mAdapter != null) {
            mAdapter.setDisplayType(displayType);
        }
        QiiQuoteItemWidget item = new QiiQuoteItemWidget(getContext(),
                mGmuConfig);
        item.setDisplayType(mDisplayType);
        item.measure(0, 0);
        mItemHeight = item.getMeasuredHeight();
    }
    
    /**
     * Like setAdapter, this updates the field but rebinds only a bare GridView or ListView; the
     * custom grid sits inside a LinearLayout.
     */
    public void setIndexAdapter(QiiQuoteIndexAdapter sIndexAdapter) {
        indexAdapter = sIndexAdapter;
        if (mContentView instanceof GridView) {
            ((GridView) mContentView).setAdapter(sIndexAdapter);
        } else if (mContentView instanceof ListView) {
            ((ListView) mContentView).setAdapter(sIndexAdapter);
        }
    }

    /**
     * The same as setDisplayType, except the display type goes to indexAdapter; the row height is
     * still measured from a QiiQuoteItemWidget.
     */
    public void setIndexDisplayType(String displayType) {
        mDisplayType = displayType;
        if (indexAdapter != null) {
            indexAdapter.setDisplayType(displayType);
        }
        QiiQuoteItemWidget item = new QiiQuoteItemWidget(getContext(),
                mGmuConfig);
        item.setDisplayType(mDisplayType);
        item.measure(0, 0);
        mItemHeight = item.getMeasuredHeight();
    }
    
    /**
     * Opens the "qiihkhgtquote" module with a JSON param carrying a title; if building the JSON
     * fails, the error is printed and the module opens with whatever was put.
     */
    protected void openHkShanghaiTong() {
        FragmentActivity currentActivity = (FragmentActivity) ActivityManager
                .getInstance().getCurrentActivity();
        JSONObject param = new JSONObject();
        try {
            param.put("title", "沪股通专题");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GmuManager.openGmu("qiihkhgtquote", null, param, null);
    }

    //配置数据来源  封装成对象展开
    public void setConfig(QiiWidgetItem itemConfig) {
        // For example, displayType "custom" with className "HsIndexCollapseEx" selects the index
        // grid, while "custom" with any other class falls through to "lists". The type must be
        // chosen before initViews because that method builds views from mDisplayType and
        // mItemHeight.
        mConfig = itemConfig;
        String displayType = mConfig.display.displayType;
        String displayClass = mConfig.display.className;
        /*
        * 判断是否是自定义的列表，HsIndexCollapseEx是QiiWidget的一个自定义类
        */
        boolean isIndex = !TextUtils.isEmpty(displayType)
                && !TextUtils.isEmpty(displayClass)
                && displayType.equals("custom")
                && "HsIndexCollapseEx".equals(displayClass);
        if ("indexTiles".equalsIgnoreCase(displayType)) {
            setDisplayType("indexTiles");
        } else if (isIndex) {
            setIndexDisplayType("custom");
        } else if ("blockTiles".equalsIgnoreCase(displayType)) {
        	setDisplayType("blockTiles");
        } else if ("future_lists".equalsIgnoreCase(displayType)) {
            setDisplayType("future_lists");
        } else {
            setDisplayType("lists");
        }  
		//初始化界面
        initViews(getContext(), mConfig);

        if (mConfig != null) {
            // Any exception from setting the counts is printed and swallowed, so setLayoutHeight
            // still runs afterwards.
            try {
                // Both adapters get the display count, since indexAdapter backs the custom grid
                // while mAdapter backs the other displays.
                if (mAdapter != null) {
                    mAdapter.setDefaultDisplayCount(mConfig.display.displayCount);
                }
                if (indexAdapter != null ) {
                    indexAdapter.setDefaultDisplayCount(mConfig.display.displayCount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs after the display counts are applied, so the height reflects each adapter's count
        // at that point.
        setLayoutHeight();
    }  
	
	 /**
	  * Forwards the button text to the custom-grid adapter; does nothing if the index adapter is
	  * null.
	  */
	 public void setIndexBtnDisplayTxt(String indexHSDisplayTxt){
		 if (indexAdapter != null) {
			 indexAdapter.setIndexBtnDisplayTxt(indexHSDisplayTxt);
		 }     
	}
	 
}
