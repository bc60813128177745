/*
 * Describes one column of a ranking table or one tab of a navigation bar. The column constructors
 * set the field key, the titles, whether the column stays fixed, the sort settings and an optional
 * header colour. The tab constructors set only name and flag, with optional colours, and start
 * ascending at -1. Fields are public, and the setters change them after construction.
 */
package com.wellebex.quote.model;

import com.wellebex.quote.tools.CommonTools;

/**
 * 排行表头的一列, 或导航条的一个标签
 */
public class CommonStockRankTool {

	/** 列的字段key, 如 4099 最新价 */
	public int key;
	public String name;
	public String sub;
	/** 是否为固定列(不随表格横向滚动) */
	public boolean fixedColumn;
	public boolean sortable;
	public CommonTools.QUOTE_SORT sort;
	/** -1 不排序, 0 升序, 1 降序 */
	public int ascending;
	/** 导航标签的标识, 点击后回传给 loadData(flag) */
	public String flag;
	public int headFontColor;
	public int contentFontColor;
	public int selectedFontColor;

	public CommonStockRankTool(int key, String name, String sub, boolean fixedColumn, boolean sortable,
			CommonTools.QUOTE_SORT sort, int ascending, int headColor) {
		// Delegates first so every column field is set, then adds the header colour.
		this(key, name, sub, fixedColumn, sortable, sort, ascending);
		this.headFontColor = headColor;
	}

	public CommonStockRankTool(int key, String name, String sub, boolean fixedColumn, boolean sortable,
			CommonTools.QUOTE_SORT sort, int ascending) {
		this.key = key;
		this.name = name;
		this.sub = sub;
		this.fixedColumn = fixedColumn;
		this.sortable = sortable;
		this.sort = sort;
		this.ascending = ascending;
	}

	public CommonStockRankTool(String name, String flag, int headColor, int selectedColor) {
		this(name, flag);
		this.headFontColor = headColor;
		this.selectedFontColor = selectedColor;
	}

	/**
	 * Leaves key at 0, sort null and sortable false; only ascending is set, to -1.
	 */
	public CommonStockRankTool(String name, String flag) {
		this.name = name;
		this.flag = flag;
		this.ascending = -1;
	}

	public void setAscending(int ascending) {
		this.ascending = ascending;
	}

	public void setHeadFontColor(int headFontColor) {
		this.headFontColor = headFontColor;
	}

	public void setContentFontColor(int contentFontColor) {
		this.contentFontColor = contentFontColor;
	}

	public void setSelectedFontColor(int selectedFontColor) {
		this.selectedFontColor = selectedFontColor;
	}
}
