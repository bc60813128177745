/*
 * Holds a company's profile as received: name, industry, introduction, registered address, share
 * capital figures and the top-ten shareholder list. All fields except the list are raw strings.
 * Nothing is parsed or checked here, so any field may be null or empty until its setter runs.
 * StockMeansInfoViewModel reads the values through the getters and shows null or empty text as a
 * placeholder.
 */
package com.wellebex.qii.widget;

import java.util.ArrayList;

/**
 * 公司资料(F10): 简介、股本及十大股东, 均为接口返回的原始文字; StockMeansInfoViewModel 转为显示文字.
 */
public class StockMeansInfoData {
	/**
	 * 公司名称
	 */
	private String chi_name;
	/**
	 * 所属行业
	 */
	private String indurstry;
	/**
	 * 公司简介
	 */
	private String brief_intro;
	/**
	 * 注册地址
	 */
	private String reg_addr;
	/**
	 * 总股本
	 */
	private String capitalStockTotal;
	/**
	 * 流通A股
	 */
	private String capitalStockCirculateA;
	/**
	 * 流通A股占比
	 */
	private String capitalStockCirculateARadio;
	/**
	 * 十大股东
	 */
	private ArrayList<StockFinalInfoTenShareHolder> tenShareHolderLists;

	public String getChi_name() {
		return chi_name;
	}

	public void setChi_name(String chi_name) {
		this.chi_name = chi_name;
	}

	public String getIndurstry() {
		return indurstry;
	}

	public void setIndurstry(String indurstry) {
		this.indurstry = indurstry;
	}

	public String getBrief_intro() {
		return brief_intro;
	}

	public void setBrief_intro(String brief_intro) {
		this.brief_intro = brief_intro;
	}

	public String getReg_addr() {
		return reg_addr;
	}

	public void setReg_addr(String reg_addr) {
		this.reg_addr = reg_addr;
	}

	public String getCapitalStockTotal() {
		return capitalStockTotal;
	}

	public void setCapitalStockTotal(String capitalStockTotal) {
		this.capitalStockTotal = capitalStockTotal;
	}

	public String getCapitalStockCirculateA() {
		return capitalStockCirculateA;
	}

	public void setCapitalStockCirculateA(String capitalStockCirculateA) {
		this.capitalStockCirculateA = capitalStockCirculateA;
	}

	public String getCapitalStockCirculateARadio() {
		return capitalStockCirculateARadio;
	}

	public void setCapitalStockCirculateARadio(String capitalStockCirculateARadio) {
		this.capitalStockCirculateARadio = capitalStockCirculateARadio;
	}

	/**
	 * Returns the stored list itself, not a copy, so a caller's changes show up here. It is null
	 * until setTenShareHolderLists is called.
	 */
	public ArrayList<StockFinalInfoTenShareHolder> getTenShareHolderLists() {
		return tenShareHolderLists;
	}

	/**
	 * Keeps the caller's list as given. A null list stays null and reaches callers of the view
	 * model's getTenShareHolderLists unchanged.
	 */
	public void setTenShareHolderLists(ArrayList<StockFinalInfoTenShareHolder> tenShareHolderLists) {
		this.tenShareHolderLists = tenShareHolderLists;
	}
}
