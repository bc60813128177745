/*
 * Declares one setter through which a widget receives a realtime ViewModel.
 */
package com.wellebex.qii.widget;

import com.wellebex.quote.viewmodel.ViewModel;

/**
 * 实时行情控件
 */
public interface IRealtimeWidget {

	void setRealtimeViewModel(ViewModel viewModel);
}
