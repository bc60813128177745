/*
 * Public-field holder, without logic, pairing a page's name and id with its ranking parameters.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiActionPage {
	public String name;
	public String pageId;
	public QiiRanklistParam param;
}
