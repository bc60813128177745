/*
 * Turns a StockFinalInfoData into display strings. Every getter returns the placeholder -- when no
 * data object is set or its field is null or empty; otherwise it formats the raw string. Per-share
 * values are parsed as floats and printed with two decimals by parserFloatData, while asset,
 * liability and equity totals are handed to Tool.numberToStringWithUnit with 2 as the second
 * argument. setFinalData must be called before the getters return anything but the placeholder,
 * and a later call replaces the data that all getters read.
 */
package com.wellebex.qii.widget;

import android.text.TextUtils;

import com.wellebex.qii.tools.Tool;

import java.text.DecimalFormat;

public class StockFinalInfoViewModel {
	private StockFinalInfoData finalData;
	/**
	 * Placeholder shown for a missing data object or an empty field.
	 */
	private static final String EMPTY = "--";
	/**
	 * Static, so one instance is shared by all view models; the pattern 0.00 prints at least one
	 * integer digit and exactly two decimals, so 1.5 becomes 1.50 and .5 becomes 0.50.
	 */
	private static DecimalFormat df = new DecimalFormat("0.00");

	public StockFinalInfoData getFinalData() {
		return finalData;
	}

	public void setFinalData(StockFinalInfoData finalData) {
		this.finalData = finalData;
	}

	public String getBasicEps() {
		if (finalData == null) {
			return EMPTY;
		}
		String basicEps = finalData.getBasicEps();
		if (TextUtils.isEmpty(basicEps)) {
			return EMPTY;
		} else {
			// Non-numeric text is not turned into the placeholder here: parserFloatData falls back
			// to 0 and returns 0.00.
			return parserFloatData(basicEps);
		}

	}

	public String getTotalOperRevenueps() {
		if (finalData == null) {
			return EMPTY;
		}
		String operRevenueps = finalData.getTotalOperRevenueps();
		if (TextUtils.isEmpty(operRevenueps)) {
			return EMPTY;
		} else {
			return parserFloatData(operRevenueps);
		}

	}

	public String getEps() {
		if (finalData == null) {
			return EMPTY;
		}
		String eps = finalData.getEps();
		if (TextUtils.isEmpty(eps)) {
			return EMPTY;
		} else {
			return parserFloatData(eps);
		}

	}

	public String getEbitps() {
		if (finalData == null) {
			return EMPTY;
		}
		String ebitps = finalData.getEbitps();
		if (TextUtils.isEmpty(ebitps)) {
			return EMPTY;
		} else {
			return parserFloatData(ebitps);
		}

	}

	public String getNaps() {
		if (finalData == null) {
			return EMPTY;
		}
		String naps = finalData.getNaps();
		if (TextUtils.isEmpty(naps)) {
			return EMPTY;
		} else {
			return parserFloatData(naps);
		}

	}

	public String getTotalNonCurrentAssets() {
		if (finalData == null) {
			return EMPTY;
		}
		String totalNonCurrentAssets = finalData.getTotalNonCurrentAssets();
		if (TextUtils.isEmpty(totalNonCurrentAssets)) {
			return EMPTY;
		} else {
			// Totals skip float parsing; the raw string goes straight to
			// Tool.numberToStringWithUnit.
			return Tool.numberToStringWithUnit(totalNonCurrentAssets, 2);
		}

	}

	public String getTotalCurrentAssets() {
		if (finalData == null) {
			return EMPTY;
		}
		String totalCurrentAssets = finalData.getTotalCurrentAssets();
		if (TextUtils.isEmpty(totalCurrentAssets)) {
			return EMPTY;
		} else {
			return Tool.numberToStringWithUnit(totalCurrentAssets, 2);
		}

	}

	public String getTotalAssets() {
		if (finalData == null) {
			return EMPTY;
		}
		String totalAssets = finalData.getTotalAssets();
		if (TextUtils.isEmpty(totalAssets)) {
			return EMPTY;
		} else {
			return Tool.numberToStringWithUnit(totalAssets, 2);
		}

	}

	public String getTotalCurrentLiability() {
		if (finalData == null) {
			return EMPTY;
		}
		String totalCurrentLiability = finalData.getTotalCurrentLiability();
		if (TextUtils.isEmpty(totalCurrentLiability)) {
			return EMPTY;
		} else {
			return Tool.numberToStringWithUnit(totalCurrentLiability, 2);
		}

	}

	public String getTotalLiability() {
		if (finalData == null) {
			return EMPTY;
		}
		String totalLiability = finalData.getTotalLiability();
		if (TextUtils.isEmpty(totalLiability)) {
			return EMPTY;
		} else {
			return Tool.numberToStringWithUnit(totalLiability, 2);
		}

	}

	public String getTotalShareHolderEquity() {
		if (finalData == null) {
			return EMPTY;
		}
		String shareHolderEquity = finalData.getTotalShareHolderEquity();
		if (TextUtils.isEmpty(shareHolderEquity)) {
			return EMPTY;
		} else {
			return Tool.numberToStringWithUnit(shareHolderEquity, 2);
		}

	}

	/**
	 * Empty input returns an empty string rather than EMPTY; a parse failure is printed and leaves
	 * value at 0, giving 0.00.
	 */
	private String parserFloatData(String radio) {
		if (TextUtils.isEmpty(radio)) {
			return "";
		} else {
			float value = 0;
			try {
				value = Float.parseFloat(radio);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			return df.format(value);
		}
	}
}
