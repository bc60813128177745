/*
 * Hosts a stack of child fragments inside one fragment. addToStack builds a fragment from a
 * Bundle, puts it in a container and may record it on the child back stack; popFromStack and
 * popAllFromStack unwind that stack, or finish the activity once one entry or fewer remain.
 * onCreateView builds the host view once and keeps it while saveViewInstance returns true, falling
 * back to a full-size LinearLayout with id CONTAINER_ID. onDestroyView detaches that kept view so
 * the next onCreateView can reattach it.
 */
package com.wellebex.hybrid.app;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.manager.HybridApplication;
import com.wellebex.hybrid.utils.ResUtil;

/**
 * 使用一个Fragment来管理栈Fragment
 */
public class StackableFragment extends Fragment implements Stackable
{
	public static final String TAG =  StackableFragment.class.getSimpleName();
	
	/**防重ID*/
	public static final int CONTAINER_ID = ResUtil.generateId();
	
	private View view  = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
	{
		/***
		 * 如果inflate view失败，如果fragment不保留view实现,或者view=null，则具体必须实现onCreateView
		 * 如果inflate view成功，且子类实现自定义activity显示，则必须要求实现保留该view实现，否则被清楚
		 */
		View _view = null;
		// A view is built when none is kept or retention is off; otherwise the stored view is
		// returned and onInitialize is not called again.
		if(!this.saveViewInstance() || this.view == null)
		{
			//inflate xml view
			int layoutId = getArguments().getInt("hl_key_fragment_layout");
			// The layout id comes from the arguments, so getArguments must be non-null; 0 goes
			// straight to the LinearLayout fallback.
			if(layoutId != 0)
			{
				try
				{
					this.view = inflater.inflate(layoutId, container, false);
				}
				catch(Throwable t)
				{
					Log.e(TAG, t.getMessage(), t);
				}
			}
			
			if(this.view == null)
			{
				//如果失败则inflate linearlayout
				LinearLayout ll = new LinearLayout(inflater.getContext());
				ll.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
				ll.setId(CONTAINER_ID);
				
				this.view = ll;
			}
			
			onInitialize(this.view);
			
			_view = this.view;
		}
		else
		{
			
			_view = this.view;
		}
			
		return _view;
	}
	
	@Override
	public void addToStack(Bundle bundle, Object token) 
	{
		// A null bundle yields no fragment and nothing is committed, so bundle is non-null past
		// this check.
		Fragment fragment = instantiateFragment(bundle);
		if(fragment != null)
		{
			//设置回调Listener
			if(token != null)
			{
				// A token that does not implement FragmentListener is not set as a listener.
				if(Fragment.FragmentListener.class.isInstance(token))
					fragment.setFragmentListener(Fragment.FragmentListener.class.cast(token));
			}
			
			FragmentManager fragmentManager = this.getChildFragmentManager();
			FragmentTransaction ft = fragmentManager.beginTransaction();

			FragmentActivity act = this.getActivity();
			if(act.isEnableAnimation())
			{
				int animIn = HybridApplication.getInstance(this.getActivity()).getConfig().getAnimIn();
				int animOut = HybridApplication.getInstance(this.getActivity()).getConfig().getAnimOut();
				if(bundle != null)
				{
					animIn = bundle.getInt("hl_key_anim_in", animIn);
					animOut = bundle.getInt("hl_key_anim_out", animOut);
				}
				ft.setCustomAnimations(animIn, animOut);
			}
			
			fragment.setArguments(bundle);
			
			//replace first Container
			int containerId = bundle.getInt("hl_key_fragment_container_id");
			// Example: a bundle without hl_key_fragment_container_id reads 0, so the fragment goes
			// into the CONTAINER_ID layout from onCreateView.
			if(containerId == 0)
				containerId = CONTAINER_ID;
			
			ft.replace(containerId, fragment);
			// Only the exact string "false" skips the back stack; a missing key or any other value
			// records the entry under the bundle's tag, which popFromStack can later match.
			if(!"false".equals(bundle.getString("hl_key_fragment_cached")))
				ft.addToBackStack(bundle.getString("hl_key_fragment_tag"));
	
			ft.commit();
		}
	}
	
	/* 
	 * 停止所有Fragment，或者停止到指定的对象
	 * 
	 * @see com.wellebex.hybrid.app.Stackable#popFromStack(java.lang.Object)
	 */
	@Override
	public void popFromStack(Object token) 
	{
		// The token's toString is the back stack tag; a null token pops only the top entry.
		String tag = null;
		if(token != null)
			tag = token.toString();

		FragmentManager fragmentManager = this.getChildFragmentManager();
		// With one entry or fewer nothing is popped and the hosting activity is finished instead,
		// so a count of 1 closes the page.
		if(fragmentManager != null 
				&& fragmentManager.getBackStackEntryCount() > 1 )
		{
			if(tag == null)
				fragmentManager.popBackStack();
			else
				fragmentManager.popBackStack(tag, 1);
		}
		else if(this.getActivity() != null)
		{
			this.getActivity().finish();
		}
	}
	
	public void popAllFromStack() 
	{
		FragmentManager fragmentManager = this.getChildFragmentManager();
		if(fragmentManager != null && 
				fragmentManager.getBackStackEntryCount() > 1) 
		{
			fragmentManager.popBackStack(1, 1);
		}
		else if(this.getActivity() != null) 
		{
			this.getActivity().finish();
		}
	}

	/**
	 * 将bundle数据绑定到一个或者多个Fragment
	 * @param bundle
	 */
	private Fragment instantiateFragment(Bundle bundle) 
	{
		Fragment fragment = null;
		if(bundle != null)
		{
			Class<?> cx = null;
			String fragmentClass = bundle.getString("hl_key_fragment_class");
			// With no class name the default is HybridFragment; a name that fails to load or
			// instantiate, or is not a Fragment, is logged and yields null.
			if(fragmentClass == null)
			{
				cx = HybridFragment.class;
			}
			else
			{
				try
				{
					cx = Class.forName(fragmentClass);
				}
				catch(Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
			
			if(cx != null)
			{
				try
				{
					fragment = Fragment.class.cast(cx.newInstance());
				}
				catch(Exception e)
				{
					Log.e(TAG, e.getMessage(), e);
				}
			}
		}
		
		return fragment;
	}
	
	@Override
	public int getStackSize() 
	{
		FragmentManager manager = this.getChildFragmentManager();
		// Counts back stack entries only, so fragments committed with cached "false" are not
		// included.
		return (manager == null) ? 0 : manager.getBackStackEntryCount();
	}
	
	@Override
	public void onDestroyView() 
	{
		// The retained view is detached from its parent before destruction so the same instance
		// can be attached again later.
		if(this.saveViewInstance())
		{
			//清除Fragment平铺模式的的View
			View fragementView = this.getView();
			if(fragementView != null && ViewGroup.class.isInstance(fragementView.getParent()))
			{
				ViewGroup fragementViewGroup = ViewGroup.class.cast(fragementView.getParent());
				fragementViewGroup.removeView(fragementView);
			} 
			
			//Fragment为覆盖模式，外部限定了ID
			View containerView = this.getActivity().getContainer(mContainerId);
			if(ViewGroup.class.isInstance(containerView))
			{
				ViewGroup viewGroup = ViewGroup.class.cast(containerView);
				viewGroup.removeAllViews();
			}
		}
		
		super.onDestroyView();
	}
	
	
	/**
	 * Default true keeps the host view; returning false makes onCreateView build the view again.
	 */
	protected boolean saveViewInstance()
	{
		return true;
	}
	
	protected void onInitialize(View view)
	{
	}
}
