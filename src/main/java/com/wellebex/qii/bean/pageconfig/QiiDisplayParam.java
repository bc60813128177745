/*
 * Public-field holder for a button title, an action page string and a Stock array.
 */
package com.wellebex.qii.bean.pageconfig;

import com.wellebex.quote.model.Stock;

public class QiiDisplayParam {
	public String buttonTitle;
	public String actionPage;
	public Stock[] stocks;
}
