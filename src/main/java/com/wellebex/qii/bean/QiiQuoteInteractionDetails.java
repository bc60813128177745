/*
 * Holds an array of QiiSocialContractAll entries in weibolist, stored and returned as the same
 * array.
 */
package com.wellebex.qii.bean;

/**
 * 短微交互列表基类
 */
public class QiiQuoteInteractionDetails {

	private QiiSocialContractAll[] weibolist;

	public QiiSocialContractAll[] getWeibolist() {
		return weibolist;
	}

	public void setWeibolist(QiiSocialContractAll[] weibolist) {
		this.weibolist = weibolist;
	}

	
}
