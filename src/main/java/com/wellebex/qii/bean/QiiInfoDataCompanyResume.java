/*
 * Holds one listed company's profile as a serializable bean, covering names, listing status,
 * officers, contacts, business text and IPO figures. Every field is private and is reached only
 * through a plain getter and setter pair. None of them check or convert anything, so whatever a
 * caller or deserializer sets is returned unchanged.
 */
package com.wellebex.qii.bean;

import java.io.Serializable;

/**
 * 
 * @Description:宏观数据>公司概要数据结构定义
 * 
 */
public class QiiInfoDataCompanyResume implements Serializable{
	/**
	 * Fixed version stamp for Java serialization. Changing it makes earlier serialized instances
	 * fail to deserialize with an InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String chi_name;	//上市公司中文名称
	private String eng_name;	//上市公司英文名称
	private String secu_abbr;	//证券简称
	/**
	 * Stored as a bare int code. An unset bean reads 0, which is none of the listed status codes,
	 * so a missing status stays distinguishable from a real one.
	 */
	private int state;	//当前挂牌状态（1：已上市、3：终止上市、7：已发行未上市)
	private String legal_repr;	//法人代表
	private String general_manager;	//总经理
	private String secretary;	//公司秘书
	private String secu_affairs_repr;	//证券事务代表
	private String website;	//公司网址
	private String tel;	//联系电话
	/**
	 * Despite the name this is an int board code, not text. An unset bean reads 0, which matches
	 * none of the listed codes.
	 */
	private int exchange_name;	//上市板块名称（1：上海A股、2：上海B股、18：深圳A股、19：深圳B股、26：中小企业板、27：创业板、32：新三板、65：港股主板、66：港股创业板）
	private String reg_addr;	//工商登记住所
	private String major_business;	//主营业务
	private String main_business;	//主要经营业务
	private String brief_intro;	//简要介绍
	/**
	 * Dates are kept as raw strings with no parsing or format check, so sorting or comparing them
	 * needs parsing by the caller.
	 */
	private String prospectus_date;	//招股书发布日期
	/**
	 * Numeric IPO figures are primitive doubles that default to 0.0, so an absent value cannot be
	 * told apart from a real zero. This class fixes no units for them.
	 */
	private double issue_price;	//发行价
	/**
	 * Same raw-string handling as the prospectus date, with no format enforced.
	 */
	private String list_date;	//挂牌日期
	private double issue_vol;	//发行量
	private double pe_ratio;	//市盈率
	private double ipo_proceeds;	//首发筹资额
	private String lead_underwrite;	//主承销商
	
	public String getChi_name() {
		return chi_name;
	}
	public void setChi_name(String chi_name) {
		this.chi_name = chi_name;
	}
	public String getEng_name() {
		return eng_name;
	}
	public void setEng_name(String eng_name) {
		this.eng_name = eng_name;
	}
	public String getSecu_abbr() {
		return secu_abbr;
	}
	public void setSecu_abbr(String secu_abbr) {
		this.secu_abbr = secu_abbr;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public String getLegal_repr() {
		return legal_repr;
	}
	public void setLegal_repr(String legal_repr) {
		this.legal_repr = legal_repr;
	}
	public String getGeneral_manager() {
		return general_manager;
	}
	public void setGeneral_manager(String general_manager) {
		this.general_manager = general_manager;
	}
	public String getSecretary() {
		return secretary;
	}
	public void setSecretary(String secretary) {
		this.secretary = secretary;
	}
	public String getSecu_affairs_repr() {
		return secu_affairs_repr;
	}
	public void setSecu_affairs_repr(String secu_affairs_repr) {
		this.secu_affairs_repr = secu_affairs_repr;
	}
	public String getWebsite() {
		return website;
	}
	public void setWebsite(String website) {
		this.website = website;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public int getExchange_name() {
		return exchange_name;
	}
	/**
	 * Stores the board code as given, with no check against the listed codes.
	 */
	public void setExchange_name(int exchange_name) {
		this.exchange_name = exchange_name;
	}
	public String getReg_addr() {
		return reg_addr;
	}
	public void setReg_addr(String reg_addr) {
		this.reg_addr = reg_addr;
	}
	public String getMajor_business() {
		return major_business;
	}
	public void setMajor_business(String major_business) {
		this.major_business = major_business;
	}
	public String getMain_business() {
		return main_business;
	}
	public void setMain_business(String main_business) {
		this.main_business = main_business;
	}
	public String getBrief_intro() {
		return brief_intro;
	}
	public void setBrief_intro(String brief_intro) {
		this.brief_intro = brief_intro;
	}
	public String getProspectus_date() {
		return prospectus_date;
	}
	public void setProspectus_date(String prospectus_date) {
		this.prospectus_date = prospectus_date;
	}
	public double getIssue_price() {
		return issue_price;
	}
	public void setIssue_price(double issue_price) {
		this.issue_price = issue_price;
	}
	public String getList_date() {
		return list_date;
	}
	public void setList_date(String list_date) {
		this.list_date = list_date;
	}
	public double getIssue_vol() {
		return issue_vol;
	}
	public void setIssue_vol(double issue_vol) {
		this.issue_vol = issue_vol;
	}
	public double getPe_ratio() {
		return pe_ratio;
	}
	public void setPe_ratio(double pe_ratio) {
		this.pe_ratio = pe_ratio;
	}
	public double getIpo_proceeds() {
		return ipo_proceeds;
	}
	public void setIpo_proceeds(double ipo_proceeds) {
		this.ipo_proceeds = ipo_proceeds;
	}
	public String getLead_underwrite() {
		return lead_underwrite;
	}
	public void setLead_underwrite(String lead_underwrite) {
		this.lead_underwrite = lead_underwrite;
	}

}
