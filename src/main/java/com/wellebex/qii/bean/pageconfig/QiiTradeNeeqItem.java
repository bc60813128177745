package com.wellebex.qii.bean.pageconfig;

import com.wellebex.qii.bean.TradeItem;

/**
 * 股转模拟交易菜单项, the same item as TradeItem.
 */
public class QiiTradeNeeqItem extends TradeItem {
}
