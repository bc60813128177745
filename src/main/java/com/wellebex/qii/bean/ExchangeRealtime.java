/*
 * Twenty public string fields and no methods; every value is held as text, and a field never set
 * stays null.
 */
package com.wellebex.qii.bean;

/**
 * 交易所需的实时行情, 以json传给交易页面 (字段名即json键)
 */
public class ExchangeRealtime {

	public String trade_status;
	public String open_px;
	public String last_px;
	public String high_px;
	public String low_px;
	public String business_amount;
	public String business_balance;
	public String w52_low_px;
	public String w52_high_px;
	public String px_change;
	public String px_change_rate;
	public String money_type;
	public String up_px;
	public String down_px;
	public String business_amount_out;
	public String business_amount_in;
	public String vol_ratio;
	public String entrust_rate;
	public String entrust_diff;
	public String preclose_px;
}
