/*
 * Holds the applist array of QiiInterAppliCenterApp entries, stored and returned by reference.
 */
package com.wellebex.qii.bean;

/**
 * 
 * 应用中心列表
 * 
 * 
 */
public class QiilnterAppliCenterContentList {

	private QiiInterAppliCenterApp[] applist;

	public QiiInterAppliCenterApp[] getApplist() {
		return applist;
	}

	public void setApplist(QiiInterAppliCenterApp[] applist) {
		this.applist = applist;
	}

	
}
