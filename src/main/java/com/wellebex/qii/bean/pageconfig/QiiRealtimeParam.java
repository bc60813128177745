/*
 * Wraps a public Stock array, null until assigned.
 */
package com.wellebex.qii.bean.pageconfig;

import com.wellebex.quote.model.Stock;

public class QiiRealtimeParam {
	public Stock[] stocks;
}
