/*
 * Mutable data holder for one holding row, with account and security identifiers as strings,
 * quantities as long values, and prices and money figures as double values. Each field has a plain
 * getter and setter with no check, conversion or derived logic, so an unset field reads as null, 0
 * or 0.0. Field and accessor names keep the underscore form, and any code that maps fields or
 * accessors by name has to use those exact spellings.
 */
package com.wellebex.qii.model;

/**
 * 组合交易-持仓明细 viewModel
 */
public class StockPositionViewModel {

	/**
	 * 资金账号
	 */
	private String fund_account;
	
	/**
	 * otc交易类别
	 */
	private String otcexch_type;
	
	/**
	 * 持仓明细账号
	 */
	private String otc_account;
	
	/**
	 * 证券代码
	 */
	private String otc_code;
	
	/**
	 * 证券名称
	 */
	private String otc_name;
	
	/**
	 * 持仓数量
	 */
	private long hold_amount;
	
	/**
	 * 当前拥有数量
	 */
	private long current_amount;
	
	/**
	 * 可卖数量
	 */
	private long enable_amount;
	
	/**
	 * 最新价
	 */
	private double last_price;
	
	/**
	 * 成本价
	 */
	private double cost_price;
	
	/**
	 * 浮动盈亏
	 */
	private double income_balance;
	
	private String hand_flag;
	
	/**
	 * market_value, cost_balance, income_balance and the two average figures are never computed
	 * here. Each one holds exactly what was last set, so it is up to the caller to keep them in
	 * line with the amounts and prices.
	 */
	private double market_value;
	
	private double av_buy_price;
	
	private double av_income_balance;
	
	private double cost_balance;
	
	/**
	 * 持仓串
	 */
	private String position_str;

	public String getFund_account() {
		return fund_account;
	}

	public void setFund_account(String fund_account) {
		this.fund_account = fund_account;
	}

	public String getOtcexch_type() {
		return otcexch_type;
	}

	public void setOtcexch_type(String otcexch_type) {
		this.otcexch_type = otcexch_type;
	}

	public String getOtc_account() {
		return otc_account;
	}

	public void setOtc_account(String otc_account) {
		this.otc_account = otc_account;
	}

	public String getOtc_code() {
		return otc_code;
	}

	public void setOtc_code(String otc_code) {
		this.otc_code = otc_code;
	}

	public String getOtc_name() {
		return otc_name;
	}

	public void setOtc_name(String otc_name) {
		this.otc_name = otc_name;
	}

	/**
	 * hold_amount, current_amount and enable_amount are independent long values. Nothing here
	 * enforces any relation between them, such as enable_amount not exceeding hold_amount.
	 */
	public long getHold_amount() {
		return hold_amount;
	}

	public void setHold_amount(long hold_amount) {
		this.hold_amount = hold_amount;
	}

	public long getCurrent_amount() {
		return current_amount;
	}

	public void setCurrent_amount(long current_amount) {
		this.current_amount = current_amount;
	}

	public long getEnable_amount() {
		return enable_amount;
	}

	public void setEnable_amount(long enable_amount) {
		this.enable_amount = enable_amount;
	}

	/**
	 * Prices are plain doubles, so binary rounding applies: for example, setting 0.1 + 0.2 reads
	 * back as 0.30000000000000004.
	 */
	public double getLast_price() {
		return last_price;
	}

	public void setLast_price(double last_price) {
		this.last_price = last_price;
	}

	public double getCost_price() {
		return cost_price;
	}

	public void setCost_price(double cost_price) {
		this.cost_price = cost_price;
	}

	public double getIncome_balance() {
		return income_balance;
	}

	public void setIncome_balance(double income_balance) {
		this.income_balance = income_balance;
	}

	public String getHand_flag() {
		return hand_flag;
	}

	public void setHand_flag(String hand_flag) {
		this.hand_flag = hand_flag;
	}

	public double getMarket_value() {
		return market_value;
	}

	public void setMarket_value(double market_value) {
		this.market_value = market_value;
	}

	public double getAv_buy_price() {
		return av_buy_price;
	}

	public void setAv_buy_price(double av_buy_price) {
		this.av_buy_price = av_buy_price;
	}

	public double getAv_income_balance() {
		return av_income_balance;
	}

	public void setAv_income_balance(double av_income_balance) {
		this.av_income_balance = av_income_balance;
	}

	public double getCost_balance() {
		return cost_balance;
	}

	public void setCost_balance(double cost_balance) {
		this.cost_balance = cost_balance;
	}

	/**
	 * position_str is stored as given; this class neither parses nor builds it.
	 */
	public String getPosition_str() {
		return position_str;
	}

	public void setPosition_str(String position_str) {
		this.position_str = position_str;
	}
	
}
