/*
 * Wraps a list of tick records. The list is null until set and is returned as stored.
 */
package com.wellebex.quote.model;

import java.util.ArrayList;

/**
 * 成交明细
 */
public class DealDetails {

	private ArrayList<StockTickItem> dealDetails;

	public ArrayList<StockTickItem> getDealDetails() {
		return dealDetails;
	}

	public void setDealDetails(ArrayList<StockTickItem> dealDetails) {
		this.dealDetails = dealDetails;
	}
}
