/*
 * Holds the shortweibolist list of QiiSocialContractSimple entries. The same list reference is
 * stored and returned, null until set.
 */
package com.wellebex.qii.bean;

import java.util.List;

/**
 * 短微列表基类
 */
public class QiiSocialContractSimpleContentList {

	private List<QiiSocialContractSimple> shortweibolist;

	public List<QiiSocialContractSimple> getShortweibolist() {
		return shortweibolist;
	}

	public void setShortweibolist(List<QiiSocialContractSimple> shortweibolist) {
		this.shortweibolist = shortweibolist;
	}

}
