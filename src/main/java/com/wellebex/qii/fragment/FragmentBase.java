/*
 * Base fragment that keeps one content view built by a subclass and wraps it in a fresh container
 * each time the view is created. On the first onCreateView, onInitActivity receives the Bundle and
 * JSON arguments, then getContentView builds the content. Later calls reuse that view.
 * onDestroyView empties the container so the kept view can be re-attached. Helpers read arguments,
 * find views, send broadcasts, and toggle the header and menu bar when hosted by
 * QiiFragmentActivity.
 */
package com.wellebex.qii.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.gmu.GmuConfig;
import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.manager.ActivityManager;
import com.wellebex.qii.activity.QiiFragmentActivity;
import com.wellebex.qii.widget.QiiPageHeaderWidget;

import org.json.JSONObject;

public abstract class FragmentBase extends Fragment {
	protected View mContentView;
	protected ViewGroup mContainer;

	/**
	 * Shared params so the content view fills its container.
	 */
	private LinearLayout.LayoutParams mLayoutParams = 
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
	
	/**
	 * ContentView
	 * @return
	 */
	public View getContentView() {
		return mContentView;
	}
	
	public void setContentView(View view) {
		mContentView = view;
	}
	
	public void setContentView(int layout) {
		mContentView = View.inflate(getActivity(), layout, null);
	}

	public ViewGroup getContainer() {
		return mContainer;
	}

	public void setContainer(ViewGroup mContainer) {
		this.mContainer = mContainer;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

		// A new container every time; the kept content view must have no parent when added, which
		// onDestroyView ensures.
		mContainer = this.getContainerView(inflater,container,savedInstanceState);
		if (mContentView == null) {
			// Runs only once per instance, before the content is built, because the content view
			// is kept afterwards.
			onInitActivity(getArguments(), getJsonArguments());
			mContentView = getContentView(inflater, container, savedInstanceState);
		    mContentView.setLayoutParams(mLayoutParams);
		}
		
		mContentView.setLayoutParams(mLayoutParams);
		mContainer.addView(mContentView);
		
		return mContainer;
	}

	protected void onInitActivity(Bundle arg0, JSONObject params){
	}

	/**
	 * 根据布局后的页面
	 * @param inflater
	 * @param container
	 * @param savedInstanceState
	 * @return 返回布局后的view
	 */
	protected abstract View getContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	//响应物理后退键
	public void onBackPressed() {
		ActivityManager.getInstance().back();
	}
	
	public JSONObject getJsonArguments() {
		JSONObject object = null;
		try {
			// Arguments are a JSON string under "hl_key_argument". A missing Bundle throws and is
			// caught; an empty string or malformed JSON also yields null.
			String arguments = this.getArguments()
					.getString("hl_key_argument");
			if (!TextUtils.isEmpty(arguments)) {
				object = new JSONObject(arguments);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}
	
	/**
	 * 查找控件
	 * @param id
	 * @return
	 */
	public View findViewById(int id){
		View view = null;
		// Returns null until the content view exists.
		if (mContentView != null) {
			view = mContentView.findViewById(id);
		}
		return view;
	}
	
	/**
	 * 发送广播
	 * @param intent
	 */
	public void sendBroadcast(Intent intent){
		Activity act = getActivity();
		if (act != null) {
			act.sendBroadcast(intent);
		}
	}
	
	/**
	 * 子类重写该方法以更改布局
	 * @return
	 */
	protected ViewGroup getContainerView(LayoutInflater inflater, 
			ViewGroup container, Bundle savedInstanceState){
		LinearLayout linear = new LinearLayout(inflater.getContext());
		linear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				LinearLayout.LayoutParams.MATCH_PARENT));
		return linear;
	}
	
	@Override
	public void onDestroyView() {
		if(mContainer != null){
			// Detaches the kept content view so the next onCreateView can add it to a new
			// container.
			mContainer.removeAllViews();
			mContainer = null;
		}
		super.onDestroyView();
	}
	public GmuConfig getGmuConfig() {
		GmuConfig gmuConfig = null;
		Bundle bundle = getArguments();
		if (bundle == null) {
			return gmuConfig;
		}
		// Null when there are no arguments or no value under "key_gmu_config".
		gmuConfig = (GmuConfig) bundle.getParcelable("key_gmu_config");
		return gmuConfig;
	}
	
	public QiiPageHeaderWidget getTitleWidget(){
		QiiPageHeaderWidget headerWidget = null;
		Activity act = getActivity();
		// Only QiiFragmentActivity hosts have a header; other hosts give null and showHeader does
		// nothing.
		if (act != null && act instanceof QiiFragmentActivity) {
			QiiFragmentActivity qiiAct = (QiiFragmentActivity) act;
			headerWidget = qiiAct.getTitleWidget();
		}
		return headerWidget;
	}
	
	/**
	 * 显示Header
	 */
	public void showHeader(boolean isShow){
		QiiPageHeaderWidget header = getTitleWidget();
		if (header != null) {
			header.setVisibility(isShow ? View.VISIBLE : View.GONE);
		}
	}
	
	/**
	 * 显示菜单
	 * @param isShow
	 */
	public void showMenuBar(boolean isShow){
		Activity act = getActivity();
		if (act != null && act instanceof QiiFragmentActivity) {
			QiiFragmentActivity qiiAct = (QiiFragmentActivity) act;
			View menuBar = qiiAct.getButtonMenuBar();
			if (menuBar != null) {
				// GONE rather than INVISIBLE, so the layout gives back the bar's space.
				menuBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
			}
		}
	}
	
	@Override 
    public void onResume() { 
		super.onResume();
	} 
	
	@Override 
    public void onPause() { 
		super.onPause();
	} 
	
	@Override 
    public void onDestroy() { 
		super.onDestroy();
	} 
	public void onRefresh(){
		
	}
	
	/**
	 * 设置applicaion的自选股
	 */
	public void setMyStocksToApplication() {
		
	}
	
}
