/*
 * Declares two setters through which a widget receives a TrendViewModel and a realtime ViewModel.
 */
package com.wellebex.qii.widget;

import com.wellebex.quote.viewmodel.TrendViewModel;
import com.wellebex.quote.viewmodel.ViewModel;

/**
 * 分时控件：分时数据和实时数据
 */
public interface ITrendWidget {

	void setTrendViewModel(TrendViewModel trendViewModel);

	void setRealtimeViewModel(ViewModel viewModel);
}
