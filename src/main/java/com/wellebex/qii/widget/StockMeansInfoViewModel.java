/*
 * Wraps one StockMeansInfoData and gives each field to the screen as display text, so views need
 * no null checks. setMeansData may be called at any time, even with null. Each getter reads the
 * current object on every call, and nothing is cached.
 */
package com.wellebex.qii.widget;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Turns StockMeansInfoData into display text. A null data object or an empty field gives "--".
 */
public class StockMeansInfoViewModel {
	private StockMeansInfoData meansData;
	/**
	 * The placeholder shown for a missing data object and for any empty field.
	 */
	private static final String EMPTY = "--";

	public void setMeansData(StockMeansInfoData meansData) {
		this.meansData = meansData;
	}

	/**
	 * TextUtils.isEmpty is true for null and for an empty string, so both show as "--". A blank
	 * such as " " is not empty and is shown as it is.
	 */
	private static String show(String value) {
		return TextUtils.isEmpty(value) ? EMPTY : value;
	}

	public String getCompanyName() {
		return meansData == null ? EMPTY : show(meansData.getChi_name());
	}

	public String getCompanyIndustry() {
		return meansData == null ? EMPTY : show(meansData.getIndurstry());
	}

	public String getCompanyWorkAddress() {
		return meansData == null ? EMPTY : show(meansData.getReg_addr());
	}

	public String getCompanyIntruduce() {
		return meansData == null ? EMPTY : show(meansData.getBrief_intro());
	}

	public String getCapitalStockTotal() {
		return meansData == null ? EMPTY : show(meansData.getCapitalStockTotal());
	}

	public String getCapitalStockCirculateA() {
		return meansData == null ? EMPTY : show(meansData.getCapitalStockCirculateA());
	}

	public String getCapitalStockCirculateARadio() {
		return meansData == null ? EMPTY : show(meansData.getCapitalStockCirculateARadio());
	}

	/**
	 * 十大股东. Only one holder list is parsed, so the flag does not change the result.
	 */
	public ArrayList<StockFinalInfoTenShareHolder> getTenShareHolderLists(boolean isS) {
		// Unlike the text getters, this returns null rather than an empty list when there is no
		// data, so callers must check for it.
		return meansData == null ? null : meansData.getTenShareHolderLists();
	}
}
