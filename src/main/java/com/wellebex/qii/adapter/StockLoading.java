/*
 * A single shared instance with no fields.
 */
package com.wellebex.qii.adapter;

/**
 * 列表末尾"加载更多"行的标记
 */
public class StockLoading {

	private static final StockLoading INSTANCE = new StockLoading();

	public static StockLoading getInstance() {
		return INSTANCE;
	}
}
