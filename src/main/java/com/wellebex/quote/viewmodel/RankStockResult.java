/*
 * Mutable value object for one cell of the ranking table: an int key, the text to show and an int
 * color, each at its default until set.
 */
package com.wellebex.quote.viewmodel;

/**
 * 排行表格中一格的显示值与颜色
 */
public class RankStockResult {

	private int key;
	private String value;
	private int color;

	public int getKey() {
		return key;
	}

	public void setKey(int key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
