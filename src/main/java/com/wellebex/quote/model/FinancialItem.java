/*
 * Holds financial figures for one security as display text: share counts, PE, EPS, market and
 * circulating values, net assets and PB rate. Nothing is parsed or checked here, so each value is
 * null until its setter runs and is returned exactly as stored.
 */
package com.wellebex.quote.model;

/**
 * 财务数据(已格式化的显示文字)
 */
public class FinancialItem {

	private String totalShares;
	private String circulationShares;
	private String PE;
	private String EPS;
	private String marketValue;
	private String circulationValue;
	private String netAsset;
	private String PBRate;

	public String getTotalShares() {
		return totalShares;
	}

	public void setTotalShares(String totalShares) {
		this.totalShares = totalShares;
	}

	public String getCirculationShares() {
		return circulationShares;
	}

	public void setCirculationShares(String circulationShares) {
		this.circulationShares = circulationShares;
	}

	public String getPE() {
		return PE;
	}

	public void setPE(String PE) {
		this.PE = PE;
	}

	public String getEPS() {
		return EPS;
	}

	public void setEPS(String EPS) {
		this.EPS = EPS;
	}

	public String getMarketValue() {
		return marketValue;
	}

	public void setMarketValue(String marketValue) {
		this.marketValue = marketValue;
	}

	public String getCirculationValue() {
		return circulationValue;
	}

	public void setCirculationValue(String circulationValue) {
		this.circulationValue = circulationValue;
	}

	public void setNetAsset(String netAsset) {
		this.netAsset = netAsset;
	}

	public String getPBRate() {
		return PBRate;
	}

	public void setPBRate(String PBRate) {
		this.PBRate = PBRate;
	}
}
