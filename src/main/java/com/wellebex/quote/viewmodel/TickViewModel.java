/*
 * Holds the deal-detail data for a tick view next to the stock and quote inherited from ViewModel;
 * the per-lot share count is read from that quote.
 */
package com.wellebex.quote.viewmodel;

import com.wellebex.quote.model.DealDetails;

/**
 * 成交明细数据
 */
public class TickViewModel extends ViewModel {

	private DealDetails mDealDetails;

	public DealDetails getDealDetailsData() {
		return mDealDetails;
	}

	public void setDealDetailsData(DealDetails dealDetails) {
		this.mDealDetails = dealDetails;
	}

	/** 行情中的每手股数, 没有行情时为0 */
	public float getStocksPerHand() {
		return mRealtime == null ? 0 : mRealtime.getHand();
	}
}
