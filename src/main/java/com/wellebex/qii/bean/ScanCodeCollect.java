/*
 * A saved scan result held as three strings, an id, a value and a label, each with a getter and a
 * setter.
 */
package com.wellebex.qii.bean;

/**
 * 扫码收藏
 */
public class ScanCodeCollect {

	private String id_;
	private String value;
	private String lable;

	public String getId_() {
		return id_;
	}

	public void setId_(String id_) {
		this.id_ = id_;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getLable() {
		return lable;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}
}
