/*
 * A market choice for sorting: a public name and a market-type string, with setters that only
 * assign.
 */
package com.wellebex.qii.bean.pageconfig;

/**
 * 特色排序的市场: 名称及市场类型
 */
public class QiiSortingMarketItem {

	public String name;
	public String marketTypes;

	public void setName(String name) {
		this.name = name;
	}

	public void setMarketTypes(String marketTypes) {
		this.marketTypes = marketTypes;
	}
}
