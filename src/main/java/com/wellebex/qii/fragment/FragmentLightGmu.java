/*
 * Base fragment for gmu-driven pages that owns the native title bar around them. Each onResume
 * rebuilds the bar through initTitleBar: it fetches the header widget and its buttons, colours
 * them from the main gmu config, sets button visibility from the isShow hooks, applies titles, and
 * then lets the page's own config take over the more button. Clicks on the header buttons go
 * through one shared listener into overridable hooks. onCreate, onStop, onResume and onDestroy
 * report page open, background, foreground and close to the NetworksCountly singleton, keyed by
 * the page id read from the arguments.
 */
package com.wellebex.qii.fragment;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.wellebex.application.base.CommonApplication;
import com.wellebex.gmu.GmuConfig;
import com.wellebex.gmu.GmuManager;
import com.wellebex.qii.R;
import com.wellebex.qii.activity.QiiFragmentActivity;
import com.wellebex.qii.widget.QiiPageHeaderWidget;
import com.dorvalia.countly.NetworksCountly;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

/**
 *        基于 lightgmu 的 fragmentbase, <br>
 * 用来包含、展示 一些gmu无法实现的一些native混合功能,主要是标题栏上的一些button等。
 */
public abstract class FragmentLightGmu extends FragmentBase {

    // headerView :顶部的 导航栏，标题栏，及其按钮(返回、搜索、分享、刷新、更多)
    protected QiiPageHeaderWidget mPageheader;
    /**
     * These are filled only by initTitleBar, so they stay null until the first onResume that finds
     * a header widget.
     */
    protected Button mBackBtn, mSearchBtn, mShareBtn, mMoreBtn, mRefreshBtn;
    /**
     * mPrimaryTitle is cached so that a title set before the header exists is still shown when
     * initTitleBar runs; mSecondTitle is only stored here.
     */
    protected String mPrimaryTitle,mSecondTitle;
    /**
     * It stays empty unless onCreate finds the page name argument; onDestroy closes whatever value
     * it holds, including the empty one.
     */
    private String mPageId = "";

    /**
     * Every header button and the config-driven right button share this listener; ids not matched
     * below go to onViewClick, so subclasses can attach it to their own views.
     */
    protected View.OnClickListener mOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_button:// 分享
                	onShareButtonClick(v);
                    break;

                case R.id.search_button:// 搜索按钮
                	onSearchButtonClick(v);
                	break;
                case R.id.back_button: {// 后退
                	onBackButtonClicked();
                }
                	break;

                case R.id.refresh_button: // 更新
                	onRefreshButtonClick(v);
                	break;

                case R.id.more_button: // 更多
                	onMoreButtonClick(v);
                	break;

                default:
                	onViewClick(v, v.getId());
                	break;
            }
		}
	};
	
	/**
	 * These are empty hooks for subclasses; a button only reaches them if the matching isShow
	 * method made it visible.
	 */
	protected void onSearchButtonClick(View v) {
		
	}

	protected void onShareButtonClick(View v) {
		
	}
	
	protected void onRefreshButtonClick(View v) {
		
	}
	
	/**
	 * 按钮的 tag 中保存的 gmu 动作会被打开。
	 */
	protected void onMoreButtonClick(View v) {
		// The tag is the action string that initTitleBar stores from the config's right_item; with
		// no right_item the tag is unset and the click does nothing.
		if (v.getTag() != null) {
			String gmuAction = v.getTag().toString();
			GmuManager.openGmu(gmuAction);
		}
	}

	/**
	 * By default every message is ignored and answered with null.
	 */
	public Object onMessage(String actionType, Object param) {
		return null;
	}
	
	 /**
	  * Back is routed to the activity's own back handling; getActivity is null once the fragment
	  * is detached, and the click is then ignored.
	  */
	 protected void onBackButtonClicked() {
	       Activity mActivity = getActivity();
	       if(mActivity != null) {
	    	   mActivity.onBackPressed();
	       }
	 }
	
	protected void onViewClick(View v, int id) {
		
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// This is paired with outBackground in onResume, so the tracker sees each stop and resume
		// cycle.
		NetworksCountly.getInstance().enterBackground();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not once, so colours, titles and button state are reapplied
		// after returning from another page.
		initTitleBar();
		// Only this call is guarded; a failure here is printed and does not stop the resume.
		try {
			NetworksCountly.getInstance().outBackground();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the page opened in onCreate under the same id.
		NetworksCountly.getInstance().closePage(mPageId, null);
	}
	
	/**
	 * 获取标题
	 */
	protected String getPrimaryTitle() {
		return mPrimaryTitle;
	}
	
	 /**
     * 设置主标题.
     * 
     * @param title
     *            显示在标题栏主标题.
     */
    public void setTitle(String title) {
        // The widget can be null before the host has a header, so the title is also cached for
        // initTitleBar to apply later.
        QiiPageHeaderWidget headerWidget = getTitleWidget();
    	
    	mPrimaryTitle = title;
        if(headerWidget != null) {
        	headerWidget.setTitle(title);
        }
    }
    
    /**
     * 设置次标题.
     * 
     * @param title
     *            显示在标题栏次标题.
     */
    public void setSecondTitle(String title) {
    	this.mSecondTitle = title;
        QiiPageHeaderWidget headerWidget = getTitleWidget();
        if(headerWidget != null) {
        	headerWidget.setSecondTitle(title);
        }
    }
    
	protected void restoreBackButton() {
		// The cast requires a QiiFragmentActivity host; any other host type fails here.
		final QiiFragmentActivity fragmentActivity = (QiiFragmentActivity)getActivity();
		if(fragmentActivity != null) {
			// The restore runs 150 ms later on mContainer's message queue rather than at once; the
			// activity reference is captured now, so the later call does not depend on
			// getActivity.
			mContainer.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					fragmentActivity.restoreBackButton();
				}
			}, 150);
		}
    }
    
    /**
     * initTitleBar reads these hooks on each resume. All of them default to hidden, but the
     * config's right_item can still show the more button afterwards.
     */
    protected boolean isShowSearchButton() {    	
    	return false;
    }
    
    protected boolean isShowShareButton() {
    	return false;
    }
    
    protected boolean isShowRefreshButton() {
    	return false;
    }
    
    protected boolean isShowMoreButton() {
    	return false;
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle bundle = getArguments();
		// Without this argument no page is opened and mPageId stays empty.
		if(bundle != null && bundle.containsKey("key_gum_page_name")) {
			mPageId = bundle.getString("key_gum_page_name");
			NetworksCountly.getInstance().openPage(mPageId, null);
		}
	}
	
	/**
	 * 提供 更改等 ，导航栏部件的位置,颜色等。
	 */
	protected void initTitleBar() {
		// With no header widget the method returns early and leaves all button fields untouched.
		QiiPageHeaderWidget pageheader = getTitleWidget();
		if(pageheader == null)
			return;
		mPageheader  = pageheader;
		
		// 各个按钮
		mBackBtn = mPageheader.getBackButton();
		mSearchBtn = mPageheader.getSearcchButton();
		mRefreshBtn = mPageheader.getRefreshButton();
		mShareBtn = mPageheader.getShareButton();
		mMoreBtn = mPageheader.getMoreButton();
		mBackBtn.setOnClickListener(mOnClickListener);
		mSearchBtn.setOnClickListener(mOnClickListener);
		mShareBtn.setOnClickListener(mOnClickListener);
		mRefreshBtn.setOnClickListener(mOnClickListener);
		mMoreBtn.setOnClickListener(mOnClickListener);

		//按钮背景色
		int backgroundColor = getResources().getColor(R.color.red);
		// Each colour starts from a resource default and is replaced only when the main config
		// returns something other than Integer.MIN_VALUE, which marks a missing style entry. For
		// example, with no navigationbar backgroundColor entry the bar stays red.
		GmuConfig gmuConfig = GmuManager.getMainGmuConfig();
		if (gmuConfig != null) {
			int color = gmuConfig.getStyleColor("navigationbar",
					"backgroundColor");
			if (color != Integer.MIN_VALUE) {
				backgroundColor = color;
			}
		}

		mPageheader.setBackgroundColor(backgroundColor);

		//字体色
		int titleColor = getResources().getColor(R.color.white);
		if (gmuConfig != null) {
			int color = gmuConfig.getStyleColor("navigationbar", "titleColor");
			if (color != Integer.MIN_VALUE) {
				titleColor = color;
			}
		}

		mPageheader.setTitleColor(titleColor);

		//按钮色
		int buttonColor = getResources().getColor(R.color.white);
		if (gmuConfig != null) {
			int color = gmuConfig.getStyleColor("navigationbar", "buttonColor");
			if (color != Integer.MIN_VALUE) {
				buttonColor = color;
			}
		}

		mPageheader.setButtonColor(buttonColor);
		
		// Visibility comes from the subclass hooks before right_item is read below, so right_item
		// can show the more button even when isShowMoreButton returns false.
		mPageheader.showMoreButton(isShowMoreButton());
		mPageheader.showRefreshButton(isShowRefreshButton());
		mPageheader.showSearchButton(isShowSearchButton());
		mPageheader.showShareButton(isShowShareButton());
		mPageheader.getSearcchButton().setOnClickListener(mOnClickListener);
		mPageheader.getShareButton().setOnClickListener(mOnClickListener);
		mPageheader.getRefreshButton().setOnClickListener(mOnClickListener);
        
        String primaryTitle = getPrimaryTitle();
        // An empty cached title leaves whatever text the header already shows.
        if(!TextUtils.isEmpty(primaryTitle)) {
        	mPageheader.setTitle(primaryTitle);
        }
        
        // 恢复back事件
        restoreBackButton();

        // This is the page's own config, separate from the main config used for colours; its
        // inputParams title is applied after the cached title, so it wins over it.
        GmuConfig config = getGmuConfig();
        if (config != null) {

            String title = config.getStringValue("inputParams", "title");
            if (!TextUtils.isEmpty(title)) {
                mPageheader.setTitle(title);
            }

            JSONObject navigationBar = config.getNavigationBar();
            if (navigationBar != null) {
                JSONObject rightItem = navigationBar.optJSONObject("right_item");
                if (rightItem != null) {
                    Button rightBtn = mPageheader.getMoreButton();
                    String icon = rightItem.optString("icon");
                    // An icon takes precedence over a text title; with neither, the button keeps
                    // the visibility set by isShowMoreButton.
                    if (TextUtils.isEmpty(icon)) {
                        String text = rightItem.optString("title");
                        if (!TextUtils.isEmpty(text)) {
                            rightBtn.setVisibility(View.VISIBLE);
                            rightBtn.setText(text);
                        }
                    } else {
                        rightBtn.setVisibility(View.VISIBLE);
                        rightBtn.setText("");
                        try {
                            // For example, icon "more" loads the asset gmu/gmu_icon/more.png as
                            // the button background and clears its text; if opening the asset
                            // throws, the button is hidden instead.
                            InputStream is = CommonApplication.getInstance().getAssets().open(String.format("gmu/gmu_icon/%s.png", icon));
                            Drawable drawable = new BitmapDrawable(BitmapFactory.decodeStream(is));
                            rightBtn.setBackgroundDrawable(drawable);

                        } catch (IOException e) {
                            e.printStackTrace();
                            rightBtn.setVisibility(View.GONE);
                        }
                    }

                    // Stores the action that onMoreButtonClick opens when this button is clicked.
                    rightBtn.setOnClickListener(mOnClickListener);
                    rightBtn.setTag(rightItem.optString("action"));
                }
            }
        }
	}
}
