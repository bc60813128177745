/*
 * One app entry in the app centre: display data plus three int flags whose values the class
 * comment gives. Only name and url can be changed after the entry is read.
 */
package com.wellebex.qii.bean;

/**
 * 应用中心的应用: fixed=1 不可移动, newflag=1 新应用, dftflag=1 默认显示
 */
public class QiiInterAppliCenterApp {

	private String id;
	private String name;
	private String iconurl;
	private String description;
	private String url;
	/**
	 * Left unset, each flag stays at Java's default 0 rather than 1.
	 */
	private int fixed;
	private int newflag;
	private int dftflag;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconurl() {
		return iconurl;
	}

	public String getDescription() {
		return description;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getFixed() {
		return fixed;
	}

	public int getNewflag() {
		return newflag;
	}

	public int getDftflag() {
		return dftflag;
	}
}
