/*
 * Public-field pair of a stock code and a code type, both strings.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiQuoteStock {
	public String stockCode;
	public String codeType;
}
