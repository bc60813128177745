/*
 * Fragment that embeds a single HybridView filling its parent. The view is created once and
 * re-added to a new container on each onCreateView, then detached in onDestroyView. It is given
 * HybridActivity's HYBRID_VIEW id, so the host activity's getHybridView can find it.
 */
package com.wellebex.hybrid.app;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.wellebex.hybrid.HybridView;

public class HybridFragment extends Fragment {
    private ViewGroup container = null;
    private HybridView hybridView = null;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.container = new LinearLayout(inflater.getContext());
		// -1 is MATCH_PARENT for both width and height.
		this.container.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
		if (hybridView == null) {
	        hybridView = new HybridView(this.container.getContext());
	        // With this id, HybridActivity.getHybridView in the host activity finds this view
	        // through findViewById.
	        hybridView.setId(HybridActivity.HYBRID_VIEW);
	        Bundle arguments = getArguments();
	        if (arguments != null) {
	            // The start page is loaded only when arguments exist, and only on first creation
	            // of the view.
	            hybridView.loadUrl(getStartPage(inflater.getContext()));
	        }
	    }
	    this.container.addView(hybridView);
	    return this.container;
	}
	
	public HybridView getHybridView() {
        return hybridView;
    }
	
	@Override
	public void onDestroyView() {
		// Detaching lets the retained HybridView be added to the next container without a parent
		// conflict.
		container.removeAllViews();
		super.onDestroyView();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if (hybridView != null) {
            hybridView.onActivityResume();
        }
    }
	
	@Override
    public void onPause() {
        super.onPause();
        if (hybridView != null) {
            hybridView.onActivityPause();
        }
    }
}
