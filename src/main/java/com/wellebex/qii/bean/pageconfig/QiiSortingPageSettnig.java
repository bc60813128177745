/*
 * Holds sorting-page defaults (a market, a field and an order type) plus a list of market items,
 * behind plain getters and setters that check nothing.
 */
package com.wellebex.qii.bean.pageconfig;

import java.util.ArrayList;

public class QiiSortingPageSettnig {
	private String defaultMarket;
	private String defaultField;
	private String orderType;
	private ArrayList<QiiSortingMarketItem> marketItems;
	
	public String getDefaultMarket() {
		return defaultMarket;
	}
	public void setDefaultMarket(String defaultMarket) {
		this.defaultMarket = defaultMarket;
	}
	public String getDefaultField() {
		return defaultField;
	}
	public void setDefaultField(String defaultField) {
		this.defaultField = defaultField;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes a caller makes to it show up here.
	 */
	public ArrayList<QiiSortingMarketItem> getMarketItems() {
		return marketItems;
	}
	public void setMarketItems(ArrayList<QiiSortingMarketItem> marketItems) {
		this.marketItems = marketItems;
	}
	
	
}
