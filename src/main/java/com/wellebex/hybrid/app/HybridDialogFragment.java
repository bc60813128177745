/*
 * DialogFragment that shows a HybridView in a full-screen, non-cancelable dialog. The HybridView
 * is created once and kept across view recreations: each onCreateView builds a new container and
 * re-adds the same view, and onDestroyView detaches it again. Resume and pause are forwarded to
 * the web view.
 */
package com.wellebex.hybrid.app;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.wellebex.hybrid.HybridView;

public class HybridDialogFragment extends DialogFragment {

    private ViewGroup container = null;
    private HybridView hybridView = null;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        this.container = new LinearLayout(getActivity());
        // The container gets fixed layout params of 500 by 500 pixels.
        this.container.setLayoutParams(new LinearLayout.LayoutParams(500, 500));
        if (hybridView == null) {
            hybridView = new HybridView(getActivity());
            Bundle arguments = getArguments();
            if (arguments != null) {
                // The start page is loaded only when arguments were set, and only when the
                // HybridView is first created.
                hybridView.loadUrl(getStartPage(getActivity()));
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
		// Detaching the retained HybridView lets the next onCreateView add it to a new container;
		// Android throws IllegalStateException when adding a view that still has a parent.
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
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		// MATCH_PARENT in both directions makes the dialog window fill the screen.
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		// Back presses and outside touches do not dismiss this dialog.
		dialog.setCancelable(false);
		return dialog;
	}
}
