/*
 * A mutable menu entry whose public name and status are read and written directly.
 */
package com.wellebex.qii.bean;

/**
 * 模拟交易菜单项: 名称及是否可用
 */
public class TradeItem {

	public String name;
	public boolean status;
}
