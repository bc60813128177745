/*
 * One market type from local configuration, with a name, H5 value, description and tag.
 * getDtkValue returns name itself, so the name and the DTK value are always the same string, and
 * setName changes both.
 */
package com.wellebex.quote.model;

/**
 * 本地 marketTypes.xml 中的一条市场类型
 */
public class MarketTypeItem {

	/** 如 "hk.main", 也是DTK类型值 */
	private String name;
	private String h5Value;
	private String desc;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getH5Value() {
		return h5Value;
	}

	public void setH5Value(String h5Value) {
		this.h5Value = h5Value;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getDtkValue() {
		return name;
	}
}
