/*
 * Public-field display settings: className starts empty, the other references start null and
 * displayCount starts at zero.
 */
package com.wellebex.qii.bean.pageconfig;

public class QiiDisplay {
	public String displayType;
	public String className="";
	public QiiFutrueDisplayParam futureParam;
	public int displayCount;
	public QiiDisplayParam param;
}
