/*
 * Holds one stock's financial figures as raw strings: the first five fields are per-share values
 * and the rest are balance-sheet totals. It only stores values through plain getters and setters
 * and does no parsing or validation, so any field may be null or non-numeric.
 * StockFinalInfoViewModel reads it and turns missing values into a placeholder and the rest into
 * display text.
 */
package com.wellebex.qii.widget;

public class StockFinalInfoData {
	/**
	 * 基本每股收益
	 */
	private String basicEps;
	/**
	 * 每股营业收入
	 */
	private String totalOperRevenueps;
	/**
	 * 每股收益
	 */
	private String eps;
	/**
	 * 每股息税前利润
	 */
	private String ebitps;
	/**
	 * 每股净资产
	 */
	private String naps;
	/**
	 * 非流动资产合计
	 */
	private String totalNonCurrentAssets;
	/**
	 * 流动资产合计
	 */
	private String totalCurrentAssets;
	/**
	 * 总资产
	 */
	private String totalAssets;
	/**
	 * 流动负债合计
	 */
	private String totalCurrentLiability;
	/**
	 * 负债合计
	 */
	private String totalLiability;
	/**
	 * 股东权益合计
	 */
	private String totalShareHolderEquity;

	/**
	 * The per-share getters from here through getNaps feed the view model's two-decimal float
	 * formatting.
	 */
	public String getBasicEps() {
		return basicEps;
	}

	public void setBasicEps(String basicEps) {
		this.basicEps = basicEps;
	}

	public String getTotalOperRevenueps() {
		return totalOperRevenueps;
	}

	public void setTotalOperRevenueps(String totalOperRevenueps) {
		this.totalOperRevenueps = totalOperRevenueps;
	}

	public String getEps() {
		return eps;
	}

	public void setEps(String eps) {
		this.eps = eps;
	}

	public String getEbitps() {
		return ebitps;
	}

	public void setEbitps(String ebitps) {
		this.ebitps = ebitps;
	}

	public String getNaps() {
		return naps;
	}

	public void setNaps(String naps) {
		this.naps = naps;
	}

	/**
	 * The totals from here on are passed by the view model to Tool.numberToStringWithUnit instead
	 * of the two-decimal format.
	 */
	public String getTotalNonCurrentAssets() {
		return totalNonCurrentAssets;
	}

	public void setTotalNonCurrentAssets(String totalNonCurrentAssets) {
		this.totalNonCurrentAssets = totalNonCurrentAssets;
	}

	public String getTotalCurrentAssets() {
		return totalCurrentAssets;
	}

	public void setTotalCurrentAssets(String totalCurrentAssets) {
		this.totalCurrentAssets = totalCurrentAssets;
	}

	public String getTotalAssets() {
		return totalAssets;
	}

	public void setTotalAssets(String totalAssets) {
		this.totalAssets = totalAssets;
	}

	public String getTotalCurrentLiability() {
		return totalCurrentLiability;
	}

	public void setTotalCurrentLiability(String totalCurrentLiability) {
		this.totalCurrentLiability = totalCurrentLiability;
	}

	public String getTotalLiability() {
		return totalLiability;
	}

	public void setTotalLiability(String totalLiability) {
		this.totalLiability = totalLiability;
	}

	public String getTotalShareHolderEquity() {
		return totalShareHolderEquity;
	}

	public void setTotalShareHolderEquity(String totalShareHolderEquity) {
		this.totalShareHolderEquity = totalShareHolderEquity;
	}

}
