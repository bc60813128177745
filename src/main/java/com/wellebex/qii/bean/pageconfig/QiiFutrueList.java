/*
 * Public-field pair of a title and a market string, with no logic.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiFutrueList {
	public String title;
	public String market;
}
