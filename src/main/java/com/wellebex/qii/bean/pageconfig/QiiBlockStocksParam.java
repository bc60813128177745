/*
 * Public-field holder pairing a BlockItem with an int count, which starts at zero.
 */
package com.wellebex.qii.bean.pageconfig;

import com.wellebex.quote.model.BlockItem;

public class QiiBlockStocksParam {
	public BlockItem block;
	public int count;
}
