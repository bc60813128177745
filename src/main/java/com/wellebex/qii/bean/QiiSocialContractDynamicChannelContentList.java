/*
 * Holds the chlist array of QiiSocialContractDynamicChannel entries, stored and returned without
 * copying.
 */
package com.wellebex.qii.bean;

/**
 * @Description:频道
 * 
 */
public class QiiSocialContractDynamicChannelContentList {

	private QiiSocialContractDynamicChannel[] chlist;

	public QiiSocialContractDynamicChannel[] getChlist() {
		return chlist;
	}

	public void setChlist(QiiSocialContractDynamicChannel[] chlist) {
		this.chlist = chlist;
	}
}
