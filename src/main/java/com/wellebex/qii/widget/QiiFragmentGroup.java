package com.wellebex.qii.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.wellebex.hybrid.app.Fragment;
import com.wellebex.hybrid.app.FragmentActivity;
import com.wellebex.hybrid.app.FragmentManager;
import com.wellebex.hybrid.app.FragmentTransaction;
import com.wellebex.hybrid.app.Stackable;
import com.wellebex.hybrid.utils.ResUtil;

/**
 * @功能描述: FragmentGroup
 */
public class QiiFragmentGroup extends LinearLayout {
	
	
	/**
	 * @功能描述: 当底部单击完成后回调接口
	 */
	public interface IFragmentGroupOnFragmentChange{
		
		/**
		 * 
		* @描述：切换之前的回调方法
		* @参数：@param lastView 原来选中的
		* @参数：@param currentView 现在选中的
		* @参数：@return
		* @返回：boolean
		 */
		public boolean beforeChange(View lastView,View currentView);
		
		/**
		 * 
		* @描述：切换成功之后的回调方法
		* @参数：@param lastView 原来选中的
		* @参数：@param currentView 现在选中的
		* @参数：@return
		* @返回：boolean
		 */
		public boolean afterChange(View lastView,View currentView);
	}
	
	/** Tag key of the FragmentSpec(Store the FragmentSpec to view's Tag/param)*/
	public static final int TAG_KEY_SPEC = ResUtil.generateId();
	/** TAG_KEY_CURRENT_SPEC*/
	public static final int TAG_KEY_CURRENT_SPEC = ResUtil.generateId();
	/** Tag key of the FragmentGroup id*/
	public static final int TAG_KEY_FRAGMENTGROUP_ID = ResUtil.generateId();

	/** fragmentManager*/
	private FragmentManager fragmentManager = null;
	/** containerId*/
	private int containerId = 0;
	/** parentTabView*/
	private View parentTabView = null;
	/** lastcheck selected view*/
	private View lastCheckedView = null;
	/** check selected view*/
	private View currentCheckedView = null;
	/** current Fragment*/
	private Fragment currentFragment;
	/** indicate whether or not the Group has shown*/
	private boolean shown = false;
	
	/** 页面切换前后页面的动画，默认为0，不设置动画*/
	protected int mAnimIn = 0, mAnimOut=0;
	
	/** 子View的默认点击监听，点击时切换Tab */
	private OnClickListener mDefaultOnClickListener = new OnClickListener() {
		public void onClick(View v) {
			changeTab(v);
		}
	};
	
	protected void changeTab(View tabItem) {
		// Tapping an already selected tab does nothing, so a repeated click neither re-runs the
		// listener nor rebuilds the fragment.
		if(!tabItem.isSelected()){
			// A null listener allows every switch; when present, beforeChange returning false
			// vetoes the change and leaves both the selection and the fragments untouched.
			if(mChangeListener==null 
					|| mChangeListener.beforeChange(currentCheckedView,tabItem)){
				// The selection fields are updated before onCheckedChanged so it receives the old
				// view as last and the tapped view as current.
				lastCheckedView = currentCheckedView;
				currentCheckedView = tabItem;
				if(lastCheckedView!=null){
					lastCheckedView.setSelected(false);
				}
				currentCheckedView.setSelected(true);
				// The listener's afterChange is never called here; only beforeChange takes part in
				// a switch.
				onCheckedChanged(lastCheckedView, currentCheckedView);
			}
		}
	}
	
	/** FragmentGroup change/切换的监听器*/
	protected IFragmentGroupOnFragmentChange mChangeListener;
	
	/**
	 * @构造函数
	 * @param context
	 * @param attrs
	 */
	public QiiFragmentGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * 
	 * @构造函数
	 * @param context
	 */
	public QiiFragmentGroup(Context context) {
		super(context);
	}
	
	/**
	 * @描述：setup the fragment manager,
	 * this must be called before show()
	 * @参数：@param manager
	 * @参数：@param containerId
	 * @返回：void
	 */
	public void setup(FragmentManager manager, int containerId){
		this.fragmentManager = manager;
		this.containerId = containerId;
	}
	
	/**
	 * @描述：setup the fragment manager, this must be called before show()
	 * @参数：@param manager
	 * @参数：@param containerId
	 * @参数：@param parentTabId the parent tab view's id, when you find the parent tab
	 * view is still selected while the "popup" Fragment is popup, you can use this id,
	 * and get the parent tab view and get(view.getParam(TAG_KEY_SPEC)) the FragmentSpec 
	 * which is selected while the "popup" Fragment is shown.
	 * @返回：void
	 */
	public void setup(FragmentManager manager, int containerId, int parentTabId){
		// The two-argument setup runs first so the manager and container are set even when no
		// parent tab view is found.
		setup(manager, containerId);
		// A parentTabId of 0, or a context that is not an Activity, leaves parentTabView null, and
		// onCheckedChanged then skips tagging a parent.
		if(parentTabId!=0 && Activity.class.isInstance(this.getContext())){
			this.parentTabView = Activity.class.cast(this.getContext()).findViewById(parentTabId);
		}
	}
	
	/**
	 * @描述：add the Fragments Specials
	 * 
	 * @参数：@param viewId the view's response view id, it's onClick method will be
	 * called when view is touched
	 * @参数：@param clazz the Fragment's class name 
	 * @参数：@param arguments the Fragment's arguments to be set
	 * @返回：void
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, Bundle arguments){
		addSpec(viewId, clazz, null, arguments, null);
	}
	
	public void addSpec(int viewId, Class<? extends Fragment> clazz, Bundle arguments, Fragment.FragmentListener fragmentListener){
		addSpec(viewId, clazz, null, arguments, fragmentListener);
	}

	/**
	 * @描述：add the Fragments Specials
	 * 
	 * @参数：@param viewId the view's response view id, it's onClick method will be
	 * called when view is touched
	 * @参数：@param clazz the Fragment's class name 
	 * @参数：@param initPage the startpage of current TAB(will set to Fragment's arguments)
	 * @返回：void
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, String initPage){
		addSpec(viewId, clazz, initPage, null, null);
	}
	
	
	/**
	 * 
	* @描述：add the Fragments Specials with a listener
	* @参数：@param viewId
	* @参数：@param clazz
	* @参数：@param initPage
	* @参数：@param fragmentListener
	* @返回：void
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, String initPage, Fragment.FragmentListener fragmentListener){
		addSpec(viewId, clazz, initPage, null, fragmentListener);
	}
	
	/**
	 * @描述：add the Fragments Specials
	 * 
	 * @参数：@param viewId the view's response view id, it's onClick method will be
	 * called when view is touched
	 * @参数：@param clazz the Fragment's class name
	 * @参数：@param arguments the Fragment's arguments to be set
	 * @参数：@param initPage the startpage of current TAB(will set to Fragment's arguments)
	 * @返回：void
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, String initPage, Bundle arguments){
		addSpec(viewId, clazz, initPage, arguments, null);
	}

	/**
	 * 
	* @描述：在对应的响应事件上添加Fragment的描述，
	* 使用给定的arguments作为参数
	* @参数：@param viewId
	* @参数：@param clazz
	* @参数：@param initPage
	* @参数：@param arguments
	* @参数：@param fragmentListener
	* @返回：void
	 */
	public void addSpec(int viewId, Class<? extends Fragment> clazz, String initPage, Bundle arguments, Fragment.FragmentListener fragmentListener){
		/*
		 * every tab's special argument will hold he init page of the tab.
		 */
		if(arguments==null){
			// Each spec gets its own Bundle; a caller's Bundle is cloned so writing "hl_key_url"
			// into it never changes the caller's copy or another tab's arguments.
			arguments = new Bundle();
		}else{
			arguments = Bundle.class.cast(arguments.clone());
		}
		
		if(initPage!=null){
			/*
			 * start page set to "hl_key_url" param of the fragment's arguments.
			 */
			arguments.putString("hl_key_url", initPage);
		}

		FragmentSpec spec = new FragmentSpec(viewId, clazz, arguments);
		spec.setFragmentListener(fragmentListener);
		addSpec(spec);
	}
		
	/**
	 * @描述：add the page spec means the tab's clickable view and the tab's fragment
	 * @参数：@param spec 
	 * @返回：void
	 */
	public void addSpec(FragmentSpec spec){
		if(spec==null){
			return ;
		}
		
		// A viewId of 0, or an id not found among this group's descendants, stores the spec
		// nowhere, so tapping that tab later only detaches the previous fragment.
		if(spec.viewId!=0){
			//get the tabView then set the spec to the tabView
			View view = findViewById(spec.viewId);
			if(view!=null){
				// The spec lives in the tab view's tag under TAG_KEY_SPEC; getSpec reads it back
				// from there, so the view is the only link between a tab and its fragment.
				view.setTag(TAG_KEY_SPEC, spec);
			}
		}
	}
	
	/**
	 * @描述：show the layout and the default fragment
	 * @参数：@return void
	 */
	public synchronized void show() {
		//will show the contentContainer and the default fragment content
		if(!shown){
			// The flag is set before any fragment work, so show() acts at most once per instance
			// even if the first call finds no selected tab.
			shown = true;
			// A tab selected before show() has already run onCheckedChanged; this replays it once
			// the group is shown.
			if (currentCheckedView!=null) {
				onCheckedChanged(lastCheckedView, currentCheckedView);
			}
		}
	}
	
	
	/**
	 * @描述：when the checked view changed, show the current checked one.
	 * @参数：@param lastView the previously checked view
	 * @参数：@param currentView the newly checked view
	 * @返回：void
	 */
	protected void onCheckedChanged(View lastView, View currentView) {
		// Without setup() the switch is dropped silently while the tab's selected state has
		// already changed in changeTab.
		if(this.fragmentManager==null){
			//!!!FragmentManager must be set first!!!
			return ;
		}
		
		Fragment lastFragment = null;
		FragmentSpec lastSpec = getSpec(lastView);
		if(lastSpec!=null){
			lastFragment = lastSpec.getFragment();
		}

		FragmentSpec spec = getSpec(currentView);
		
		// A selected view with no spec clears the container of the old fragment and leaves no
		// current fragment.
		if(spec==null){
			/*The checked view has no spec, only detach the old fragment*/
			if(lastFragment!=null){
				this.fragmentManager.beginTransaction().detach(lastFragment).commit();
			}	
			// Both branches write the field, so onCreateFragment and getStackSize always read
			// the fragment of the currently selected tab.
			currentFragment = null;
		}else{
			if (this.parentTabView != null) {
				/*
				 * set current spec into parent tab view's tag, so a "popup"
				 * Fragment can get the parent spec
				 */
				this.parentTabView.setTag(TAG_KEY_SPEC, spec);
			}

			Bundle arguments = spec.getArguments();

			//getFragment
			currentFragment = spec.getFragment();
			// A spec's fragment is created once and then reused on every later selection, so its
			// state survives switching between tabs.
			if (currentFragment == null) {
				// if the currentFragment is not exist, new the fragment
				currentFragment = newFragment(spec);

				if (currentFragment != null) {
					currentFragment.setFragmentListener(spec.getFragmentListener());
					// Arguments are applied only to a newly built fragment; a reused fragment
					// keeps the ones it already has.
					currentFragment.setArguments(arguments);// 补偿初始化参数
				} else {
					// If the class cannot be instantiated the switch stops here, with the new tab
					// already marked selected.
					return;
				}
			}

			//转换到新的fragment，并清除旧的
			FragmentTransaction trans = this.fragmentManager
					.beginTransaction();			
			
			// When the context is a FragmentActivity its isEnableAnimation flag decides whether
			// the animations apply; any other context always gets them.
			if(FragmentActivity.class.isInstance(getContext())){
				FragmentActivity fa = FragmentActivity.class.cast(getContext());
				if (fa.isEnableAnimation()) {
					trans.setCustomAnimations(mAnimIn, mAnimOut);
				}
			} else {
				// 非FragmentActivity直接设置
				trans.setCustomAnimations(mAnimIn, mAnimOut);
			}
			
			// The animations apply to one switch only; later switches run without them unless
			// mAnimIn and mAnimOut are set again.
			mAnimIn = 0;
			mAnimOut = 0;			
			
			//Detach原有fragment
			if(lastFragment!=null){
				trans.detach(lastFragment);
			}
			//replace 新的fragment
			trans.replace(this.containerId, currentFragment);
			//Attach新的fragment
			trans.attach(currentFragment);
			//提交
			trans.commit();
		}
	}
	
	/**
	 * Returns null for a null view, a view with no tag under TAG_KEY_SPEC, or a tag that is not a
	 * FragmentSpec.
	 */
	protected FragmentSpec getSpec(View view){
		FragmentSpec spec = null;
		if(view!=null){
			Object obj = view.getTag(TAG_KEY_SPEC);
			if(obj!=null && FragmentSpec.class.isInstance(obj)){
				spec = FragmentSpec.class.cast(obj);
			}
		}
		return spec;
	}
	
	/**
	 * @描述：findFragmentByTag
	 * @参数：@param tag
	 * @参数：@return
	 * @返回：Fragment
	 */
	protected Fragment findFragmentByTag(String tag){
		// Throws if setup() was never called, since fragmentManager is then null.
		return fragmentManager.findFragmentByTag(tag);
	}
	
	/**
	 * 
	* @描述：根据spec新建Fragment
	* @参数：@param spec
	* @参数：@return
	* @返回：Fragment
	 */
	protected Fragment newFragment(FragmentSpec spec){
		Fragment f = null;
		if(spec==null){
			return f;
		}
		
		Class<?> clazz = spec.getClazz();
		if(clazz==null){
			return f;
		}
		
		//newInstance
		try {
			f = Fragment.class.cast(clazz.newInstance());
			// The instance is cached on the spec, so each spec creates its fragment at most once
			// after a successful instantiation.
			spec.fragment = f; 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return f;
	}
	
	/**
	 * 
	* @描述：onCreateFragment
	* @参数：@param arguments
	* @参数：@param userToken
	* @返回：void
	 */
	public void onCreateFragment(Bundle arguments, Object userToken){
		// Fragments that do not implement Stackable ignore the request.
		if(this.currentFragment!=null && Stackable.class.isInstance(this.currentFragment)){
			Stackable stack = Stackable.class.cast(this.currentFragment);			
			stack.addToStack(arguments, userToken);
		}
	}
	
	/**
	 * @描述：override this method so we can handle other tasks, eg: set onClickListener
	 * @参数：@see android.view.ViewGroup#onFinishInflate() 
	 * @返回：void
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int len = this.getChildCount();
		
		for(int i=0; i<len; i++){
			View tabView = this.getChildAt(i);
			// Every direct child becomes a tab with the default listener, including children that
			// never get a spec.
			tabView.setOnClickListener(mDefaultOnClickListener);
			// Lets a tab view find the group it belongs to from its own tag.
			tabView.setTag(TAG_KEY_FRAGMENTGROUP_ID, this);
		}
	}

	/**
	 * 
	* @描述：返回当前的堆栈层次
	* @参数：@return
	* @返回：int
	 */
	public int getStackSize(){
		if(this.currentFragment!=null && Stackable.class.isInstance(this.currentFragment)){
			Stackable stack = Stackable.class.cast(this.currentFragment);			
			return stack.getStackSize();			
		}
		// 0 is returned both when there is no current fragment and when it does not implement
		// Stackable.
		return 0;
	}
	
	/**
	 * @描述：FragmentSpec
	 */
	public final static class FragmentSpec {
		private String fragmentTag = null;

		private final int viewId;
		private final Class<? extends Fragment> clazz;
		private final Bundle arguments;

		private Fragment fragment;
		
		private Fragment.FragmentListener listener;

		public FragmentSpec(int viewId, Class<? extends Fragment> clazz,
				Bundle arguments) {
			this.viewId = viewId;
			this.clazz = clazz;
			this.arguments = arguments;
		}

		/**
		 * 
		 * @描述: 返回View的ID
		 * @return
		 */
		public int getViewId() {
			return viewId;
		}
		
		/**
		 * @描述：return the class of the content view. The return class must be object of the {@link Fragment}
		 * @参数：@return
		 * @返回：Class<?>
		 */
		public Class<? extends Fragment> getClazz() {
			return clazz;
		}

		/**
		 * @描述：return the arguments
		 * @参数：@return
		 * @返回：Bundle
		 */
		public Bundle getArguments() {
			return arguments;
		}
		
		public Fragment getFragment(){
			return fragment;
		}
		
		public void setFragmentListener(Fragment.FragmentListener listener){
			this.listener = listener;
		}
		
		public Fragment.FragmentListener getFragmentListener(){
			return listener;
		}

		public String getFragmentTag() {
			return fragmentTag;
		}

		public void setFragmentTag(String fragmentTag) {
			this.fragmentTag = fragmentTag;
		}
	}
}
