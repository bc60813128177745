/*
 * Holds the weibolist list of QiiSocialContractAll entries. It is null until set, and the getter
 * returns that same list.
 */
package com.wellebex.qii.bean;

import java.util.List;

/**
 * 获取微博互动详情信息列表基类
 * 
 * 
 */
public class QiiSocialContractAllContentList {

	private List<QiiSocialContractAll> weibolist;

	public List<QiiSocialContractAll> getWeibolist() {
		return weibolist;
	}

	public void setWeibolist(List<QiiSocialContractAll> weibolist) {
		this.weibolist = weibolist;
	}

	
	
}
