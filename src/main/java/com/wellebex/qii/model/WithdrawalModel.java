/*
 * Mutable data holder for one cancellable order row: batch and entrust numbers, OTC account, type
 * and code, price and amount figures, status, timestamps, cancel info and a position string. Every
 * field has a getter and setter that store and return the value unchanged, with no validation or
 * conversion. An unset long or double therefore reads as 0 and an unset String as null. Accessors
 * use camelCase names, unlike the underscore style of the holding model in this package, so code
 * that maps data by name has to use the camelCase spellings here.
 */
package com.wellebex.qii.model;

/**
 * 可撤单列表model
 */
public class WithdrawalModel {

	/**
	 * 委托批号
	 */
	private long batchNo;
	
	/**
	 * 委托序号
	 */
	private long entrustNo;
	
	/**
	 * otc类别
	 */
	private String otcexchType;
	
	/**
	 * otc帐号
	 */
	private String otcAccount;
	
	/**
	 * otc代码
	 */
	private String otcCode;
	
	/**
	 * 委托价格
	 */
	private double entrustPrice;
	
	/**
	 * 委托数量
	 */
	private long entrustAmount;
	
	/**
	 * 成交数量
	 */
	private long businessAmount;
	
	/**
	 * 成交均价
	 */
	private double businessPrice;
	
	/**
	 * 已报数量
	 */
	private long reportNo;
	
	/**
	 * 报价时间
	 */
	private long reportTime;
	
	/**
	 * 委托状态
	 */
	private String entrustStatus;
	
	/**
	 * 委托时间
	 */
	private long entrustTime;
	
	/**
	 * 委托日期
	 */
	private long entrustDate;
	
	/**
	 * OTC证券属性
	 */
	private String otcProp;
	
	/**
	 * 证券名称
	 */
	private String otcName;
	
	/**
	 * 撤单信息
	 */
	private String cancelInfo;
	
	/**
	 * 持仓串
	 */
	private String positionStr;

	public String getPositionStr() {
		return positionStr;
	}

	public void setPositionStr(String positionStr) {
		this.positionStr = positionStr;
	}

	/**
	 * batchNo and entrustNo are separate long values; this class does not combine them into a key
	 * and does not check them for uniqueness.
	 */
	public long getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(long batchNo) {
		this.batchNo = batchNo;
	}

	public long getEntrustNo() {
		return entrustNo;
	}

	public void setEntrustNo(long entrustNo) {
		this.entrustNo = entrustNo;
	}

	public String getOtcexchType() {
		return otcexchType;
	}

	public void setOtcexchType(String otcexchType) {
		this.otcexchType = otcexchType;
	}

	public String getOtcAccount() {
		return otcAccount;
	}

	public void setOtcAccount(String otcAccount) {
		this.otcAccount = otcAccount;
	}

	public String getOtcCode() {
		return otcCode;
	}

	public void setOtcCode(String otcCode) {
		this.otcCode = otcCode;
	}

	public double getEntrustPrice() {
		return entrustPrice;
	}

	public void setEntrustPrice(double entrustPrice) {
		this.entrustPrice = entrustPrice;
	}

	/**
	 * entrustAmount and businessAmount are independent. Nothing checks that the traded amount
	 * stays within the ordered amount, and no remaining quantity is derived from them.
	 */
	public long getEntrustAmount() {
		return entrustAmount;
	}

	public void setEntrustAmount(long entrustAmount) {
		this.entrustAmount = entrustAmount;
	}

	public long getBusinessAmount() {
		return businessAmount;
	}

	public void setBusinessAmount(long businessAmount) {
		this.businessAmount = businessAmount;
	}

	/**
	 * businessPrice is stored as set, not computed from the traded amounts; a caller that needs an
	 * average has to supply it already calculated.
	 */
	public double getBusinessPrice() {
		return businessPrice;
	}

	public void setBusinessPrice(double businessPrice) {
		this.businessPrice = businessPrice;
	}

	public long getReportNo() {
		return reportNo;
	}

	public void setReportNo(long reportNo) {
		this.reportNo = reportNo;
	}

	public long getReportTime() {
		return reportTime;
	}

	public void setReportTime(long reportTime) {
		this.reportTime = reportTime;
	}

	/**
	 * entrustStatus is an unvalidated string; any mapping from status codes to display text
	 * happens outside this class.
	 */
	public String getEntrustStatus() {
		return entrustStatus;
	}

	public void setEntrustStatus(String entrustStatus) {
		this.entrustStatus = entrustStatus;
	}

	/**
	 * entrustTime, entrustDate and reportTime are raw long values with no formatting or time-zone
	 * handling here, so readers must know the encoding the source used.
	 */
	public long getEntrustTime() {
		return entrustTime;
	}

	public void setEntrustTime(long entrustTime) {
		this.entrustTime = entrustTime;
	}

	public long getEntrustDate() {
		return entrustDate;
	}

	public void setEntrustDate(long entrustDate) {
		this.entrustDate = entrustDate;
	}

	public String getOtcProp() {
		return otcProp;
	}

	public void setOtcProp(String otcProp) {
		this.otcProp = otcProp;
	}

	public String getOtcName() {
		return otcName;
	}

	public void setOtcName(String otcName) {
		this.otcName = otcName;
	}

	public String getCancelInfo() {
		return cancelInfo;
	}

	public void setCancelInfo(String cancelInfo) {
		this.cancelInfo = cancelInfo;
	}
	
	
}
