/*
 * Holds one shareholder entry: holder name, shares held and share of the total, all as unformatted
 * strings, plus a flag for institutional holders, with plain accessors and no validation.
 */
package com.wellebex.qii.widget;

public class StockFinalInfoTenShareHolder {
	/**
	 * 股东名称
	 */
	private String shLst;
	/**
	 * 持有数量（股）
	 */
	private String holdSum;
	/**
	 * 占总股数比例
	 */
	private String pctOfTotalShares;
	/**
	 * 是否为机构
	 */
	private boolean isInsti;

	public String getShLst() {
		return shLst;
	}

	public void setShLst(String shLst) {
		this.shLst = shLst;
	}

	public String getHoldSum() {
		return holdSum;
	}

	public void setHoldSum(String holdSum) {
		this.holdSum = holdSum;
	}

	public String getPctOfTotalShares() {
		return pctOfTotalShares;
	}

	public void setPctOfTotalShares(String pctOfTotalShares) {
		this.pctOfTotalShares = pctOfTotalShares;
	}

	public boolean isInsti() {
		return isInsti;
	}

	public void setInsti(boolean isInsti) {
		this.isInsti = isInsti;
	}

}
