/*
 * Read-only formatting options for a field: a number-format int and a color-type int.
 */
package com.wellebex.qii.model;

/**
 * 功能字段参数: nf 数字格式, type 1 买红卖绿
 */
public class FuncParam {

	private int nf;
	private int type;

	public int getNf() {
		return nf;
	}

	public int getType() {
		return type;
	}
}
